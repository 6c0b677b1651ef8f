/*
 * Seeds three readings for page 4 straight into the database, then opens Chart4 as a user born in
 * 1980 with sex 1. It renders the chart view inside the gph container to an off-screen bitmap and
 * counts exact yellow, cyan and white pixels to prove that both series and the labels were drawn.
 * It then reads the chart's private renderer to confirm that the Y axis starts low enough to show
 * the smallest reading.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * A chart page draws its records: three records of Chart4's two series, as the page saves them,
 * on a Y range that holds them all.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartDrawingTest {
    @Test
    public void chartShowsBothSeries() throws Exception {
        SQLiteDatabase db = new MyDBHelper(TestSupport.context(), "eghealth", null, 1).getWritableDatabase();
        // Each kval holds the two series' values for one date, separated by a comma.
        String[][] rows = { { "2024-01-05", "0.6,0.8" }, { "2024-02-05", "0.7,0.8" }, { "2024-03-05", "0.9,1.0" } };
        for (String[] row : rows) {
            ContentValues v = new ContentValues();
            v.put("chart_num", "4");
            v.put("keyin_date", row[0]);
            v.put("kval", row[1]);
            db.insert("mydata", null, v);
        }
        db.close();
        Chart4 page = Robolectric.buildActivity(Chart4.class,
                TestSupport.pageIntent(Chart4.class, "1980-03-21", 1)).setup().get();
        // Runs the work the page posted during startup, so the chart exists before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        TestSupport.screenshot(page, "chart4");

        View chart = ((ViewGroup) page.findViewById(R.id.gph)).getChildAt(0);
        Bitmap bmp = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bmp));
        // Only pixels exactly equal to a colour count, so blended edge pixels don't. Fifty of each
        // is the bar for "drawn".
        int yellow = 0, cyan = 0, white = 0;
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                int p = bmp.getPixel(x, y);
                if (p == Color.YELLOW) yellow++;
                if (p == Color.CYAN) cyan++;
                if (p == Color.WHITE) white++;
            }
        }
        assertTrue("series 1 drawn: " + yellow, yellow > 50);
        assertTrue("series 2 drawn: " + cyan, cyan > 50);
        assertTrue("labels drawn: " + white, white > 50);
        // The Y range holds every reading, the first series' first one (0.6) too.
        Field field = chart.getClass().getDeclaredField("mRenderer");
        field.setAccessible(true);
        double yMin = ((XYMultipleSeriesRenderer) field.get(chart)).getYAxisMin();
        assertTrue("Y range starts at or below 0.6: " + yMin, yMin <= 0.6);
    }
}
