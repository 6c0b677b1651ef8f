package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs pages A, B and D share, each page opened with the intent Menus hands it. A subclass
 * names its page, its page id, two typed records, a stored row of its kval form and the person.
 */
abstract class ChartADJobs {
    abstract Class<? extends Activity> page();

    abstract int num();

    abstract int pageId();

    abstract int[] fields();

    /** Two records as typed: the first is saved today, the second to another date. */
    abstract String[][] typed();

    abstract String kval();

    /** Text the verdict of the first typed record shows. */
    abstract String verdict();

    abstract int sex();

    abstract int age();

    static String born(int age) {
        return LocalDate.now().minusYears(age).minusDays(100).toString();
    }

    ActivityController<? extends Activity> open(int age, int sex) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(page(),
                TestSupport.pageIntent(page(), born(age), sex)).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    ActivityController<? extends Activity> open() {
        return open(age(), sex());
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static SQLiteDatabase db() {
        return new MyDBHelper(TestSupport.context(), "eghealth", null, 1).getWritableDatabase();
    }

    void store(LocalDate date, String kval) {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO mydata (chart_num,keyin_date,kval) VALUES (?,?,?)",
                new Object[] {"" + num(), date.toString(), kval});
        db.close();
    }

    List<String> rows() {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("SELECT keyin_date, kval FROM mydata WHERE chart_num=? ORDER BY keyin_date",
                new String[] {"" + num()});
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(0) + "|" + c.getString(1));
        c.close();
        db.close();
        return out;
    }

    /** The first-visit help flag as a second visit finds it. */
    void seenHelp() {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO mypage (chart_num,issplash) VALUES (?,'0')", new Object[] {"" + num()});
        db.close();
    }

    static String hint(Activity a) {
        return ((TextView) a.findViewById(R.id.Hint)).getText().toString();
    }

    static int charts(Activity a, int id) {
        return ((ViewGroup) a.findViewById(id)).getChildCount();
    }

    /** Types a record and saves it: item 0 today, item 1 on date through the date dialog. */
    void save(Activity a, String[] values, LocalDate date) {
        for (int i = 0; i < values.length; i++) ((EditText) a.findViewById(fields()[i])).setText(values[i]);
        a.findViewById(R.id.Btn_SaveRec).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(dialog()).clickOnItem(date == null ? 0 : 1);
        ShadowLooper.idleMainLooper();
        if (date != null) {
            DatePickerDialog dp = (DatePickerDialog) dialog();
            dp.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            click(dp, DialogInterface.BUTTON_POSITIVE);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void saveShowsChartAndVerdictKeptOnLeaving() {
        seenHelp();
        ActivityController<? extends Activity> c = open();
        Activity a = c.get();
        LocalDate other = LocalDate.now().minusDays(9);
        save(a, typed()[1], other);
        save(a, typed()[0], null);
        List<String> rows = rows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith(other + "|"));
        assertTrue(rows.get(1).startsWith(LocalDate.now() + "|"));
        assertEquals(1, charts(a, R.id.gph));
        assertTrue(hint(a), hint(a).contains(verdict()));
        c.pause().stop();
        Cursor cons = db().rawQuery("SELECT cons FROM mycons WHERE chart_num=?", new String[] {"" + num()});
        assertTrue(cons.moveToFirst());
        assertEquals(hint(a), cons.getString(0));
        cons.close();
    }

    @Test
    public void deleteRangeTakesDatesInEitherOrder() {
        seenHelp();
        LocalDate today = LocalDate.now();
        for (int d : new int[] {30, 20, 10, 0}) store(today.minusDays(d), kval());
        Activity a = open().get();
        a.findViewById(R.id.Btn_DelRec).performClick();
        AlertDialog d = dialog();
        DatePicker from = d.findViewById(R.id.datePicker1), to = d.findViewById(R.id.datePicker2);
        LocalDate late = today.minusDays(5), early = today.minusDays(25);
        from.updateDate(late.getYear(), late.getMonthValue() - 1, late.getDayOfMonth());
        to.updateDate(early.getYear(), early.getMonthValue() - 1, early.getDayOfMonth());
        click(d, DialogInterface.BUTTON_POSITIVE);
        List<String> rows = rows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith(today.minusDays(30) + "|"));
        assertTrue(rows.get(1).startsWith(today + "|"));
        assertEquals("2" + a.getString(R.string.Deleleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compressMergesPairsAndKeepsTheOddNewest() {
        seenHelp();
        LocalDate today = LocalDate.now();
        for (int d : new int[] {3, 2, 1}) store(today.minusDays(d), kval());
        Activity a = open().get();
        a.findViewById(R.id.Btn_CmpRec).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        List<String> rows = rows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith(today.minusDays(2) + "|"));
        assertEquals(today.minusDays(1) + "|" + kval(), rows.get(1));
    }

    @Test
    public void helpShowsOnFirstVisitAndOnDoc() {
        Activity a = open().get();
        AlertDialog first = dialog();
        assertTrue(first.isShowing());
        String text = message(first);
        assertTrue(text.contains(a.getText(R.string.bhp)));
        first.dismiss();
        a.findViewById(R.id.Btn_Doc).performClick();
        assertEquals(text, message(dialog()));
        ShadowAlertDialog.reset();
        open();
        assertEquals(null, dialog());
    }

    @Test
    public void homeMakesThisTheStartPage() {
        seenHelp();
        Activity a = open().get();
        a.findViewById(R.id.Btn_Home).performClick();
        assertTrue(message(dialog()).startsWith(a.getString(R.string.SetHome)));
        a.onBackPressed();
        assertEquals(num(), shadowOf(a).getResultIntent().getIntExtra("startpage", -1));
    }

    @Test
    public void landscapeShowsTheBigChart() {
        seenHelp();
        store(LocalDate.now(), kval());
        ActivityController<? extends Activity> c = open();
        c.get().findViewById(R.id.Btn_Ext).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        Activity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mask).getVisibility());
        assertNotEquals(View.VISIBLE, a.findViewById(pageId()).getVisibility());
        assertEquals(1, charts(a, R.id.gphBIG));
        a.findViewById(R.id.Btn_mask_zoomout).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void optionsMenuClearsThisChartOnly() {
        seenHelp();
        store(LocalDate.now(), kval());
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('2','2024-01-01','1')");
        db.close();
        Activity a = open().get();
        shadowOf(a).clickMenuItem(0);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows().size());
        Cursor c = db().rawQuery("SELECT * FROM mydata WHERE chart_num='2'", null);
        assertEquals(1, c.getCount());
        c.close();
        assertEquals("", hint(a));
    }
}
