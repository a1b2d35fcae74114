/*
 * Home screen of the app. onCreate opens the preferences file and asks for the overlay permission
 * when it is missing. On the first run, or when the update flag is missing, it starts CreateDB
 * tasks with different arguments, marking KEY_UPDATE1_0_2 so the update block does not repeat. Its
 * four button handlers open the other screens, and the back key is swallowed so this screen cannot
 * be left that way. The constants name the preference file and keys that
 * ProgramDescriptionActivity reads and writes. update1_0_1 rewrites rows of three tables from a
 * pair of asset files matched line by line.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Name of the SharedPreferences file; ProgramDescriptionActivity opens it by the same literal
	 * string, so changing it here alone would split the stored data.
	 */
	public static final String PREF_KEY = "SaveKanken3rd";
	public static final String KEY_CREATEDB = "CreateDB";
	public static final String KEY_FIRSTDESCRIPTION = "FirstDescription";
	/**
	 * Holds a zero-based day index: ProgramDescriptionActivity shows the text day_(value+1) and
	 * marks the calendar days below it as done.
	 */
	public static final String KEY_DAYS = "Days";
	public static final String KEY_DAYCOUNT = "DayCount";
	public static final String KEY_ORDERNUM = "ProgramOrderNum";
	public static final String KEY_ORDERCOUNT = "ProgramOrderCount";
	public static final String KEY_PROGRAM_GENRE = "ProgramGenre";
	public static final String KEY_TEST_ORDERNUM = "TestOrderNum";
	public static final String KEY_REVIEW = "REVIEW";
	public static final String KEY_TEST_GENRE = "TestGenre";
	public static final String KEY_UPDATE1_0_2 = "KEY_UPDATE1_0_2";
	/**
	 * Links the startActivityForResult call in startOverrayCheck with the matching case in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE = 1;

	public static final String KEY_GENRE_GENRE = "GenreGenre";

	public static final String ADID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; //広告ID

	// array to store the genres of questions.
	public static final String[] allGenre = {"読み",
			"同音・同訓異字",
			"漢字の識別",
			"熟語の構成",
			"部首",
			"対義語",
			"類義語",
			"送り仮名",
			"四字熟語",
			"誤字訂正",
			"書き取り"};

    private boolean clickAnotherView=false;

    private SharedPreferences.Editor editor; // to set the data of shared_preferences.


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
        DisplaySizeCheck.getDisplayInch(this);

        editor = getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();

        // The dialog is shown without blocking, so the database setup below runs while it is on
        // screen.
        startOverrayDialog();

        SharedPreferences data=getSharedPreferences(PREF_KEY, MODE_PRIVATE);

		if (!data.getBoolean(KEY_CREATEDB, false)) {
			// to create DB.
			CreateDB createDB = new CreateDB(this, 0, true);
			createDB.execute();

			// for the first passage's description.
			editor.putBoolean(KEY_FIRSTDESCRIPTION, true);
			editor.putBoolean(KEY_UPDATE1_0_2,true);
			editor.apply();
		}

		// apply updates the in-memory preferences at once and data is the same named preferences,
		// so a fresh install that just set KEY_UPDATE1_0_2 above skips this block and runs only
		// CreateDB with 0; an install where KEY_CREATEDB is already true but this flag is not runs
		// CreateDB with 100.
		if(!data.getBoolean(KEY_UPDATE1_0_2,false)){
			// update the DB for KEY_UPDATE1_0_2.
			CreateDB createDB=new CreateDB(this,100,true);
			createDB.execute();

			editor.putBoolean(KEY_UPDATE1_0_2,true);
			editor.apply();
		}

	}

    /**
     * Shows a one-button dialog only when overlay permission is missing; its button leads to
     * startOverrayCheck, which opens the system settings page.
     */
    private void startOverrayDialog() {
        if (!canDrawOverlays()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_overray_title)
                    .setMessage(R.string.alert_overray_message)
                    .setPositiveButton(R.string.alert_overray_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
							startOverrayCheck();
                        }
                    })
                    .show();
        }
    }
	
	/**
	 * Opens the overlay-permission settings page for this package when permission is missing; with
	 * onActivityResult calling it again after each return, the user is sent back to settings until
	 * the permission is granted.
	 */
	private void startOverrayCheck() {
    	Intent intent = null;
    	// 他のアプリ上に重ねて表示する権限の確認
    	if(!canDrawOverlays()){
    	    Uri uri = Uri.parse("package:" + getPackageName());
    	    intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
    	 
    	    if (intent != null) {
    	        startActivityForResult(intent, REQUEST_CODE);
    	        Toast.makeText(getApplicationContext(), "Please turn ON", Toast.LENGTH_SHORT).show();
    	 
    	        return;
    	    }
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	 
	    switch(requestCode) {
	    case REQUEST_CODE:
	        //再度チェック
	        startOverrayCheck();
	        break;
	    }
	}
	
	private boolean canDrawOverlays() {
		if(Settings.canDrawOverlays(this)) {
			//Permission Granted-System will work
			return true;
		}
		return false;
    }

	public void onClickSuccessRoadButton(View view) {
        clickAnotherView=true;
		Intent intent = new Intent(this, SuccessMenuActivity.class);
		startActivity(intent);

	}

	public void onClickStartProgramButton(View view) {
        clickAnotherView=true;
		Intent intent = new Intent(this, ProgramDescriptionActivity.class);
        // ProgramDescriptionActivity builds its calendar overlay only when this extra is true and
        // overlay permission is granted.
        intent.putExtra("CALENDAR", true);
		startActivity(intent);

	}

	public void onClickStartGenreButton(View view) {
        clickAnotherView=true;
		Intent intent = new Intent(this, GenreDescriptionActivity.class);
		startActivity(intent);

	}

	public void onClickStartTestButton(View view) {
        clickAnotherView=true;
		Intent intent = new Intent(this, TestDescriptionActivity.class);
		startActivity(intent);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Consuming the back key's down event keeps the default handler from finishing
				// this activity.
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Reads two asset files line by line and, in each of the program, genre and test tables, calls
	 * updateData with line i of the first file and line i of the second. The second file needs at
	 * least as many lines as the first; otherwise get throws, the exception is caught and
	 * successfulTransaction is skipped for that table. If reading fails, the lists keep only the
	 * lines read so far.
	 */
	public void update1_0_1(){
		//change the data of program,genre and test

		String filename1="20161203_update1_0_1_before.txt";
		String filename2="20161203_update1_0_1_after.txt";

		List<String> before=new ArrayList<>();
		List<String> after=new ArrayList<>();
		int i;

		AssetManager assetManager=this.getAssets();
		BufferedReader br=null;

		try{
			// Open an input stream from an application resource file
			InputStream is1 = assetManager.open(filename1);
			InputStream is2 = assetManager.open(filename2);
			String str="";

			try {

				br = new BufferedReader(new InputStreamReader(is1, "UTF-8"));
				while ((str = br.readLine()) != null) {
					before.add(str);
				}

				// Closing the reader also closes the InputStreamReader and asset stream beneath
				// it; br is set to null so the finally block does not close it a second time.
				br.close();
				br = null; //can reset.

				br = new BufferedReader(new InputStreamReader(is2, "UTF-8"));
				while ((str = br.readLine()) != null) {
					after.add(str);
				}

				br.close();
				br = null; //can reset.

			} finally {
				// close the reader left open by a failed read.
				if (br != null) {
					br.close();
				}
			}

		} catch (IOException e) {

			e.printStackTrace();
		}

		//update data of program
		DBAdapter dba=new DBAdapter(this,"program");
		dba.open();

		// All updates of one table share a transaction, and successfulTransaction is reached only
		// when every updateData call has returned.
		dba.beginTransaction();

		try{
			for(i=0;i<before.size();i++) {
				dba.updateData(before.get(i),after.get(i));
			}
			dba.successfulTransaction();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			dba.endTransaction();
		}

		dba.close();

		//update data of genre
		dba=new DBAdapter(this,"genre");
		dba.open();

		dba.beginTransaction();

		try{
			for(i=0;i<before.size();i++) {
				dba.updateData(before.get(i),after.get(i));
			}
			dba.successfulTransaction();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			dba.endTransaction();
		}

		dba.close();

		//update data of test
		dba=new DBAdapter(this,"test");
		dba.open();

		dba.beginTransaction();

		try{
			for(i=0;i<before.size();i++) {
				dba.updateData(before.get(i),after.get(i));
			}
			dba.successfulTransaction();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			dba.endTransaction();
		}

		dba.close();

	}

}
