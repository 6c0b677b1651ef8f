package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart2Test extends ChartJobs {
    public Chart2Test() {
        // Stored values are a tenth of the cm and kg entries, with BMI last. For example, 65 kg at
        // 170 cm is stored as 6.50 and BMI 22.49, and 80 kg gives 27.68. The third string averages
        // the two: 7.25, 8.50 and 25.09.
        super(new String[][] {{"170", "80", "95"}, {"170", "65", "80"}}, "腰圍過大",
                "17.00,6.50,8.00,22.49", "17.00,8.00,9.00,27.68", "17.00, 7.25, 8.50, 25.09");
    }
    int[] fields() { return new int[] {R.id.Pg2_f1, R.id.Pg2_f2, R.id.Pg2_f3}; }

    @Test
    public void childBmiUsesTheTableOfAgeAndSex() {
        // 170 cm, 75.2 kg: BMI 26.02, over the obese limit 25.6 of a boy of 16
        assertTrue(verdictOf("17.00,7.52,0,26.02", 16, 1).contains("太胖了"));
        // BMI 25.45: a boy of 16 is to watch his weight, a girl of 16 (limit 25.3) is obese
        assertTrue(verdictOf("17.00,7.36,0,25.45", 16, 1).contains("要注意體重"));
        // The same BMI of 25.45 is over a girl's limit of 25.3 but under a boy's limit of 25.6.
        assertTrue(verdictOf("17.00,7.36,0,25.45", 16, 0).contains("太胖了"));
        // a man of 40 uses the fixed limits 18.5 / 24 / 27
        assertTrue(verdictOf("17.00,7.52,0,26.02", 40, 1).contains("要注意體重"));
    }

    @Test
    public void saveRefusesALoneDotAndCompressKeepsPointsInACommaLocale() {
        loneDotShowsNoData();
        // Values must still be stored with a decimal point when the locale writes decimals with a
        // comma.
        inCommaLocale(this::compressMergesPairsAndKeepsTheOddNewest);
    }
}
