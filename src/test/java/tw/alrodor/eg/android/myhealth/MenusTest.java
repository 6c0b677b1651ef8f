package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The launcher menu, started as the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * Birth dates on either side of 65. btD shows for OLD and stays hidden for YOUNG, as the age
     * tests check.
     */
    static final String YOUNG = "1985-03-21", OLD = "1950-06-15";

    /**
     * Opens the database file the app itself uses, so tests can seed rows before a start and read
     * what the app wrote. Each call builds a new helper.
     */
    static SQLiteDatabase db() {
        return new MyDBHelper(TestSupport.context(), "eghealth", null, 1).getWritableDatabase();
    }

    /**
     * Counts the rows a query returns and closes its cursor.
     */
    static int count(String sql) {
        Cursor c = db().rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    static String str(int id) {
        return TestSupport.context().getString(id);
    }

    /** Starts the launcher with a saved profile; it opens the start page at once, which is consumed. */
    static Menus startWith(String date, int sex) throws Exception {
        // Start page 2 makes the launcher open Chart2 at once. That request is taken off the queue
        // here, so later checks see only what a test triggers.
        TestSupport.storeProfile(date, sex, 2);
        Menus m = Robolectric.buildActivity(Menus.class).setup().get();
        assertEquals(Chart2.class.getName(),
                shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
        return m;
    }

    static void click(Activity a, int id) {
        // Posted work runs on the idled looper before any assertion reads the result.
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartShowsSplashUpdateNoticeAndSetsFirstVisitFlags() throws Exception {
        // There is no stored profile, so this is a true first start and the Welcome splash is
        // requested.
        ActivityController<Menus> c = Robolectric.buildActivity(Menus.class).setup();
        IntentForResult splash = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(Welcome.class.getName(), splash.intent.getComponent().getClassName());
        // The update notice appears only after the window gains focus.
        c.windowFocusChanged(true);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.Update), shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // chart_num is stored as text. Adding 0 makes SQLite compare it as a number, so '10' and
        // '11' fall inside 2..11, which gives 10 rows.
        assertEquals(10, count("SELECT * FROM mypage WHERE issplash='1' AND chart_num+0 BETWEEN 2 AND 11"));
        // getPreferences(0) reads the activity's own file, named "Menus", the same one TestSupport
        // writes.
        assertEquals(1, c.get().getPreferences(0).getInt("MWEL", 0));
        // the next start goes straight to the menu
        Menus again = Robolectric.buildActivity(Menus.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());

        ActivityController<Welcome> w = Robolectric.buildActivity(Welcome.class, splash.intent).setup()
                .windowFocusChanged(true);
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) w.get().findViewById(R.id.logoAnim)).getBackground();
        assertTrue(anim.isRunning());
        assertFalse(w.get().isFinishing());
        // Waits 3.8 s in real time without idling the looper. The splash must have finished by
        // then on its own.
        Thread.sleep(3800);
        assertTrue(w.get().isFinishing());
    }

    @Test
    public void infoShowsDocAndLinkAndBackReturnsToMenu() throws Exception {
        Menus m = startWith(YOUNG, 1);
        View mask = m.findViewById(R.id.mask), list = m.findViewById(R.id.menuList);
        assertEquals(View.GONE, mask.getVisibility());
        click(m, R.id.bt0);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        Spanned info = (Spanned) ((TextView) m.findViewById(R.id.myCONS)).getText();
        assertTrue(info.toString().contains(str(R.string.bhp)));
        URLSpan[] link = info.getSpans(0, info.length(), URLSpan.class);
        // The link in the info text must keep this exact URL.
        assertEquals("http://www.hpa.gov.tw", link[0].getURL());
        click(m, R.id.Btn_Back);
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        click(m, R.id.bt0);
        // With the info mask shown, Back returns to the menu list and must not finish the
        // activity.
        m.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(m.isFinishing());
    }

    @Test
    public void pageButtonsOpenTheirPagesWithTheProfile() throws Exception {
        Menus m = startWith(OLD, 0);
        assertEquals(View.VISIBLE, m.findViewById(R.id.btD).getVisibility());
        // The two arrays pair up by index. The request code is the 1-based position, so bt1 asks
        // with 1 and btD asks with 13.
        int[] ids = {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8,
                R.id.bt9, R.id.btA, R.id.btB, R.id.btC, R.id.btD};
        Class<?>[] pages = {MainActivity.class, Chart2.class, Chart3.class, Chart4.class, Chart5.class,
                Chart6.class, Chart7.class, Chart8.class, Chart9.class, ChartA.class, ChartB.class,
                ChartC.class, ChartD.class};
        for (int i = 0; i < ids.length; i++) {
            click(m, ids[i]);
            IntentForResult next = shadowOf(m).getNextStartedActivityForResult();
            assertEquals(pages[i].getName(), next.intent.getComponent().getClassName());
            assertEquals(i + 1, next.requestCode);
            assertEquals(OLD, next.intent.getStringExtra("mdate"));
            // The default is -1 so that a missing extra fails here rather than matching sex 0.
            assertEquals(0, next.intent.getIntExtra("msex", -1));
        }
    }

    @Test
    public void withoutBirthDateEveryButtonOpensProfileAndBtDNeedsAge65OrLongPress() throws Exception {
        // With an empty birth date, no start page is opened and every page button leads to the
        // profile page instead.
        TestSupport.storeProfile("", 1, 2);
        Menus m = Robolectric.buildActivity(Menus.class).setup().get();
        assertNull(shadowOf(m).getNextStartedActivityForResult());
        click(m, R.id.bt5);
        assertEquals(MainActivity.class.getName(),
                shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(View.GONE, m.findViewById(R.id.btD).getVisibility());

        Menus young = startWith(YOUNG, 1);
        assertEquals(View.GONE, young.findViewById(R.id.btD).getVisibility());
        // A long press on btall shows btD even below 65.
        young.findViewById(R.id.btall).performLongClick();
        assertEquals(View.VISIBLE, young.findViewById(R.id.btD).getVisibility());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void fixLayoutShrinksOverflowingTextOnADenseScreen() throws Exception {
        Menus m = startWith(YOUNG, 1);
        Button b = new Button(m);
        TextView t = new TextView(m);
        float[] before = {b.getTextSize(), t.getTextSize()};
        for (TextView v : new TextView[] {b, t}) {
            // Forces each view into a 300x10 box so its text overflows the height.
            v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 300, 10);
        }
        // t sits at index 2 behind two null entries, so fixLayout has to pass over null slots.
        m.megUtil.fixLayout(null, new Button[] {b}, new TextView[] {null, null, t}, null, null);
        assertTrue(b.getTextSize() + " < " + before[0], b.getTextSize() < before[0]);
        assertTrue(t.getTextSize() + " < " + before[1], t.getTextSize() < before[1]);
    }

    /**
     * Arguments come in pairs of chart number and text. Existing rows are deleted first, and the
     * number is stored as text.
     */
    static void cons(Object... rows) {
        SQLiteDatabase d = db();
        d.execSQL("DELETE FROM mycons");
        for (int i = 0; i < rows.length; i += 2) {
            d.execSQL("INSERT INTO mycons (chart_num,cons) VALUES (?,?)", new Object[] {"" + rows[i], rows[i + 1]});
        }
    }

    /**
     * Returns the colour of the last colour span covering the first character of the text. The
     * text must be present.
     */
    static int colorOf(Spanned s, String text) {
        int at = s.toString().indexOf(text);
        assertTrue(text + " missing in " + s, at >= 0);
        ForegroundColorSpan[] sp = s.getSpans(at, at + 1, ForegroundColorSpan.class);
        return sp[sp.length - 1].getForegroundColor();
    }

    @Test
    public void allReportColoursEachChartAndSkipsByAge() throws Exception {
        // Chart 6 has empty text and must be left out, header and all. Charts 12 and 13 are not
        // listed for YOUNG, and chart 11 is not listed for OLD.
        cons(2, "BMI 正常\n【健康寶寶】", 4, "數值偏高", 6, "", 11, "體適能不好", 12, "心情不錯", 13, "未達標準");
        Menus m = startWith(YOUNG, 1);
        assertEquals(Color.RED, ((Button) m.findViewById(R.id.bt4)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((Button) m.findViewById(R.id.bt2)).getCurrentTextColor());
        // Clears earlier dialogs, so the null check below proves the report itself showed none.
        ShadowAlertDialog.reset();
        click(m, R.id.btall);
        assertEquals(View.VISIBLE, m.findViewById(R.id.mask).getVisibility());
        Spanned r = (Spanned) ((TextView) m.findViewById(R.id.myCONS)).getText();
        // Opaque yellow, the same as Color.YELLOW.
        assertEquals(0xFFFFFF00, colorOf(r, "BMI 正常"));
        // The 【健康寶寶】 marker is stripped from the shown text.
        assertFalse(r.toString().contains("健康寶寶"));
        assertEquals(Color.RED, colorOf(r, "數值偏高"));
        // The section header is the chart title with its full-width spaces removed, set between
        // 《-- and --》.
        assertTrue(r.toString().contains("《-- " + str(R.string.MB4).replace("　", "") + " --》"));
        assertEquals(Color.RED, colorOf(r, "體適能不好"));
        assertFalse(r.toString().contains("心情不錯"));
        assertFalse(r.toString().contains("未達標準"));
        assertFalse(r.toString().contains(str(R.string.MB6).replace("　", "")));
        // No congratulation appears while any chart is flagged red.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Menus old = startWith(OLD, 0);
        click(old, R.id.btall);
        r = (Spanned) ((TextView) old.findViewById(R.id.myCONS)).getText();
        assertFalse(r.toString().contains("體適能不好"));
        assertEquals(Color.RED, colorOf(r, "未達標準"));
    }

    @Test
    public void allReportCongratulatesWhenEveryChartIsGood() throws Exception {
        cons(2, "BMI 正常\n【健康寶寶】", 3, "血壓正常【健康寶寶】", 10, "步數 8000", 5, "");
        Menus m = startWith(OLD, 0);
        click(m, R.id.btall);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The greeting depends on the profile. This prefix is the one for OLD with sex 0.
        assertTrue(shadowOf(d).getMessage().toString().startsWith("恭喜老爺"));
    }

    static Menu options(Menus m) {
        Menu menu = new RoboMenu(m);
        // The items are added in onPrepareOptionsMenu, so that call alone fills the menu.
        m.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Picks a menu item, presses the given button of the dialog it opens, then runs the posted
     * work.
     */
    static void choose(Menus m, int item, int button) {
        m.onOptionsItemSelected(options(m).findItem(item));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void optionsMenuMottoAndClearAll() throws Exception {
        db().execSQL("INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('2','2026-01-05','1.7,65,0')");
        cons(2, "BMI 正常");
        Menus m = startWith(YOUNG, 1);
        click(m, R.id.btSet);
        Menu menu = options(m);
        assertEquals(str(R.string.EXPORT), menu.findItem(44).getTitle().toString());
        m.onOptionsItemSelected(menu.findItem(21));
        AlertDialog motto = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.MOTTO), shadowOf(motto).getTitle().toString());
        String first = shadowOf(motto).getMessage().toString();
        motto.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button shows another motto, so the text must change.
        assertFalse(first.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        choose(m, 33, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT * FROM mydata"));
        assertEquals(0, count("SELECT * FROM mycons"));
        assertEquals(Welcome.class.getName(),
                shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The default is 1, so reading 0 proves that Clear All wrote MWEL back to 0.
        assertEquals(0, m.getPreferences(0).getInt("MWEL", 1));
    }

    @Test
    public void exportWritesBig5CsvAndImportReadsItBack() throws Exception {
        SQLiteDatabase d = db();
        d.execSQL("INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('3','2026-02-01','120,80,0,0,70')");
        d.execSQL("INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('2','2026-01-05','1.7,65,0')");
        cons(2, "BMI 正常");
        Menus m = startWith(YOUNG, 1);
        // The positive button writes the CSV into the external files folder.
        choose(m, 44, AlertDialog.BUTTON_POSITIVE);
        File csv = new File(m.getExternalFilesDir(null), "myHealthBIG5.csv");
        byte[] bytes = Files.readAllBytes(csv.toPath());
        // Each row holds the quoted chart title, the chart number, the date and the kval fields,
        // ending in \n. Chart 2's row comes first although chart 3's was stored first.
        String expected = "\"" + str(R.string.MB2) + "\",2,2026-01-05,1.7,65,0\n\""
                + str(R.string.MB3) + "\",3,2026-02-01,120,80,0,0,70\n";
        assertArrayEquals(expected.getBytes("BIG5"), bytes);
        assertEquals(str(R.string.EXPORT), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        TestSupport.fileUriRuleOfTheTarget();
        choose(m, 44, AlertDialog.BUTTON_NEUTRAL);
        Intent chooser = shadowOf(m).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/myHealthBIG5.csv"));

        // The slash date with unpadded month and day must come back as 2025-03-05.
        Files.write(csv.toPath(), "\"身高體重\",2,2025/3/5,1.6,50,0\n".getBytes("BIG5"));
        choose(m, 55, AlertDialog.BUTTON_POSITIVE);
        Cursor c = db().rawQuery("SELECT chart_num,keyin_date,kval FROM mydata", null);
        // Import replaces every stored record and clears mycons.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("2|2025-03-05|1.6,50,0", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        c.close();
        assertEquals(0, count("SELECT * FROM mycons"));
    }

    @Test
    public void importWithoutFileToastsAndKeepsData() throws Exception {
        db().execSQL("INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('2','2026-01-05','1.7,65,0')");
        cons(2, "BMI 正常");
        Menus m = startWith(YOUNG, 1);
        new File(m.getExternalFilesDir(null), "myHealthBIG5.csv").delete();
        choose(m, 55, AlertDialog.BUTTON_POSITIVE);
        // A missing file gives this toast and leaves both tables untouched.
        assertEquals("記錄存取錯誤!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT * FROM mydata"));
        assertEquals(1, count("SELECT * FROM mycons"));
        assertNull(shadowOf(m).getNextStartedActivityForResult());
    }

    @Test
    public void homeOnAChartPageBecomesTheNextStartPage() throws Exception {
        Menus m = startWith(YOUNG, 1);
        click(m, R.id.bt5);
        IntentForResult page = shadowOf(m).getNextStartedActivityForResult();
        ActivityController<Chart5> c5 = Robolectric.buildActivity(Chart5.class, page.intent).setup();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        // A help dialog may cover the page on first open. It is dismissed so the Home click
        // reaches the page.
        if (help != null) help.dismiss();
        click(c5.get(), R.id.Btn_Home);
        c5.get().onBackPressed();
        assertTrue(c5.get().isFinishing());
        // Robolectric does not route the result on its own, so it is handed to Menus here.
        shadowOf(m).receiveResult(page.intent, shadowOf(c5.get()).getResultCode(), shadowOf(c5.get()).getResultIntent());
        Menus next = Robolectric.buildActivity(Menus.class).setup().get();
        assertEquals(Chart5.class.getName(),
                shadowOf(next).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
