/*
 * Tests the top screen and the data work it does on start-up: its buttons and the back key, the
 * overlay permission loop, the tables filled from assets on first run, and two data updates. Each
 * test starts from Screens.firstRun, reads assets through asset, and reads tables through
 * DBAdapter and Screens.data. New dialogs are detected by comparing ShadowAlertDialog's
 * shown-dialog count before and after a step.
 */
package jp.gr.java_conf.recorrect.kanken3;

import static jp.gr.java_conf.recorrect.kanken3.Screens.count;
import static jp.gr.java_conf.recorrect.kanken3.Screens.data;
import static jp.gr.java_conf.recorrect.kanken3.Screens.open;
import static jp.gr.java_conf.recorrect.kanken3.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads an asset as UTF-8 text, one list entry per line; the reader closes the asset stream.
     */
    private static List<String> asset(String name) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open(name), StandardCharsets.UTF_8))) {
            return reader.lines().collect(Collectors.toList());
        }
    }

    @Test
    public void buttonsOpenTheirScreensAndBackIsSwallowed() throws Exception {
        MainActivity main = Screens.firstRun();
        Screens.click(main, R.id.top_startProgram);
        // main is not finished by these clicks, so each intent is read from main's
        // started-activity queue in click order.
        Intent program = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramDescriptionActivity.class.getName(), program.getComponent().getClassName());
        // The program button sends CALENDAR = true.
        assertTrue(program.getBooleanExtra("CALENDAR", false));
        Screens.click(main, R.id.top_startGenre);
        assertEquals(GenreDescriptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Screens.click(main, R.id.top_startTest);
        assertEquals(TestDescriptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Screens.click(main, R.id.top_successRoad);
        assertEquals(SuccessMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // true means main consumed the back key, and it keeps running.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
    }

    @Test
    public void overlayPermissionIsAskedUntilGranted() throws Exception {
        MainActivity main = Screens.firstRun();
        // The first dialog shown on first run asks for the overlay permission.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.alert_overray_title), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's posted work before the settings intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // coming back without the permission opens the settings again
        shadowOf(main).receiveResult(settings, 0, null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // Once overlays are allowed, a returned result asks no more, and a new MainActivity adds
        // no dialog.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(settings, 0, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void firstRunFillsTheTablesAndShowsTheFontNotice() throws Exception {
        MainActivity main = Screens.firstRun();

        List<String> schedule = asset("schedule.txt");
        // First run stores 30 days and starts the test sequence at 読み, order 0, then sets the
        // createdb and first-description flags.
        assertEquals(30, prefs().getInt(MainActivity.KEY_DAYCOUNT, 0));
        assertEquals("読み", prefs().getString(MainActivity.KEY_TEST_GENRE, ""));
        assertEquals(0, prefs().getInt(MainActivity.KEY_TEST_ORDERNUM, -1));
        assertTrue(prefs().getBoolean(MainActivity.KEY_CREATEDB, false));
        assertTrue(prefs().getBoolean(MainActivity.KEY_FIRSTDESCRIPTION, false));

        DBAdapter program = open(DBAdapter.PROGRAM_TABLE);
        // Each schedule line is one day, and its orders are read from groups of four tab fields at
        // 4*order+1 to 4*order+4: genre at +1, row count at +3, the getWall value at +4. For
        // example, 9 fields give 9 / 4 = 2 orders, read at indices 1 to 8.
        for (int day = 0; day < schedule.size(); day++) {
            String[] fields = schedule.get(day).split("\t");
            assertEquals(fields.length / 4, program.getOrderCount(Integer.toString(day)));
            for (int order = 0; order < fields.length / 4; order++) {
                String genre = fields[4 * order + 1];
                assertEquals(Integer.parseInt(fields[4 * order + 3]),
                        count(program.getData(Integer.toString(day), Integer.toString(order), genre)));
                assertEquals(fields[4 * order + 4], program.getWall(Integer.toString(day), Integer.toString(order), genre));
            }
        }
        // only the first program is in the round
        assertEquals(10, count(program.getRound("0", "0", "読み")));
        assertEquals(0, count(program.getRound("1", "0", "読み")));
        program.close();

        // Must stay in the order of MainActivity.allGenre, since index i pairs each file with a
        // genre.
        String[] files = {"yomi.txt", "douondoukuniji.txt", "kanjishikibetsu.txt", "jyukugokousei.txt", "busyu.txt",
                "taigigo.txt", "ruigigo.txt", "okurigana.txt", "yojijyukugo.txt", "gojiteisei.txt", "kakitori.txt"};
        DBAdapter genre = open(DBAdapter.GENRE_TABLE);
        for (int i = 0; i < files.length; i++) {
            // The genre table holds one row per asset line, under day 0, order 0.
            assertEquals(asset(files[i]).size(), count(genre.getData("0", "0", MainActivity.allGenre[i])));
        }
        genre.close();
        DBAdapter test = open(DBAdapter.TEST_TABLE);
        for (int i = 0; i < files.length; i++) {
            // The test table stores genre i under order i.
            assertEquals(asset(files[i]).size(), count(test.getData("0", Integer.toString(i), MainActivity.allGenre[i])));
        }
        test.close();

        // First run ends with the font notice in front.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(main.getString(R.string.alert_font_title), shadowOf(notice).getTitle().toString());
    }

    @Test
    public void updateRewritesStoredLinesById() throws Exception {
        Screens.firstRun();
        // A snapshot of the program table, taken before old text is written over ids 1 and 12 in
        // all three tables.
        List<String> program = data(DBAdapter.PROGRAM_TABLE);
        for (String table : new String[]{DBAdapter.PROGRAM_TABLE, DBAdapter.GENRE_TABLE, DBAdapter.TEST_TABLE}) {
            DBAdapter db = open(table);
            db.updateAllData(1, "古い問題\t古い答え\t古い解説");
            db.updateAllData(12, "古い問題2\t古い答え\t古い解説");
            db.close();
        }
        // Clearing the flag makes the next MainActivity run the update.
        prefs().edit().putBoolean(MainActivity.KEY_UPDATE1_0_2, false).commit();
        int dialogs = ShadowAlertDialog.getShownDialogs().size();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.progress_text);
        // The progress dialog shows the update message, not the first-run one.
        assertEquals(main.getString(R.string.progressdialog_message_update), progress.getText().toString());
        Screens.awaitCreateDB();

        // The program table ends up exactly as the snapshot. The genre and test tables get the
        // yomi.txt lines back, with id 1 at list index 0 and id 12 at index 11.
        assertEquals(program, data(DBAdapter.PROGRAM_TABLE));
        List<String> yomi = asset("yomi.txt");
        for (String table : new String[]{DBAdapter.GENRE_TABLE, DBAdapter.TEST_TABLE}) {
            assertEquals(yomi.get(0), data(table).get(0));
            assertEquals(yomi.get(11), data(table).get(11));
        }
        assertTrue(prefs().getBoolean(MainActivity.KEY_UPDATE1_0_2, false));
        // the update shows no font notice: only the overlay and progress dialogs were added
        assertEquals(dialogs + 2, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void update1_0_1ReplacesBeforeLinesInAllTables() throws Exception {
        MainActivity main = Screens.firstRun();
        String before = asset("20161203_update1_0_1_before.txt").get(0);
        String after = asset("20161203_update1_0_1_after.txt").get(0);
        for (String table : new String[]{DBAdapter.PROGRAM_TABLE, DBAdapter.GENRE_TABLE, DBAdapter.TEST_TABLE}) {
            DBAdapter db = open(table);
            // updateData(after, before) puts before in place of after, so every table holds the
            // lines from before update 1.0.1.
            db.updateData(after, before);
            db.close();
            assertTrue(data(table).contains(before));
        }

        // Called directly rather than through a new activity start, then checked in all three
        // tables.
        main.update1_0_1();

        for (String table : new String[]{DBAdapter.PROGRAM_TABLE, DBAdapter.GENRE_TABLE, DBAdapter.TEST_TABLE}) {
            assertFalse(data(table).contains(before));
            assertTrue(data(table).contains(after));
        }
    }
}
