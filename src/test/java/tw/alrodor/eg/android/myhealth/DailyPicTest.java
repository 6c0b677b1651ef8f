/*
 * Tests the daily-picture feature on the menu page and on DailyPic. Online runs start a local
 * picture site; the offline test starts none. newPicture both sleeps in real time and idles the
 * looper until a 240-pixel-wide bitmap different from the last one is shown. Animations advance
 * through idle, which steps the main looper one choreographer frame at a time. Gestures come from
 * touch, which sends a down, moves and an up along a horizontal line. A tap switches between play
 * and stop, and a leftward fling changes the picture.
 */
package tw.alrodor.eg.android.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import picsite.PicSite;

/** Daily pictures, with the picture-site stand-in up (online) or down (offline). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyPicTest {
    PicSite site;

    void siteUp() throws Exception {
        // Starts the site from the directory that holds the javax.net.ssl.trustStore file.
        site = PicSite.start(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile());
    }

    @After
    public void siteDown() {
        // site stays null in the offline test, which never starts it.
        if (site != null) site.stop();
    }

    /** The fetched placeholder (240x160) once it differs from old, waiting up to 20 s. */
    static Bitmap newPicture(ImageView v, Bitmap old) throws Exception {
        // Runs up to 200 rounds of a 100 ms real sleep plus 100 ms of looper time, about 20 s in
        // all. A null old accepts the first 240-wide bitmap; otherwise sameAs must report a
        // different picture.
        for (int i = 0; i < 200; i++) {
            Drawable d = v.getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                if (b.getWidth() == 240 && (old == null || !b.sameAs(old))) return b;
            }
            Thread.sleep(100);
            idle(100);
        }
        fail("no new picture");
        return null;
    }

    /** Moves the clock frame by frame, so the fades advance with it. */
    static void idle(long ms) {
        Duration frame = ShadowChoreographer.getFrameDelay();
        // Steps one frame delay at a time so each choreographer frame, and with it each animation
        // step, runs in turn. For a ms of 400 the loop covers at least 400 ms.
        for (long t = 0; t < ms; t += frame.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    /** A finger down at xs[0], moving through the other xs (10 ms apart) and up at the last. */
    static void touch(View v, float... xs) {
        // All events share down time t and are stamped 10 ms apart at y 200. touch(v, 300, 300) is
        // a tap; touch(v, 600, 450, 300, 150) is a leftward swipe over 30 ms.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 200, 0));
        }
    }

    @Test
    public void onlineMenuShowsPictureAndItemAndChangesItAfterAPage() throws Exception {
        siteUp();
        TestSupport.storeProfile("1985-03-21", 1, 2);
        Menus m = Robolectric.buildActivity(Menus.class).setup().get();
        // Takes the start page that Menus launches on setup, so later reads see only activities
        // the test starts.
        shadowOf(m).getNextStartedActivity(); // the start page
        ImageView img = m.findViewById(R.id.my_image1);
        Bitmap first = newPicture(img, null);
        TestSupport.screenshot(m, "menu_picture");
        // Item 5 opens DailyPic, and so does a click on the picture.
        Menu menu = new RoboMenu(m);
        m.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(5));
        m.onOptionsItemSelected(menu.findItem(5));
        assertEquals(DailyPic.class.getName(),
                shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        img.performClick();
        assertEquals(DailyPic.class.getName(),
                shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        // Returning RESULT_OK from the page bt3 opened makes the menu load a picture different
        // from first.
        m.findViewById(R.id.bt3).performClick();
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        newPicture(img, first);
    }

    @Test
    public void dailyPicPlaysTapStopsAndPlaysFlingChangesPicture() throws Exception {
        siteUp();
        PausedExecutorService fetch = new PausedExecutorService();
        // AsyncTasks wait in the paused executor until runAll.
        ShadowPausedAsyncTask.overrideExecutor(fetch); // the page comes once the screen is laid out
        DailyPic d = Robolectric.buildActivity(DailyPic.class,
                TestSupport.pageIntent(DailyPic.class, "1985-03-21", 1)).setup().get();
        // With the choreographer paused, the fades advance only as idle moves the clock.
        ShadowChoreographer.setPaused(true); // the fades run only as the test moves the clock
        fetch.runAll();
        ImageView img = d.findViewById(R.id.my_image1);
        Bitmap shown = newPicture(img, null);
        assertEquals(d.getString(R.string.TRAVELPICPLAY), ShadowToast.getTextOfLatestToast());
        assertNotNull(img.getAnimation());
        // Nine seconds end the current fade-out, and the next picture then fades in.
        idle(9000); // the fade-out ends; the next picture fades in
        shown = newPicture(img, shown);
        assertNotNull(img.getAnimation());

        // A tap stops the show: the stop toast appears, the picture stays visible, and 10 s later
        // no animation remains.
        touch(img, 300, 300);
        idle(400);
        assertEquals(d.getString(R.string.TRAVELPICSTOP), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, img.getVisibility());
        idle(10000);
        assertNull(img.getAnimation());
        newPicture(img, null);
        TestSupport.screenshot(d, "dailypic");
        // A fling still changes the picture while the show is stopped.
        touch(img, 600, 450, 300, 150);
        shown = newPicture(img, shown);

        // A second tap plays again, and the pictures resume changing.
        touch(img, 300, 300);
        idle(400);
        assertEquals(d.getString(R.string.TRAVELPICPLAY), ShadowToast.getTextOfLatestToast());
        assertNotNull(img.getAnimation());
        newPicture(img, shown);
    }

    @Test
    public void beforeThePicturesComePageReturnsTapsAndFlingsDoNotCrash() throws Exception {
        siteUp();
        // Nothing queued here ever runs, so no picture page arrives.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService()); // the picture pages never come
        TestSupport.storeProfile("1985-03-21", 1, 2);
        Menus m = Robolectric.buildActivity(Menus.class).setup().get();
        shadowOf(m).getNextStartedActivity();
        for (int i = 0; i < 2; i++) {
            m.findViewById(R.id.bt3).performClick();
            shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        }
        DailyPic d = Robolectric.buildActivity(DailyPic.class,
                TestSupport.pageIntent(DailyPic.class, "1985-03-21", 1)).setup().get();
        ImageView img = d.findViewById(R.id.my_image1);
        // A fling and then a tap with no pictures loaded must leave the page open.
        touch(img, 600, 450, 300, 150);
        touch(img, 300, 300);
        idle(400);
        assertFalse(d.isFinishing());
    }

    @Test
    public void offlineMenuHasNoPictureNoItemAndTapDoesNothing() throws Exception {
        TestSupport.storeProfile("1985-03-21", 1, 2);
        Menus m = Robolectric.buildActivity(Menus.class).setup().get();
        shadowOf(m).getNextStartedActivity();
        ImageView img = m.findViewById(R.id.my_image1);
        Drawable logo = img.getDrawable();
        // Allows half a second of real time for any background attempt, then runs the looper. The
        // drawable must still be the very same logo object.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(img.getDrawable() == logo);
        Menu menu = new RoboMenu(m);
        m.onPrepareOptionsMenu(menu);
        // Offline, the menu has no item 5, and a click on the picture starts nothing.
        assertNull(menu.findItem(5));
        img.performClick();
        assertNull(shadowOf(m).getNextStartedActivity());
        assertFalse(m.isFinishing());
    }
}
