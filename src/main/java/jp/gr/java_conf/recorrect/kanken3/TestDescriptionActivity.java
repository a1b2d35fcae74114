/*
 * Sets up the screen that introduces the practice test. It scales every label and value text to
 * the display diagonal and, on each creation, resets the test data through a DBAdapter opened on
 * "test". It also sets the saved test position back to order 0 and the first entry of
 * MainActivity.allGenre. The start button opens TestDisplayActivity and finishes this screen, and
 * the hardware Back key is swallowed, so the return button is the only way back.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class TestDescriptionActivity extends Activity {
    private double inch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testdescription);

        // Every size below is a multiple of this diagonal, truncated to whole dip.
        inch = DisplaySizeCheck.getDisplayInch(this);

        TextView textView = findViewById(R.id.testDiscription_top);
        // The top and bottom texts use 2.7 times the diagonal. For example, 5 inches gives (int)
        // 13.5 = 13 dip.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.7 * inch));

        textView = findViewById(R.id.testDiscription_bottom);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.7 * inch));

        textView = findViewById(R.id.testDiscription_yomi_label);
        // Each section label uses 2.5 times the diagonal. For example, 5 inches gives (int) 12.5 =
        // 12 dip.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_douondoukuniji_label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_kanjishikibetsu_label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_jyukugokousei_label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_busyu_label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_tairui_label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_okurigana_label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_yojijyukugo_label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_gojiteisei_label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_kakitori_label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));


        // Each section value uses the same 2.5 factor as its label, so the pairs line up in size.
        textView = findViewById(R.id.testDiscription_yomi);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_douondoukuniji);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_kanjishikibetsu);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_jyukugokousei);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_busyu);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_tairui);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_okurigana);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_yojijyukugo);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_gojiteisei);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        textView = findViewById(R.id.testDiscription_kakitori);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (2.5 * inch));

        // Runs on every creation of this screen, before the learner presses start. The adapter is
        // opened and closed around this single call.
        DBAdapter dbAdapter = new DBAdapter(this, "test");
        dbAdapter.open();
        dbAdapter.resetTest();
        dbAdapter.close();
        // The saved test position goes back to the first genre with the table.
        getSharedPreferences("SaveKanken3rd", MODE_PRIVATE).edit()
                .putInt(MainActivity.KEY_TEST_ORDERNUM, 0)
                .putString(MainActivity.KEY_TEST_GENRE, MainActivity.allGenre[0])
                .apply();

	}

    //テストスタートボタン
    public void onClickNextButton(View v){
        // TestDisplayActivity is started with no extras. It relies on the state reset in onCreate.
        Intent intentTest = new Intent(this, TestDisplayActivity.class);

        //画面遷移
        startActivity(intentTest);

        // Finishing removes this screen from the back stack, so leaving the test does not land
        // back here.
        finish();
    }
    //戻るボタン
    public void onClickReturnButton(View v){
        // The only way back, since the Back key is swallowed below.
        finish();
    }
    //keyボタン無効
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on key down. Key-up events and other keys use the default dispatch.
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
