/*
 * Shows the score for a finished set of questions, counted from DBAdapter cursors for the current
 * day, order and genre, and picks which buttons and guidance text appear. In "program" mode,
 * reaching the pass mark from getWall moves the saved order or day forward in the "SaveKanken3rd"
 * preferences, or resets both to zero after the last day. In "genre" mode, getting no rows from
 * getIncorrect marks the genre as complete. Preference writes are staged on one shared editor and
 * applied once near the end of onCreate. A static interstitial ad loaded at the end of onCreate is
 * shown by the navigation buttons only when flagAd is true, and those buttons ignore taps made
 * within two seconds of startTime.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class ResultActivity extends Activity {
    /**
     * Holds Days, ProgramOrderNum and their counts. Writes go through editor and stay pending
     * until the single apply after all branches in onCreate; the review button applies its own.
     */
    private SharedPreferences saveProgram;
    private SharedPreferences.Editor editor;
    /**
     * genre, day and order are the key passed to every DBAdapter call. day and order are decimal
     * strings of preference ints, and on a program pass they are moved to the next position before
     * getGenre and setRound run.
     */
    private String genre;
    private String day;
    private String order;
    private DBAdapter dbAdapter;
    /**
     * Either "program" or "genre", taken from the FROM extra. It is given to the DBAdapter
     * constructor and forwarded unchanged on retry.
     */
    private String from;
    /**
     * Built in showReviewDialog and shown later by the showReview runnable, so it must be assigned
     * before that runnable runs.
     */
    private AlertDialog.Builder alertDialog;

    /**
     * Starts true in onCreate and is cleared when the whole program is finished or the pass mark
     * is missed. Each button checks it before showing the ad.
     */
    private boolean flagAd;
    /**
     * Static, so a loaded ad outlives this activity instance. It is set on load and reset to null
     * after it is shown, so each ad is shown at most once.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Static. Set at the end of onCreate and compared against CLICK_DELAY by every button handler.
     */
    private static long startTime;
    private static final long CLICK_DELAY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        LinearLayout resultLayout = findViewById(R.id.result_view);

        saveProgram = getSharedPreferences("SaveKanken3rd", MODE_PRIVATE);
        editor = saveProgram.edit();

        //文字サイズ調整のためにデバイスの画面サイズを取得
        double inch = DisplaySizeCheck.getDisplayInch(this);

        //アドを表示
        flagAd = true;

        //programとgenreの判別
        Intent intentFrom = getIntent();
        from = intentFrom.getStringExtra("FROM");


        // The adapter stays open for all queries below and is closed only after the incorrect
        // cursor is closed.
        dbAdapter = new DBAdapter(this, from);
        dbAdapter.open();


        if (from.equals("program")) {
            genre = saveProgram.getString("ProgramGenre", "");
            day = Integer.toString(saveProgram.getInt("Days", 0));
            order = Integer.toString(saveProgram.getInt("ProgramOrderNum", 0));

            resultLayout.setBackgroundResource(R.mipmap.program_background);

        } else if(from.equals("genre")) {
            // Genre mode always uses day and order "0". Only genre varies.
            genre = saveProgram.getString("GenreGenre", "");
            day = "0";
            order = "0";

            resultLayout.setBackgroundResource(R.mipmap.genre_background);
        }

        //ここから解答の割合を計算
        Cursor cursorAll = dbAdapter.getData(day, order, genre);
        Cursor cursorCorrect = dbAdapter.getProvisionalCorrect(day, order, genre);

        // Both counts are read before the cursors are closed. allNum is the row count of getData
        // and allCorrectNum is the row count of getProvisionalCorrect.
        int allCorrectNum = cursorCorrect.getCount();
        int allNum = cursorAll.getCount();
        cursorCorrect.close();
        cursorAll.close();

        // Integer division truncates. For example, 7 correct out of 9 gives 700 / 9 = 77, not 78.
        int percentage = allCorrectNum * 100 / allNum;

        //結果を表示して、グラフタイトル やその他セットアップ
        TextView resultText = findViewById(R.id.result_resultscore_label);
        // Font size grows with screen diagonal. For example, a 5.5 inch screen gives (int) 27.5 =
        // 27 dip.
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (5 * inch));
        resultText.setTextColor(Color.BLACK);

        resultText = findViewById(R.id.result_score);
        resultText.setText(allCorrectNum + " / " + allNum + " 問");
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (5 * inch));
        resultText.setTextColor(Color.BLACK);

        resultText = findViewById(R.id.result_resultpercentage_label);
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (5 * inch));
        resultText.setTextColor(Color.BLACK);

        resultText = findViewById(R.id.result_percentage);
        resultText.setText(percentage + "%");
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (5 * inch));
        resultText.setTextColor(Color.BLACK);

        //ボタンの表示・非表示
        ImageButton nextButton = findViewById(R.id.result_next);
        ImageButton retryButton = findViewById(R.id.result_retry);
        ImageButton returntopButton = findViewById(R.id.result_returntop);
        ImageButton returnButton = findViewById(R.id.result_return);

        //get incorrect num
        Cursor incorretCursor = dbAdapter.getIncorrect(day, order, genre);
        //get dayWall
        int wall = Integer.parseInt(dbAdapter.getWall(day, order, genre));

        //チュートリアルを表示
        //単に結果を示すのみではなく、次にやらなければならないことを明確に示す
        String dialogMessage = "";

        if (from.equals("program")) {
            // Only genre mode leaves the return button visible.
            returnButton.setVisibility(View.GONE);

            /**
             * 正解割合によって分岐
             */
            if (percentage >= wall) {
                //replace test judge
                dbAdapter.replaceJudge(day, order, genre);

                //set false to Round
                dbAdapter.unsetRound(day, order, genre);

                //get max orderNum,maxDayNum
                int maxOrderNum = saveProgram.getInt("ProgramOrderCount", 0);
                // Both limits default to 0 when unset, which sends any pass straight to the
                // all-finished branch.
                int maxDayNum = saveProgram.getInt("DayCount", 0);

                //get current order & day
                int currentDay = Integer.parseInt(day);
                // currentOrder is the next order index. For example, ProgramOrderNum 1 with
                // ProgramOrderCount 3 gives 2 < 3, so the learner stays on the same day and only
                // the order advances.
                int currentOrder = Integer.parseInt(order)+1;

                if (currentOrder < maxOrderNum) {
                    //まだ日が終わっていない。日はカウントアップしない（複数オーダーのプログラムだった場合、1日に複数回カウントアップしてしまう）
                    retryButton.setVisibility(View.GONE);
                    returntopButton.setVisibility(View.GONE);

                    //カウントアップしない。
                    editor.putInt("ProgramOrderNum", currentOrder);

                    // order is updated here so the getGenre and setRound calls after the branch
                    // target the next program, not the one just finished.
                    order = Integer.toString(currentOrder);

                    dialogMessage = "正解割合が" + wall + "%に達しました。\n次のプログラムに進みます。";
                } else{

                    //日が変わる一応条件チェック
                    currentDay++;

                    // For example, with Days 4 and DayCount 30, currentDay becomes 5 and play
                    // continues. With Days 29, it becomes 30, which is not less than 30, so every
                    // program is finished.
                    if (currentDay < maxDayNum) {
                        //日が変わった。全てのプログラムが終了したわけではない。

                        nextButton.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);

                        editor.putInt("Days", currentDay);
                        editor.putInt("ProgramOrderNum", 0);

                        // day and order now point at the first program of the new day for the
                        // getGenre and setRound calls below.
                        day = Integer.toString(currentDay);
                        order = "0";

                        dialogMessage = "正解割合が" + wall + "%に達しました。\n本日のプログラムが終了しましたので、トップ画面に戻ります";

                        //終了した日が9日目または19日目のとき
                        if (currentDay == 10 || currentDay == 20) {
                            // currentDay has already been incremented, so this matches the end of
                            // day index 9 or 19.
                            showReviewDialog();
                        }

                    } else {
                        //全てのプログラムが終了

                        nextButton.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);

                        editor.putInt("Days", 0);
                        editor.putInt("ProgramOrderNum", 0);

                        //次のために0にセット
                        day = "0";
                        order = "0";

                        //program判定をリセット
                        dbAdapter.deleteAllJudge();

                        dialogMessage = "正解割合が" + wall + "%に達しました。\n\nおめでとうございます。\n" +
                                "全てのプログラムが終了しました。\n" +
                                "今後はジャンル別や模擬テストを活用して勉強を続けてください。";

                        showReviewDialog();
                        // Set after showReviewDialog. The ad and the delayed dialog are not both
                        // shown on this path.
                        flagAd = false; //広告非表示
                    }
                }

                /**
                 * 次のprogramのためにラウンドを設定 次に行うジャンルを取得
                 */
                genre = dbAdapter.getGenre(day, order);

                //次のためにセット
                dbAdapter.setRound(day, order, genre);

            }else{
                /**
                 * 正解割合に到達せず
                 */
                nextButton.setVisibility(View.GONE);
                // Only retry stays visible, so the learner repeats the same day, order and genre.
                returntopButton.setVisibility(View.GONE);

                //replace test wrong judge
                dbAdapter.replaceJudge(day, order, genre);

                dialogMessage = "ここでは正解割合が" + wall + "%になるまで復習を行ってください。";

                flagAd = false; //広告非表示
            }
        } else if (from.equals("genre")){
            /**
             * GENREの場合の判定
             */
            retryButton.setVisibility(View.GONE);
            // In genre mode only the return button remains.
            nextButton.setVisibility(View.GONE);
            returntopButton.setVisibility(View.GONE);

            // Zero incorrect rows counts as complete, independent of the percentage computed
            // above.
            if (incorretCursor.getCount() == 0) {
                //全問正解
                //ジャンル判定のリセット
                dbAdapter.deleteJudge(day, order, genre);

                //ローテーションとしてセット（0%ジャンルに戻るので）
                dbAdapter.setRound(day, order, genre);

                //ジャンルコンプリートとして保存
                editor.putBoolean(genre, true);

                dialogMessage = "正解割合が100%に達しました。\n\nおめでとうございます。本ジャンルは0％に戻ります。\n他ジャンルも100％になるよう勉強してください。";

            }else {
                //インコレクト数が１以上のとき
                dialogMessage = "ジャンル別では、正解割合が100%になるまで繰り返し勉強してください。";

            }

            // Runs for both outcomes. When every answer was right, it follows deleteJudge and
            // setRound.
            dbAdapter.replaceJudge(day, order, genre);

            // Forcing 100 means the marker line below is hidden in genre mode.
            wall = 100;

        } else {
            //ありえない
            dialogMessage = "";
        }

        // Commits every putInt and putBoolean staged above in one apply.
        editor.apply();

        incorretCursor.close();
        dbAdapter.close();

        TextView comment = findViewById(R.id.result_comment);
        comment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (3.8 * inch));
        comment.setTextColor(Color.BLACK);
        comment.setText(dialogMessage);

        //正解割合バーを表示
        ProgressBar bar = findViewById(R.id.result_scoreBar);
        // Animates the bar from 0 to percentage over 800 ms, starting after a 1 s delay.
        ObjectAnimator progressBarAnim = ObjectAnimator.ofInt(bar, "progress", 0, percentage);
        progressBarAnim.setDuration(800);
        progressBarAnim.setStartDelay(1000);
        progressBarAnim.start();

        //正解割合スコアウォールを表示
        Point point = DisplaySizeCheck.getDisplayPixel(this);

        // The marker sits at wall percent of 78% of the screen width. For example, width 1080
        // gives 842.4, and wall 80 puts the line at x = 673.92.
        double wallPoint = point.x * 0.78;
        ImageView line = findViewById(R.id.result_scoreBarLine);
        line.setImageResource(R.mipmap.result_scorebar_line);
        line.setX((float) (wallPoint * wall / 100));

        //wallが100%の場合は線を消す
        if (wall == 100) {
            line.setVisibility(View.INVISIBLE);
        }

        // Starts the two-second window during which the buttons ignore taps.
        startTime = System.currentTimeMillis();

        loadInterstitialAd();
    }

    private void showReviewDialog(){
        // Once REVIEW is true, set only by the positive button, the dialog is never built again.
        boolean isReview = saveProgram.getBoolean("REVIEW", false);

        if (!isReview) {

            alertDialog = new AlertDialog.Builder(this);

            //ダイアログアイコン
            alertDialog.setIcon(R.mipmap.review_icon);

            //ダイアログタイトル
            alertDialog.setTitle(R.string.review_dialog_title);
            //ダイアログメッセージ
            alertDialog.setMessage(getString(R.string.review_dialog_message));

            //ボタン(yes)
            alertDialog.setPositiveButton(getString(R.string.review_dialog_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_VIEW with a market: URI opens the app's store page.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=jp.gr.java_conf.recorrect.kanken3"));
                    startActivity(intent);

                    // Applied here directly because this tap can come long after onCreate's single
                    // apply.
                    editor.putBoolean("REVIEW", true);
                    editor.apply();
                }
            });

            //ボタン(no)
            alertDialog.setNegativeButton(getString(R.string.review_dialog_negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // Handler() binds to the looper of the calling thread, which is the main thread in
            // onCreate. The dialog appears 1500 ms later through showReview.
            Handler handler = new Handler();
            handler.postDelayed(showReview,1500);
        }
    }

    /**
     * Reads the alertDialog field at run time, so it shows whichever builder showReviewDialog set
     * last.
     */
    private final Runnable showReview = new Runnable(){
        @Override
        public void run(){
            alertDialog.show();
        }
    };

    /**
     * インタースティシャル広告を読み込む
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading happens in the background; until onAdLoaded runs, interstitialAd keeps an
        // earlier ad not yet shown or stays null, and the buttons skip showing it.
        InterstitialAd.load(
                this,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);

                        // The ad is kept in the static field and is read only by the button
                        // handlers.
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // On failure interstitialAd is left as it was, so the buttons may find it
                        // null and skip the ad.
                        super.onAdFailedToLoad(loadAdError);
                    }
                }
        );
    }

    //繰り返すボタン押下
    public void onClickRetryButton(View view){
        // Taps are ignored unless more than 2000 ms have passed. A tap at 1500 ms does nothing,
        // and one at 2100 ms proceeds.
        if (System.currentTimeMillis() - startTime > CLICK_DELAY){
            Intent intentRetry = new Intent(this, QuestionDisplayActivity.class);
            // Forwarding FROM keeps the question screen in the same mode.
            intentRetry.putExtra("FROM", from);
            startActivity(intentRetry);
            finish();
        }
    }

    //次に行くボタン押下
    public void onClickNextButton(View view){
        if (System.currentTimeMillis() - startTime > CLICK_DELAY){
            Intent intentNext = new Intent(this, ProgramDescriptionActivity.class);

            startActivity(intentNext);

            // The ad is shown after the next activity has been started. It is cleared so the same
            // ad object is not shown twice.
            if(interstitialAd != null && flagAd) {
                interstitialAd.show(this);
                interstitialAd = null;
            }

            finish();
        }
    }

    //トップに戻るボタン押下
    public void onClickReturnTopButton(View view){
        // Goes to MainActivity under the same delay and ad rules as the next button.
        if (System.currentTimeMillis() - startTime > CLICK_DELAY){
            Intent intentNext = new Intent(this, MainActivity.class);

            startActivity(intentNext);

            if(interstitialAd != null && flagAd) {
                interstitialAd.show(this);
                interstitialAd = null;
            }

            finish();
        }
    }

    //戻るボタン
    public void onClickReturnButton(View view){
        // Goes to GenreDescriptionActivity. This button is visible only in genre mode.
        if (System.currentTimeMillis() - startTime > CLICK_DELAY){
            Intent intent = new Intent(this, GenreDescriptionActivity.class);

            startActivity(intent);

            if(interstitialAd != null && flagAd) {
                interstitialAd.show(this);
                interstitialAd = null;
            }

            finish();
        }
    }

    //keyボタン無効
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back presses are consumed on key down, so only the on-screen buttons leave this screen.
        // All other keys and key-up events go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
