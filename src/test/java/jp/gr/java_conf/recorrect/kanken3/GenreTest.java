/*
 * Drives the genre study screens under Robolectric: the genre list, the question screen it opens,
 * and the result screen that leads back. start and answer chain these activities, and
 * Screens.answer answers a question screen from a boolean array. Each test first runs
 * Screens.firstRun, then checks progress shares, the GENRE table and the per-genre completion
 * flags in shared preferences.
 */
package jp.gr.java_conf.recorrect.kanken3;

import static jp.gr.java_conf.recorrect.kanken3.Screens.click;
import static jp.gr.java_conf.recorrect.kanken3.Screens.count;
import static jp.gr.java_conf.recorrect.kanken3.Screens.next;
import static jp.gr.java_conf.recorrect.kanken3.Screens.open;
import static jp.gr.java_conf.recorrect.kanken3.Screens.prefs;
import static jp.gr.java_conf.recorrect.kanken3.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenreTest {

    /** Opens the genre list and taps a genre's button. */
    private static QuestionDisplayActivity start(String genre) {
        GenreDescriptionActivity list = Robolectric.buildActivity(GenreDescriptionActivity.class).setup().get();
        Screens.tap(list, genre);
        // Tapping a genre finishes the list, so the question screen is taken from the list's next
        // started activity.
        assertTrue(list.isFinishing());
        return next(list, QuestionDisplayActivity.class);
    }

    /** Answers a genre's questions, the first {@code wrong} of them wrong, and opens the result. */
    private static ResultActivity answer(String genre, int n, int wrong) {
        // Entries default to false. With n = 10 and wrong = 2, the array is two false then eight
        // true, which scores 80%.
        boolean[] right = new boolean[n];
        for (int i = wrong; i < n; i++) {
            right[i] = true;
        }
        return Screens.answer(start(genre), right);
    }

    @Test
    public void listShowsEachGenresShareAndRedForCompleted() throws Exception {
        Screens.firstRun();
        DBAdapter genre = open(DBAdapter.GENRE_TABLE);
        Cursor rows = genre.getData("0", "0", "部首");
        // Marks up to three 部首 rows correct; the loop stops early if the genre has fewer rows.
        for (int i = 0; i < 3 && rows.moveToNext(); i++) {
            genre.saveJudge("0", "0", "部首", rows.getString(0), "correct");
        }
        rows.close();
        genre.close();
        // The genre's completion flag, which colors its share red.
        prefs().edit().putBoolean("四字熟語", true).commit();

        GenreDescriptionActivity list = Robolectric.buildActivity(GenreDescriptionActivity.class).setup().get();
        assertEquals(list.getString(R.string.genre_description), text(list, R.id.genre_discriptionText));
        // Three correct out of 部首's 15 questions gives 3 / 15 = 20%.
        assertEquals("20%", text(list, R.id.genre_busyuProgress));
        assertEquals("0%", text(list, R.id.genre_yomiProgress));
        assertEquals(Color.BLACK, ((TextView) list.findViewById(R.id.genre_busyuProgress)).getCurrentTextColor());
        // 四字熟語 is red from its flag alone, with no correct answers, while 部首 stays black.
        assertEquals(Color.RED, ((TextView) list.findViewById(R.id.genre_yojijyukugoProgress)).getCurrentTextColor());
    }

    @Test
    public void genreButtonStartsThatGenresQuestions() throws Exception {
        Screens.firstRun();
        QuestionDisplayActivity question = start("部首");
        // Starting a genre stores its name and sends FROM = genre.
        assertEquals("部首", prefs().getString(MainActivity.KEY_GENRE_GENRE, ""));
        assertEquals("genre", question.getIntent().getStringExtra("FROM"));
        assertEquals("部首", text(question, R.id.program_title));
        assertEquals("1 / 15", text(question, R.id.program_progress));
        assertEquals("症", text(question, R.id.program_questionText));
        assertEquals("ア 广　イ 疒　ウ 止　エ 一", text(question, R.id.program_wordgroup));
        // 部首 shows the gogun title and hides the kousei title; 熟語の構成 below swaps the two, and 読み
        // hides the word-group scroll.
        assertEquals(View.VISIBLE, question.findViewById(R.id.question_gogun_title).getVisibility());
        assertEquals(View.INVISIBLE, question.findViewById(R.id.question_kousei_title).getVisibility());
        assertEquals(R.mipmap.genre_question_background,
                shadowOf(question.findViewById(R.id.program_view).getBackground()).getCreatedFromResId());

        QuestionDisplayActivity kousei = start("熟語の構成");
        assertEquals(kousei.getString(R.string.jyukugokousei_kousei), text(kousei, R.id.program_wordgroup));
        assertEquals(View.VISIBLE, kousei.findViewById(R.id.question_kousei_title).getVisibility());
        assertEquals(View.INVISIBLE, kousei.findViewById(R.id.question_gogun_title).getVisibility());

        QuestionDisplayActivity yomi = start("読み");
        assertEquals(View.INVISIBLE, yomi.findViewById(R.id.program_wordgroup_scroll).getVisibility());
    }

    @Test
    public void aRoundWithWrongAnswersKeepsOnlyTheWrongOnes() throws Exception {
        Screens.firstRun();
        ResultActivity result = answer("対義語", 10, 2);
        // 8 / 10 = 80%, no score bar is shown, and the genre's flag stays false.
        assertEquals("80%", text(result, R.id.result_percentage));
        assertEquals(View.INVISIBLE, result.findViewById(R.id.result_scoreBarLine).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.result_return).getVisibility());
        assertEquals(R.mipmap.genre_background, shadowOf(result.findViewById(R.id.result_view).getBackground()).getCreatedFromResId());
        assertFalse(prefs().getBoolean("対義語", false));

        click(result, R.id.result_return);
        GenreDescriptionActivity list = next(result, GenreDescriptionActivity.class);
        assertTrue(result.isFinishing());
        assertEquals("80%", text(list, R.id.genre_taigigoProgress));
        QuestionDisplayActivity again = start("対義語");
        // The next round holds only the two wrong questions, hence 1 / 2.
        assertEquals("1 / 2", text(again, R.id.program_progress));
    }

    @Test
    public void aRoundAllCorrectCompletesTheGenreAndResetsIt() throws Exception {
        Screens.firstRun();
        ResultActivity result = answer("送り仮名", 10, 0);
        assertEquals("100%", text(result, R.id.result_percentage));
        // All ten right completes the genre. The flag is set and the judgements are reset: no
        // provisional correct, and all 10 unanswered.
        assertTrue(prefs().getBoolean("送り仮名", false));
        DBAdapter genre = open(DBAdapter.GENRE_TABLE);
        assertEquals(0, count(genre.getProvisionalCorrect("0", "0", "送り仮名")));
        assertEquals(10, count(genre.getUnanswered("0", "0", "送り仮名")));
        genre.close();

        click(result, R.id.result_return);
        GenreDescriptionActivity list = next(result, GenreDescriptionActivity.class);
        // The share restarts at 0% but stays red from the flag, and a new round again has all ten
        // questions.
        assertEquals("0%", text(list, R.id.genre_okuriganaProgress));
        assertEquals(Color.RED, ((TextView) list.findViewById(R.id.genre_okuriganaProgress)).getCurrentTextColor());
        assertEquals("1 / 10", text(start("送り仮名"), R.id.program_progress));
    }
}
