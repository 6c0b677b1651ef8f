/*
 * Tests the liver page. 35,40 passes for sex 1 but fails for sex 0, and a second field of 45 fails
 * for sex 1.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart7Test extends ChartJobs {
    public Chart7Test() {
        super(new String[][] {{"50", "60"}, {"25", "30"}}, "肝功能異常", "25,30", "45,52", "35, 41");
    }

    @Test
    public void liverLimitsDependOnSex() {
        assertTrue(verdictOf("35,40", 40, 1).contains("健康寶寶"));
        assertTrue(verdictOf("35,40", 40, 0).contains("肝功能指數異"));
        assertTrue(verdictOf("30,45", 40, 1).contains("肝功能異常"));
    }

    @Test
    public void decimalReadingIsRated() {
        // The reading 38.5 is rated and shown as 38.
        assertTrue(verdictOf("38.5,40", 40, 1).contains("GOP：38 / GPT：40"));
    }
}
