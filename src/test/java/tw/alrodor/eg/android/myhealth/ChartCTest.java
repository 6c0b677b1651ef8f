/*
 * Tests the mood page and its questionnaire, ChartCqry. The page's save button starts the
 * questionnaire for a result. The questionnaire stores a row of two scores: the sum of the first
 * five bars, then five times the sixth. The page grades the newest row when the result comes back.
 * The overrides hand the page id, sex 0 and age 35 to the shared ChartJobs checks.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Page C (mood): the shared chart jobs, its questionnaire (opened by the save button) and its verdict. */
@RunWith(RobolectricTestRunner.class)
public class ChartCTest extends ChartJobs {
    public ChartCTest() {
        // There are no input rows or verdict, since values come from the bars. 5,5 and 7,9 average
        // to 6, 7.
        super(null, null, "5,5", "7,9", "6, 7");
    }

    String pageId() { return "pagec"; }
    int sex() { return 0; }
    int age() { return 35; }

    /**
     * The six bars in order. answer sets them starting from the first.
     */
    static final int[] BARS = {R.id.sb1, R.id.sb2, R.id.sb3, R.id.sb4, R.id.sb5, R.id.sb6};

    /** The questionnaire as the page's save button starts it, with the bars set to marks. */
    static Activity answer(Intent asked, int... marks) {
        Activity q = Robolectric.buildActivity(ChartCqry.class, asked).setup().get();
        // Only the first marks.length bars are set.
        for (int i = 0; i < marks.length; i++) ((SeekBar) q.findViewById(BARS[i])).setProgress(marks[i]);
        q.findViewById(R.id.Btn_Save).performClick();
        // Idling lets the save's toast, dialog or finish happen before the caller checks.
        ShadowLooper.idleMainLooper();
        return q;
    }

    /**
     * This intent is not started for a result, unlike the page's own launch.
     */
    static Intent plain() {
        return new Intent(TestSupport.context(), ChartCqry.class);
    }

    @Test
    public void saveShowsChartAndVerdictKeptOnLeaving() {
        seenHelp();
        Activity page = open().get();
        page.findViewById(R.id.Btn_SaveRec).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ChartCqry.class.getName(), asked.intent.getComponent().getClassName());
        // The first score is 3 + 2 = 5, and the second is the sixth bar's 1 × 5 = 5, so the row is
        // 5,5.
        Activity q = answer(asked.intent, 3, 2, 0, 0, 0, 1);
        assertTrue(q.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
        assertEquals(q.getString(R.string.Saved), ShadowToast.getTextOfLatestToast());
        assertEquals(LocalDate.now() + "|5,5", rows().get(0));
        // Hands the questionnaire's result back to the page.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(q).getResultIntent());
        assertNotNull(chart(page, R.id.gph));
        assertTrue(hint(page), hint(page).startsWith("Ａ指標：5分(0-5分)\n身心適應狀況良好！"));
        LocalDate next = LocalDate.now().plusDays(7);
        // The next test date is a week on, with the month and day written without zero padding.
        assertEquals("建議【" + next.getYear() + "-" + next.getMonthValue() + "-" + next.getDayOfMonth() + "】以後再做評量",
                ((TextView) page.findViewById(R.id.Btn_SaveRec)).getText().toString());
    }

    @Test
    public void allBarsAtZeroSaveNothingAndClose() {
        Activity q = answer(plain());
        AlertDialog d = dialog();
        // With all six bars at zero the message says no record is needed. Confirming closes the
        // questionnaire without a row.
        assertEquals("您現在的心情超好滴唷！所以不用留下記錄。", message(d));
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(q.isFinishing());
        assertEquals(0, rows().size());
    }

    @Test
    public void lowSumsSaveAtOnceHighSumsAskFirst() {
        // A first score of 9 with a sixth mark of 1 saves with no dialog.
        Activity q = answer(plain(), 4, 4, 1, 0, 0, 1);
        assertEquals(null, dialog());
        assertTrue(q.isFinishing());
        // A first score of 10, or a sixth mark of 2 (second score 10), asks before saving.
        for (int[] marks : new int[][] {{4, 4, 2, 0, 0, 0}, {0, 0, 0, 0, 0, 2}}) {
            q = answer(plain(), marks);
            AlertDialog d = dialog();
            assertEquals("我想改", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            // The negative answer keeps the questionnaire open for changes.
            click(d, DialogInterface.BUTTON_NEGATIVE);
            assertFalse(q.isFinishing());
            q.findViewById(R.id.Btn_Save).performClick();
            ShadowLooper.idleMainLooper();
            click(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertTrue(q.isFinishing());
        }
        // Rows come in save order: 4+4+1 = 9 with 1 × 5; then 10 with 0; then 0 with 2 × 5 = 10.
        assertEquals(LocalDate.now() + "|9,5", rows().get(0));
        assertEquals(LocalDate.now() + "|10,0", rows().get(1));
        assertEquals(LocalDate.now() + "|0,10", rows().get(2));
    }

    @Test
    public void sixthBarFromTwoShowsTheHotlineInRed() {
        Activity q = Robolectric.buildActivity(ChartCqry.class, plain()).setup().get();
        SeekBar sb6 = q.findViewById(R.id.sb6);
        TextView bhp = q.findViewById(R.id.txtbhp);
        for (int mark = 0; mark <= 4; mark++) {
            sb6.setProgress(mark);
            // For marks 0..4, the hotline text is red and prefixed from mark 2 on, and it ends
            // with the bhp string each time.
            assertEquals(mark >= 2 ? Color.RED : Color.WHITE, bhp.getCurrentTextColor());
            assertEquals(mark >= 2, bhp.getText().toString().startsWith("《建議撥打1995"));
            assertTrue(bhp.getText().toString().endsWith(q.getString(R.string.bhp)));
        }
    }

    @Test
    public void backClosesWithoutSaving() {
        Activity q = Robolectric.buildActivity(ChartCqry.class, plain()).setup().get();
        ((SeekBar) q.findViewById(R.id.sb1)).setProgress(3);
        // Back finishes with RESULT_CANCELED and stores nothing.
        q.findViewById(R.id.Btn_Back).performClick();
        assertTrue(q.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
        assertEquals(0, rows().size());
    }

    @Test
    public void verdictGradesTheNewestTestAndAsksAgainAfterAWeek() {
        seenHelp();
        // The row is eight days old. A of 12 falls in 10-14, and B is 10 / 5 = 2. The hint turns
        // red and the button asks for a new test.
        store(LocalDate.now().minusDays(8), "12,10");
        Activity page = open().get();
        assertEquals("Ａ指標：12分(10-14分)\n（中度）： 有中度情緒困擾，建議尋求心理諮商或接受專業諮詢。\n\nＢ指標：2分(2分以上)"
                + "\n（中等程度），宜考慮尋求心理諮詢或諮詢專業醫師。", hint(page));
        assertEquals(Color.RED, ((TextView) page.findViewById(R.id.Hint)).getCurrentTextColor());
        assertEquals(page.getString(R.string.STARTTEST), ((TextView) page.findViewById(R.id.Btn_SaveRec)).getText());
        // Today's 7,10 becomes the newest row, and its A line has no band text.
        store(LocalDate.now(), "7,10");
        assertTrue(hint(open().get()).startsWith("Ａ指標：7分\n\nＢ指標：2分"));
        // Dated tomorrow, 7,5 is the newest row, and 7 shows the mild 6-9 band.
        store(LocalDate.now().plusDays(1), "7,5");
        assertTrue(hint(open().get()).startsWith("Ａ指標：7分(6-9分)\n（輕度）"));
    }
}
