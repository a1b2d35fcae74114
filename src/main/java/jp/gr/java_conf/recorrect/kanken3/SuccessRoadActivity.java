/*
 * Shows one of four guide layouts chosen by the MENU extra that SuccessMenuActivity sends. The
 * return button finishes the screen.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SuccessRoadActivity extends Activity{
    private double inch;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The about layout is set first, so a MENU value that matches no case still shows it.
        setContentView(R.layout.activity_successroad_about);

        inch = DisplaySizeCheck.getDisplayInch(this);

        Intent intent = getIntent();
        final String menu = intent.getStringExtra("MENU");

        // Case labels are the SuccessMenuActivity constants. A matched case replaces the content
        // view set above.
        switch (menu){
            case SuccessMenuActivity.PROGRAM:
                setContentView(R.layout.activity_successroad_program);
                break;
            case SuccessMenuActivity.ABOUT:
                setContentView(R.layout.activity_successroad_about);
                break;
            case SuccessMenuActivity.GENRE:
                setContentView(R.layout.activity_successroad_genre);
                break;
            case SuccessMenuActivity.APP:
                setContentView(R.layout.activity_successroad_app);
                break;
        }
    }
    public void onClickReturnButton(View view){
        finish();
    }

}
