package tw.alrodor.eg.android.myhealth;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart2Test extends ChartJobs {
    Class<Chart2> page() { return Chart2.class; }
    int num() { return 2; }
    int[] fields() { return new int[] {R.id.Pg2_f1, R.id.Pg2_f2, R.id.Pg2_f3}; }
    String[][] typed() { return new String[][] {{"170", "80", "95"}, {"170", "65", "80"}}; }
    String kval() { return "17.00,6.50,8.00,22.49"; }
    String verdict() { return "腰圍過大"; }
}
