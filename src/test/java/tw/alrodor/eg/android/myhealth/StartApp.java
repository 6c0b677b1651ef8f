/*
 * Prints what shows on launch and asserts nothing. It finds the launcher class from the package's
 * launch intent and brings it up. If that activity started another one, it builds that one by hand
 * and waits for it to finish. It then gives the launcher focus and drains the main looper. Last,
 * it walks the window and any showing alert dialog with printTexts and saves a screenshot through
 * TestSupport.
 */
package tw.alrodor.eg.android.myhealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches the app's launcher activity (from the manifest's MAIN/LAUNCHER) in
 * Robolectric, lets the welcome splash close itself, prints the screen's visible texts and writes
 * target/screens/start.png. Not part of the default test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context ctx = TestSupport.context();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity, so
        // the getComponent call below then throws.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> app = Robolectric.buildActivity(launcher, launch).setup();
        // Robolectric only records activities started during setup and does not run them, so the
        // splash intent is taken from the shadow and built as a second controller.
        Intent splash = shadowOf(app.get()).getNextStartedActivity();
        if (splash != null) {
            ActivityController<? extends Activity> welcome = Robolectric.buildActivity(
                    Class.forName(splash.getComponent().getClassName()).asSubclass(Activity.class), splash)
                    .setup().windowFocusChanged(true);
            // Polls at most 100 times with a 100 ms sleep, about ten seconds of wall time. A
            // splash that never finishes is reported as still open rather than failing the test.
            for (int i = 0; i < 100 && !welcome.get().isFinishing(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("splash " + splash.getComponent().getShortClassName()
                    + (welcome.get().isFinishing() ? " closed itself" : " still open"));
        }
        app.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        System.out.println("== " + app.get().getTitle());
        printTexts(app.get().getWindow().getDecorView());
        // This is the most recently created dialog, which may already be dismissed, hence the
        // isShowing check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        System.out.println("screen: " + TestSupport.screenshot(app.get(), "start").getAbsolutePath());
    }

    private static void printTexts(View v) {
        // isShown is false for a view under a hidden parent, so this prunes whole hidden subtrees.
        // Empty TextViews are skipped below but their children are still walked.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
