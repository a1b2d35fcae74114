/*
 * Checks DBAdapter's round and judge bookkeeping on the program and test tables, which are opened
 * through Screens. The tests cover which saved rows enter a round, and how saveJudge and
 * replaceJudge move rows between the provisional, correct, incorrect and unanswered sets. They
 * also check how a test round picks a block or random rows, and what an empty or too-small round
 * does.
 */
package jp.gr.java_conf.recorrect.kanken3;

import static jp.gr.java_conf.recorrect.kanken3.Screens.count;
import static jp.gr.java_conf.recorrect.kanken3.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    /**
     * Collects column 0 of each row and closes the cursor; the assertions compare column 0 with
     * the data strings passed to the save calls.
     */
    private static List<String> rows(Cursor cursor) {
        List<String> data = new ArrayList<>();
        while (cursor.moveToNext()) {
            data.add(cursor.getString(0));
        }
        cursor.close();
        return data;
    }

    @Test
    public void replaceJudgeRequeuesWrongAnswersAndRetiresRightOnes() {
        DBAdapter db = open(DBAdapter.PROGRAM_TABLE);
        for (String data : new String[]{"a", "b", "c"}) {
            db.saveAllProgram(0, 0, 80, "読み", data);
        }
        // This row, on day 1, stays out of the round for day 1 below, so that round counts 0.
        db.saveAllProgram(1, 0, 80, "読み", "d");
        assertEquals(List.of("a", "b", "c"), rows(db.getRound("0", "0", "読み")));
        assertEquals(0, count(db.getRound("1", "0", "読み")));

        // Judgements stay provisional until replaceJudge: one provisional correct, zero confirmed
        // correct.
        db.saveJudge("0", "0", "読み", "a", "correct");
        db.saveJudge("0", "0", "読み", "b", "incorrect");
        assertEquals(1, count(db.getProvisionalCorrect("0", "0", "読み")));
        assertEquals(0, count(db.getCorrect("0", "0", "読み")));

        // Afterwards, a (right) has moved to the correct set, and b (wrong) is back in the round
        // as unanswered with c; no incorrect row remains.
        db.replaceJudge("0", "0", "読み");
        assertEquals(List.of("b", "c"), rows(db.getRound("0", "0", "読み")));
        assertEquals(List.of("b", "c"), rows(db.getUnanswered("0", "0", "読み")));
        assertEquals(List.of("a"), rows(db.getCorrect("0", "0", "読み")));
        assertEquals(0, count(db.getIncorrect("0", "0", "読み")));

        assertTrue(db.deleteAllJudge());
        assertEquals(0, count(db.getProvisionalCorrect("0", "0", "読み")));
        db.close();
    }

    @Test
    public void testRoundTakesABlockOfThreesOrRandomRows() {
        DBAdapter db = open(DBAdapter.TEST_TABLE);
        // With 18 rows, a 15-row block that starts on a multiple of 3 can start only at q0 or q3,
        // because q3 + 14 = q17 is the last row.
        for (int i = 0; i < 18; i++) {
            db.saveAllTest(0, 1, 0, "同音・同訓異字", "q" + i);
        }
        // the same genre on another day does not widen the block's range
        for (int i = 0; i < 60; i++) {
            db.saveAllTest(1, 1, 0, "同音・同訓異字", "p" + i);
        }
        for (int i = 0; i < 30; i++) {
            db.saveAllTest(0, 0, 0, "読み", "y" + i);
        }
        // Three runs with resetTest in between, so more than one pick is checked.
        for (int run = 0; run < 3; run++) {
            db.setTestRound("0", "1", "同音・同訓異字", "15");
            List<String> block = rows(db.getRound("0", "1", "同音・同訓異字"));
            assertEquals(15, block.size());
            int first = Integer.parseInt(block.get(0).substring(1));
            assertEquals(0, first % 3);
            for (int i = 0; i < 15; i++) {
                assertEquals("q" + (first + i), block.get(i));
            }
            db.resetTest();
        }

        // 読み takes 10 of its 30 rows rather than a block; resetTest empties the round again.
        db.setTestRound("0", "0", "読み", "10");
        assertEquals(10, count(db.getRound("0", "0", "読み")));
        db.resetTest();
        assertEquals(0, count(db.getRound("0", "0", "読み")));
        db.close();
    }

    @Test
    public void anEmptyRoundGivesNoQuestion() {
        DBAdapter db = open(DBAdapter.PROGRAM_TABLE);
        db.saveAllProgram(1, 0, 80, "読み", "a");
        Cursor round = db.getRound("1", "0", "読み");
        // The day-1 round is empty, so QuestionData reports zero questions and setQuestion returns
        // true at once.
        QuestionData questions = new QuestionData(round, "読み");
        assertEquals(0, questions.getQuestionCount());
        assertTrue(questions.setQuestion());
        round.close();
        db.close();
    }

    @Test
    public void testRoundOfFewerThanFifteenHomophonesFails() {
        DBAdapter db = open(DBAdapter.TEST_TABLE);
        for (int i = 0; i < 12; i++) {
            db.saveAllTest(0, 1, 0, "同音・同訓異字", "q" + i);
        }
        // 12 rows are fewer than the 15 requested, so setTestRound throws instead of building a
        // short round.
        assertThrows(IllegalArgumentException.class, () -> db.setTestRound("0", "1", "同音・同訓異字", "15"));
        db.close();
    }
}
