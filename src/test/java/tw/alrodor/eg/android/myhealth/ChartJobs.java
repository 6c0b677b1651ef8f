/*
 * Base class for the per-page chart tests. Each subclass passes sample records and expected
 * strings, and inherits the @Test methods that drive its page through Robolectric and check the
 * SQLite tables mydata, mypage and mycons. The page class and its chart number both come from the
 * subclass's name, so ChartDTest opens ChartD and uses chart number 13. Helpers write rows
 * straight into the database before a page opens, open the page with a birth date and sex in the
 * intent, and read back rows, toasts, dialogs and the hint text. Most tests call seenHelp first so
 * the first-visit help dialog is not shown.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs every chart page 2..9 and A..D shares, each page opened with the intent Menus hands it.
 * ChartXTest tests page ChartX, whose number is X read as a hex digit (pages A..D are 10..13).
 */
abstract class ChartJobs {
    /**
     * Takes the character after "Chart" in the test's simple name: "ChartDTest" gives "D". num
     * reads it as a hex digit, so D is 13.
     */
    final String x = getClass().getSimpleName().substring(5, 6);
    final String verdict, kval, kval2, merged;
    final String[][] typed;

    /**
     * typed: two records as typed, the first saved today, the second to another date; verdict: a
     * word the verdict of the first shows; kval, kval2: stored rows of the page's kval form, and
     * merged: the row compress makes of the two.
     */
    ChartJobs(String[][] typed, String verdict, String kval, String kval2, String merged) {
        this.typed = typed;
        this.verdict = verdict;
        this.kval = kval;
        this.kval2 = kval2;
        this.merged = merged;
    }

