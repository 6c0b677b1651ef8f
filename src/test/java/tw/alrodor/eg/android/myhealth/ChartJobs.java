package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * The jobs every chart page 2..9 shares, run as Menus opens the page. Each ChartNTest names its
 * page, its input fields, two typed records and a stored row of its own kval form.
 */
abstract class ChartJobs {
    static final String BIRTH = "1980-05-20";

    abstract Class<? extends Activity> page();

    abstract int num();

    abstract int[] fields();

    /** Two records as typed: the first is saved today, the second to another date. */
    abstract String[][] typed();

    /** A stored kval of this page. */
    abstract String kval();

    /** Another stored kval, and the row compress makes of kval and kval2. */
    abstract String kval2();

    abstract String merged();

    /** A word the verdict of the first typed record (today's) shows. */
    abstract String verdict();

    int hintId() {
        return R.id.Hint;
    }

    ActivityController<? extends Activity> open() {
        return open(BIRTH, 1);
    }

    ActivityController<? extends Activity> open(String birth, int sex) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(page(),
                TestSupport.pageIntent(page(), birth, sex)).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** The verdict the page gives for a stored row of today, for one born years ago. */
    String verdictOf(String kval, int years, int sex) {
        SQLiteDatabase db = db();
        db.execSQL("DELETE FROM mydata");
        db.close();
        store(LocalDate.now(), kval);
        if (rowsOf("mypage") == 0) seenHelp();
        return hint(open(LocalDate.now().minusYears(years).minusDays(30).toString(), sex).get());
    }

    static int rowsOf(String table) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("SELECT * FROM " + table, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void clickButton(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types a record and saves it: item 0 today, item 1 through the date dialog on date. */
    void save(Activity a, String[] values, LocalDate date) {
        for (int i = 0; i < values.length; i++)
            ((EditText) a.findViewById(fields()[i])).setText(values[i]);
        a.findViewById(R.id.Btn_SaveRec).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog list = dialog();
        shadowOf(list).clickOnItem(date == null ? 0 : 1);
        ShadowLooper.idleMainLooper();
        if (date != null) {
            DatePickerDialog dp = (DatePickerDialog) dialog();
            dp.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            clickButton(dp, DialogInterface.BUTTON_POSITIVE);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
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

    String cons() {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("SELECT cons FROM mycons WHERE chart_num=?", new String[] {"" + num()});
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return s;
    }

    /** Clears the first-visit flag as a second visit would find it. */
    void seenHelp() {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO mypage (chart_num,issplash) VALUES (?,'0')", new Object[] {"" + num()});
        db.close();
    }

    static View chart(Activity a, int id) {
        ViewGroup g = (ViewGroup) a.findViewById(id);
        assertEquals(1, g.getChildCount());
        return g.getChildAt(0);
    }

    String hint(Activity a) {
        return ((TextView) a.findViewById(hintId())).getText().toString();
    }

    @Test
    public void saveTodayAndAnotherDateShowsChartAndVerdictKeptOnLeaving() {
        seenHelp();
        ActivityController<? extends Activity> c = open();
        Activity a = c.get();
        LocalDate other = LocalDate.now().minusDays(9);
        save(a, typed()[1], other);
        save(a, typed()[0], null);
        List<String> rows = rows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith(other.toString()));
        assertTrue(rows.get(1).startsWith(LocalDate.now().toString()));
        assertNotNull(chart(a, R.id.gph));
        assertTrue(hint(a), hint(a).contains(verdict()));
        c.pause().stop();
        assertEquals(hint(a), cons());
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
        clickButton(d, DialogInterface.BUTTON_POSITIVE);
        List<String> rows = rows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith(today.minusDays(30).toString()));
        assertTrue(rows.get(1).startsWith(today.toString()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("2"));
    }

    @Test
    public void compressMergesPairsAndKeepsTheOddNewest() {
        seenHelp();
        LocalDate today = LocalDate.now();
        store(today.minusDays(3), kval());
        store(today.minusDays(2), kval2());
        store(today.minusDays(1), kval());
        Activity a = open().get();
        a.findViewById(R.id.Btn_CmpRec).performClick();
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(today.minusDays(2) + "|" + merged(), today.minusDays(1) + "|" + kval()), rows());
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
        ActivityController<? extends Activity> c = open();
        c.get().findViewById(R.id.Btn_Home).performClick();
        assertTrue(message(dialog()).startsWith(c.get().getText(R.string.SetHome).toString()));
        c.get().onBackPressed();
        assertEquals(num(), shadowOf(c.get()).getResultIntent().getIntExtra("startpage", -1));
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
        assertTrue(View.VISIBLE != a.findViewById(a.getResources().getIdentifier("page" + num(), "id",
                a.getPackageName())).getVisibility());
        assertNotNull(chart(a, R.id.gphBIG));
        a.findViewById(R.id.Btn_mask_zoomout).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void optionsMenuClearsThisChartOnly() {
        seenHelp();
        store(LocalDate.now(), kval());
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('12','2024-01-01','1')");
        db.close();
        Activity a = open().get();
        shadowOf(a).clickMenuItem(0);
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows().size());
        Cursor c = db().rawQuery("SELECT * FROM mydata WHERE chart_num='12'", null);
        assertEquals(1, c.getCount());
        c.close();
        assertEquals("", hint(a));
    }
}
