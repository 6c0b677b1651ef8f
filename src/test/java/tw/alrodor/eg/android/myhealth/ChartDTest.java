/*
 * Runs the shared chart-page tests of ChartJobs against page D, with three fields and a
 * 67-year-old user. It adds two tests of its own: which of the three readings get a standard for a
 * given age and sex, and how the first field's typed number is stored.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page D (seniors' fitness, standards from 65 by sex and age): the shared chart jobs and its standards. */
@RunWith(RobolectricTestRunner.class)
public class ChartDTest extends ChartJobs {
    public ChartDTest() {
        // The first field is typed in tenths and stored divided by ten, so 95 becomes 9.5. merged
        // is the per-field mean of kval and kval2: (9.5+11.5)/2 = 10.5, (12+16)/2 = 14.0 and
        // (20+30)/2 = 25.0.
        super(new String[][] {{"95", "12", "20"}, {"110", "16", "35"}},
                "兩分鐘抬膝(95)→標準(101步)\n椅子坐立(12)→標準(15次)\n單腳站立(20)→標準(30秒)",
                "9.5,12,20", "11.5,16,30", "10.5, 14.0, 25.0");
    }

    /**
     * Opens the shared tests as a 67-year-old, an age whose readings get standards.
     */
    int age() { return 67; }

    @Test
    public void standardsFollowSexAndAgeFrom65() {
        seenHelp();
        store(LocalDate.now(), "8.5,13,29");
        // The stored 8.5 shows as 85. At 72 with sex 0 only the third reading gets a standard, and
        // at 60 none do.
        assertEquals("兩分鐘抬膝(85步)\n椅子坐立(13次)\n單腳站立(29)→標準(30秒)", hint(open(72, 0).get()));
        assertEquals("兩分鐘抬膝(85)→標準(90步)\n椅子坐立(13)→標準(14次)\n單腳站立(29)→標準(30秒)",
                hint(open(67, 0).get()));
        assertEquals("兩分鐘抬膝(85)→標準(91步)\n椅子坐立(13)→標準(14次)\n單腳站立(29)→標準(30秒)",
                hint(open(80, 1).get()));
        assertEquals("兩分鐘抬膝(85步)\n椅子坐立(13次)\n單腳站立(29秒)", hint(open(60, 1).get()));
    }

    @Test
    public void saveRefusesALoneDotAndStoresPointsInACommaLocale() {
        loneDotShowsNoData();
        // Even under a comma-decimal locale, the stored row keeps a dot.
        inCommaLocale(() -> save(open().get(), new String[] {"95", "12", "20"}, null));
        assertEquals(List.of(LocalDate.now() + "|9.5,12,20"), rows());
    }
}
