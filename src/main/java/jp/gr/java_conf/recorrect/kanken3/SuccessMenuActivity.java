/*
 * A menu screen whose four guide buttons each open SuccessRoadActivity with a MENU extra set to
 * one of the constants below. SuccessRoadActivity switches on that extra to choose its layout. The
 * privacy button opens a web page through ACTION_VIEW, and the return button finishes the menu.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class SuccessMenuActivity extends Activity{
    /**
     * These values are the case labels in SuccessRoadActivity's switch. They must stay distinct
     * compile-time constants, and any new one needs a matching case there.
     */
    public static final String ABOUT = "about";
    public static final String GENRE = "genre";
    public static final String PROGRAM = "program";
    public static final String APP = "app";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_successmenu);

        //現在のデバイスインチを取得
        double inch = DisplaySizeCheck.getDisplayInch(this);

        TextView descriptionText = findViewById(R.id.successmenu_descriptionText);
        descriptionText.setText(getString(R.string.successmenu_description));
        descriptionText.setTextColor(Color.BLACK);
        // Text size scales with the display diagonal. For example, a 6 inch screen gives (int)
        // 18.0 = 18 dip.
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(3 * inch));
    }

    //このアプリについて
    public void onClickAboutDesButton(View view){
        Intent intent = new Intent(this,SuccessRoadActivity.class);
        intent.putExtra("MENU", SuccessMenuActivity.ABOUT);
        startActivity(intent);
    }

    //ジャンルプログラムの使い方
    public void onClickGenreDesButton(View view){
        Intent intent = new Intent(this,SuccessRoadActivity.class);
        intent.putExtra("MENU",SuccessMenuActivity.GENRE);
        startActivity(intent);
    }
    //漢プロの使い方
    public void onClickProgramDesButton(View view){
        Intent intent = new Intent(this, SuccessRoadActivity.class);
        intent.putExtra("MENU",SuccessMenuActivity.PROGRAM);
        startActivity(intent);
    }
    //アプリの使い方
    public void onClickAppDesButton(View view){
        Intent intent = new Intent(this,SuccessRoadActivity.class);
        intent.putExtra("MENU",SuccessMenuActivity.APP);
        startActivity(intent);
    }
    public void onClickPrivacyButton(View view){
        // Hands the page to whichever app handles ACTION_VIEW for that URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://policy-site.example/privacy/"));
        startActivity(intent);

    }
    public void onClickReturnButton(View view){
        finish();
    }
}
