/*
 * Shows the splash layout without a title bar for two seconds, then opens MainActivity and
 * finishes itself. A Handler posts the splashHandler runnable, and onDestroy removes it so it
 * cannot fire after the activity is gone.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

public class SplashActivity extends Activity {

    private final Handler handler = new Handler();
    private final Runnable splash = new splashHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);
		
		// The delay keeps this activity alive for two seconds; finish inside the runnable removes
		// it from the back stack, and onDestroy cancels it.
		handler.postDelayed(splash, 2000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(splash);
        super.onDestroy();
    }
    
    class splashHandler implements Runnable {
    	
    	@Override
    	public void run() {
    		Intent intent = new Intent(SplashActivity.this,MainActivity.class);
    		startActivity(intent);
    		SplashActivity.this.finish();
    	}
    }

    //Back無効
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// The Back key is kept from super.onKeyDown, and every other key is passed through.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }
       
}
