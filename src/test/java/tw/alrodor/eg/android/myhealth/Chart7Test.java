package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart7Test extends ChartJobs {
    Class<Chart7> page() { return Chart7.class; }
    int num() { return 7; }
    int[] fields() { return new int[] {R.id.FD1, R.id.FD2}; }
    String[][] typed() { return new String[][] {{"50", "60"}, {"25", "30"}}; }
    String kval() { return "25,30"; }
    String kval2() { return "45,52"; }
    String merged() { return "35, 41"; }
    String verdict() { return "肝功能異常"; }


    @Test
    public void liverLimitsDependOnSex() {
        assertTrue(verdictOf("35,40", 40, 1).contains("健康寶寶"));
        assertTrue(verdictOf("35,40", 40, 0).contains("肝功能指數異"));
        assertTrue(verdictOf("30,45", 40, 1).contains("肝功能異常"));
    }
}
