/*
 * Tests the blood-pressure page on top of the shared ChartJobs checks. It covers how the chart's
 * series are titled, where low pressure starts, and that the higher stage of the two readings
 * wins. A record holds five numbers, as in 118,76,120,80,70.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.LocalDate;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart3Test extends ChartJobs {
    public Chart3Test() {
        // The last string is the mean of the two records: 118 and 130 give 124, and 76 and 84 give
        // 80. The pulse is left out of it.
        super(new String[][] {{"150", "95", "72"}, {"118", "76", "70"}}, "疑似第一期高血壓",
                "118,76,120,80,70", "130,84,120,80,90", "124, 80,120,80");
    }
    int[] fields() { return new int[] {R.id.Pg3_f1, R.id.Pg3_f2, R.id.Pg3_f3}; }
    int hintId() { return R.id.Pg3_Hint; }

    @Test
    public void legendNamesTheSeriesInStoredOrder() throws Exception {
        seenHelp();
        store(LocalDate.now().minusDays(9), "115,75,120,80,68");
        store(LocalDate.now(), "150,95,120,80,88");
        Activity a = open().get();
        XYMultipleSeriesDataset data = dataset(a);
        // There are five series. Series 2 and 3 are flat lines titled by their own value, and
        // series 4 is the pulse.
        assertEquals(5, data.getSeriesCount());
        // The fixed lines are titled by their values, the pulse line as the pulse field's label.
        for (int i = 2; i < 4; i++)
            assertEquals(String.valueOf((int) data.getSeriesAt(i).getY(0)), data.getSeriesAt(i).getTitle());
        // Point 1 of the pulse is today's 88, so the points follow stored date order.
        assertEquals(88, data.getSeriesAt(4).getY(1), 0);
        // The label is the first child of the pulse field's parent layout.
        TextView pulseLabel = (TextView) ((ViewGroup) a.findViewById(R.id.Pg3_f3).getParent()).getChildAt(0);
        assertEquals(pulseLabel.getText().toString(), data.getSeriesAt(4).getTitle());
    }

    @Test
    public void lowPressureNeedsAWideGap() {
        // 85/50: a gap of 35 is no low pressure; 95/50 (gap 45, diastolic under 60) is
        assertFalse(verdictOf("85,50,120,80,70", 40, 1).contains("低血壓"));
        // 95 minus 50 is 45, and the diastolic 50 is under 60.
        assertTrue(verdictOf("95,50,120,80,70", 40, 1).contains("疑似低血壓傾向"));
        assertTrue(verdictOf("165,105,120,80,70", 40, 1).contains("疑似第二期高血壓"));
    }

    @Test
    public void theHigherValueDecidesTheStage() {
        // 170/85 and 170/55: the systolic alone is second stage, whatever the diastolic
        assertTrue(verdictOf("170,55,120,80,70", 40, 1).contains("【疑似第二期高血壓】"));
        assertTrue(verdictOf("170,85,120,80,70", 40, 1).contains("【疑似第二期高血壓】"));
        // A single record from yesterday averages to itself, 150/85, and 150 alone makes it first
        // stage.
        store(LocalDate.now().minusDays(1), "150,85,120,80,70");
        String v = hint(open().get());
        assertTrue(v, v.contains("平均血壓： 150/85\n【疑似第一期高血壓】"));
    }
}
