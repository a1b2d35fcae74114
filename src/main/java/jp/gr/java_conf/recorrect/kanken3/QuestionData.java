/*
 * Holds one genre's question rows as tab-separated strings and hands them out one at a time. Rows
 * come either from a bundled asset text file chosen by genre, optionally limited to a line range,
 * or from every row of a database cursor. The cursor constructor also sets the instruction
 * sentence and whether a word-group list goes with the question. setQuestion loads the row at
 * questionNum, splits it into fields and advances the counter, returning true once the rows run
 * out. setQuestionNum and backQuestionNum move that counter, so the next setQuestion resumes at or
 * repeats a chosen row.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.content.res.AssetManager;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class QuestionData implements Serializable{

    /**
     * Raw question rows, one string per asset line or cursor row, kept in read order; setQuestion
     * indexes into it with questionNum.
     */
    private final ArrayList<String> questionText;
    /**
     * Judge strings indexed like questionText; setQuestion copies an entry into judge only when
     * this list has entries.
     */
    private final ArrayList<String> judgeText;

    /**
     * Tab-separated fields of the current row; every setQuestion call replaces it with a new list,
     * so a caller holding the old list keeps the previous question.
     */
    private ArrayList<String> question = new ArrayList<>(); //クイズの1問

    /**
     * Genre names serve as switch labels in both constructors and as the title text the display
     * activity shows, so a genre string must match one of these exactly to get its file or
     * statement.
     */
    public static final String TAIGIGO = "対義語";
    public static final String RUIGIGO = "類義語";
    public static final String JYUKUGOKOUSEI = "熟語の構成";
    public static final String BUSYU = "部首";
    public static final String YOMI = "読み";
    public static final String GOJITEISEI = "誤字訂正";
    public static final String YOJIJYUKUGO = "四字熟語";
    public static final String KANJISHIKIBETSU = "漢字の識別";
    public static final String DOUONDOUKUNIJI = "同音・同訓異字";
    public static final String KAKITORI = "書き取り";
    public static final String OKURIGANA = "送り仮名";

    private String genre;
    private String statement;

    private String questionLine; //クイズを表す文字列
    private String judge = null;

    /**
     * Index of the next row to load; right after a successful setQuestion it equals the 1-based
     * number of the row just loaded.
     */
    private int questionNum;

    /**
     * True for genres whose answer is chosen from a word-group list; only the cursor constructor
     * sets it.
     */
    private boolean wordgroup = false;

    /**
     * ジャンル及びプログラム学習用のデータ作成
     * @param assetManager
     * @param genre 漢検の分野
     * @param start 開始番号
     * @param end 読み込む行数（0の場合は全て）
     * @throws IOException
     */
    public QuestionData(AssetManager assetManager, String genre, int start, int end) throws IOException {
        questionText = new ArrayList<>();
        judgeText = new ArrayList<>();

        // 変数の値を持つ
        this.genre = genre;
        // Default file, kept when the genre matches no case below.
        String data = "yomi.txt";

        // With no asset manager both lists stay empty, so getQuestionCount is 0 and the first
        // setQuestion reports the end.
        if (assetManager == null){
            return;
        }

        // 各ジャンルのテキストファイルから設問を取得する
        switch (genre){
            case RUIGIGO: data = "ruigigo.txt"; break;
            case TAIGIGO: data = "taigigo.txt" ;break;
            case JYUKUGOKOUSEI: data = "jyukugokousei.txt"; break;
            case BUSYU: data = "busyu.txt"; break;
            case YOMI: data = "yomi.txt"; break;
            case GOJITEISEI: data = "gojiteisei.txt"; break;
            case YOJIJYUKUGO: data = "yojijyukugo.txt"; break;
            case KANJISHIKIBETSU: data = "kanjishikibetsu.txt"; break;
            case DOUONDOUKUNIJI: data = "douondoukuniji.txt"; break;
            case KAKITORI: data = "kakitori.txt"; break;
            case OKURIGANA: data = "okurigana.txt"; break;
        }

        InputStream is = assetManager.open(data);

        BufferedReader br = null;
        String line;
        try {
            // The finally block closes this reader and, through it, the asset stream opened above.
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int lineNumber = 0;
            while ((line = br.readLine()) != null) {
                // 行数の指定がない場合は全てをText配列に格納する
                if (end == 0){
                    questionText.add(line);
                }
                // 指定された範囲の行の文字列をText配列に格納する
                else if (start - 1 <= lineNumber && lineNumber < start + end - 1){
                    questionText.add(line);
                }
                lineNumber++;
            }
        }
        finally {
            // 例外が発生した場合も閉じる
            if (br != null) {
                br.close();
            }
        }
    }

    /**
     * コンストラクタ（DBのカーソルから設問を読み込む）
     * @param cursor カーソル変数
     * @param genre 漢検のジャンル
     */
    public QuestionData(Cursor cursor, String genre) {
        // 変数の値を持つ
        this.genre = genre;
        // Each genre sets its instruction sentence; those that also set wordgroup are shown with a
        // choice list beside the question.
        switch (genre){
            case TAIGIGO:
                statement = "語群欄のひらがなを漢字に直して以下の()内に入れ、対義語を作れ。";
                wordgroup = true;
                break;
            case RUIGIGO:
                statement = "語群欄のひらがなを漢字に直して以下の()内に入れ、類義語を作れ。";
                wordgroup = true;
                break;
            case JYUKUGOKOUSEI:
                statement = "以下の熟語の構成のしかたを構成欄より選択し、ア～オで記せ。";
                wordgroup = true;
                break;
            case BUSYU:
                statement = "以下の漢字の部首を語群欄より選択せよ。";
                wordgroup = true;
                break;
            case YOMI:
                statement = "以下の【】内の漢字の読みをひらがなで記せ。";
                break;
            case GOJITEISEI:
                statement = "以下の文章で間違って使われている同じ読みの漢字が一字ある。誤字と正しい漢字を記せ。";
                break;
            case YOJIJYUKUGO:
                statement = "以下の四字熟語の【】部分を漢字で記せ。";
                break;
            case KANJISHIKIBETSU:
                statement = "以下の三つの()に共通する漢字を語群欄より選択せよ。";
                wordgroup = true;
                break;
            case DOUONDOUKUNIJI:
                statement = "以下の【】内のカタカナにあてはまる漢字を語群欄より選択せよ。";
                wordgroup = true;
                break;
            case KAKITORI:
                statement = "以下の【】内のカタカナを漢字で記せ。";
                break;
            case OKURIGANA:
                statement = "以下の【】内のカタカナを漢字一字と送り仮名（ひらがな）で記せ。";
                break;
        }

        questionText = new ArrayList<>();
        judgeText = new ArrayList<>();

        questionNum = 0;

        // The cursor position is saved and the cursor is rewound so that every row is read; a
        // cursor with no rows gives no question.
        int num = cursor.getPosition();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws if the query result has no column named data.
            String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
            questionText.add(data);
        }
        // The cursor goes back to the position it had before the loop.
        cursor.moveToPosition(num);
    }

    /**
     * クイズをセットする
     * @return 終了したか否か
     */
    public boolean setQuestion() {
        // 変数の初期化
        questionLine = null;
        question = new ArrayList<>();
        boolean flag;

        // At or past the row count questionNum is left unchanged and true is returned; with no
        // rows the very first call returns true.
        if (questionNum < questionText.size()){
            // 1問読み込む
            questionLine = questionText.get(questionNum);

            if (judgeText.size() != 0){
                judge = judgeText.get(questionNum);
            }

            // String.split drops trailing empty strings, so a row ending in tabs yields fewer
            // fields than it has separators.
            String[] s = questionLine.split("\t"); //部分に分割する
            // 各項目をリストに追加する
            for (int i = 0; i < s.length; i++){
                question.add(s[i]);
            }

            flag = false;
            // Advanced only after a successful load, so loading index 0 leaves questionNum at 1,
            // the number shown as progress.
            questionNum++;
        }
        else {
            // 問題が終了した場合flag=trueにする
            flag = true;
        }

        return flag;
    }

    /**
     * 設問の総数を返却する
     * @return 設問の総数
     */
    public int getQuestionCount(){
        return questionText.size();
    }

    /**
     * 設問番号を1戻す（（戻ボタン用））
     */
    public void backQuestionNum(){
        // Subtracts two because questionNum already points past the shown row: while row 3 is
        // shown (questionNum 3) it becomes 1, and the next setQuestion loads index 1, the second
        // row, leaving questionNum at 2.
        questionNum -= 2;
    }

    public String getGenre() {
        return genre;
    }

    public String getJudge(){
        return judge;
    }

    public ArrayList<String> getQuestion() {
        return question;
    }

    public String getQuestionLine() {
        return questionLine;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public String getStatement() {
        return statement;
    }

    public boolean getWordgroupFlag(){
        return wordgroup;
    }

    /**
     * 設問番号を設定する
     * @param questionNum 設問番号
     */
    public void setQuestionNum(int questionNum) {
        // No range check here; a value at or past the row count makes the next setQuestion report
        // the end.
        this.questionNum = questionNum;
    }

    private static final long serialVersionUID = 2679338024151945026L;
}
