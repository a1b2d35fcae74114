/*
 * Shows, for each of eleven genres, what share of the genre table's items is judged correct, and
 * lets the user pick one genre to practise. onCreate opens the genre table once and, for each
 * genre, counts the rows judged correct and all rows for day "0" and order "0", then prints the
 * ratio as a percentage. The percentage turns red when the same genre name is stored as true in
 * the "SaveKanken3rd" preferences. Each genre button writes its name under "GenreGenre" in that
 * file, then starts QuestionDisplayActivity and finishes this activity. The back key is blocked,
 * so the return button is the way out.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class GenreDescriptionActivity extends Activity {
    /**
     * Both are "0", which matches rows inserted with day and order 0, since those columns keep
     * integers as text.
     */
    public final static String DAY = "0";
    public final static String ORDER = "0";

    //// Adapter
    private DBAdapter dbAdapter_genre;

    //// SharedPreferences
    SharedPreferences.Editor editor;
    /**
     * Both fields read the same "SaveKanken3rd" file: saveProgram supplies the red flags and
     * saveGenre only supplies the editor.
     */
    private SharedPreferences saveProgram,saveGenre;

    private double inch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genredescription);

        saveProgram = getSharedPreferences("SaveKanken3rd", MODE_PRIVATE);
        //// Displayサイズの取得
        inch = DisplaySizeCheck.getDisplayInch(GenreDescriptionActivity.this);

        TextView genre_discriptionText = findViewById(R.id.genre_discriptionText);
        genre_discriptionText.setText(getString(R.string.genre_description));
        genre_discriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*2.5));
        genre_discriptionText.setTextColor(Color.BLACK);

        //// Genre
        dbAdapter_genre = new DBAdapter(this, DBAdapter.GENRE_TABLE);
        dbAdapter_genre.open();

        //// 読み
        TextView genre_yomiProgress = findViewById(R.id.genre_yomiProgress);
        Cursor genre_yomi_data = dbAdapter_genre.getData(DAY, ORDER,"読み");
        // Counts correct items regardless of round and multiplies before dividing, so integer
        // division does not reduce small ratios to zero: 7 correct of 20 gives 700/20 = 35, and 1
        // of 3 gives 33.
        genre_yomiProgress.setText(dbAdapter_genre.getProvisionalCorrect(DAY, ORDER,"読み").getCount()*100/genre_yomi_data.getCount()+"%");
        genre_yomiProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3));
        genre_yomiProgress.setTextColor(Color.BLACK);
        // Black is set first and only overridden, so the text is red exactly when this genre name
        // is stored as true; an absent key leaves it black.
        if(saveProgram.getBoolean("読み",false)){
            genre_yomiProgress.setTextColor(Color.RED);
        }

        //// 同音・同訓異字
        TextView genre_douondoukunijiProgress = findViewById(R.id.genre_douondoukunijiProgress);
        Cursor genre_douondoukunijiData = dbAdapter_genre.getData(DAY, ORDER,"同音・同訓異字");
        // Each genre block repeats the same steps; only the genre name, the view id and the
        // preference key change.
        genre_douondoukunijiProgress.setText(dbAdapter_genre.getProvisionalCorrect(DAY, ORDER,"同音・同訓異字").getCount()*100/genre_douondoukunijiData.getCount()+"%");
        genre_douondoukunijiProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3));
        genre_douondoukunijiProgress.setTextColor(Color.BLACK);
        if(saveProgram.getBoolean("同音・同訓異字",false)){
            genre_douondoukunijiProgress.setTextColor(Color.RED);
        }

        //// 漢字の識別
        TextView genre_kanjishikibetsuProgress = findViewById(R.id.genre_kanjishikibetsuProgress);
        Cursor genre_kanjishikibetsuData = dbAdapter_genre.getData(DAY, ORDER,"漢字の識別");
        genre_kanjishikibetsuProgress.setText(dbAdapter_genre.getProvisionalCorrect(DAY, ORDER,"漢字の識別").getCount()*100/genre_kanjishikibetsuData.getCount()+"%");
        genre_kanjishikibetsuProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3));
        genre_kanjishikibetsuProgress.setTextColor(Color.BLACK);
        if(saveProgram.getBoolean("漢字の識別",false)){
            genre_kanjishikibetsuProgress.setTextColor(Color.RED);
        }

        //// 熟語の構成
        TextView genre_jyukugokouseiProgress = findViewById(R.id.genre_jyukugokouseiProgress);
        Cursor genre_jyukugokouseiData = dbAdapter_genre.getData(DAY, ORDER,"熟語の構成");
        genre_jyukugokouseiProgress.setText(dbAdapter_genre.getProvisionalCorrect(DAY, ORDER,"熟語の構成").getCount()*100/genre_jyukugokouseiData.getCount()+"%");
        genre_jyukugokouseiProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3));
        genre_jyukugokouseiProgress.setTextColor(Color.BLACK);
        if(saveProgram.getBoolean("熟語の構成",false)){
            genre_jyukugokouseiProgress.setTextColor(Color.RED);
        }

        //// 部首
        TextView genre_busyuProgress = findViewById(R.id.genre_busyuProgress);
        Cursor genre_busyuData = dbAdapter_genre.getData(DAY, ORDER,"部首");
        genre_busyuProgress.setText(dbAdapter_genre.getProvisionalCorrect(DAY, ORDER,"部首").getCount()*100/genre_busyuData.getCount()+"%");
        genre_busyuProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3));
        genre_busyuProgress.setTextColor(Color.BLACK);
        if(saveProgram.getBoolean("部首",false)){
            genre_busyuProgress.setTextColor(Color.RED);
        }

        //// 対義語
        TextView genre_taigigoProgress = findViewById(R.id.genre_taigigoProgress);
        Cursor genre_taigigoData = dbAdapter_genre.getData(DAY, ORDER,"対義語");
        genre_taigigoProgress.setText(dbAdapter_genre.getProvisionalCorrect(DAY, ORDER,"対義語").getCount()*100/genre_taigigoData.getCount()+"%");
        genre_taigigoProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3));
        genre_taigigoProgress.setTextColor(Color.BLACK);
        if(saveProgram.getBoolean("対義語",false)){
            genre_taigigoProgress.setTextColor(Color.RED);
        }

        //// 類義語
        TextView genre_ruigigoProgress = findViewById(R.id.genre_ruigigoProgress);
        Cursor genre_ruigigoData = dbAdapter_genre.getData(DAY, ORDER,"類義語");
        genre_ruigigoProgress.setText(dbAdapter_genre.getProvisionalCorrect(DAY, ORDER,"類義語").getCount()*100/genre_ruigigoData.getCount()+"%");
        genre_ruigigoProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3));
        genre_ruigigoProgress.setTextColor(Color.BLACK);
        if(saveProgram.getBoolean("類義語",false)){
            genre_ruigigoProgress.setTextColor(Color.RED);
        }

        //// 送り仮名
        TextView genre_okuriganaProgress = findViewById(R.id.genre_okuriganaProgress);
        Cursor genre_okuriganaData = dbAdapter_genre.getData(DAY, ORDER,"送り仮名");
        genre_okuriganaProgress.setText(dbAdapter_genre.getProvisionalCorrect(DAY, ORDER,"送り仮名").getCount()*100/genre_okuriganaData.getCount()+"%");
        genre_okuriganaProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3));
        genre_okuriganaProgress.setTextColor(Color.BLACK);
        if(saveProgram.getBoolean("送り仮名",false)){
            genre_okuriganaProgress.setTextColor(Color.RED);
        }

        //// 四字熟語
        TextView genre_yojijyukugoProgress = findViewById(R.id.genre_yojijyukugoProgress);
        Cursor genre_yojijyukugoData = dbAdapter_genre.getData(DAY, ORDER,"四字熟語");
        genre_yojijyukugoProgress.setText(dbAdapter_genre.getProvisionalCorrect(DAY, ORDER,"四字熟語").getCount()*100/genre_yojijyukugoData.getCount()+"%");
        genre_yojijyukugoProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3));
        genre_yojijyukugoProgress.setTextColor(Color.BLACK);
        if(saveProgram.getBoolean("四字熟語",false)){
            genre_yojijyukugoProgress.setTextColor(Color.RED);
        }

        //// 誤字訂正
        TextView genre_gojiteiseiProgress = findViewById(R.id.genre_gojiteiseiProgress);
        Cursor genre_gojiteiseiData = dbAdapter_genre.getData(DAY, ORDER,"誤字訂正");
        genre_gojiteiseiProgress.setText(dbAdapter_genre.getProvisionalCorrect(DAY, ORDER,"誤字訂正").getCount()*100/genre_gojiteiseiData.getCount()+"%");
        genre_gojiteiseiProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3));
        genre_gojiteiseiProgress.setTextColor(Color.BLACK);
        if(saveProgram.getBoolean("誤字訂正",false)){
            genre_gojiteiseiProgress.setTextColor(Color.RED);
        }

        //// 書き取り
        TextView genre_kakitoriProgress = findViewById(R.id.genre_kakitoriProgress);
        Cursor genre_kakitoriData = dbAdapter_genre.getData(DAY, ORDER,"書き取り");
        genre_kakitoriProgress.setText(dbAdapter_genre.getProvisionalCorrect(DAY, ORDER,"書き取り").getCount()*100/genre_kakitoriData.getCount()+"%");
        genre_kakitoriProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3));
        genre_kakitoriProgress.setTextColor(Color.BLACK);
        if(saveProgram.getBoolean("書き取り",false)){
            genre_kakitoriProgress.setTextColor(Color.RED);
        }

        // Closed only after every count has been read; the button handlers below use the
        // preferences, not the database.
        dbAdapter_genre.close();

        //// SharedPreferences
        saveGenre = getSharedPreferences("SaveKanken3rd",Activity.MODE_PRIVATE);
        // Kept for the button handlers, which depend on onCreate having run first.
        editor = saveGenre.edit();
    }

    //// 読みボタン(保存)
    public void onClickYomiButton(View view) {
        //// 保存処理
        editor.putString("GenreGenre","読み");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next activity already sees the choice; the key is the same for all eleven buttons,
        // so the latest choice replaces any earlier one.
        editor.apply();

        moveQuestionDiaplay();
    }

    //// 同音・同訓異字ボタン(保存)
    public void onClickDouondoukunijiButton(View view) {
        //// 保存処理
        editor.putString("GenreGenre","同音・同訓異字");
        editor.apply();

        moveQuestionDiaplay();
    }

    //// 漢字の識別ボタン(保存)
    public void onClickKanjishikibetsuButton(View view) {
        //// 保存処理
        editor.putString("GenreGenre","漢字の識別");
        editor.apply();

        moveQuestionDiaplay();
    }

    //// 熟語の構成ボタン(保存)
    public void onClickJyukugokouseiButton(View view) {
        //// 保存処理
        editor.putString("GenreGenre","熟語の構成");
        editor.apply();

        moveQuestionDiaplay();
    }

    //// 部首ボタン(保存)
    public void onClickBusyuButton(View view) {
        //// 保存処理
        editor.putString("GenreGenre","部首");
        editor.apply();

        moveQuestionDiaplay();
    }

    //// 対義語ボタン(保存)
    public void onClickTaigigoButton(View view) {
        //// 保存処理
        editor.putString("GenreGenre","対義語");
        editor.apply();

        moveQuestionDiaplay();
    }

    //// 類義語ボタン(保存)
    public void onClickRuigigoButton(View view) {
        //// 保存処理
        editor.putString("GenreGenre","類義語");
        editor.apply();

        moveQuestionDiaplay();
    }

    //// 送り仮名ボタン(保存)
    public void onClickOkuriganaButton(View view) {
        //// 保存処理
        editor.putString("GenreGenre","送り仮名");
        editor.apply();

        moveQuestionDiaplay();
    }

    //// 四字熟語ボタン(保存)
    public void onClickYojijyukugoButton(View view) {
        //// 保存処理
        editor.putString("GenreGenre","四字熟語");
        editor.apply();

        moveQuestionDiaplay();
    }

    //// 誤字訂正ボタン(保存)
    public void onClickGojiteiseiButton(View view) {
        //// 保存処理
        editor.putString("GenreGenre","誤字訂正");
        editor.apply();

        moveQuestionDiaplay();
    }

    //// 書き取りボタン(保存)
    public void onClickKakitoriButton(View view) {
        //// 保存処理
        editor.putString("GenreGenre","書き取り");
        editor.apply();

        moveQuestionDiaplay();
    }

    //// アクティビティの移動
    private void moveQuestionDiaplay() {
        Intent intent = new Intent(GenreDescriptionActivity.this,QuestionDisplayActivity.class);
        // Tags the launch as coming from the genre screen.
        intent.putExtra("FROM", "genre");
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so leaving the question screen
        // does not return here.
        finish();
    }

    //// 戻るボタン
    public void onClickReturnButton(View view) {
        // Because the back key is blocked, this button is the way to leave without choosing a
        // genre.
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the key-down event of the back key so the system back action does not close the
        // screen; other keys and actions pass through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                //// 戻るボタンの誤動作防止
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
