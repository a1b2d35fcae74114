/*
 * Runs one study round of questions for a single genre, started either in program mode or in genre
 * mode as given by the FROM intent extra. onCreate reads the genre, day and order from shared
 * preferences, loads the round's rows through DBAdapter into QuestionData and skips ahead past
 * rows already judged. Each displayed row is saved to the database as unanswered; the correct and
 * incorrect buttons save a judge for the current row and then advance, and after the last row the
 * activity opens ResultActivity and finishes. A handwriting view can be toggled over the question,
 * and in program mode a one-time guidance overlay may be shown in its own system window.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class QuestionDisplayActivity extends Activity {

    /**
     * Values of the FROM intent extra; they also pick the DBAdapter source, the preference keys,
     * the dialog message and the background image.
     */
    public final static String FROM_GENRE = "genre";
    public final static String FROM_PROGRAM = "program";

    /**
     * Judge strings saved by the correct and incorrect buttons; displayQuestion saves unanswered
     * for every row it shows.
     */
    private final String CORRECT = "correct";
    private final String INCORRECT = "incorrect";

    private FrameLayout programView;

    private DBAdapter dbAdapter;

    private SharedPreferences saveProgram;
    private SharedPreferences.Editor editor;

    private QuestionData questionData;
    private DrawNoteView drawNoteView;

    private WindowManager windowManager;
    private View firstDescription_view;

    /**
     * day and order are held as strings and passed as such to every DBAdapter query and saveJudge;
     * genre mode fixes both at 0.
     */
    private String genre, from, day, order;

    /**
     * Fields of the current row: 0 is the question, 1 the answer, 2 the commentary and 3 the word
     * group for word-group genres.
     */
    private ArrayList<String> question;

    /**
     * Looked up only on the first answer reveal, which is why displayQuestion touches them only
     * when displayAnswer is true.
     */
    private TextView answerText, commentaryText;
    private boolean displayDrawNote = false;
    private boolean displayAnswer = false;
    private boolean transitionResult = false;

    private Cursor cursor;

    private String interruptionMessage;

    /**
     * Display size in inches; every text size is this times a factor, for example 5.0 inches gives
     * a 36 dip title through (int)(5.0 * 7.2).
     */
    private double inch;

    private boolean disp_firstDescription = false;

    /**
     * Time of the last display or accepted judge click; static, so it is shared across instances
     * of this activity.
     */
    private static long startTime;
    /**
     * Milliseconds a correct or incorrect click must come after startTime to count, so a double
     * tap does not also judge the next row.
     */
    private static final long CLICK_DELAY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questiondisplay);

        // ディスプレイ幅を取得
        Point p = DisplaySizeCheck.getDisplayPixel(this);
        double displayWidth = p.x;
        double displayHeight = p.y;

        // ディスプレイの大きさ（インチ）の取得
        inch = DisplaySizeCheck.getDisplayInch(this);

        // 保存データを取得する
        saveProgram = getSharedPreferences("SaveKanken3rd", MODE_PRIVATE);
        editor = saveProgram.edit();

        // インテントから起動方法を受け取る
        Intent intent = getIntent();
        // from must equal one of the two FROM values; only those branches set genre, day and
        // order.
        from = intent.getStringExtra("FROM");

        if (from.equals(FROM_PROGRAM)){
            genre = saveProgram.getString("ProgramGenre", "");
            day = Integer.toString(saveProgram.getInt("Days", 0));
            order = Integer.toString(saveProgram.getInt("ProgramOrderNum", 0));
            interruptionMessage = getString(R.string.alert_program_message);

            // プログラム学習の説明を表示する
            boolean firstDescription = saveProgram.getBoolean("FirstDescription", false);
            // The flag is cleared before the overlay is added, so the guidance shows at most once,
            // even if the activity is closed early. Without the overlay permission it waits for a
            // later visit.
            if (firstDescription && Settings.canDrawOverlays(this)){
                editor.putBoolean("FirstDescription", false);
                editor.apply();

                // Guards every removeView call, because WindowManager throws when asked to remove
                // a view that is no longer attached.
                disp_firstDescription = true;

                LayoutInflater inflater = LayoutInflater.from(this);
                int layoutFlag;
                // Overlay window type depends on API level: TYPE_APPLICATION_OVERLAY from Android
                // O on, TYPE_SYSTEM_ALERT before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }else{
                    layoutFlag = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }

                // オーバーレイしてガイダンスを表示する
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        layoutFlag,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        PixelFormat.TRANSLUCENT);
                params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                firstDescription_view = inflater.inflate(R.layout.firstprogramdescription, null);
                ImageButton returnBtn = firstDescription_view.findViewById(R.id.return_btn);
                returnBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(disp_firstDescription){
                            windowManager.removeView(firstDescription_view);
                            disp_firstDescription = false;
                        }
                    }
                });

                // The guidance lives in a separate window above the activity, so it stays until
                // the return button, onUserLeaveHint or onStop removes it.
                windowManager.addView(firstDescription_view, params);
            }
        }
        else if (from.equals(FROM_GENRE)){
            genre = saveProgram.getString("GenreGenre", "");
            day = "0";
            order = "0";
            interruptionMessage = getString(R.string.alert_genre_message);
        }
        editor = saveProgram.edit();

        dbAdapter = new DBAdapter(this, from);
        dbAdapter.open();

        // 指定された日・順番・ジャンルの問題を読み込み、配列に格納する
        cursor = dbAdapter.getRound(day, order, genre);

        // QuestionData copies every row into its own list here, which is why the cursor can be
        // closed a few lines below.
        questionData = new QuestionData(cursor, genre);
        Cursor unansweredCursor = dbAdapter.getUnanswered(day, order, genre);
        // Resumes past judged rows: with 10 rows of which 4 come back as unanswered, questionNum
        // becomes 6 and the first setQuestion loads index 6, the seventh row.
        questionData.setQuestionNum(questionData.getQuestionCount() - unansweredCursor.getCount());
        unansweredCursor.close();

        cursor.close();
        dbAdapter.close();

        // All three word-group views start hidden; the flag then reveals the list and one title,
        // the structure title for 熟語の構成 and the word-group title for the other genres.
        findViewById(R.id.question_gogun_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.question_kousei_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.program_wordgroup_scroll).setVisibility(View.INVISIBLE);

        if (questionData.getWordgroupFlag()){
            findViewById(R.id.program_wordgroup_scroll).setVisibility(View.VISIBLE);
            if (genre.equals(QuestionData.JYUKUGOKOUSEI)){
                findViewById(R.id.question_kousei_title).setVisibility(View.VISIBLE);
            }
            else{
                findViewById(R.id.question_gogun_title).setVisibility(View.VISIBLE);
            }
        }

        programView = findViewById(R.id.program_view);
        if (from.equals(FROM_PROGRAM)) {
            programView.setBackgroundResource(R.mipmap.program_question_background);
        }
        else if (from.equals(FROM_GENRE)) {
            programView.setBackgroundResource(R.mipmap.genre_question_background);
        }

        // お絵かきView
        drawNoteView = new DrawNoteView(this, displayWidth, displayHeight);

        displayQuestion();
    }

    public void onClickBackoneButton(View view){
        // Only from the second row on: questionNum 1 means the first row is shown, and backing up
        // two would go below zero.
        if (questionData.getQuestionNum() > 1){
            startTime = System.currentTimeMillis();
            questionData.backQuestionNum();
            // No judge is saved for the row being left; displayQuestion saves the row returned to
            // as unanswered again.
            nextQuestion();
        }
    }

    public void onClickInterruptionButton(View view){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.mipmap.alert_icon);
        alertDialog.setTitle(R.string.alert_title);
        alertDialog.setMessage(interruptionMessage);

        alertDialog.setPositiveButton(R.string.alert_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Judges saved so far stay in the database, so the next visit resumes from the
                // unanswered count in onCreate.
                finish();
            }
        });
        alertDialog.setNegativeButton(R.string.alert_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * クイズを表示する
     */
    private void displayQuestion(){

        TextView title = findViewById(R.id.program_title);
        title.setText(questionData.getGenre());
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 7.2));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);

        TextView statement = findViewById(R.id.program_statement);
        statement.setText(questionData.getStatement());
        statement.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 2.3));
        statement.setTextColor(Color.BLACK);

        // Must run before the progress text, because it advances questionNum to the 1-based number
        // of the shown row, giving for example 3 / 10.
        transitionResult = questionData.setQuestion();

        TextView progress = findViewById(R.id.program_progress);
        progress.setText(questionData.getQuestionNum() + " / " + questionData.getQuestionCount());
        progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 2.3));
        progress.setTextColor(Color.BLACK);

        if (!transitionResult){
            // DBへ"unanswered"を入力する
            dbAdapter = new DBAdapter(this, from);
            dbAdapter.open();
            // A row that is shown but never judged stays unanswered, so it is counted again when
            // onCreate computes where to resume.
            dbAdapter.saveJudge(day, order, genre, questionData.getQuestionLine(), "unanswered");
            dbAdapter.close();

            question = questionData.getQuestion();

            if (questionData.getWordgroupFlag()){
                TextView wordgroup = findViewById(R.id.program_wordgroup);
                // 熟語の構成 shows a fixed list of structure types from resources instead of field 3.
                if (genre.equals(QuestionData.JYUKUGOKOUSEI)){
                    wordgroup.setText(getString(R.string.jyukugokousei_kousei));
                    wordgroup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 2.0));
                }
                else if (genre.equals(QuestionData.DOUONDOUKUNIJI)){
                    wordgroup.setText(question.get(3));
                    wordgroup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3.0));
                }
                else if (genre.equals(QuestionData.KANJISHIKIBETSU) || genre.equals(QuestionData.BUSYU)){
                    wordgroup.setText(question.get(3));
                    wordgroup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3.5));
                }
                else{
                    wordgroup.setText(question.get(3));
                    wordgroup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 2.5));
                }
                wordgroup.setTextColor(Color.BLACK);
            }

            TextView questionTextView = findViewById(R.id.program_questionText);
            questionTextView.setText(question.get(0));
            // Short single-term genres get large centered text; sentence genres fall through to
            // the smaller left-aligned size.
            if (genre.equals(QuestionData.BUSYU) || genre.equals(QuestionData.JYUKUGOKOUSEI)
                    || genre.equals(QuestionData.TAIGIGO) || genre.equals(QuestionData.RUIGIGO)){
                questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 6.0));
                questionTextView.setGravity(Gravity.CENTER);
            }
            else if (genre.equals(QuestionData.KANJISHIKIBETSU)){
                questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 4.5));
                questionTextView.setGravity(Gravity.CENTER);
            }
            else if (genre.equals(QuestionData.YOJIJYUKUGO)){
                questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 5.0));
                questionTextView.setGravity(Gravity.CENTER);
            }
            else{
                questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3.0));
                questionTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            questionTextView.setTextColor(Color.BLACK);

            // Clears an answer revealed for the previous row so the new row starts without one.
            if (displayAnswer){
                displayAnswer = false;
                answerText.setText("");
                commentaryText.setText("");
            }
        }
        else {
            // 全問終了した場合は結果画面へ遷移する
            showResult();
        }

        // Restarting the timer after every display makes the click delay count from when the new
        // row appeared.
        startTime = System.currentTimeMillis();
    }

    /**
     * 次の問題へ遷移する
     */
    private void nextQuestion(){
        // 手書きメモを消す
        displayDrawNote = false;
        // Called whether or not the note is currently attached; removeView does nothing for a view
        // that is not a child.
        programView.removeView(drawNoteView);
        drawNoteView.clearDraw();

        displayQuestion();
    }

    /**
     * 結果画面へ遷移する
     */
    private void showResult(){
        // Both judge buttons are disabled so no further judge is saved while the result screen
        // starts.
        findViewById(R.id.program_correct).setEnabled(false);
        findViewById(R.id.program_incorrect).setEnabled(false);

        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("FROM", from);
        startActivity(intent);
        finish();
    }

    /**
     * 答えを表示する
     * @param v
     */
    public void onClickshowAnswerButton(View v){
        // Reveals the answer and commentary once per row; repeated taps do nothing until
        // displayQuestion resets the flag.
        if (!displayAnswer){
            answerText = findViewById(R.id.program_answerText);
            answerText.setText(question.get(1));
            answerText.setTextColor(Color.BLACK);
            // Answers under 9 characters get the large size, for example 30 dip at 5.0 inches, and
            // longer ones 20 dip.
            if (question.get(1).length() < 9){
                answerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 6.0));
            }
            else{
                answerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 4.0));
            }

            commentaryText = findViewById(R.id.program_commentaryText);
            commentaryText.setText(question.get(2));
            commentaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 2.4));
            commentaryText.setTextColor(Color.BLACK);

            displayAnswer = true;
        }
    }

    /**
     * 手書きメモボタンをクリックしたことを受けて、手書きメモ（Canvas）の表示・非表示を切り替える
     * @param v
     */
    public void onClickStartDrawButton(View v){
        if (!displayDrawNote){
            // The note takes the layout params of the drawField view, so it gets that view's size
            // and layout settings inside programView.
            View view = findViewById(R.id.program_drawField);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            drawNoteView.setLayoutParams(params);
            programView.addView(drawNoteView);

            displayDrawNote = true;
        }else{
            programView.removeView(drawNoteView);
            displayDrawNote = false;
        }
    }

    /**
     * 消ゴムボタンをクリックしたことを受けて、Canvasの内容を消す
     * @param v
     */
    public void onClickClearDrawButton(View v){
        // Clears the strokes but leaves the note shown or hidden as it is.
        drawNoteView.clearDraw();
    }

    /**
     * 正解ボタンをクリックしたことを受け、正解の扱いで次の問題を表示する
     * @param v
     */
    public void onClickCorrectButton(View v){
        // Clicks within CLICK_DELAY of the last display or accepted click are ignored.
        long time = System.currentTimeMillis() - startTime;
        if (time > CLICK_DELAY){
            startTime = System.currentTimeMillis();

            // DBへ入力する
            DBAdapter dbAdapter = new DBAdapter(this, from);
            dbAdapter.open();
            // The judge is saved before nextQuestion because getQuestionLine returns the next row
            // once displayQuestion has run.
            dbAdapter.saveJudge(day, order, genre, questionData.getQuestionLine(), CORRECT);

            nextQuestion();

            // This adapter stays open across nextQuestion, while displayQuestion opens and closes
            // its own adapter in the field.
            dbAdapter.close();
        }
    }

    /**
     * 不正解ボタンをクリックしたことを受け、不正解の扱いで次の問題を表示する
     * @param v
     */
    public void onClickIncorrectButton(View v){
        long time = System.currentTimeMillis() - startTime;
        if (time > CLICK_DELAY){
            startTime = System.currentTimeMillis();

            // DBへ入力する
            DBAdapter dbAdapter = new DBAdapter(this, from);
            dbAdapter.open();
            // Same order as the correct button: save the judge for the current row, then advance.
            dbAdapter.saveJudge(day, order, genre, questionData.getQuestionLine(), INCORRECT);

            nextQuestion();

            dbAdapter.close();
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Resetting startTime here means the first judge tap after returning must still wait the
        // click delay.
        startTime = System.currentTimeMillis();
        // The guidance window is removed when the user leaves, since it is not part of the
        // activity's own window.
        if (disp_firstDescription){
            windowManager.removeView(firstDescription_view);
            disp_firstDescription = false;
        }
    }

    @Override
    public void onStop() {
        // Removed here as well for stops that give no leave hint; the flag keeps the two paths
        // from removing it twice.
        if (disp_firstDescription){
            windowManager.removeView(firstDescription_view);
            disp_firstDescription = false;
        }
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-down events are consumed here instead of reaching the default back handling,
        // while every other key event passes through.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
