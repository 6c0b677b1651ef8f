/*
 * Tests the blood-lipid page. A third field of 45 passes for sex 1 but not for sex 0, so the
 * good-cholesterol limit for sex 0 is above 45.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart6Test extends ChartJobs {
    public Chart6Test() {
        super(new String[][] {{"250", "210", "38"}, {"180", "120", "50"}}, "疑似血脂異常",
                "180,120,50,106", "220,160,40,148", "200, 140, 45, 127");
    }

    @Test
    public void goodCholesterolLimitDependsOnSex() {
        assertTrue(verdictOf("190,100,45,125", 40, 1).contains("健康寶寶"));
        assertTrue(verdictOf("190,100,45,125", 40, 0).contains("疑似血脂異常"));
        // For sex 0, a first field of 220 with a third field of 55 reads as high rather than
        // abnormal.
        assertTrue(verdictOf("220,100,55,145", 40, 0).contains("血脂偏高"));
    }
}
