/*
 * Shows the outcome of a finished mock test and then clears it. For each genre in
 * MainActivity.allGenre, it counts the round's questions and the ones marked correct in the "test"
 * database for day "0". It plots the correct percentage on a radar chart against a flat 70 line
 * and adds the weighted correct count to a score out of 200. The score is judged against a fixed
 * 140, after which resetTest clears the test data. An interstitial ad is loaded on creation and
 * shown once when the return button closes the screen.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

public class TestResultActivity extends Activity {

    private RadarChart radarChart;
    private DBAdapter dbAdapter;

    private SharedPreferences saveProgram;
    private SharedPreferences.Editor editor;

    /**
     * Set at the end of onCreate, so the return button is ignored for the first 2000 ms, the
     * length of the chart animation.
     */
    private static long startTime;
    private static final long CLICK_DELAY = 2000;

    private static InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testresult);

        saveProgram = getSharedPreferences("SaveKanken3rd", Activity.MODE_PRIVATE);
        editor = saveProgram.edit();
        double inch = DisplaySizeCheck.getDisplayInch(this);

        loadInterstitialAd();

        dbAdapter = new DBAdapter(this, "test");
        dbAdapter.open();
        ArrayList<Entry> valsComp1 = new ArrayList<>();
        ArrayList<Entry> valsComp2 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        int score = 0;
        for (int i = 0; i < MainActivity.allGenre.length; i++) {
            String indexGenre = MainActivity.allGenre[i];
            // Reading and radical questions count one point each, all others two, e.g. 30 reading,
            // 10 radical and 80 other questions give 30 + 10 + 80*2 = 200, the full score shown
            // below.
            int indexRatio = 1;
            if (!indexGenre.equals("読み") && !indexGenre.equals("部首")) {
                indexRatio = 2;
            }

            int num, numCorrect;
            // The cursor counts give the round size and the number marked correct for the genre at
            // order index i.
            Cursor numCursor = dbAdapter.getTestData("0", Integer.toString(i), indexGenre);
            Cursor numCorrectCursor = dbAdapter.getProvisionalCorrect("0", Integer.toString(i), indexGenre);

            num = numCursor.getCount();
            numCorrect = numCorrectCursor.getCount();
            numCursor.close();
            numCorrectCursor.close();

            // Antonyms and synonyms are shown as one combined axis
            if (indexGenre.equals("対義語")) {
                // The synonym genre is read at order i+1, so it must follow the antonym genre in
                // allGenre. For example, 5 + 5 questions give num 10 and, at two points each, a
                // label of x/20.
                Cursor numCursor2 = dbAdapter.getTestData("0", Integer.toString(i + 1), "類義語");
                Cursor numCorrectCursor2 = dbAdapter.getProvisionalCorrect("0", Integer.toString(i + 1), "類義語");
                num += numCursor2.getCount();
                numCorrect += numCorrectCursor2.getCount();
                numCursor2.close();
                numCorrectCursor2.close();
                indexGenre = "対義語" + "･" + "類義語";
            }

            // The synonym entry itself is skipped, since it was already merged, so the chart has
            // one axis fewer than allGenre has genres.
            if (!indexGenre.equals("類義語")) {
                // Integer percentage, truncated: 7 of 10 gives 70, and 2 of 3 gives 66.
                valsComp1.add(new Entry(numCorrect * 100 / num, i));
                // The second set is a constant 70 on every axis.
                valsComp2.add(new Entry(70.0f, i));
                xVals.add(indexGenre + " (" + numCorrect * indexRatio + "/" + num * indexRatio + ")");
                score += numCorrect * indexRatio;
            }
        }

        radarChart = findViewById(R.id.testresult_radarchart);
        RadarDataSet set1 = new RadarDataSet(valsComp1, getString(R.string.test_radar_result));
        RadarDataSet set2 = new RadarDataSet(valsComp2, getString(R.string.test_radar_average));
        set1.setColor(Color.RED);
        set1.setDrawFilled(true);
        set1.setDrawValues(false);
        set2.setColor(Color.BLUE);
        set2.setDrawValues(false);
        ArrayList<RadarDataSet> sets = new ArrayList<>();
        sets.add(set1);
        sets.add(set2);
        RadarData data = new RadarData(xVals, sets);
        radarChart.setData(data);
        radarChart.setRotationEnabled(false);
        radarChart.setSkipWebLineCount(0);
        radarChart.setDescription("");
        radarChart.setHighlightEnabled(false);
        YAxis yAxis = radarChart.getYAxis();
        yAxis.setAxisMaxValue(100);
        yAxis.setAxisMinValue(0);
        radarChart.invalidate();
        radarChart.animateXY(2000, 2000, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

        TextView label =  findViewById(R.id.testresult_resultscore_label);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 4));
        label.setTextColor(Color.BLACK);
        TextView resultscore = findViewById(R.id.testresult_resultscore);
        resultscore.setText(score +"点 / "+"200点");
        resultscore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 4));
        resultscore.setTextColor(Color.BLACK);
        TextView passLabel = findViewById(R.id.testresult_resultpassscore_label);
        passLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 4));
        passLabel.setTextColor(Color.BLACK);
        TextView resultpassscore = findViewById(R.id.testresult_resultpassscore);
        resultpassscore.setText("140点 / "+"200点");
        resultpassscore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 4));
        resultpassscore.setTextColor(Color.BLACK);
        String str;
        // 140 of 200 or more passes.
        if (score >= 140) {
            str = "合格";
        } else {
            str = "不合格";
        }
        TextView resultjedge = findViewById(R.id.testresult_resultjedge);
        resultjedge.setText(str);
        resultjedge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 7));
        resultjedge.setTextColor(Color.BLACK);

        // Runs only after every count above has been read from the database.
        dbAdapter.resetTest();
        dbAdapter.close();

        startTime = System.currentTimeMillis();
    }

    private void loadInterstitialAd() {
        AdRequest request = new AdRequest.Builder().build();
        // On success the ad is kept in the static field. On failure nothing is stored, so the
        // return button just finishes unless an ad is already held.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });
    }

    public void onClickReturnButton(View view) {
        if ((System.currentTimeMillis() - startTime) > CLICK_DELAY) {
            // The ad is shown at most once and the field cleared; finish runs right away whether
            // or not an ad was shown.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
                mInterstitialAd = null;
            }
            finish();
        }
    }

    // The back key is swallowed on the result screen
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        // Other keys and the back key's release take the normal path.
        return super.dispatchKeyEvent(event);
    }
}
