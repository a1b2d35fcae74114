/*
 * Shows the study text for the current day and the next program, and on request lays a 30-day
 * calendar over the screen. onCreate reads the day index and order number from the shared
 * preferences and looks up that day's order count and genre in the program table. It displays them
 * and stores both back under their keys. When the CALENDAR extra is set and overlays are allowed,
 * a full-screen view is added through WindowManager; taps remove it after a one-second guard. Its
 * move button turns the day cells into choices that, once confirmed, pass the chosen day index to
 * CreateDB. The disp_calendar flag guards each removal, which also happens when the user leaves or
 * the activity stops.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

//教材説明画面

public class ProgramDescriptionActivity extends Activity {

	/**
	 * Size value from DisplaySizeCheck; each text size here is a multiple of it cast to int, e.g.
	 * 5.0 × 3.5 gives 17 dip.
	 */
	private double inch;

    /**
     * KEY_DAYS as a string, read again in moveProgram for the confirmation message.
     */
    private String day;

    /**
     * True only while calendar_view is attached to the window manager; each removeView checks and
     * clears it, since removing a view that is not attached throws.
     */
    private boolean disp_calendar = false;
    /**
     * Zero-based index of the day picked in the calendar, set by the day click handler and read
     * later by moveDay when the dialog is confirmed.
     */
    private int move_day;

    // the start time of displaying.
    private static long startTime;
    // setting for the time to start displaying.
    private static final long CLICK_DELAY = 1000L;
    private View calendar_view;
    private WindowManager windowManager;

    /**
     * Day buttons indexed by day minus one, filled in moveProgram so a click can be traced back to
     * its index.
     */
    private ImageButton[] move_day_btn = new ImageButton[30];
    /**
     * One builder reused for every day click; its title, message and buttons are overwritten each
     * time before show.
     */
    private AlertDialog.Builder alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_programdescription);

		inch=DisplaySizeCheck.getDisplayInch(this);

        SharedPreferences sp=this.getSharedPreferences("SaveKanken3rd", MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
		
		// programテーブルからデータを読み込み
		DBAdapter dba=new DBAdapter(this,"program");
		dba.open();

		// KEY_DAYS is zero-based: with 0 stored, the description shown is day_1 and the calendar
		// marks no day as done.
		String days=Integer.toString(sp.getInt(MainActivity.KEY_DAYS, 0));
        String order=Integer.toString(sp.getInt(MainActivity.KEY_ORDERNUM, 0));
        int ordercount=dba.getOrderCount(days); //get the NO. of programs on that day.
        String next_program=dba.getGenre(days, order);
        dba.close();

        Resources res = this.getResources();

        String discription="day_"+(Integer.parseInt(days)+1);

        //display program description data.
        int id=res.getIdentifier(discription, "string", this.getPackageName());
        TextView program_discription = findViewById(R.id.programDiscription_discription);
        program_discription.setText(res.getString(id));
        program_discription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 3.5));
        program_discription.setTextColor(Color.BLACK);

        //display next program
        TextView nextprogram = findViewById(R.id.programDiscription_nextprogram);
        nextprogram.setText(next_program);
        nextprogram.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 6));
        nextprogram.setTextColor(Color.BLACK);

        //save the next program's data.
        editor.putInt(MainActivity.KEY_ORDERCOUNT,ordercount);
        editor.putString(MainActivity.KEY_PROGRAM_GENRE,next_program);
        editor.apply();

        // The calendar is an overlay window, so it is shown only with the overlay permission.
        if(getIntent().getBooleanExtra("CALENDAR",false) && Settings.canDrawOverlays(this)) {

            disp_calendar = true;
            LayoutInflater inflater = LayoutInflater.from(this);

            // use TYPE_APPLICATION_OVERLAY on API26 or higher.
            int overlay;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                overlay = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            else
                overlay = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    overlay,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);

            // Together with FLAG_FULLSCREEN this lets the overlay cover the status bar area as
            // well.
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // Inflated with no parent because the window manager becomes its parent in addView
            // below.
            calendar_view = inflater.inflate(R.layout.calendar, null);

            // when touched other place, remove calendar_view;
            calendar_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Masking strips the pointer index bits so multi-touch action codes compare
                    // correctly.
                    int event_type = event.getAction() & MotionEvent.ACTION_MASK;

                    if (event_type == MotionEvent.ACTION_UP) {
                        // Debounce shared with the day buttons: startTime is also set at the end
                        // of onCreate, so a touch lifted 600 ms after creation is ignored and one
                        // at 1200 ms closes the calendar.
                        if (System.currentTimeMillis() - startTime > CLICK_DELAY) {
                            startTime = System.currentTimeMillis();
                            if (disp_calendar) {
                                windowManager.removeView(calendar_view);
                                disp_calendar = false;
                            }
                        }
                    }
                    // Consuming every event, including ACTION_DOWN, is what lets this listener
                    // receive the later ACTION_UP.
                    return true;
                }
            });

            //show calendar_view.
            windowManager.addView(calendar_view, params);

            //set Check!to flag, up to progress
            for (int i = 0; i < Integer.parseInt(days); i++) {
                // With days = 3 this marks cal_1_flag to cal_3_flag as checked, and cal_4_flag
                // gets the today image below.
                id = res.getIdentifier("cal_" + (i + 1) + "_flag", "id", this.getPackageName());
                ImageView flag = calendar_view.findViewById(id);
                flag.setImageResource(R.mipmap.cal_check);
            }

            for (int i = 0; i < 30; i++) {
                id = res.getIdentifier("cal_" + (i + 1), "id", this.getPackageName());
                ImageButton day = calendar_view.findViewById(id);

                // These handlers only dismiss the calendar; moveProgram later replaces them with
                // ones that pick a day.
                day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (System.currentTimeMillis() - startTime > CLICK_DELAY) {
                            startTime = System.currentTimeMillis();

                            // when touched on the calendar, remove calendar_view;
                            if (disp_calendar) {
                                windowManager.removeView(calendar_view);
                                disp_calendar = false;
                            }
                        }

                    }
                });
            }

            //set the beginning setting.
            //of course, can not move!
            calendar_view.findViewById(R.id.move_program_message).setVisibility(View.INVISIBLE);
            TextView move_message = calendar_view.findViewById(R.id.move_program_caution);
            move_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 2.5));
            move_message.setTextColor(Color.WHITE);

            //display now day_flag.
            id = res.getIdentifier("cal_" + (Integer.parseInt(days) + 1) + "_flag", "id", this.getPackageName());
            ImageView now_flag = calendar_view.findViewById(id);
            now_flag.setImageResource(R.mipmap.cal_today);

            //add animation
            Animation scale = AnimationUtils.loadAnimation(this, R.anim.scalemotion);
            scale.setInterpolator(new CycleInterpolator(-1f));
            now_flag.startAnimation(scale);

            //move program action.
            ImageButton move_program = calendar_view.findViewById(R.id.move_program_btn);
            move_program.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //change the set up of calendar display.
                    moveProgram();
                }
            });
        }

        // Set after the overlay is shown, so the one-second guard starts when the screen appears.
        startTime=System.currentTimeMillis();
	}

    /**
     * Switches the calendar into choose-a-day mode. Each of the 30 buttons is enabled and gets a
     * handler that finds its own index, asks for confirmation and removes the overlay before
     * showing the dialog. The message and visibility changes inside the loop are the same on every
     * pass.
     */
    public void moveProgram(){

        SharedPreferences sp=getSharedPreferences("SaveKanken3rd",MODE_PRIVATE);
        day=Integer.toString(sp.getInt(MainActivity.KEY_DAYS,0));
        alertDialog=new AlertDialog.Builder(this);

        //to open play setting of now_day.
        Resources res = this.getResources();
        for (int i = 0; i < 30; i++) {
            int id = res.getIdentifier("cal_" + (i + 1), "id", this.getPackageName());
            ImageButton day_btn = calendar_view.findViewById(id);
            day_btn.setEnabled(true);

            TextView move_message = calendar_view.findViewById(R.id.move_program_message);
            move_message.setVisibility(View.VISIBLE);
            move_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 4.0));
            move_message.setTextColor(Color.WHITE);

            calendar_view.findViewById(R.id.move_program_caution).setVisibility(View.INVISIBLE);
            calendar_view.findViewById(R.id.move_program_btn).setVisibility(View.INVISIBLE);

            move_day_btn[i]=day_btn;
            day_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //ask mover_day to move?

                    for(int j=0;j<30;j++){
                        // Identity match against the stored buttons gives the index: tapping cal_5
                        // gives j = 4, so the message reads day 5 and move_day becomes 4.
                        if(v==move_day_btn[j]){
                            move_day=j;
                            alertDialog.setIcon(R.mipmap.alert_icon);
                            alertDialog.setTitle(R.string.moveprogram_alert_title);
                            alertDialog.setMessage(
                                "現在プログラムは「"+(Integer.parseInt(day)+1)+"日目」です。\n"+
                                "本当に「"+(j+1)+"日目」に移動しますか？\n"+
                                    getString(R.string.moveprogram_alert_message));

                    alertDialog.setPositiveButton(getString(R.string.moveprogram_alert_positive),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    moveDay();
                                }
                            });

                    alertDialog.setNegativeButton(getString(R.string.moveprogram_alert_negative),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing.
                        }
                    });

                            // The overlay sits above the activity's window, so it is removed first
                            // or the dialog would be hidden beneath it.
                            if (disp_calendar) {
                                windowManager.removeView(calendar_view);
                                disp_calendar = false;
                            }

                            alertDialog.show();

                        }
                    }

                }
            });
        }

    }

    /**
     * Hands the confirmed zero-based day index to a CreateDB task with false as its third
     * argument, where MainActivity passes true.
     */
    private void moveDay() {

        CreateDB createDB=new CreateDB(this,move_day,false);
        createDB.execute();

    }

	public void onClickNextButton(View v) {

		Intent intent = new Intent(this, QuestionDisplayActivity.class);
        intent.putExtra("FROM", "program");
		startActivity(intent);
		// Finishing here means returning from the question screen does not come back to this
		// description.
		finish();
	}

	public void onClickReturnButton(View v) {

		finish();

	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction()== KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Swallowing the back key means this screen is left through its buttons rather
                    // than the back key.
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called when the user leaves, for example with the home key; startTime is reset and the
     * overlay removed, since a system-level window would otherwise stay over other apps.
     */
    @Override
    public void onUserLeaveHint() {

        startTime=System.currentTimeMillis();

        if(disp_calendar) {
            windowManager.removeView(calendar_view);
            disp_calendar = false;
        }

    }

    @Override
    public void onStop(){

        // The overlay window is independent of the activity's window, so it is removed here on
        // every other way of stopping; the flag check avoids a second removal after
        // onUserLeaveHint.
        if(disp_calendar) {
            windowManager.removeView(calendar_view);
            disp_calendar = false;
        }

        super.onStop();
    }

}
