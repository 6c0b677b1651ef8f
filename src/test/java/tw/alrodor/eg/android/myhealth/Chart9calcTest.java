/*
 * Tests the period calculator on its own. It covers the start years it accepts, keeping the cycle
 * length across back, and the twelve-cycle table with its export through a file and a share
 * chooser. Each test opens the page with the extras Chart9 passes and sets the start date through
 * pickStart.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Chart9calcTest {
    /** Opened as Chart9's help opens it. */
    static ActivityController<Chart9calc> open() {
        // mage and mdate are given as Chart9 sends them. Idling after setup runs whatever setup
        // posted.
        Intent i = new Intent(TestSupport.context(), Chart9calc.class)
                .putExtra("mage", 36).putExtra("mdate", "1990-05-20");
        ActivityController<Chart9calc> c = Robolectric.buildActivity(Chart9calc.class, i).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    static void pickStart(Activity a, LocalDate d) {
        // button2 opens the picker, which is the latest dialog. It is set, confirmed, and the
        // looper idled so the page takes the date.
        a.findViewById(R.id.button2).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        dp.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startDateOutOfRangeIsRefused() {
        Activity a = open().get();
        int year = LocalDate.now().getYear();
        // Three years ahead is one year past the limit.
        pickStart(a, LocalDate.of(year + 3, 1, 10));
        // Clearing the dialog record lets a null latest dialog prove that no table was shown.
        ShadowAlertDialog.reset();
        a.findViewById(R.id.button1).performClick();
        assertEquals("對不起!僅限" + year + "~" + (year + 2) + "年!", ShadowToast.getTextOfLatestToast());
        // The start button shows the picked month and day, but in year+2.
        assertEquals((year + 2) + "-01-10", ((Button) a.findViewById(R.id.button2)).getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cycleLengthIsKeptOnBack() {
        ActivityController<Chart9calc> c = open();
        // 28 is the length selected on first opening.
        assertEquals("28", ((Spinner) c.get().findViewById(R.id.spinner1)).getSelectedItem());
        ((Spinner) c.get().findViewById(R.id.spinner1)).setSelection(12);
        ShadowLooper.idleMainLooper();
        c.get().onBackPressed();
        // A fresh page reads back 32, so back stored the choice.
        assertEquals("32", ((Spinner) open().get().findViewById(R.id.spinner1)).getSelectedItem());
    }

    @Test
    public void calculateShows12CyclesAndMailWritesTheTable() throws Exception {
        Activity a = open().get();
        LocalDate start = LocalDate.now().plusDays(3);
        pickStart(a, start);
        a.findViewById(R.id.button1).performClick();
        AlertDialog table = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(table.isShowing());
        String html = Chart9calc.HTMLBody;
        // Splitting on "<tr" yields one more piece than there are rows, so this asserts 14 rows.
        assertEquals(14, html.split("<tr").length - 1);
        // Eleven 28-day steps after the start, 308 days, give the twelfth cycle's date.
        assertTrue(html.contains(start.plusDays(28 * 11).toString()));

        TestSupport.fileUriRuleOfTheTarget();
        // The negative button writes the table and starts the share chooser, checked below.
        table.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        File file = new File(a.getExternalFilesDir(null), "myHealthPeriod.html");
        // The file is read as BIG5. It must hold the cycle-length line and the exact table HTML.
        String written = new String(Files.readAllBytes(file.toPath()), Charset.forName("BIG5"));
        assertTrue(written.contains("生理周期：28天") && written.contains(html));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped send intent carries the file's URI as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