    /**
     * Drops "Test" from the full class name to find the page, so ChartDTest maps to ChartD. A
     * missing class fails the test with an AssertionError.
     */
    Class<? extends Activity> page() {
        try {
            return Class.forName(getClass().getName().replace("Test", "")).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    int num() {
        return Integer.parseInt(x, 16);
    }

    String pageId() {
        return "page" + x;
    }

    /**
     * Gives one field id per typed value, in the order FD1, FD2, FD3. A page with two values per
     * record uses only FD1 and FD2.
     */
    int[] fields() {
        return Arrays.copyOf(new int[] {R.id.FD1, R.id.FD2, R.id.FD3}, typed[0].length);
    }

    int hintId() {
        return R.id.Hint;
    }

    /**
     * Subclasses override age and sex to open their page as a different user.
     */
    int age() {
        return 40;
    }

    int sex() {
        return 1;
    }

    /**
     * Sets the birth date age years and 100 more days before today, so the age the page computes
     * is exactly age, with no birthday on or near today.
     */
    static String born(int age) {
        return LocalDate.now().minusYears(age).minusDays(100).toString();
    }

    ActivityController<? extends Activity> open() {
        return open(age(), sex());
    }

    ActivityController<? extends Activity> open(int age, int sex) {
        return open(born(age), sex);
    }

    /**
     * setup takes the activity through create, start and resume. Idling the main looper afterwards
     * runs what the page posted while starting, such as its first-visit dialog.
     */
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
        return hint(open(years, sex).get());
    }

    static int rowsOf(String table) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("SELECT * FROM " + table, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /**
     * Returns the most recent AlertDialog shown by any page, or null when ShadowAlertDialog holds
     * none.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idles the main looper after the click, so the button's handler and anything it posts have
     * run.
     */
    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types a record and saves it: item 0 today, item 1 through the date dialog on date. */
    void save(Activity a, String[] values, LocalDate date) {
        for (int i = 0; i < values.length; i++)
            ((EditText) a.findViewById(fields()[i])).setText(values[i]);
        // Save opens a list dialog. Item 0 stores the record with today's date, and item 1 opens a
        // date picker.
        a.findViewById(R.id.Btn_SaveRec).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(dialog()).clickOnItem(date == null ? 0 : 1);
        ShadowLooper.idleMainLooper();
        if (date != null) {
            DatePickerDialog dp = (DatePickerDialog) dialog();
            // DatePicker months are zero-based, hence the minus one.
            dp.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            click(dp, DialogInterface.BUTTON_POSITIVE);
        }
        // Advances the looper clock by 1.1 s, so tasks the save posts with a delay of up to that
        // long run before the caller checks results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static SQLiteDatabase db() {
        // Opens a fresh helper on the page's own database name and version. Every caller closes
        // what it gets.
        return new MyDBHelper(TestSupport.context(), "eghealth", null, 1).getWritableDatabase();
    }

    void store(LocalDate date, String kval) {
        SQLiteDatabase db = db();
        // chart_num is stored as decimal text, for example "13" for page D.
        db.execSQL("INSERT INTO mydata (chart_num,keyin_date,kval) VALUES (?,?,?)",
                new Object[] {"" + num(), date.toString(), kval});
        db.close();
    }

    List<String> rows() {
        SQLiteDatabase db = db();
        // Returns rows as "date|kval", oldest first. ISO dates sort by date when compared as text.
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
        // Null when this chart has no saved verdict yet.
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return s;
    }

    /** Clears the first-visit flag as a second visit would find it. */
    void seenHelp() {
        SQLiteDatabase db = db();
        // Each call adds a row, so two calls leave two flag rows for the chart.
        db.execSQL("INSERT INTO mypage (chart_num,issplash) VALUES (?,'0')", new Object[] {"" + num()});
        db.close();
    }

    /** A lone "." in the first field, the others typed, saved: the page shows NoData and stores nothing. */
    void loneDotShowsNoData() {
        seenHelp();
        Activity a = open().get();
        for (int i = 0; i < fields().length; i++)
            ((EditText) a.findViewById(fields()[i])).setText(i == 0 ? "." : typed[0][i]);
        a.findViewById(R.id.Btn_SaveRec).performClick();
        // The refusal shows as a toast right after the click, with no dialog or looper idling in
        // between.
        assertEquals(a.getString(R.string.NoData), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());
    }

    /** Runs a job in a locale whose decimal mark is a comma. */
    static void inCommaLocale(Runnable job) {
        Locale was = Locale.getDefault();
        // Locale.GERMANY formats decimals with a comma. The finally block restores the old default
        // even when job throws.
        Locale.setDefault(Locale.GERMANY);
        try {
            job.run();
        } finally {
            Locale.setDefault(was);
        }
    }

    static View chart(Activity a, int id) {
        ViewGroup g = (ViewGroup) a.findViewById(id);
        // Each chart container must hold exactly one chart view.
        assertEquals(1, g.getChildCount());
        return g.getChildAt(0);
    }

    /** The series the page's portrait chart draws. */
    static XYMultipleSeriesDataset dataset(Activity a) throws Exception {
        View chart = chart(a, R.id.gph);
        // The dataset is in the chart view's private field mDataset, read by reflection.
        Field f = chart.getClass().getDeclaredField("mDataset");
        f.setAccessible(true);
        return (XYMultipleSeriesDataset) f.get(chart);
    }

    String hint(Activity a) {
        return ((TextView) a.findViewById(hintId())).getText().toString();
    }

    @Test
    public void saveShowsChartAndVerdictKeptOnLeaving() {
        seenHelp();
        ActivityController<? extends Activity> c = open();
        Activity a = c.get();
        // Saves the older record first, through the date dialog, and today's second. rows() must
        // still list them in date order.
        LocalDate other = LocalDate.now().minusDays(9);
        save(a, typed[1], other);
        save(a, typed[0], null);
        List<String> rows = rows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith(other + "|"));
        assertTrue(rows.get(1).startsWith(LocalDate.now() + "|"));
        assertNotNull(chart(a, R.id.gph));
        assertTrue(hint(a), hint(a).contains(verdict));
        // Leaving the page stores the hint it shows in mycons.
        c.pause().stop();
        assertEquals(hint(a), cons());
    }

    @Test
    public void deleteRangeTakesDatesInEitherOrder() {
        seenHelp();
        LocalDate today = LocalDate.now();
        // Stores rows at 30, 20, 10 and 0 days ago. The range is then given latest first (5 days
        // ago, then 25 days ago) and must still delete the 20- and 10-day rows. That leaves 2 rows
        // and a toast of "2" plus the Deleleted string.
        for (int d : new int[] {30, 20, 10, 0}) store(today.minusDays(d), kval);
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
        store(today.minusDays(3), kval);
        store(today.minusDays(2), kval2);
        store(today.minusDays(1), kval);
        Activity a = open().get();
        a.findViewById(R.id.Btn_CmpRec).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Of three rows, the two oldest (3 and 2 days ago) become one row dated 2 days ago holding
        // merged. The newest (1 day ago) stays as it was.
        assertEquals(List.of(today.minusDays(2) + "|" + merged, today.minusDays(1) + "|" + kval), rows());
    }

    @Test
    public void helpShowsOnFirstVisitAndOnDoc() {
        // No seenHelp here, so this is a first visit and help shows at once.
        Activity a = open().get();
        AlertDialog first = dialog();
        assertTrue(first.isShowing());
        String text = message(first);
        assertTrue(text.contains(a.getText(R.string.bhp)));
        first.dismiss();
        a.findViewById(R.id.Btn_Doc).performClick();
        assertEquals(text, message(dialog()));
        // Forgets the dialogs shown so far, so a null after reopening means the second visit
        // showed no help.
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
        // Back hands the page's chart number to the caller as startpage.
        assertEquals(num(), shadowOf(a).getResultIntent().getIntExtra("startpage", -1));
    }

    @Test
    public void landscapeShowsTheBigChart() {
        seenHelp();
        store(LocalDate.now(), kval);
        ActivityController<? extends Activity> c = open();
        // Btn_Ext requests landscape. The test then applies the landscape configuration itself.
        c.get().findViewById(R.id.Btn_Ext).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        Activity a = c.get();
        // In landscape the mask layer is visible, the page's own layout (id "page" plus x) is not,
        // and the big chart sits in gphBIG.
        assertEquals(View.VISIBLE, a.findViewById(R.id.mask).getVisibility());
        assertNotEquals(View.VISIBLE, a.findViewById(a.getResources().getIdentifier(pageId(), "id",
                a.getPackageName())).getVisibility());
        assertNotNull(chart(a, R.id.gphBIG));
        a.findViewById(R.id.Btn_mask_zoomout).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void optionsMenuClearsThisChartOnly() {
        seenHelp();
        store(LocalDate.now(), kval);
        // Picks a chart number sure to differ from this page's: 12 for pages below 10, otherwise
        // 2.
        String other = num() < 10 ? "12" : "2";
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO mydata (chart_num,keyin_date,kval) VALUES (?,'2024-01-01','1')", new Object[] {other});
        db.close();
        Activity a = open().get();
        // Options item 0 clears this chart's records after a confirm dialog. The other chart's row
        // must survive, and the hint is emptied.
        shadowOf(a).clickMenuItem(0);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows().size());
        Cursor c = db().rawQuery("SELECT * FROM mydata WHERE chart_num=?", new String[] {other});
        assertEquals(1, c.getCount());
        c.close();
        assertEquals("", hint(a));
    }
}
