package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Page A (daily steps): the shared chart jobs, its step bands and its empty input. */
@RunWith(RobolectricTestRunner.class)
public class ChartATest extends ChartADJobs {
    Class<ChartA> page() { return ChartA.class; }
    int num() { return 10; }
    int pageId() { return R.id.pageA; }
    int sex() { return 1; }
    int age() { return 40; }
    int[] fields() { return new int[] {R.id.FD1}; }
    String[][] typed() { return new String[][] {{"12000"}, {"2500"}}; }
    String kval() { return "5000"; }
    String verdict() { return "12,000 步\n【讚】"; }

    @Test
    public void stepBandsMeetAt3000And10000() {
        seenHelp();
        String[][] bands = {{"3000", "該動動"}, {"3001", "有走有健康"}, {"9999", "有走有健康"}, {"10000", "讚"}};
        for (String[] b : bands) {
            store(LocalDate.now(), b[0]);
            assertTrue(b[0], hint(open().get()).contains(b[1]));
            db().execSQL("DELETE FROM mydata");
        }
    }

    @Test
    public void emptyStepsShowNoDataAndZeroSavesNothing() {
        seenHelp();
        Activity a = open().get();
        a.findViewById(R.id.Btn_SaveRec).performClick();
        assertEquals(a.getString(R.string.NoData), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.FD1)).setText("0");
        a.findViewById(R.id.Btn_SaveRec).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, dialog());
        assertEquals(0, rows().size());
    }
}
