/*
 * Tests the fitness page. Each field is rated from its last non-zero record by sex and age. Saving
 * writes numbers with a dot and two decimals even in a comma locale.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page B (fitness, rated for ages 20..64 by sex): the shared chart jobs and its rating. */
@RunWith(RobolectricTestRunner.class)
public class ChartBTest extends ChartJobs {
    public ChartBTest() {
        super(new String[][] {{"55", "30", "25"}, {"50", "20", "15.5"}}, "登階指數(55)→適當",
                "55.00,30.00,25.00", "45.00,20.00,15.00", "50.00, 25.00, 20.00");
    }

    @Test
    public void ratesTheLastNonZeroOfEachFieldBySexAndAge() {
        seenHelp();
        // Yesterday fills the first two fields and today only the third. Zeros are passed over, so
        // all three fields get rated.
        store(LocalDate.now().minusDays(1), "55.00,30.00,0");
        store(LocalDate.now(), "0,0,25.00");
        // Between 46/1 and 46/0 the sit-up and reach ratings differ. At 64 the set differs again,
        // and at 65 and 70 nothing is rated.
        assertEquals("登階指數(55)→適當\n仰臥起坐(30)→良好\n坐姿體前彎(25.0)→良好", hint(open(46, 1).get()));
        assertEquals("登階指數(55)→適當\n仰臥起坐(30)→很好\n坐姿體前彎(25.0)→適當", hint(open(46, 0).get()));
        assertEquals("登階指數(55)→適當\n仰臥起坐(30)→很好\n坐姿體前彎(25.0)→良好", hint(open(64, 1).get()));
        assertEquals("", hint(open(65, 1).get()));
        assertEquals("", hint(open(70, 0).get()));
    }

    @Test
    public void saveRefusesALoneDotAndStoresPointsInACommaLocale() {
        loneDotShowsNoData();
        inCommaLocale(() -> save(open().get(), new String[] {"55.5", "30", "25"}, null));
        // 55.5 is stored as 55.50, with a dot.
        assertEquals(List.of(LocalDate.now() + "|55.50,30.00,25.00"), rows());
    }
}
