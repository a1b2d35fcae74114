/*
 * Builds or refreshes the app's question tables from the schedule.txt asset, or rebuilds the
 * program table to jump to a chosen day, while a blocking progress dialog is shown. execute shows
 * the dialog on the calling thread, runs doInBackground on a single worker thread, and posts
 * onPostExecute back to the main looper. The two constructor flags pick the job. With db_frag
 * true, move_day 100 updates rows in place and any other value recreates all three tables; with
 * db_frag false the program moves to day move_day. The create and move paths also write counters
 * to the "SaveKanken3rd" preferences, and afterwards the dialog is dismissed and an alert or an
 * activity restart follows.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CreateDB {
    private Activity mActivity;
    /**
     * Doubles as a mode switch and a day index. With db_frag true, 100 selects the update path and
     * 0 brings up the font alert afterwards. With db_frag false it is the zero-based target day,
     * shown to the user as move_day + 1.
     */
    private int move_day;
    /**
     * True for the table build or update jobs, false for moving the program to another day.
     */
    private boolean db_frag;
    private AlertDialog progressDialog;
    /**
     * With a single worker thread, the job never overlaps itself within one instance. The handler
     * targets the main looper, so the dialog and activity work in onPostExecute run on the UI
     * thread.
     */
    private ExecutorService executor;
    private Handler handler;

    public CreateDB(Activity activity, int move_day, boolean db_frag) {
        mActivity = activity;
        this.move_day = move_day;
        this.db_frag = db_frag;
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must be called from the UI thread, because onPreExecute builds and shows a dialog directly.
     * The worker's result is handed to the main looper rather than touching views from the worker.
     */
    public void execute() {
        onPreExecute();
        executor.execute(() -> {
            String result = doInBackground();
            handler.post(() -> onPostExecute(result));
        });
        // shutdown lets the task already submitted finish but rejects any later submission, so
        // each instance can run execute only once.
        executor.shutdown();
    }

    protected void onPreExecute() {
        // プログレスダイアログの準備（プログレスバー）
        LayoutInflater li = mActivity.getLayoutInflater();
        View layout = li.inflate(R.layout.progress_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(layout);
        // Not cancelable, so Back cannot close the dialog while the tables are being rewritten.
        builder.setCancelable(false);
        progressDialog = builder.create();
        progressDialog.show();
        TextView textView = layout.findViewById(R.id.progress_text);
        // The message choice follows doInBackground's routing. For a move, move_day 4 shows
        // "5日目に移動しています。", because days are stored from zero but shown from one.
        textView.setText(db_frag ? move_day == 100 ? mActivity.getString(R.string.progressdialog_message_update) :
                mActivity.getString(R.string.progressdialog_message) : (move_day + 1) +"日目に移動しています。\nお使いの機種によっては時間がかかる場合があります。\nホームボタンや戻るボタンを押さないでください。");
    }

    /**
     * Only the fields choose the work. The return value is always null, and onPostExecute decides
     * what to show from the same fields.
     */
    protected String doInBackground(String... args) {
        // バックグランドで動作させたい処理はこのメソッド内に記述
        if (db_frag) {
            if (move_day == 100) {
                updateAllDB();
            } else {
                createAllDB();
            }
        } else {
            moveProgram();
        }
        return null;
    }

    // 全問題バージョン
    private void createAllDB() {
        // Nothing written through this editor is saved until apply at the end, so DayCount,
        // TestGenre, TestOrderNum and CreateDB are stored together once the method reaches that
        // call.
        SharedPreferences.Editor editor = mActivity.getSharedPreferences("SaveKanken3rd", Context.MODE_PRIVATE).edit();
        ArrayList<String> arrayList = new ArrayList<>();
        AssetManager assetManager = mActivity.getAssets();
        try {
            // The line index of schedule.txt serves as the day index. A read failure is only
            // logged, so the list may be partial or empty; the loops below then write fewer days,
            // or none, and DayCount follows that size.
            InputStream inputStream = assetManager.open("schedule.txt");
            BufferedReader bufferReader = null;
            try {
                bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while((line = bufferReader.readLine()) != null){
                    arrayList.add(line);
                }
            } finally {
                if(bufferReader != null){
                    bufferReader.close();
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
        }

        DBAdapter dbAdapter1 = new DBAdapter(mActivity, "program");
        dbAdapter1.open();
        dbAdapter1.beginTransaction();
        try {
            // The program table is cleared and refilled inside one transaction. Only IOException
            // is caught, so any other exception leaves through finally, which calls endTransaction
            // without successfulTransaction having been reached.
            dbAdapter1.deleteTable();
            for(int i = 0; i < arrayList.size(); i++){
                // Field 0 of each tab-separated line is skipped, and the rest is cut into groups
                // of four: a genre, two ints for QuestionData, and an int saved with each row.
                // Integer division drops a trailing incomplete group. A line of 10 fields gives
                // (10 - 1) / 4 = 2 groups, from fields 1–4 and 5–8, and field 9 is ignored; an
                // empty line gives zero groups.
                String[][] problemData = new String[(arrayList.get(i).split("\t").length -1)/4][4];
                for(int k =1,l = 0; l < problemData.length; l++){
                    for(int m = 0; m < 4; m++, k++){
                        problemData[l][m] = arrayList.get(i).split("\t")[k];
                    }
                }
                for(int j = 0; j < problemData.length; j++){
                    // Each call to setQuestion that returns false is followed by one saved row
                    // tagged with day i and slot j. The loop stops at the first true, so a group
                    // can add zero or more rows.
                    QuestionData questionData = new QuestionData(mActivity.getAssets(), problemData[j][0], Integer.parseInt(problemData[j][1]), Integer.parseInt(problemData[j][2]));
                    // 設定できたかどうかの論理値を返してもらう
                    while(!questionData.setQuestion()){
                        dbAdapter1.saveAllProgram(i, j, Integer.parseInt(problemData[j][3]), questionData.getGenre(), questionData.getQuestionLine());
                    }
                }
            }
            dbAdapter1.successfulTransaction();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            dbAdapter1.endTransaction();
        }
        dbAdapter1.close();

        // テーブルのレコード数を表すDayCountをセーブ
        editor.putInt("DayCount", arrayList.size());

        // The genre table gets every question line of each name in MainActivity.allGenre. It is
        // built with both QuestionData ints set to 0 and all position columns 0.
        DBAdapter dbAdapter2 = new DBAdapter(mActivity, "genre");
        dbAdapter2.open();
        dbAdapter2.beginTransaction();
        try {
            dbAdapter2.deleteTable();
            for(int i = 0; i < MainActivity.allGenre.length; i++){
                QuestionData questionData = new QuestionData(mActivity.getAssets(), MainActivity.allGenre[i], 0, 0);
                // 設定できたかどうかの論理値を返してもらう
                while(!questionData.setQuestion()){
                    dbAdapter2.saveAllProgram(0, 0, 0, questionData.getGenre(), questionData.getQuestionLine());
                }
            }
            dbAdapter2.successfulTransaction();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            dbAdapter2.endTransaction();
        }
        dbAdapter2.close();

        DBAdapter dbAdapter3 = new DBAdapter(mActivity, "test");
        dbAdapter3.open();
        dbAdapter3.beginTransaction();
        try {
            dbAdapter3.deleteTable();
            for(int i = 0; i < MainActivity.allGenre.length; i++){
                QuestionData questionData = new QuestionData(mActivity.getAssets(), MainActivity.allGenre[i], 0, 0);
                // 設定できたかどうかの論理値を返してもらう
                while(!questionData.setQuestion()){
                    // Unlike the genre table, the test table records the genre's index i in
                    // allGenre as the second value.
                    dbAdapter3.saveAllTest(0, i, 0, questionData.getGenre(), questionData.getQuestionLine());
                }
            }
            dbAdapter3.successfulTransaction();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            dbAdapter3.endTransaction();
        }

        // Read back after endTransaction: the genre at positions "0","0" of the freshly built test
        // table becomes TestGenre, and TestOrderNum restarts at 0.
        String genre = dbAdapter3.getGenre("0", "0");
        dbAdapter3.close();
        editor.putString("TestGenre", genre);
        editor.putInt("TestOrderNum", 0);
        editor.putBoolean("CreateDB", true);
        // CreateDB is set to true only here, after all three table passes have run.
        editor.apply();
    }

    private void updateAllDB() {
        ArrayList<String> arrayList = new ArrayList<>();
        AssetManager assetManager = mActivity.getAssets();
        try {
            InputStream inputStream = assetManager.open("schedule.txt");
            BufferedReader bufferReader = null;
            try {
                bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while((line = bufferReader.readLine()) != null){
                    arrayList.add(line);
                }
            } finally {
                if(bufferReader != null){
                    bufferReader.close();
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
        }

        DBAdapter dbAdapter1 = new DBAdapter(mActivity, "program");
        dbAdapter1.open();
        dbAdapter1.beginTransaction();
        // No table is cleared; rows are overwritten by id instead. _id starts at 1 and rises once
        // per question line, in the same order createAllDB walks, so the Nth line updates id N.
        // That mapping holds only while the schedule and question data yield the same rows in the
        // same order as when the tables were created. No preference is written on this path.
        int _id = 1;
        try {
            for(int i = 0; i < arrayList.size(); i++){
                String[][] problemData = new String[(arrayList.get(i).split("\t").length -1)/4][4];
                for(int k =1,l = 0; l < problemData.length; l++){
                    for(int m = 0; m < 4; m++, k++){
                        problemData[l][m] = arrayList.get(i).split("\t")[k];
                    }
                }
                for(int j = 0; j < problemData.length; j++){
                    QuestionData questionData = new QuestionData(mActivity.getAssets(), problemData[j][0], Integer.parseInt(problemData[j][1]), Integer.parseInt(problemData[j][2]));
                    // 設定できたかどうかの論理値を返してもらう
                    while(!questionData.setQuestion()){
                        dbAdapter1.updateAllData(_id, questionData.getQuestionLine());
                        _id++;
                    }
                }
            }
            dbAdapter1.successfulTransaction();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            dbAdapter1.endTransaction();
        }
        dbAdapter1.close();

        DBAdapter dbAdapter2 = new DBAdapter(mActivity, "genre");
        dbAdapter2.open();
        dbAdapter2.beginTransaction();
        // The counter restarts at 1 for each table, so ids are matched within the genre and test
        // tables separately.
        _id = 1;
        try {
            for(int i = 0; i < MainActivity.allGenre.length; i++){
                QuestionData questionData = new QuestionData(mActivity.getAssets(), MainActivity.allGenre[i], 0, 0);
                // 設定できたかどうかの論理値を返してもらう
                while(!questionData.setQuestion()){
                    dbAdapter2.updateAllData(_id, questionData.getQuestionLine());
                    _id++;
                }
            }
            dbAdapter2.successfulTransaction();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            dbAdapter2.endTransaction();
        }
        dbAdapter2.close();

        DBAdapter dbAdapter3 = new DBAdapter(mActivity, "test");
        dbAdapter3.open();
        dbAdapter3.beginTransaction();
        _id = 1;
        try {
            for(int i = 0; i < MainActivity.allGenre.length; i++){
                QuestionData questionData = new QuestionData(mActivity.getAssets(), MainActivity.allGenre[i], 0, 0);
                // 設定できたかどうかの論理値を返してもらう
                while(!questionData.setQuestion()){
                    dbAdapter3.updateAllData(_id, questionData.getQuestionLine());
                    _id++;
                }
            }
            dbAdapter3.successfulTransaction();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            dbAdapter3.endTransaction();
        }
        dbAdapter3.close();
    }

    // 1日ずつやるプログラムバージョン
    // DBを作り直して日付を移動させ、古いジャンルのラウンドを外し
    // 新しいジャンルにラウンドをセットして、SaveDataの「Days」をセットする
    private void moveProgram() {
        // Opened before the schedule is read and kept open after the transaction, because the
        // round changes below use the same adapter on the rebuilt table.
        DBAdapter dbAdapter1 = new DBAdapter(mActivity, "program");
        dbAdapter1.open();
        ArrayList<String> arrayList = new ArrayList<>();
        AssetManager assetManager = mActivity.getAssets();
        try {
            InputStream inputStream = assetManager.open("schedule.txt");
            BufferedReader bufferReader = null;
            try {
                bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while((line = bufferReader.readLine()) != null){
                    arrayList.add(line);
                }
            } finally {
                if(bufferReader != null){
                    bufferReader.close();
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
        }

        // Same rebuild as createAllDB's program table. Unlike that path, CreateDB is not touched
        // here.
        dbAdapter1.beginTransaction();
        try {
            dbAdapter1.deleteTable();
            for(int i = 0; i < arrayList.size(); i++){
                String[][] problemData = new String[(arrayList.get(i).split("\t").length -1)/4][4];
                for(int k =1,l = 0; l < problemData.length; l++){
                    for(int m = 0; m < 4; m++, k++){
                        problemData[l][m] = arrayList.get(i).split("\t")[k];
                    }
                }
                for(int j = 0; j < problemData.length; j++){
                    QuestionData questionData = new QuestionData(mActivity.getAssets(), problemData[j][0], Integer.parseInt(problemData[j][1]), Integer.parseInt(problemData[j][2]));
                    // 設定できたかどうかの論理値を返してもらう
                    while(!questionData.setQuestion()){
                        dbAdapter1.saveAllProgram(i, j, Integer.parseInt(problemData[j][3]), questionData.getGenre(), questionData.getQuestionLine());
                    }
                }
            }
            dbAdapter1.successfulTransaction();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            dbAdapter1.endTransaction();
        }

        // テーブルのレコード数を表すDayCountをセーブ
        SharedPreferences.Editor editor = mActivity.getSharedPreferences("SaveKanken3rd", Context.MODE_PRIVATE).edit();
        editor.putInt("DayCount", arrayList.size());

        // These calls run after endTransaction. The round is taken off the genre at day "0", slot
        // "0" and set on slot "0" of day move_day; for move_day 3 that is day "3".
        String oldGenre = dbAdapter1.getGenre("0", "0");
        dbAdapter1.unsetRound("0", "0", oldGenre);
        String newGenre = dbAdapter1.getGenre(Integer.toString(move_day), "0");
        dbAdapter1.setRound(Integer.toString(move_day), "0", newGenre);
        dbAdapter1.close();

        // Days holds the zero-based day just moved to, and ProgramOrderNum is reset to 0.
        editor.putInt("Days", move_day);
        editor.putInt("ProgramOrderNum", 0);
        editor.apply();
    }

    protected void onPostExecute(final String args) {
        // UIの更新など、バックグランドの処理終了後に呼び出したい処理を記述
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The font alert appears only for a create run with move_day 0. An update run (move_day
        // 100), or a create run with any other value, just closes the progress dialog.
        if (db_frag) {
            if (move_day == 0) {
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.alert_font_title)
                        .setMessage(R.string.alert_font_message)
                        .setPositiveButton(R.string.alert_font_btn, null)
                        .show();
            }
        } else {
            // After a move, MainActivity is started anew and the current activity finished; by
            // this point doInBackground has already applied the new Days value.
            Intent intent = new Intent(mActivity, MainActivity.class);
            mActivity.startActivity(intent);
            mActivity.finish();

            // A centered toast confirms the one-based day, so move_day 4 gives "「5日目」に移動しました。".
            Toast toast = Toast.makeText(mActivity, "「" + (move_day + 1) + "日目」に移動しました。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
