/*
 * Wraps one SQLite file holding three tables of the same shape (program, genre, test). Each row
 * carries a day, an order, a wall value, a round flag, a genre, the item text and a judge state.
 * Every query and update acts on the single static table_name, so callers construct an adapter for
 * a table, call open before any other method, and call close when done. Round holds "true" or
 * "false" and marks rows currently in play, while judge holds "unanswered", "correct", "incorrect"
 * or whatever string saveJudge is given. Rows are matched by day, order and genre, and single rows
 * mostly by their data text rather than by _id.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Random;

public class DBAdapter {
    private final String CORRECT = "correct";
    private final String INCORRECT = "incorrect";
    private final String ROUND_TRUE = "true";
    private final String ROUND_FALSE = "false";
    public static final String PROGRAM_TABLE = "program";
    public static final String GENRE_TABLE = "genre";
    public static final String TEST_TABLE = "test";
    /**
     * Static, so every DBAdapter instance shares it: constructing an adapter for another table
     * redirects the queries of all adapters already created.
     */
    public static String table_name;
    public static final String UNANSWERED ="unanswered";

    public static final String COL_DAY = "day";
    public static final String COL_ORDER ="programorder";
    public static final String COL_WALL ="programwall";
    public static final String COL_ROUND ="round";
    public static final String COL_GENRE ="genre";
    public static final String COL_DATA ="data";
    public static final String COL_JUDGE ="judge";

    static final  String DATABASE_NAME = "3kyuu.db";
    static final  int DATABASE_VERSION = 1;
    /**
     * Built in the constructor, but the database itself is only obtained in open, so db stays null
     * until open has been called.
     */
    protected DatabaseHelper dbHelper;
    public static final String COL_ID = "_id";

    protected final Context context;
    protected SQLiteDatabase db;

    public DBAdapter(Context _context,String table_name) {
        this.context = _context;
        // Creating the helper does not touch the file; onCreate runs on the first
        // getWritableDatabase call when the database does not exist yet.
        dbHelper = new DatabaseHelper(context);
        DBAdapter.table_name = table_name;
    }

    public DBAdapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All columns are TEXT, so under SQLite column affinity the integers inserted by
            // saveAllProgram and saveAllTest are stored as text; a day of 0 is kept as "0" and
            // matches a selection argument of "0".
            db.execSQL("CREATE TABLE program (_id INTEGER PRIMARY KEY,day TEXT NOT NULL,programorder TEXT NOT NULL,programwall TEXT NOT NULL,round TEXT NOT NULL,genre TEXT NOT NULL,data TEXT NOT NULL,judge TEXT NOT NULL);");
            db.execSQL("CREATE TABLE genre (_id INTEGER PRIMARY KEY,day TEXT NOT NULL,programorder TEXT NOT NULL,programwall TEXT NOT NULL,round TEXT NOT NULL,genre TEXT NOT NULL,data TEXT NOT NULL,judge TEXT NOT NULL);");
            db.execSQL("CREATE TABLE test (_id INTEGER PRIMARY KEY,day TEXT NOT NULL,programorder TEXT NOT NULL,programwall TEXT NOT NULL,round TEXT NOT NULL,genre TEXT NOT NULL,data TEXT NOT NULL,judge TEXT NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + table_name);
            onCreate(db);
        }
    }

    //// 全ての判定結果を未解答に戻すメソッド
    public boolean deleteAllJudge() {
        ContentValues new_values = new ContentValues();
        new_values.put(COL_JUDGE,UNANSWERED);

        // update returns the number of rows changed, and with no where clause that is every row,
        // so this is false only when the table is empty.
        return db.update(table_name, new_values,null,null) > 0;
    }
    //// 判定結果を未解答に戻すメソッド
    public void deleteJudge(String day, String order, String genre) {
        ContentValues new_values = new ContentValues();
        new_values.put(COL_JUDGE,UNANSWERED);
        // Resets every row of the given day, order and genre at once and leaves round untouched.
        db.update(table_name, new_values, COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=?", new String[]{day,order,genre});
    }

    /**
     * Returns every column of every row; the caller owns the cursor and closes it.
     */
    public Cursor getAll() {
        return db.query(table_name, null, null, null, null, null, null);
    }

    //// データ(漢字やその他ジャンルの内容)を返すメソッド
    public Cursor getData(String day,String order,String genre) {
        String[] selectionArguments = {day,order,genre};
        return db.query(table_name, new String[]{COL_DATA}, COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=?", selectionArguments, null, null, null);
    }

    //// データ(漢字やその他ジャンルの内容)を返すメソッド
    public Cursor getTestData(String day,String order,String genre) {
        String[] selectionArguments = {day,order, ROUND_TRUE,genre};
        // Same as getData but restricted to rows whose round is "true".
        return db.query(table_name, new String[]{COL_DATA}, COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_ROUND+"=? and "+COL_GENRE+"=?", selectionArguments, null, null, null);
    }

    //// プログラムのウォールを返すメソッド
    public String getWall(String day, String order,String genre) {
        String[] selectionArguments = {day,order,genre};
        Cursor cursor = db.query(table_name, new String[]{COL_WALL}, COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=?", selectionArguments, null, null, null);

        // Expects at least one matching row; only the wall of the first row returned is read.
        cursor.moveToFirst();
        String wall = cursor.getString(cursor.getColumnIndex(COL_WALL));

        cursor.close();

        return wall;
    }

    //// 未解答の問題を返すメソッド
    public Cursor getUnanswered(String day,String order,String genre) {
        String[] selectionArguments = {day,order, ROUND_TRUE, genre, UNANSWERED};
        // Returns items that are in play (round "true") and not judged yet.
        return db.query(table_name, new String[]{COL_DATA}, COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_ROUND+"=? and "+COL_GENRE+"=? and "+COL_JUDGE+"=?", selectionArguments, null, null, null);
    }

    //// 不正解問題を返すメソッド
    public Cursor getIncorrect(String day,String order,String genre) {
        String[] selectionArguments = {day,order,genre, INCORRECT};
        return db.query(table_name, new String[]{COL_DATA}, COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=? and "+COL_JUDGE+"=?", selectionArguments, null, null, null);
    }

    //// 正解問題を返すメソッド
    public Cursor getCorrect(String day,String order,String genre) {
        String[] selectionArguments = {day,order, ROUND_FALSE, genre, CORRECT};
        // Unlike getProvisionalCorrect, this also requires round "false", which replaceJudge sets
        // on correct rows, so an item counts here only after a pass has been closed out.
        return db.query(table_name, new String[]{COL_DATA}, COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_ROUND+"=? and "+COL_GENRE+"=? and "+COL_JUDGE+"=?", selectionArguments, null, null, null);
    }

    //// 仮正解問題を返すメソッド
    public Cursor getProvisionalCorrect(String day,String order,String genre) {
        String[] selectionArguments = {day,order,genre, CORRECT};
        // Ignores round, so an item counts here as soon as saveJudge records "correct" for it.
        return db.query(table_name, new String[]{COL_DATA}, COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=? and "+COL_JUDGE+"=?", selectionArguments, null, null, null);
    }

    //// 問題を解く際の出題対象をTrueにする
    public void setRound(String day, String order,String genre) {
        ContentValues new_values = new ContentValues();
        new_values.put(COL_ROUND,ROUND_TRUE);
        // Marks every row of the group as in play, not a chosen subset; setTestRound is the
        // selective version.
        db.update(table_name, new_values,COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=?",new String[]{day,order,genre});
    }

    //// 問題を解く際の出題対象をFalseにする
    public void unsetRound(String day, String order, String genre) {
        ContentValues new_values = new ContentValues();
        new_values.put(COL_ROUND,ROUND_FALSE);

        db.update(table_name, new_values, COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=?", new String[]{day,order,genre});
    }

    //// 出題対象になっている問題を返すメソッド
    public Cursor getRound(String day, String order, String genre) {
        String[] selectionArguments = {day,order,genre, ROUND_TRUE};
        return db.query(table_name, new String[]{COL_DATA}, COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=? and "+COL_ROUND+"=?", selectionArguments, null, null, null);
    }

    //// テスト問題を出題対象にするメソッド
    public void setTestRound(String day, String order, String genre, String limit_sum) {
        ContentValues new_values = new ContentValues();
        new_values.put(COL_ROUND,ROUND_TRUE);

        Cursor cursor;
        // For this genre alone, rows are taken as one contiguous block that starts at a multiple
        // of three, instead of a random sample, so groups of three rows stay together.
        if(genre.equals("同音・同訓異字")){
            Random randomCtrl = new Random();
            String[] genreArguments = {day,order,genre};
            // Counts the rows of this day, order and genre, then keeps 12 back from the random
            // range; fewer than 15 rows leaves random_num/3 at zero or below, and nextInt then
            // throws.
            Cursor countCursor = db.query(table_name,new String[]{COL_ID},COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=?",genreArguments,null,null,null);
            int random_num = (countCursor.getCount()-12);
            countCursor.close();

            // 3問ずつのまとまりの先頭から取得する
            int order_random = randomCtrl.nextInt(random_num/3);
            String[] selectionArguments = {day,order,genre};
            // The limit string "offset,count" starts at row order_random*3. With 30 rows,
            // random_num is 18 and nextInt(6) may return 4, giving "12,"+limit_sum, which starts
            // at the thirteenth row in whatever order SQLite returns them, since no ORDER BY is
            // given.
            cursor = db.query(table_name, new String[]{COL_DATA}, COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=?", selectionArguments, null, null, null,(order_random*3)+","+limit_sum);
        }else{
            String[] selectionArguments = {day,order,genre};
            // ORDER BY RANDOM() with limit_sum as LIMIT draws that many rows at random on each
            // call.
            cursor = db.query(table_name, new String[]{COL_DATA}, COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=?", selectionArguments, null, null, "RANDOM()", limit_sum);
        }

        // The first row is read before any check, so the query is expected to return at least one
        // row.
        cursor.moveToFirst();

        do{
            String data= cursor.getString(cursor.getColumnIndex(COL_DATA));
            // The update matches by data text, so duplicate items in the same group are marked
            // along with the one picked.
            db.update(table_name,new_values,COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=? and "+COL_DATA+"=?",new String[]{day,order,genre,data});
        }while(cursor.moveToNext());
        cursor.close();
    }

    //// ジャンルを返すメソッド
    public String getGenre(String day, String order) {
        String[] selectionArguments = {day,order};
        // Only the first row is read, so all rows of a day and order are taken to share one genre.
        Cursor cursor = db.query(table_name, new String[]{COL_GENRE}, COL_DAY+"=? and "+COL_ORDER+"=?", selectionArguments, null, null, null);

        cursor.moveToFirst();
        String genre = cursor.getString(cursor.getColumnIndex(COL_GENRE));

        cursor.close();

        return genre;
    }

    //// プログラムのオーダー数
    public int getOrderCount(String day) {
        String[] selectionArguments = {day};
        // The leading true makes this SELECT DISTINCT, so the count is of distinct order values:
        // rows with orders 0, 0, 1 and 2 give 3.
        Cursor cursor = db.query(true,table_name,new String[]{COL_ORDER},COL_DAY+"=?",selectionArguments,null,null,null,null);
        int count = cursor.getCount();

        cursor.close();

        return count;
    }

    //// 判定結果を保存するメソッド
    public void saveJudge(String day, String order, String genre,String data,String judge) {
        ContentValues new_values = new ContentValues();
        new_values.put(COL_JUDGE,judge);
        // judge is stored as given, so a row appears in the getters only if the string is
        // "correct", "incorrect" or "unanswered".
        db.update(table_name,new_values,COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=? and "+COL_DATA+"=?",new String[]{day,order,genre,data});
    }


    public void replaceJudge(String day, String order, String genre) {
        ContentValues new_value1 = new ContentValues();
        new_value1.put(COL_JUDGE,UNANSWERED);
        // Prepares the next pass: incorrect items go back to unanswered and keep their round, so
        // getUnanswered returns them again, while correct items are taken out of round and then
        // show in getCorrect.
        db.update(table_name,new_value1,COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=? and "+COL_JUDGE+"=?",new String[]{day,order,genre,INCORRECT});

        ContentValues new_value2 = new ContentValues();
        new_value2.put(COL_ROUND,ROUND_FALSE);
        db.update(table_name,new_value2,COL_DAY+"=? and "+COL_ORDER+"=? and "+COL_GENRE+"=? and "+COL_JUDGE+"=?",new String[]{day,order,genre,CORRECT});
    }

    /**
     * Inserts one row per call; callers loading many rows can wrap the calls in beginTransaction,
     * successfulTransaction and endTransaction.
     */
    public void saveAllProgram(int day ,int order,int wall, String genre, String data) {
        ContentValues new_values = new ContentValues();
        new_values.put(COL_DAY,day);
        new_values.put(COL_ORDER,order);
        new_values.put(COL_WALL,wall);
        // Only rows for day 0 and order 0 start in play; every other row starts with round "false"
        // until setRound is called.
        if(day==0 && order==0){
            new_values.put(COL_ROUND,ROUND_TRUE);
        }else{
            new_values.put(COL_ROUND,ROUND_FALSE);
        }

        new_values.put(COL_GENRE,genre);
        new_values.put(COL_DATA,data);
        new_values.put(COL_JUDGE,UNANSWERED);
        db.insert(table_name,null,new_values);
    }

    public void beginTransaction() {
        // Must be paired with endTransaction; changes are committed only if successfulTransaction
        // runs in between, and otherwise endTransaction rolls them back.
        db.beginTransaction();
    }

    public void successfulTransaction() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void saveAllTest(int day, int order, int wall, String genre, String data) {
        ContentValues new_values = new ContentValues();
        new_values.put(COL_DAY,day);
        new_values.put(COL_ORDER,order);
        new_values.put(COL_WALL,wall);

        // Test rows always start out of play, unlike saveAllProgram; setTestRound later picks
        // which ones come in.
        new_values.put(COL_ROUND,ROUND_FALSE);

        new_values.put(COL_GENRE,genre);
        new_values.put(COL_DATA,data);
        new_values.put(COL_JUDGE,UNANSWERED);
        db.insert(table_name,null,new_values);
    }

    public void resetTest() {
        ContentValues new_values = new ContentValues();
        new_values.put(COL_ROUND,ROUND_FALSE);
        new_values.put(COL_JUDGE,UNANSWERED);
        // With no where clause, this resets round and judge on every row of the current table.
        db.update(table_name, new_values, null, null);
    }

    // テーブル内のデータを更新するためのメソッドです。
    public void updateData(String old_data,String new_data) {
        ContentValues new_values = new ContentValues();
        new_values.put(COL_DATA,new_data);
        // Matches on text alone, so every row of the table with that data is changed, whatever its
        // day, order or genre.
        db.update(table_name, new_values,COL_DATA+"=?", new String[]{old_data});
    }

    // テーブル内のデータを更新するためのメソッドです。
    public void updateAllData(int id, String new_data) {
        ContentValues new_values = new ContentValues();
        new_values.put(COL_DATA, new_data);
        // Targets exactly one row by its primary key.
        db.update(table_name, new_values, COL_ID + "=?", new String[]{String.valueOf(id)});
    }

    public void deleteTable(){
        // Removes all rows but keeps the table, so rows can be inserted again without re-creating
        // it.
        db.delete(table_name, null, null);
    }

    public void deleteDatabase(){
        // Deletes the whole database file, so all three tables are lost, not only table_name.
        context.deleteDatabase(dbHelper.getDatabaseName());
    }
}
