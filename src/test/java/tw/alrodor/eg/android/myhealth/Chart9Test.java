/*
 * Tests the body-temperature page beyond the shared ChartJobs checks. It covers the fever
 * thresholds and the help dialog's neutral button. That button leads to the period text and on to
 * Chart9calc only for the first opening; the other two openings hide it.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart9Test extends ChartJobs {
    public Chart9Test() {
        // 36.5 and 37.5 average to 37.00.
        super(new String[][] {{"38.2"}, {"36.6"}}, "疑似發燒", "36.5", "37.5", "37.00");
    }

    @Test
    public void feverThresholds() {
        // 37.4 passes, 37.5 is the first low-fever value, and 38 counts as fever.
        assertTrue(verdictOf("37.4", 40, 1).contains("健康寶寶"));
        assertTrue(verdictOf("37.5", 40, 1).contains("疑似低度發燒"));
        assertTrue(verdictOf("38", 40, 1).contains("疑似發燒"));
    }

    @Test
    public void helpOffersThePeriodDocAndCalculatorToWomenFrom12() {
        // There is no seenHelp call here, so the help dialog is the latest dialog after the page
        // opens.
        Activity a = open("1990-05-20", 0).get();
        AlertDialog help = dialog();
        assertEquals(a.getText(R.string.Pg9_f4), help.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        click(help, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog doc = dialog();
        assertTrue(message(doc).startsWith("月經週期"));
        // The doc's negative button starts Chart9calc and passes the birth date as mdate.
        click(doc, DialogInterface.BUTTON_NEGATIVE);
        Intent calc = shadowOf(a).getNextStartedActivity();
        assertEquals(Chart9calc.class.getName(), calc.getComponent().getClassName());
        assertEquals("1990-05-20", calc.getStringExtra("mdate"));
        // Btn_Doc reopens the same doc, and its negative button also starts Chart9calc.
        a.findViewById(R.id.Btn_Doc).performClick();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Chart9calc.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // For the openings 36/1 and 11/0 the neutral button is GONE, not merely disabled.
        for (int[] other : new int[][] {{36, 1}, {11, 0}}) {
            open(other[0], other[1]).get().findViewById(R.id.Btn_Doc).performClick();
            assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        }
    }

    @Test
    public void saveRefusesALoneDotAndCompressKeepsPointsInACommaLocale() {
        loneDotShowsNoData();
        inCommaLocale(this::compressMergesPairsAndKeepsTheOddNewest);
    }
}
