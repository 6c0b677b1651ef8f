/*
 * Checks the constellation and zodiac rules end to end. It covers Chart9calc's period table at
 * every sign boundary, the lunar new year switch of Astro.get_cConstellation, and the background
 * Astro puts on a page from the birth date. Pages are driven through Robolectric by clicking their
 * buttons and dialog buttons. Results are read from Chart9calc.HTMLBody or from a page's
 * base_background view.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AstroTest {

    /** Each constellation's first day and the day before it, as the period table names them. */
    static final String[][] BOUNDS = {
            {"01-19", "摩羯座"}, {"01-20", "水瓶座"}, {"02-18", "水瓶座"}, {"02-19", "雙魚座"},
            {"03-20", "雙魚座"}, {"03-21", "牡羊座"}, {"04-19", "牡羊座"}, {"04-20", "金牛座"},
            {"05-20", "金牛座"}, {"05-21", "雙子座"}, {"06-21", "雙子座"}, {"06-22", "巨蟹座"},
            {"07-22", "巨蟹座"}, {"07-23", "獅子座"}, {"08-22", "獅子座"}, {"08-23", "處女座"},
            {"09-22", "處女座"}, {"09-23", "天秤座"}, {"10-23", "天秤座"}, {"10-24", "天蠍座"},
            {"11-22", "天蠍座"}, {"11-23", "射手座"}, {"12-21", "射手座"}, {"12-22", "摩羯座"}};

    /** The first row of the table: due date, baby's animal, optional highlight, constellation. */
    static final Pattern ROW = Pattern.compile(
            "(\\d{4}-\\d\\d-\\d\\d)<td align=center>\\d+<td align=center>(.) / (<SPAN[^>]*>)?(..座)");

    @Test
    public void periodTableNamesBabysSignsOnBoundariesAndHighlightsMothers() {
        // Chart9 hands over the mother's birth date (an Aries) and age.
        Chart9calc page = Robolectric.buildActivity(Chart9calc.class, new Intent(TestSupport.context(),
                Chart9calc.class).putExtra("mdate", "1990-04-01").putExtra("mage", 35)).setup().get();
        // Using next year's boundaries puts each start date, 280 days earlier, in this year or
        // next.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        for (String[] b : BOUNDS) {
            // Start date picked so that the first due date (28-day cycle: start + 280 days) is the boundary.
            Calendar start = Calendar.getInstance();
            // Calendar months are zero-based, so "04-20" becomes April 20 of next year before
            // stepping 280 days back.
            start.set(year, Integer.parseInt(b[0].substring(0, 2)) - 1, Integer.parseInt(b[0].substring(3)), 0, 0, 0);
            start.add(Calendar.DATE, -280);
            // button2 opens the start-date picker. Confirming it and idling the main looper lets
            // the page take the date before button1 calculates.
            page.findViewById(R.id.button2).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
            picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            page.findViewById(R.id.button1).performClick();

            // HTMLBody is static and rewritten by each calculation. find() stops at the first row,
            // so the first due date is the one checked.
            Matcher m = ROW.matcher(Chart9calc.HTMLBody);
            assertTrue(Chart9calc.HTMLBody, m.find());
            // The first due date must land exactly on the boundary, which pins the 280-day offset
            // for the default 28-day cycle.
            assertEquals(year + "-" + b[0], m.group(1));
            // The message b[0] names the boundary that failed.
            assertEquals(b[0], b[1], m.group(4));
            // The animal turns at the lunar new year (21 Jan..20 Feb): January still has last year's.
            if (!b[0].startsWith("02"))
                assertEquals(b[0], "" + "鼠牛虎兔龍蛇馬羊猴雞狗豬".charAt(Math.floorMod(
                        (b[0].startsWith("01") ? year - 1 : year) - 2020, 12)), m.group(2));
            // Only the mother's own constellation is highlighted.
            assertEquals(b[0], b[1].equals("牡羊座"), m.group(3) != null);
        }
    }

    @Test
    public void animalTurnsOnLunarNewYearsDay() {
        // The lunar year of 2028 (monkey) begins on 26 January 2028.
        Astro astro = new Astro(null);
        // Astro(null) is enough because get_cConstellation never touches the activity. By
        // Gregorian year both dates give 2024 mod 12 = 8, the monkey, so getting the goat on the
        // 25th shows the lunar branch ran.
        assertEquals("羊", astro.get_cConstellation("2028-01-25"));
        assertEquals("猴", astro.get_cConstellation("2028-01-26"));
    }

    /**
     * NATIVE graphics mode lets the screenshots draw real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageBackgroundFollowsBirthConstellation() throws Exception {
        // 0321 is the first day of Aries: astroNum gives idx 3 and NUM[3] = 1, so the background
        // is repeat_astro1. 0320 gives idx 2 and NUM[2] = 12, so it is repeat_astro12.
        Activity aries = Robolectric.buildActivity(Chart2.class,
                TestSupport.pageIntent(Chart2.class, "1990-03-21", 2)).setup().get();
        Activity pisces = Robolectric.buildActivity(Chart2.class,
                TestSupport.pageIntent(Chart2.class, "1990-03-20", 2)).setup().get();
        TestSupport.screenshot(aries, "astro_0321");
        TestSupport.screenshot(pisces, "astro_0320");
        // Drawables loaded from one resource share a ConstantState, so identity shows which
        // resource the background came from.
        assertSame(background(aries), aries.getDrawable(R.drawable.repeat_astro1).getConstantState());
        assertSame(background(pisces), aries.getDrawable(R.drawable.repeat_astro12).getConstantState());
        assertNotSame(background(aries), background(pisces));
        TestSupport.storeProfile("1990-03-21", 2, 2);
        Activity menu = Robolectric.buildActivity(Menus.class).setup().get();
        TestSupport.screenshot(menu, "astro_menu");
        // The menu page shows repeat_bg, index 0 of BGS, even with a profile stored.
        assertSame(background(menu), aries.getDrawable(R.drawable.repeat_bg).getConstantState());
    }

    /**
     * Returns the ConstantState of base_background, the view that changAstro sets.
     */
    static Drawable.ConstantState background(Activity page) {
        return page.findViewById(R.id.base_background).getBackground().getConstantState();
    }
}
