package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Helpers shared by the tests: a stored profile as Menus keeps it, page intents, screenshots. */
final class TestSupport {
    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a profile in Menus' preferences as Menus.saveUI does, with the splash already seen. */
    static void storeProfile(String birthDate, int sex, int startPage) throws Exception {
        long version = context().getPackageManager()
                .getPackageInfo(context().getPackageName(), 0).getLongVersionCode();
        // commit writes synchronously, so the values are in place before the activity is built.
        context().getSharedPreferences("Menus", Context.MODE_PRIVATE).edit()
                .putInt("MVER", (int) version).putInt("MWEL", 1)
                .putString("MDATE", birthDate).putInt("MSEX", sex).putInt("sPage", startPage)
                .commit();
    }

    /** The extras Menus.goPage hands every page. */
    static Intent pageIntent(Class<? extends Activity> page, String birthDate, int sex) {
        return new Intent(context(), page).putExtra("msex", sex).putExtra("mdate", birthDate)
                .putExtra("c5_showmaxmin", 0).putExtra("c8uprotein", 0)
                .putExtra("ssdate", "0-0-0").putExtra("showLP", 0);
    }

    /**
     * Turns on the rule a device applies to an app that targets N (24) or later: a file:// URI
     * handed to another app throws. Under Robolectric it is off.
     */
    static void fileUriRuleOfTheTarget() {
        // The rule is set VM-wide and only when the target is N or later.
        if (context().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N)
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure()
                    .penaltyDeathOnFileUriExposure().build());
    }

    /** Draws the activity's window into target/screens/NAME.png (needs @GraphicsMode(NATIVE)). */
    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // Before any layout the root is 0 wide, so 480x800 is used.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        // An unlaid-out root is measured and laid out first so draw has a size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Relative to the working directory, which is the project folder under Maven.
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
