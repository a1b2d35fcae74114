package jp.gr.java_conf.recorrect.kanken3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the screens as a user would, and reads what they stored. */
final class Screens {

    private Screens() {
    }

    /** Runs the main looper until CreateDB's background work has posted its end. */
    static void awaitCreateDB() throws InterruptedException {
        // 600 tries of 50 ms give CreateDB about 30 s before the test fails.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // It is done when there is no dialog, when the latest dialog is not the progress
            // dialog, or when it has been dismissed; if no dialog ever appeared, this returns at
            // once.
            if (dialog == null || dialog.findViewById(R.id.progress_text) == null || !dialog.isShowing()) {
                return;
            }
            // A real sleep lets the background thread run; idle() only drains the main looper.
            Thread.sleep(50);
        }
        fail("CreateDB did not finish");
    }

    /** The first start of the app: the main screen once the database is built. */
    static MainActivity firstRun() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitCreateDB();
        return main;
    }

    /** Opens the activity that {@code from} started last, and checks its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent off Robolectric's queue, so each started activity can be read only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Judges each question of the screen in turn, right or wrong, and opens the result once it answers. */
    static ResultActivity answer(QuestionDisplayActivity question, boolean... right) {
        for (boolean correct : right) {
            pass(200);
            click(question, correct ? R.id.program_correct : R.id.program_incorrect);
        }
        ResultActivity result = next(question, ResultActivity.class);
        // Lets the result screen's delay pass before it is used.
        pass(2100);
        return result;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the button that shows the given word. */
    static void tap(Activity activity, String word) {
        View button = find(activity.getWindow().getDecorView(), word);
        assertNotNull("no button " + word, button);
        button.performClick();
    }

    private static View find(View view, String word) {
        // contentEquals compares with any CharSequence, such as styled text; the first match found
        // depth-first wins.
        if (view instanceof Button && word.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Moves the clock past a screen's CLICK_DELAY. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE);
    }

    static DBAdapter open(String table) {
        return new DBAdapter(RuntimeEnvironment.getApplication(), table).open();
    }

    /** The data column of every row of a table, in _id order. */
    static List<String> data(String table) {
        DBAdapter db = open(table);
        List<String> rows = new ArrayList<>();
        Cursor cursor = db.getAll();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndexOrThrow(DBAdapter.COL_DATA)));
        }
        cursor.close();
        db.close();
        return rows;
    }

    static int count(Cursor cursor) {
        int n = cursor.getCount();
        // Closes the cursor it counted, so callers can pass a query directly.
        cursor.close();
        return n;
    }
}
