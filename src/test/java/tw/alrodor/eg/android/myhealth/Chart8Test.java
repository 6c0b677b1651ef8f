/*
 * Tests the kidney page beyond the shared ChartJobs checks. It covers the filtration-rate stages
 * and the question asked when saving a single reading.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart8Test extends ChartJobs {
    public Chart8Test() {
        // 1.0 and 2.0 average to 1.5, and 85.5 and 38.4 give 61.95, written as 62.0.
        super(new String[][] {{"2.0"}, {"1.5"}}, "第三期", "1.0,85.5", "2.0,38.4", "1.5, 62.0");
    }

    @Test
    public void proteinuriaQuestionRatesAHighFiltrationRate() {
        seenHelp();
        Activity a = open().get();
        ((EditText) a.findViewById(R.id.FD1)).setText("0.8");
        a.findViewById(R.id.Btn_SaveRec).performClick();
        AlertDialog question = dialog();
        assertEquals(a.getText(R.string.Pg8_f3).toString(), message(question));
        click(question, DialogInterface.BUTTON_POSITIVE);
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // The list that answers the question is the second-to-last dialog shown, and item 0 is
        // chosen.
        shadowOf((AlertDialog) shown.get(shown.size() - 2)).clickOnItem(0);
        // Idling the main looper for 1100 ms lets delayed work run before the hint is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(hint(a), hint(a).contains("疑似第一期慢性腎臟病"));
    }

    @Test
    public void filtrationRateStages() {
        // 95 passes, 45 is stage three, 20 is stage four and 10 is end stage.
        assertTrue(verdictOf("1.0,95", 40, 1).contains("健康寶寶"));
        assertTrue(verdictOf("1.0,45", 40, 1).contains("疑似第三期"));
        assertTrue(verdictOf("1.0,20", 40, 1).contains("疑似第四期"));
        assertTrue(verdictOf("1.0,10", 40, 1).contains("疑似末期"));
    }

    @Test
    public void saveRefusesALoneDotAndCompressKeepsPointsInACommaLocale() {
        loneDotShowsNoData();
        inCommaLocale(this::compressMergesPairsAndKeepsTheOddNewest);
    }
}
