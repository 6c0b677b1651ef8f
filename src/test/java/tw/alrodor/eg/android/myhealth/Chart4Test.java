/*
 * Tests the eyesight page beyond the shared ChartJobs checks. The passing mark changes between
 * ages 5 and 6, and unequal eyes are flagged.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart4Test extends ChartJobs {
    public Chart4Test() {
        // The last string is the mean of the records: 1.0 and 0.6 give 0.8, and 0.9 and 0.5 give
        // 0.7.
        super(new String[][] {{"1.0", "0.6"}, {"1.0", "1.0"}}, "視力不良",
                "1.0,0.9", "0.6,0.5", "0.8, 0.7");
    }

    @Test
    public void passingSightDependsOnAge() {
        assertTrue(verdictOf("0.7,0.7", 5, 1).contains("健康寶寶"));
        assertTrue(verdictOf("0.7,0.7", 6, 1).contains("視力不良"));
        assertTrue(verdictOf("1.2,0.9", 30, 1).contains("兩眼有視差"));
    }

    @Test
    public void saveRefusesALoneDotAndCompressKeepsPointsInACommaLocale() {
        loneDotShowsNoData();
        inCommaLocale(this::compressMergesPairsAndKeepsTheOddNewest);
    }
}
