/*
 * Patches a packaged APK by copying every zip entry into a sibling .tmp file, editing only
 * resources.arsc on the way, then moving the copy over the original. swapAttrAndAnim walks the
 * table's top-level chunks and passes each package to swapInPackage. swapInPackage swaps the two
 * four-letter names in the package's type string pool, then exchanges the two type ids in every
 * typeSpec and type chunk. findString, stringOffset and utf8 read the string pool header for it.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step run after aapt: R.java gives the anim type the id 0x01, which aapt 1 keeps for
 * "attr". public.xml therefore puts anim on the slot after attr, and this swaps the two types'
 * ids and names in the packaged resources.arsc. The app defines no attr of its own, so that type
 * is empty and nothing refers to it. Usage: java buildtools/AnimTypeFirst.java target/kanken3.ap_
 */
public class AnimTypeFirst {
    /**
     * Chunk type codes and the string pool's UTF-8 flag from the Android binary resource format;
     * every chunk starts with a 16-bit type, a 16-bit header size and a 32-bit total size.
     */
    private static final int RES_STRING_POOL_TYPE = 0x0001;
    private static final int RES_TABLE_PACKAGE_TYPE = 0x0200;
    private static final int RES_TABLE_TYPE_TYPE = 0x0201;
    private static final int RES_TABLE_TYPE_SPEC_TYPE = 0x0202;
    private static final int UTF8_FLAG = 1 << 8;

    public static void main(String[] args) throws IOException {
        Path apk = Path.of(args[0]);
        // The output goes to a separate file because the input zip stays open for reading until
        // the try block ends; the move runs only after both streams are closed.
        Path patched = Path.of(args[0] + ".tmp");
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(patched))) {
            Enumeration<? extends ZipEntry> entries = in.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                byte[] data;
                try (InputStream is = in.getInputStream(entry)) {
                    data = is.readAllBytes();
                }
                if (entry.getName().equals("resources.arsc")) {
                    // wrap shares data's array, so the in-place swap changes the bytes written
                    // below; resource tables are little-endian.
                    swapAttrAndAnim(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                }
                // Only the name and method are carried over, so the old entry's sizes and CRC,
                // which no longer match the patched bytes, are dropped.
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                // For a STORED entry, ZipOutputStream needs the size, compressed size and CRC
                // before putNextEntry and throws otherwise; DEFLATED entries are recompressed and
                // filled in on closeEntry.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(patched, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    private static void swapAttrAndAnim(ByteBuffer arsc) {
        int tableHeaderSize = arsc.getShort(2) & 0xffff;
        int end = arsc.getInt(4);
        // Each step adds the chunk's own size, so the global string pool is stepped over and only
        // package chunks are patched.
        for (int chunk = tableHeaderSize; chunk < end; chunk += arsc.getInt(chunk + 4)) {
            if ((arsc.getShort(chunk) & 0xffff) == RES_TABLE_PACKAGE_TYPE) {
                swapInPackage(arsc, chunk);
            }
        }
    }

    private static void swapInPackage(ByteBuffer arsc, int pkg) {
        int headerSize = arsc.getShort(pkg + 2) & 0xffff;
        int size = arsc.getInt(pkg + 4);
        // ResTable_package: header(8), id(4), name(256), typeStrings(4), ...
        int typeStrings = pkg + arsc.getInt(pkg + 8 + 4 + 256);
        int attr = findString(arsc, typeStrings, "attr");
        int anim = findString(arsc, typeStrings, "anim");
        // attr must be index 0, giving type id 1, and anim must exist; any other layout stops the
        // build.
        if (attr != 0 || anim < 0) {
            throw new IllegalStateException("expected attr first and an anim type");
        }
        int attrAt = stringOffset(arsc, typeStrings, attr);
        int animAt = stringOffset(arsc, typeStrings, anim);
        // UTF-8 names carry two one-byte length prefixes before four letters, so 2 + 4 = 6 bytes;
        // UTF-16 names carry one 16-bit length before four 16-bit chars, so 2 + 8 = 10. Both names
        // have four letters, so their prefixes match.
        int length = utf8(arsc, typeStrings) ? 6 : 10;
        for (int i = 0; i < length; i++) {
            byte b = arsc.get(attrAt + i);
            arsc.put(attrAt + i, arsc.get(animAt + i));
            arsc.put(animAt + i, b);
        }
        // Type ids are the string pool index plus one: with anim at index 2, attrId is 1 and
        // animId is 3.
        int attrId = attr + 1;
        int animId = anim + 1;
        for (int chunk = pkg + headerSize; chunk < pkg + size; chunk += arsc.getInt(chunk + 4)) {
            int type = arsc.getShort(chunk) & 0xffff;
            if (type == RES_TABLE_TYPE_SPEC_TYPE || type == RES_TABLE_TYPE_TYPE) {
                int id = arsc.get(chunk + 8) & 0xff;
                // A typeSpec keeps its entry count at offset 12; any attr entries would end up
                // under the anim id, so the build fails.
                if (id == attrId && type == RES_TABLE_TYPE_SPEC_TYPE && arsc.getInt(chunk + 12) != 0) {
                    throw new IllegalStateException("the app defines an attr");
                }
                // In the example, chunks with id 1 become 3 and chunks with id 3 become 1.
                if (id == attrId) {
                    arsc.put(chunk + 8, (byte) animId);
                } else if (id == animId) {
                    arsc.put(chunk + 8, (byte) attrId);
                }
            } else if (type != RES_STRING_POOL_TYPE) {
                throw new IllegalStateException("unexpected chunk 0x" + Integer.toHexString(type));
            }
        }
    }

    private static boolean utf8(ByteBuffer arsc, int pool) {
        // The flags sit at offset 16, after the header (8), string count (4) and style count (4).
        return (arsc.getInt(pool + 16) & UTF8_FLAG) != 0;
    }

    /** Offset of the string's length prefix; the four letters follow it. */
    private static int stringOffset(ByteBuffer arsc, int pool, int index) {
        int headerSize = arsc.getShort(pool + 2) & 0xffff;
        int stringsStart = arsc.getInt(pool + 20);
        // stringsStart is relative to the pool, and the offset array just after the pool header
        // holds one 4-byte offset per string, relative to stringsStart.
        return pool + stringsStart + arsc.getInt(pool + headerSize + 4 * index);
    }

    private static int findString(ByteBuffer arsc, int pool, String wanted) {
        int count = arsc.getInt(pool + 8);
        for (int i = 0; i < count; i++) {
            int at = stringOffset(arsc, pool, i);
            StringBuilder s = new StringBuilder();
            if (utf8(arsc, pool)) {
                // The second length byte is the UTF-8 byte count; the 0x7f mask reads only the
                // one-byte form, which covers names under 128 bytes.
                int len = arsc.get(at + 1) & 0x7f;
                for (int k = 0; k < len; k++) {
                    s.append((char) arsc.get(at + 2 + k));
                }
            } else {
                // getChar reads little-endian units because of the buffer's byte order.
                int len = arsc.getShort(at) & 0x7fff;
                for (int k = 0; k < len; k++) {
                    s.append(arsc.getChar(at + 2 + 2 * k));
                }
            }
            if (s.toString().equals(wanted)) {
                return i;
            }
        }
        return -1;
    }
}
