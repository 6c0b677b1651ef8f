/*
 * Tests the profile page MainActivity: picking a birth date through its date dialog, choosing a
 * sex with two toggle buttons, and the countdown, life bar and life-index text it derives from
 * them. Saving finishes the page with a result intent. One test feeds that result back to the menu
 * and checks the preferences it stores; another reopens the page to see the saved profile come
 * back.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** The profile page, opened from the menu's bt1, handing the profile back to the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void pick(MainActivity p, LocalDate d) {
        // Presses the birth button, which opens a DatePickerDialog whose month is zero-based.
        // Idling lets the page show the picked date.
        MenusTest.click(p, R.id.Pg1_Btn_Birth);
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dlg.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dlg.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void profileFromMenuShowsCountdownAndLifeBarAndSaveReturnsIt() throws Exception {
        TestSupport.storeProfile("", 1, 2);
        Menus menu = Robolectric.buildActivity(Menus.class).setup().get();
        MenusTest.click(menu, R.id.bt1);
        // The menu starts the profile page for a result, and the page is built from that same
        // intent.
        IntentForResult page = shadowOf(menu).getNextStartedActivityForResult();
        MainActivity p = Robolectric.buildActivity(MainActivity.class, page.intent).setup().get();
        assertEquals(View.VISIBLE, p.findViewById(R.id.textView11).getVisibility());

        // A birth 76 years and 10 days ago, so this year's birthday has just passed.
        LocalDate today = LocalDate.now(), birth = today.minusYears(76).minusDays(10);
        pick(p, birth);
        MenusTest.click(p, R.id.Pg1_tB_female);
        assertTrue(((ToggleButton) p.findViewById(R.id.Pg1_tB_female)).isChecked());
        assertFalse(((ToggleButton) p.findViewById(R.id.Pg1_tB_male)).isChecked());
        assertTrue(text(p, R.id.Pg1_Txt_Birth).startsWith(birth + " ("));
        // The next birthday is this year's date, or next year's once it has passed. Here it is
        // about 355 days away, which the page shows before " 天".
        LocalDate next = birth.withYear(today.getYear());
        if (next.isBefore(today)) next = next.plusYears(1);
        assertTrue(text(p, R.id.myAGE), text(p, R.id.myAGE).contains(" " + ChronoUnit.DAYS.between(today, next) + " 天"));
        // Days lived, as years, over an average life of 84.2, as a percent: about 76.03 / 84.2 ×
        // 100 ≈ 90, checked with a tolerance of 1.
        double life = ChronoUnit.DAYS.between(birth, today) / 365.0 * 100 / 84.2;
        assertEquals((int) life, ((ProgressBar) p.findViewById(R.id.Pg2_sB1)).getProgress(), 1);
        assertTrue(text(p, R.id.textView12).startsWith("【國人女性平均壽命 84.2 歲】\n餘命指數 "));

        ((CheckBox) p.findViewById(R.id.checkBox1)).setChecked(true);
        // The checked checkBox1 comes back to the menu as SHOWLP 1, with btD visible.
        MenusTest.click(p, R.id.Pg1_Btn_Save);
        assertTrue(p.isFinishing());
        Intent back = shadowOf(p).getResultIntent();
        assertEquals(birth.toString(), back.getStringExtra("mdate"));
        // Hands the page's result to the menu, which stores MDATE, MSEX (0 for female) and SHOWLP
        // in its preferences.
        shadowOf(menu).receiveResult(page.intent, shadowOf(p).getResultCode(), back);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btD).getVisibility());
        assertEquals(birth.toString(), menu.getPreferences(0).getString("MDATE", ""));
        assertEquals(0, menu.getPreferences(0).getInt("MSEX", 1));
        assertEquals(1, menu.getPreferences(0).getInt("SHOWLP", 0));
    }

    @Test
    public void saveNeedsASexAndTheSavedProfileComesBackOnTheNextVisit() throws Exception {
        Intent in = TestSupport.pageIntent(MainActivity.class, "", 1);
        MainActivity p = Robolectric.buildActivity(MainActivity.class, in).setup().get();
        pick(p, LocalDate.of(1940, 1, 2));
        // With a date but no sex chosen, save leaves the page open.
        MenusTest.click(p, R.id.Pg1_Btn_Save);
        assertFalse(p.isFinishing());
        MenusTest.click(p, R.id.Pg1_tB_male);
        MenusTest.click(p, R.id.Pg1_Btn_Save);
        assertTrue(p.isFinishing());
        assertEquals(1, shadowOf(p).getResultIntent().getIntExtra("msex", -1));

        // a man of 86 has outlived the average: the life index and its tip
        MainActivity again = Robolectric.buildActivity(MainActivity.class, in).setup().get();
        assertTrue(text(again, R.id.Pg1_Txt_Birth).startsWith("1940-01-02 ("));
        assertTrue(((ToggleButton) again.findViewById(R.id.Pg1_tB_male)).isChecked());
        assertTrue(text(again, R.id.textView12).contains("國人男性平均壽命 77.7 歲】\n生命指數 1"));
        // Past the average age the bar is full at 100, and a toast shows.
        assertEquals(100, ((ProgressBar) again.findViewById(R.id.Pg2_sB1)).getProgress());
        assertEquals("人，活著，就要動！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void birthdayTodayShowsTheAgeTurnedToday() throws Exception {
        MainActivity p = Robolectric.buildActivity(MainActivity.class,
                TestSupport.pageIntent(MainActivity.class, "", 1)).setup().get();
        pick(p, LocalDate.now().minusYears(30));
        // On the birthday itself, the countdown line gives the age just turned.
        assertEquals("-=- 30歲生日快樂 -=-", text(p, R.id.myAGE));
    }
}
