/*
 * Tests the mock exam by driving it through Robolectric: the description screen, the question
 * screen (TestDisplayActivity) and the result screen. runTest and resultOf answer a whole exam by
 * genre, judging each question right or wrong through a predicate. Each test first calls
 * Screens.firstRun so the database exists before any screen reads the test table. The tests check
 * what the exam stores in the test table, the order and number of questions per genre, and the
 * 200-point score with its pass mark of 140.
 */
package jp.gr.java_conf.recorrect.kanken3;

import static jp.gr.java_conf.recorrect.kanken3.Screens.click;
import static jp.gr.java_conf.recorrect.kanken3.Screens.count;
import static jp.gr.java_conf.recorrect.kanken3.Screens.next;
import static jp.gr.java_conf.recorrect.kanken3.Screens.open;
import static jp.gr.java_conf.recorrect.kanken3.Screens.pass;
import static jp.gr.java_conf.recorrect.kanken3.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MockTestTest {


    /** Counts the questions the test asks of each genre, answering right where {@code right} says. */
    private static Map<String, List<String>> runTest(Predicate<String> right, TestDisplayActivity test) {
        // LinkedHashMap keeps the genres in the order they first appear, which the all-right test
        // compares with MainActivity.allGenre; each list holds the word-group text of every
        // question of that genre, repeats included.
        Map<String, List<String>> asked = new LinkedHashMap<>();
        // peek leaves the started intent in place, so resultOf can still take it with next; the
        // loop ends as soon as the question screen starts any activity, which is the result screen
        // after the last question.
        while (shadowOf(test).peekNextStartedActivity() == null) {
            String genre = text(test, R.id.program_title);
            asked.computeIfAbsent(genre, g -> new ArrayList<>()).add(text(test, R.id.program_wordgroup));
            // The main looper clock moves 200 ms before every judgement, the same step
            // Screens.answer takes, so that a click is not crowded into the screen's click delay.
            pass(200);
            click(test, right.test(genre) ? R.id.program_correct : R.id.program_incorrect);
        }
        return asked;
    }

    /**
     * The map from runTest is dropped and only the result screen is returned. Starting from the
     * description matters: opening it clears a half-done exam, as descriptionResetsAHalfDoneTest
     * shows, so two calls in one test each begin at question 1.
     */
    private static TestResultActivity resultOf(Predicate<String> right) {
        TestDescriptionActivity description = Robolectric.buildActivity(TestDescriptionActivity.class).setup().get();
        Screens.tap(description, "テスト開始");
        TestDisplayActivity test = next(description, TestDisplayActivity.class);
        runTest(right, test);
        return next(test, TestResultActivity.class);
    }

    @Test
    public void descriptionResetsAHalfDoneTest() throws Exception {
        Screens.firstRun();
        // Built directly, without the description, so nothing clears the rows this screen writes.
        TestDisplayActivity half = Robolectric.buildActivity(TestDisplayActivity.class).setup().get();
        pass(200);
        click(half, R.id.program_correct);
        DBAdapter test = open(DBAdapter.TEST_TABLE);
        // One correct judgement leaves 30 round rows for 読み under "0","0" and one
        // provisional-correct row; the description opened below must bring both counts to 0.
        assertEquals(30, count(test.getRound("0", "0", "読み")));
        assertEquals(1, count(test.getProvisionalCorrect("0", "0", "読み")));
        test.close();

        TestDescriptionActivity description = Robolectric.buildActivity(TestDescriptionActivity.class).setup().get();
        assertEquals(description.getString(R.string.test_yomi), text(description, R.id.testDiscription_yomi));
        test = open(DBAdapter.TEST_TABLE);
        assertEquals(0, count(test.getRound("0", "0", "読み")));
        assertEquals(0, count(test.getProvisionalCorrect("0", "0", "読み")));
        test.close();

        Screens.tap(description, "テスト開始");
        assertTrue(description.isFinishing());
        TestDisplayActivity fresh = next(description, TestDisplayActivity.class);
        // The progress counts all 120 questions of the exam, not the questions of one genre.
        assertEquals("1 / 120", text(fresh, R.id.program_progress));
    }

    @Test
    public void testRunsElevenGenresInOrderAndEndsOnTheResult() throws Exception {
        Screens.firstRun();
        TestDisplayActivity test = Robolectric.buildActivity(TestDisplayActivity.class).setup().get();
        // Before any answer, the back-one and interruption buttons are hidden.
        assertEquals(View.INVISIBLE, test.findViewById(R.id.program_backone).getVisibility());
        assertEquals(View.INVISIBLE, test.findViewById(R.id.program_interruption).getVisibility());
        assertEquals(R.mipmap.test_question_background,
                shadowOf(test.findViewById(R.id.program_view).getBackground()).getCreatedFromResId());

        Map<String, List<String>> asked = runTest(genre -> true, test);
        assertEquals(Arrays.asList(MainActivity.allGenre), new ArrayList<>(asked.keySet()));
        // Counts per genre in allGenre order: 30+15+5+10+10+5+5+5+10+5+20 = 120, which matches the
        // final progress text.
        int[] counts = {30, 15, 5, 10, 10, 5, 5, 5, 10, 5, 20};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(MainActivity.allGenre[i], counts[i], asked.get(MainActivity.allGenre[i]).size());
        }
        assertEquals("120 / 120", text(test, R.id.program_progress));
        // 同音・同訓異字 comes as blocks of three questions that share one word group
        List<String> groups = asked.get("同音・同訓異字");
        for (int i = 0; i < groups.size(); i++) {
            // i - i % 3 is the first index of i's block. For i = 4 it is 3 and for i = 8 it is 6,
            // so indices 3 to 5 must all equal index 3.
            assertEquals(groups.get(i - i % 3), groups.get(i));
        }
        // getNextStartedActivity consumes the intent that runTest only peeked at.
        Intent result = shadowOf(test).getNextStartedActivity();
        assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(test.isFinishing());
    }

    @Test
    public void resultScoresOutOf200AndJudgesAt140() throws Exception {
        Screens.firstRun();
        // 読み (30 x 1) and 同音・同訓異字 (15 x 2) wrong: 200 - 60 = 140
        TestResultActivity pass = resultOf(genre -> !genre.equals("読み") && !genre.equals("同音・同訓異字"));
        assertEquals("140点 / 200点", text(pass, R.id.testresult_resultscore));
        assertEquals("合格", text(pass, R.id.testresult_resultjedge));
        // The radar has 10 spokes although 11 genres were asked. The label at index 5 shows right
        // over total for 対義語･類義語; the value checks below use a delta of 0.
        RadarData data = ((RadarChart) pass.findViewById(R.id.testresult_radarchart)).getData();
        assertEquals(10, data.getXVals().size());
        assertEquals("対義語･類義語 (20/20)", data.getXVals().get(5));
        assertEquals(0f, data.getDataSets().get(0).getEntries().get(0).getVal(), 0f);
        assertEquals(100f, data.getDataSets().get(0).getEntries().get(5).getVal(), 0f);
        assertEquals(70f, data.getDataSets().get(1).getEntries().get(5).getVal(), 0f);
        DBAdapter table = open(DBAdapter.TEST_TABLE);
        // After scoring, no provisional-correct rows remain for 漢字の識別 under "0","2".
        assertEquals(0, count(table.getProvisionalCorrect("0", "2", "漢字の識別")));
        table.close();
        // 2100 ms pass before 戻る is tapped, the same wait Screens.answer makes after it opens a
        // result screen.
        pass(2100);
        Screens.tap(pass, "戻る");
        assertTrue(pass.isFinishing());

        // one more point lost on 部首 (1 point a question): 139 fails
        boolean[] busyuWrong = {true};
        // This second run starts from a fresh description, which clears the first run's rows, so
        // its score is not added to the first.
        TestResultActivity fail = resultOf(genre -> {
            if (genre.equals("部首") && busyuWrong[0]) {
                busyuWrong[0] = false;
                return false;
            }
            return !genre.equals("読み") && !genre.equals("同音・同訓異字");
        });
        // 140 - 1 = 139, one point under the pass mark.
        assertEquals("139点 / 200点", text(fail, R.id.testresult_resultscore));
        assertEquals("不合格", text(fail, R.id.testresult_resultjedge));
    }
}
