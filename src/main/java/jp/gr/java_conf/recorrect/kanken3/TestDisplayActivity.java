/*
 * Runs a full mock test one genre at a time: the genre and its order index are read from shared
 * preferences, a round of questions for that genre is set up in the "test" database, and the
 * questions are shown one by one. The user reveals the answer, may sketch on a drawing overlay,
 * and then marks the question correct or incorrect. Each mark is saved to the database before the
 * next question is shown. When a genre runs out, showResult moves order to the next genre, saves
 * it to preferences and prepares that round. After the last genre in MainActivity.allGenre, the
 * result screen opens.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class TestDisplayActivity extends Activity {

    /**
     * order is the genre's index into MainActivity.allGenre, held as a decimal string for the
     * database calls and parsed back to int when it is advanced or saved.
     */
    private String genre, order;

    private TextView answerText, commentaryText;
    private FrameLayout programView;
    private DrawNoteView drawNoteView;

    private final String CORRECT = "correct", INCORRECT = "incorrect";
    /**
     * displayDrawNote tracks whether drawNoteView is attached to programView. displayAnswer tracks
     * whether the answer and commentary are shown; answerText and commentaryText are assigned only
     * when the answer is first shown.
     */
    private boolean displayDrawNote = false, displayAnswer = false;
    private boolean transitionResult = false;

    /**
     * 120 is the sum of the per-genre counts in preparationNextGenre
     * (30+5+10+15+10+10+5+5+5+20+5). day stays "0" and keys every database call on this screen.
     */
    private String testAllQuestionCount = "120", day = "0";
    private int testQuestionNum = 0;

    private double width, height, inch;
    public static final String FROM_GENRE = "genre", FROM_PROGRAM = "program";

    private Cursor cursor;
    private QuestionData questionData;
    private ArrayList<String> question;
    private DBAdapter dbAdapter;
    private SharedPreferences saveProgram;
    private SharedPreferences.Editor editor;

    /**
     * Static, so the time of the last shown question or judgment is shared by all instances; the
     * judge buttons ignore taps within CLICK_DELAY milliseconds of it.
     */
    private static long startTime;
    private static final long CLICK_DELAY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questiondisplay);

        Point point = DisplaySizeCheck.getDisplayPixel(this);
        width = point.x;
        height = point.y;
        inch = DisplaySizeCheck.getDisplayInch(this);

        // The saved genre and order let an interrupted test resume at the genre it stopped in;
        // with nothing saved, order is "0" and genre is empty.
        saveProgram = getSharedPreferences("SaveKanken3rd", Activity.MODE_PRIVATE);
        genre = saveProgram.getString("TestGenre", "");
        order = Integer.toString(saveProgram.getInt("TestOrderNum", 0));
        editor = saveProgram.edit();

        preparationNextGenre();

        displayQuestion();

    }

    private void preparationNextGenre() {
        String testGenreQuestionCount = "0";
        // Sets how many questions this genre's round holds; a genre not listed keeps "0".
        switch (genre) {
            case "読み":
                testGenreQuestionCount = "30";
                break;
            case "漢字の識別":
                testGenreQuestionCount = "5";
                break;
            case "部首":
                testGenreQuestionCount = "10";
                break;
            case "同音・同訓異字":
                testGenreQuestionCount = "15";
                break;
            case "四字熟語":
                testGenreQuestionCount = "10";
                break;
            case "熟語の構成":
                testGenreQuestionCount = "10";
                break;
            case "送り仮名":
                testGenreQuestionCount = "5";
                break;
            case "対義語":
                testGenreQuestionCount = "5";
                break;
            case "類義語":
                testGenreQuestionCount = "5";
                break;
            case "書き取り":
                testGenreQuestionCount = "20";
                break;
            case "誤字訂正":
                testGenreQuestionCount = "5";
                break;
        }

        dbAdapter = new DBAdapter(this, "test");
        dbAdapter.open();
        // setTestRound runs before getRound and getUnanswered, which read the round back by the
        // same day, order and genre.
        dbAdapter.setTestRound(day, order, genre, testGenreQuestionCount);
        cursor = dbAdapter.getRound(day, order, genre);
        questionData = new QuestionData(cursor, genre);

        // Resume from the first question that has not been answered yet
        Cursor unansweredcursor = dbAdapter.getUnanswered(day, order, genre);
        // Resume position is the number already answered, e.g. 30 questions with 12 unanswered
        // sets it to 18.
        questionData.setQuestionNum(questionData.getQuestionCount() - unansweredcursor.getCount());
        unansweredcursor.close();
        cursor.close();

        dbAdapter.close();

        // Everything is hidden first, so a genre without a wordgroup does not keep the views shown
        // for the previous genre.
        findViewById(R.id.question_gogun_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.question_kousei_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.program_wordgroup_scroll).setVisibility(View.INVISIBLE);

        if (questionData.getWordgroupFlag()) {
            findViewById(R.id.program_wordgroup_scroll).setVisibility(View.VISIBLE);
            if (genre.equals("熟語の構成")) {
                findViewById(R.id.question_kousei_title).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.question_gogun_title).setVisibility(View.VISIBLE);
            }
        }

        programView = findViewById(R.id.program_view);
        programView.setBackgroundResource(R.mipmap.test_question_background);

        // The back-one and interruption buttons are hidden, so a test only moves forward through
        // the judge buttons.
        ImageButton backone = findViewById(R.id.program_backone);
        backone.setVisibility(View.INVISIBLE);

        ImageButton interruption = findViewById(R.id.program_interruption);
        interruption.setVisibility(View.INVISIBLE);

        // A fresh overlay sized to the display is made for each genre; nextQuestion has already
        // detached the previous one before a genre change.
        drawNoteView = new DrawNoteView(this, width, height);

    }

    private void displayQuestion() {
        TextView programTitle = findViewById(R.id.program_title);
        programTitle.setText(questionData.getGenre());
        // Text sizes scale with the display's size in inches, e.g. a 5-inch display gives a title
        // of (int)(5*7.2) = 36 dip.
        programTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 7.2));
        programTitle.setTypeface(Typeface.DEFAULT_BOLD);
        programTitle.setTextColor(Color.BLACK);
        TextView statement = findViewById(R.id.program_statement);
        statement.setText(questionData.getStatement());
        statement.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 2.3));
        statement.setTextColor(Color.BLACK);

        // setQuestion returning true means this genre has no question left, so showResult moves on
        // instead of drawing one.
        transitionResult = questionData.setQuestion();
        if (transitionResult) {
            showResult();
        } else {
            // Counts questions shown since this activity was created, across all genres, for the
            // "n / 120" progress line.
            testQuestionNum++;
            TextView progress = findViewById(R.id.program_progress);
            progress.setText(testQuestionNum + " / " + testAllQuestionCount);
            progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 2.3));
            progress.setTextColor(Color.BLACK);
            // Index 0 of question is the question text, 1 the answer, 2 the commentary and 3 the
            // wordgroup text.
            question = questionData.getQuestion();
            if (questionData.getWordgroupFlag()) {
                TextView wordgroup = findViewById(R.id.program_wordgroup);
                if (genre.equals("熟語の構成")) {
                    wordgroup.setText(getString(R.string.jyukugokousei_kousei));
                    wordgroup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 2.0));
                } else if (genre.equals("同音・同訓異字")) {
                    wordgroup.setText(question.get(3));
                    wordgroup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 3.0));
                } else if (genre.equals("漢字の識別") || genre.equals("部首")) {
                    wordgroup.setText(question.get(3));
                    wordgroup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 3.5));
                } else {
                    wordgroup.setText(question.get(3));
                    wordgroup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 2.5));
                }
                wordgroup.setTextColor(Color.BLACK);
            }
            TextView questionText = findViewById(R.id.program_questionText);
            questionText.setText(question.get(0));
            if (genre.equals("部首") || genre.equals("熟語の構成") || genre.equals("対義語") || genre.equals("類義語")) {
                questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 6.0));
                questionText.setGravity(Gravity.CENTER);
            } else if (genre.equals("漢字の識別")) {
                questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 4.5));
                questionText.setGravity(Gravity.CENTER);
            } else if (genre.equals("四字熟語")) {
                questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 5.0));
                questionText.setGravity(Gravity.CENTER);
            } else {
                questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 3.0));
                questionText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
            questionText.setTextColor(Color.BLACK);

            // Clears the previous answer; the flag guarantees answerText and commentaryText were
            // already assigned by onClickshowAnswerButton.
            if (displayAnswer) {
                displayAnswer = false;
                answerText.setText("");
                commentaryText.setText("");
            }
        }

        // Restarting the timer here makes the judge buttons ignore taps for CLICK_DELAY after each
        // new question.
        startTime = System.currentTimeMillis();

    }

    private void nextQuestion() {
        // The overlay is detached and wiped so old strokes do not carry over; if the next question
        // ends the genre, preparationNextGenre replaces the overlay.
        displayDrawNote = false;
        programView.removeView(drawNoteView);
        drawNoteView.clearDraw();
        displayQuestion();
    }

    private void showResult() {
        // order + 1 equal to the genre count means the last genre is done, e.g. with 11 genres,
        // order "10" ends the test.
        if (Integer.parseInt(order)+1 == MainActivity.allGenre.length) {
            findViewById(R.id.program_correct).setEnabled(false);
            findViewById(R.id.program_incorrect).setEnabled(false);
            Intent intent = new Intent(this, TestResultActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Reads the next genre's name from the database by day and order; if its round yields
            // no question, displayQuestion calls back into showResult and moves on again.
            order = Integer.toString(Integer.parseInt(order)+1);
            dbAdapter = new DBAdapter(this, "test");
            dbAdapter.open();
            genre = dbAdapter.getGenre(day, order);
            dbAdapter.close();
            // Saved, so that a test taken up again goes on at this genre.
            editor.putInt("TestOrderNum", Integer.parseInt(order));
            editor.putString("TestGenre", genre);
            editor.apply();
            preparationNextGenre();
            displayQuestion();
        }
    }

    public void onClickshowAnswerButton(View view) {
        // Only the first tap per question fills the views; the flag is cleared when the next
        // question is displayed.
        if (!displayAnswer) {
            answerText = findViewById(R.id.program_answerText);
            answerText.setText(question.get(1));
            answerText.setTextColor(Color.BLACK);
            // Answers under 9 characters get the larger size: 30 dip on a 5-inch display,
            // otherwise 20 dip.
            if (question.get(1).length() < 9) {
                answerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 6.0));
            } else {
                answerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 4.0));
            }
            commentaryText = findViewById(R.id.program_commentaryText);
            commentaryText.setText(question.get(2));
            commentaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 2.4));
            commentaryText.setTextColor(Color.BLACK);
            displayAnswer = true;
        }
    }

    public void onClickStartDrawButton(View view) {
        if (!displayDrawNote) {
            View drawField = findViewById(R.id.program_drawField);
            // The overlay takes program_drawField's layout params so it covers the same area; a
            // second tap detaches it without clearing its strokes.
            ViewGroup.LayoutParams lp = drawField.getLayoutParams();
            drawNoteView.setLayoutParams(lp);
            programView.addView(drawNoteView);
            displayDrawNote = true;
        } else {
            programView.removeView(drawNoteView);
            displayDrawNote = false;
        }
    }

    public void onClickClearDrawButton(View view) {
        drawNoteView.clearDraw();
    }

    public void onClickCorrectButton(View view) {
        // Taps within 100 ms of the last question shown or judgment are ignored, so a double tap
        // cannot judge two questions. The judgment is saved for the current question line before
        // nextQuestion advances it.
        if ((System.currentTimeMillis() - startTime) > CLICK_DELAY) {
            startTime = System.currentTimeMillis();
            dbAdapter = new DBAdapter(this, "test");
            dbAdapter.open();
            dbAdapter.saveJudge(day, order, genre, questionData.getQuestionLine(), CORRECT);
            dbAdapter.close();
            nextQuestion();
        }
    }

    public void onClickIncorrectButton(View view) {
        // Same as onClickCorrectButton, but saves INCORRECT.
        if ((System.currentTimeMillis() - startTime) > CLICK_DELAY) {
            startTime = System.currentTimeMillis();
            dbAdapter = new DBAdapter(this, "test");
            dbAdapter.open();
            dbAdapter.saveJudge(day, order, genre, questionData.getQuestionLine(), INCORRECT);
            dbAdapter.close();
            nextQuestion();
        }
    }

    // The back key is swallowed while a test is running
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        // Every other key, and the back key's release, takes the normal path.
        return super.dispatchKeyEvent(event);
    }
}
