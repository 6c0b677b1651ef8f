/*
 * Covers the steps page: the shared ChartJobs checks, the verdict bands that meet at 3000 and
 * 10000 steps, and saving with empty or zero input.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Page A (daily steps): the shared chart jobs, its step bands and its empty input. */
@RunWith(RobolectricTestRunner.class)
public class ChartATest extends ChartJobs {
    public ChartATest() {
        // The verdict writes 12000 steps with a thousands separator.
        super(new String[][] {{"12000"}, {"2500"}}, "12,000 步\n【讚】", "5000", "3000", "4000");
    }

    @Test
    public void stepBandsMeetAt3000And10000() {
        // 3000 still falls in the lowest band, while 10000 is already in the top one.
        String[][] bands = {{"3000", "該動動"}, {"3001", "有走有健康"}, {"9999", "有走有健康"}, {"10000", "讚"}};
        for (String[] b : bands) assertTrue(b[0], verdictOf(b[0], 40, 1).contains(b[1]));
    }

    @Test
    public void emptyStepsShowNoDataAndZeroSavesNothing() {
        seenHelp();
        Activity a = open().get();
        a.findViewById(R.id.Btn_SaveRec).performClick();
        assertEquals(a.getString(R.string.NoData), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.FD1)).setText("0");
        a.findViewById(R.id.Btn_SaveRec).performClick();
        ShadowLooper.idleMainLooper();
        // Zero shows no dialog and stores no row.
        assertEquals(null, dialog());
        assertEquals(0, rows().size());
    }
}
