/*
 * Tests the blood-sugar page beyond the shared ChartJobs checks. It covers the titles of the max
 * and min lines, the long-press text that scales values by 30, compression of values of 1000 and
 * more, and the sugar thresholds.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import java.time.LocalDate;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart5Test extends ChartJobs {
    public Chart5Test() {
        // 90 and 130 average to 110, the last string.
        super(new String[][] {{"110"}, {"90"}}, "糖尿病前期", "90", "130", "110");
    }

    @Test
    public void maxMinLinesAreTitledByTheirValues() throws Exception {
        seenHelp();
        for (String[] r : new String[][] {{"3", "90"}, {"2", "130"}, {"1", "110"}})
            store(LocalDate.now().minusDays(Integer.parseInt(r[0])), r[1]);
        Activity a = open().get();
        // After menu item 5 the dataset holds three series.
        shadowOf(a).clickMenuItem(5);
        XYMultipleSeriesDataset data = dataset(a);
        assertEquals(3, data.getSeriesCount());
        // Series 1 and 2 are flat lines titled by their own value. Series 1 sits at 130, the
        // highest stored value.
        for (int i = 1; i < 3; i++) {
            XYSeries line = data.getSeriesAt(i);
            assertEquals(String.valueOf((int) line.getY(0)), line.getTitle());
        }
        assertEquals(130, data.getSeriesAt(1).getY(0), 0);
    }

    @Test
    public void longPressOnDocScalesBy30AndShowsTheDifferences() {
        seenHelp();
        store(LocalDate.now().minusDays(2), "130");
        store(LocalDate.now().minusDays(1), "110");
        Activity a = open().get();
        // Stored 130 then 110. Yesterday's 110 × 30 = 3,300 is the 昨收 figure, and the top value
        // 130 × 30 = 3,900 is the highest; both are written with thousands separators.
        a.findViewById(R.id.Btn_Doc).performLongClick();
        String text = message(dialog());
        assertTrue(text, text.contains("昨收：3,300") && text.contains("最高：3,900"));
    }

    @Test
    public void saveOfTextThatIsNoNumberShowsNoData() {
        loneDotShowsNoData();
    }

    @Test
    public void compressStoresValuesOf1000AndMoreWhole() {
        seenHelp();
        store(LocalDate.now().minusDays(2), "900");
        store(LocalDate.now().minusDays(1), "1300");
        Activity a = open().get();
        a.findViewById(R.id.Btn_CmpRec).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // 900 and 1300 merge into their mean, 1100. It is kept whole and dated with the newer
        // record.
        assertEquals(List.of(LocalDate.now().minusDays(1) + "|1100"), rows());
    }

    @Test
    public void sugarThresholds() {
        // 45 is flagged as low, 99 passes, and 126 is flagged as diabetic.
        assertTrue(verdictOf("45", 40, 1).contains("疑似血糖過低"));
        assertTrue(verdictOf("99", 40, 1).contains("健康寶寶"));
        assertTrue(verdictOf("126", 40, 1).contains("疑似糖尿病，"));
    }
}
