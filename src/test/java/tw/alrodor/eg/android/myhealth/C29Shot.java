package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.widget.TextView;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class C29Shot {
    @Test
    public void shot() throws Exception {
        Chart2Test t = new Chart2Test();
        t.seenHelp();
        t.store(LocalDate.now().minusDays(20), "17.00,6.20,7.80,21.45");
        t.store(LocalDate.now().minusDays(10), "17.00,6.50,8.00,22.49");
        Activity a = t.open().get();
        t.save(a, new String[] {"170", "80", "95"}, null);
        System.out.println("HINT " + ((TextView) a.findViewById(R.id.Hint)).getText());
        System.out.println("TITLE " + ((TextView) a.findViewById(R.id.itemName)).getText());
        System.out.println(TestSupport.screenshot(a, "c29_chart2").getAbsolutePath());
    }
}
