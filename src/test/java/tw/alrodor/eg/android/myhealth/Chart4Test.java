package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart4Test extends ChartJobs {
    Class<Chart4> page() { return Chart4.class; }
    int num() { return 4; }
    int[] fields() { return new int[] {R.id.FD1, R.id.FD2}; }
    String[][] typed() { return new String[][] {{"1.0", "0.6"}, {"1.0", "1.0"}}; }
    String kval() { return "1.0,0.9"; }
    String kval2() { return "0.6,0.5"; }
    String merged() { return "0.8, 0.7"; }
    String verdict() { return "視力不良"; }


    @Test
    public void passingSightDependsOnAge() {
        assertTrue(verdictOf("0.7,0.7", 5, 1).contains("健康寶寶"));
        assertTrue(verdictOf("0.7,0.7", 6, 1).contains("視力不良"));
        assertTrue(verdictOf("1.2,0.9", 30, 1).contains("兩眼有視差"));
    }
}
