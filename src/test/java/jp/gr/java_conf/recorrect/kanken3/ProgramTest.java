/*
 * Tests the daily program through Robolectric: the description screen with its calendar overlay,
 * the question screen with its first-visit guidance, and the result screen. The tests check the
 * shared preferences and the program table after each step. description, answerRound and moveTo
 * set up a day and play its programs; overlay finds the windows the screens add outside their
 * layouts. The @Before method grants overlay permission so those windows can appear, and one test
 * takes it away again. Tests that move to another day call moveTo first; the others start from
 * Screens.firstRun, where day 1's first program is 読み.
 */
package jp.gr.java_conf.recorrect.kanken3;

import static jp.gr.java_conf.recorrect.kanken3.Screens.click;
import static jp.gr.java_conf.recorrect.kanken3.Screens.count;
import static jp.gr.java_conf.recorrect.kanken3.Screens.next;
import static jp.gr.java_conf.recorrect.kanken3.Screens.open;
import static jp.gr.java_conf.recorrect.kanken3.Screens.pass;
import static jp.gr.java_conf.recorrect.kanken3.Screens.prefs;
import static jp.gr.java_conf.recorrect.kanken3.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDebug;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    @Before
    public void grantOverlays() {
        // With this setting, Settings.canDrawOverlays reports true, so the calendar and the
        // guidance can be added as overlay windows.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static ProgramDescriptionActivity description(boolean calendar) {
        // With CALENDAR true, the description opens the calendar overlay at start. With false, as
        // answerRound uses, only the description shows.
        Intent intent = new Intent().putExtra("CALENDAR", calendar);
        return Robolectric.buildActivity(ProgramDescriptionActivity.class, intent).setup().get();
    }

    /** The overlay window that holds the given view, or null. */
    private static View overlay(Activity activity, int id) {
        // Overlays are added through the WindowManager rather than into the activity's layout, so
        // they are searched for in the shadow window manager's view list. A null result means no
        // window holds the id, either because it closed or because it never opened.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews();
        for (View view : views) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    /** Starts the day's next program from its description and answers every question. */
    private static ResultActivity answerRound(boolean... correct) {
        // Each call builds a fresh description, which reads the day and program from preferences,
        // so successive calls play the day's programs in turn.
        ProgramDescriptionActivity description = description(false);
        click(description, R.id.programDiscription_next);
        // correct needs one entry per question of the program. With fewer entries, no result
        // screen starts and next fails on a null intent.
        return Screens.answer(next(description, QuestionDisplayActivity.class), correct);
    }

    private static boolean[] all(boolean value, int n) {
        boolean[] answers = new boolean[n];
        Arrays.fill(answers, value);
        return answers;
    }

    private static void moveTo(int day) throws InterruptedException {
        MainActivity main = Screens.firstRun();
        // The day is zero-based. After moveTo(3) the calendar marks day 4 as today, and tapping
        // cal_5 in moveLandsOnTheChosenDay stores 4 in KEY_DAYS.
        new CreateDB(main, day, false).execute();
        // The move runs in the background behind a progress dialog, so the main screen is only
        // checked after that dialog is gone.
        Screens.awaitCreateDB();
        // the move reopens the main screen
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void descriptionShowsTheDayAndItsFirstGenre() throws Exception {
        MainActivity main = Screens.firstRun();
        ProgramDescriptionActivity description = description(false);
        assertEquals(main.getString(R.string.day_1), text(description, R.id.programDiscription_discription));
        assertEquals("読み", text(description, R.id.programDiscription_nextprogram));
        // Opening day 1's description stores its first program: ORDERCOUNT 1 and genre 読み.
        assertEquals(1, prefs().getInt(MainActivity.KEY_ORDERCOUNT, 0));
        assertEquals("読み", prefs().getString(MainActivity.KEY_PROGRAM_GENRE, ""));

        click(description, R.id.programDiscription_next);
        Intent intent = shadowOf(description).getNextStartedActivity();
        // The question screen gets FROM "program"; the resume test builds the same intent by hand.
        assertEquals("program", intent.getStringExtra("FROM"));
        assertTrue(description.isFinishing());
    }

    @Test
    public void calendarFlagsPastDaysAndTodayAndClosesOnATap() throws Exception {
        moveTo(3);
        ProgramDescriptionActivity description = description(true);
        View calendar = overlay(description, R.id.move_program_btn);
        assertNotNull(calendar);
        for (int day = 1; day <= 3; day++) {
            // Flag ids are looked up by name, cal_1_flag to cal_3_flag, for the three days before
            // today.
            int flag = description.getResources().getIdentifier("cal_" + day + "_flag", "id", description.getPackageName());
            ImageView view = calendar.findViewById(flag);
            assertEquals(R.mipmap.cal_check, shadowOf(view.getDrawable()).getCreatedFromResId());
        }
        ImageView today = calendar.findViewById(R.id.cal_4_flag);
        assertEquals(R.mipmap.cal_today, shadowOf(today.getDrawable()).getCreatedFromResId());
        // Today's flag carries an animation.
        assertNotNull(today.getAnimation());
        ImageView later = calendar.findViewById(R.id.cal_5_flag);
        assertEquals(R.mipmap.cal_line, shadowOf(later.getDrawable()).getCreatedFromResId());

        // The clock moves 1100 ms before the tap. Tapping cal_9 without first pressing
        // move_program_btn closes the calendar.
        pass(1100);
        calendar.findViewById(R.id.cal_9).performClick();
        assertNull(overlay(description, R.id.move_program_btn));
    }

    @Test
    public void withoutOverlayPermissionNeitherCalendarNorGuidanceShows() throws Exception {
        // Overrides the @Before grant for this test alone.
        ShadowSettings.setCanDrawOverlays(false);
        Screens.firstRun();
        ProgramDescriptionActivity description = description(true);
        assertNull(overlay(description, R.id.move_program_btn));
        click(description, R.id.programDiscription_next);
        QuestionDisplayActivity question = next(description, QuestionDisplayActivity.class);
        assertNull(overlay(question, R.id.return_btn));
        assertEquals("1 / 10", text(question, R.id.program_progress));
        // KEY_FIRSTDESCRIPTION stays true here, while the resume test finds it false once the
        // guidance has shown.
        assertTrue(prefs().getBoolean(MainActivity.KEY_FIRSTDESCRIPTION, false));
    }

    @Test
    public void moveLandsOnTheChosenDay() throws Exception {
        MainActivity main = Screens.firstRun();
        ProgramDescriptionActivity description = description(true);
        View calendar = overlay(description, R.id.move_program_btn);
        // Pressing move_program_btn shows the move message. After that, tapping a day closes the
        // calendar and asks for confirmation in a dialog.
        calendar.findViewById(R.id.move_program_btn).performClick();
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.move_program_message).getVisibility());
        calendar.findViewById(R.id.cal_5).performClick();
        assertNull(overlay(description, R.id.move_program_btn));

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.moveprogram_alert_title), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work the positive button posted; awaitCreateDB then waits until the
        // rebuild's progress dialog is gone.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.awaitCreateDB();

        // Tapping day 5 stores 4 with order 0. Day 0's 読み round is then empty and day 4's 書き取り
        // round holds 10 rows.
        assertEquals(4, prefs().getInt(MainActivity.KEY_DAYS, 0));
        assertEquals(0, prefs().getInt(MainActivity.KEY_ORDERNUM, -1));
        DBAdapter program = open(DBAdapter.PROGRAM_TABLE);
        assertEquals(0, count(program.getRound("0", "0", "読み")));
        assertEquals(10, count(program.getRound("4", "0", "書き取り")));
        program.close();
        next(description, MainActivity.class);
        assertTrue(description.isFinishing());
        assertEquals("「5日目」に移動しました。", ShadowToast.getTextOfLatestToast());

        // A plain description opened after the move shows day 5's text.
        ProgramDescriptionActivity moved = description(false);
        assertEquals(main.getString(R.string.day_5), text(moved, R.id.programDiscription_discription));
    }

    @Test
    public void passingTheWallMovesToTheDaysNextProgram() throws Exception {
        moveTo(2);
        // moveTo(2) is day 3; all 10 answers are right.
        ResultActivity result = answerRound(all(true, 10));
        assertEquals("10 / 10 問", text(result, R.id.result_score));
        assertEquals("100%", text(result, R.id.result_percentage));
        assertEquals(View.VISIBLE, result.findViewById(R.id.result_next).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.result_returntop).getVisibility());
        // The program ends but the day does not: KEY_DAYS stays 2 and the order moves to 1. Order
        // 0's 読み round is emptied and order 1's 部首 round is filled with 5 rows.
        assertEquals(2, prefs().getInt(MainActivity.KEY_DAYS, 0));
        assertEquals(1, prefs().getInt(MainActivity.KEY_ORDERNUM, 0));
        DBAdapter program = open(DBAdapter.PROGRAM_TABLE);
        assertEquals(0, count(program.getRound("2", "0", "読み")));
        assertEquals(5, count(program.getRound("2", "1", "部首")));
        program.close();

        click(result, R.id.result_next);
        ProgramDescriptionActivity description = next(result, ProgramDescriptionActivity.class);
        assertEquals("部首", text(description, R.id.programDiscription_nextprogram));
    }

    @Test
    public void underTheWallOnlyTheWrongAnswersComeAgain() throws Exception {
        Screens.firstRun();
        boolean[] answers = all(true, 10);
        // Wrong at indices 2, 5 and 7: 7 of 10 is 70%, under the wall. The retry button shows and
        // the day and order stay at 0.
        answers[2] = answers[5] = answers[7] = false;
        ResultActivity result = answerRound(answers);
        assertEquals("70%", text(result, R.id.result_percentage));
        assertEquals(View.VISIBLE, result.findViewById(R.id.result_retry).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.result_next).getVisibility());
        assertEquals(0, prefs().getInt(MainActivity.KEY_DAYS, 0));
        assertEquals(0, prefs().getInt(MainActivity.KEY_ORDERNUM, 0));

        click(result, R.id.result_retry);
        QuestionDisplayActivity retry = next(result, QuestionDisplayActivity.class);
        // The retry round holds only the three wrong questions.
        assertEquals("1 / 3", text(retry, R.id.program_progress));
        ResultActivity second = Screens.answer(retry, true, true, true);
        // The score counts the first round's 7 plus these 3, giving 10 of 10, and passing moves
        // KEY_DAYS from 0 to 1.
        assertEquals("10 / 10 問", text(second, R.id.result_score));
        assertEquals(1, prefs().getInt(MainActivity.KEY_DAYS, 0));
    }

    @Test
    public void theDaysLastProgramEndsTheDay() throws Exception {
        // Day 10 has two programs of five questions each.
        moveTo(9);
        answerRound(all(true, 5));
        ResultActivity result = answerRound(all(true, 5));
        // Finishing the day's last program moves KEY_DAYS to 10 with order 0, and the result
        // screen offers return-to-top instead of next.
        assertEquals(10, prefs().getInt(MainActivity.KEY_DAYS, 0));
        assertEquals(0, prefs().getInt(MainActivity.KEY_ORDERNUM, -1));
        assertEquals(View.VISIBLE, result.findViewById(R.id.result_returntop).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.result_next).getVisibility());
        // after day 10 the review is asked for
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(result.getString(R.string.review_dialog_title), shadowOf(review).getTitle().toString());
        DBAdapter program = open(DBAdapter.PROGRAM_TABLE);
        // The next day's first program, 対義語, already holds 5 rows.
        assertEquals(5, count(program.getRound("10", "0", "対義語")));
        program.close();

        click(result, R.id.result_returntop);
        next(result, MainActivity.class);
        assertTrue(result.isFinishing());
    }

    @Test
    public void theLastDayEndsTheProgram() throws Exception {
        // moveTo(29) is day 30, with three programs of 15, 15 and 18 questions.
        moveTo(29);
        answerRound(all(true, 15));
        answerRound(all(true, 15));
        ResultActivity result = answerRound(all(true, 18));
        assertTrue(text(result, R.id.result_comment).contains("全てのプログラムが終了しました"));
        // KEY_DAYS wraps to 0 and day 29's provisional rows are cleared. Day 0's 読み round is
        // rebuilt with 10 rows, and the description shows day_1 again.
        assertEquals(0, prefs().getInt(MainActivity.KEY_DAYS, -1));
        DBAdapter program = open(DBAdapter.PROGRAM_TABLE);
        assertEquals(0, count(program.getProvisionalCorrect("29", "0", "部首")));
        assertEquals(10, count(program.getRound("0", "0", "読み")));
        program.close();
        ProgramDescriptionActivity description = description(false);
        assertEquals(result.getString(R.string.day_1), text(description, R.id.programDiscription_discription));
    }

    @Test
    public void questionScreenShowsAnswerNotePadBackOneAndResumes() throws Exception {
        Screens.firstRun();
        ProgramDescriptionActivity description = description(false);
        click(description, R.id.programDiscription_next);
        QuestionDisplayActivity question = next(description, QuestionDisplayActivity.class);

        // the guidance overlay of the first visit
        View guidance = overlay(question, R.id.return_btn);
        assertNotNull(guidance);
        guidance.findViewById(R.id.return_btn).performClick();
        assertNull(overlay(question, R.id.return_btn));

        String first = text(question, R.id.program_questionText);
        // After firstRun the first question is fixed: it contains 【排煙】 and its answer is はいえん.
        assertTrue(first.contains("【排煙】"));
        click(question, R.id.program_showAnswer);
        assertEquals("はいえん", text(question, R.id.program_answerText));

        // program_startDraw toggles the pad. The first click adds a DrawNoteView as the last child
        // of program_view, and the second click removes it again.
        click(question, R.id.program_startDraw);
        ViewGroup pad = question.findViewById(R.id.program_view);
        View note = pad.getChildAt(pad.getChildCount() - 1);
        assertTrue(note instanceof DrawNoteView);
        click(question, R.id.program_startDraw);
        assertNull(note.getParent());

        pass(200);
        click(question, R.id.program_correct);
        assertEquals("2 / 10", text(question, R.id.program_progress));
        // Moving on clears the shown answer.
        assertEquals("", text(question, R.id.program_answerText));
        // Back-one returns to question 1 with the same text. That question is then judged wrong
        // and question 2 right, which leaves the progress at 3.
        click(question, R.id.program_backone);
        assertEquals("1 / 10", text(question, R.id.program_progress));
        assertEquals(first, text(question, R.id.program_questionText));
        pass(200);
        click(question, R.id.program_incorrect);
        pass(200);
        click(question, R.id.program_correct);
        // each judgement closes the database it opened
        assertEquals(0, SQLiteDebug.getDatabaseInfo().dbStats.size());

        // leaving through the interruption dialog and coming back resumes at the third question
        click(question, R.id.program_interruption);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(question.isFinishing());
        // Built with FROM "program", as the description would start it. The screen resumes at 3 /
        // 10 and, with KEY_FIRSTDESCRIPTION now false, shows no guidance.
        QuestionDisplayActivity again = Robolectric.buildActivity(QuestionDisplayActivity.class,
                new Intent().putExtra("FROM", "program")).setup().get();
        assertEquals("3 / 10", text(again, R.id.program_progress));
        assertNull(overlay(again, R.id.return_btn));
        assertNotEquals(first, text(again, R.id.program_questionText));
        assertFalse(prefs().getBoolean(MainActivity.KEY_FIRSTDESCRIPTION, true));
    }
}
