package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart3Test extends ChartJobs {
    public Chart3Test() {
        super(new String[][] {{"150", "95", "72"}, {"118", "76", "70"}}, "疑似第一期高血壓",
                "118,76,120,80,70", "130,84,120,80,90", "124, 80,120,80");
    }
    int[] fields() { return new int[] {R.id.Pg3_f1, R.id.Pg3_f2, R.id.Pg3_f3}; }
    int hintId() { return R.id.Pg3_Hint; }

    @Test
    public void lowPressureNeedsAWideGap() {
        // 85/50: a gap of 35 is no low pressure; 95/50 (gap 45, diastolic under 60) is
        assertFalse(verdictOf("85,50,120,80,70", 40, 1).contains("低血壓"));
        assertTrue(verdictOf("95,50,120,80,70", 40, 1).contains("疑似低血壓傾向"));
        assertTrue(verdictOf("165,105,120,80,70", 40, 1).contains("疑似第二期高血壓"));
    }
}
