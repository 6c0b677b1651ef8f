/*
 * Shows a splash screen with one of two logo animations, chosen at random in onCreate. The
 * animation starts once the window gains focus, and a one-shot Timer task then finishes the
 * activity.
 */
package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class Welcome extends Activity{

    Handler handler;
    AnimationDrawable logo_Anim;
    Timer timer = new Timer();
    private boolean finishScheduled;

    /**
     * Runs on the Timer's background thread, not the UI thread.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        ImageView myImg = (ImageView) findViewById(R.id.logoAnim);
        // Math.random()*100 lies in [0,100), so values above 50 pick logo_anim1, about half the
        // time.
        if (Math.random()*100 > 50) myImg.setBackgroundResource(R.anim.logo_anim1);
        else			  myImg.setBackgroundResource(R.anim.logo_anim);
        // The cast requires the chosen resource to be an animation-list drawable.
        logo_Anim = (AnimationDrawable) myImg.getBackground();
    }

    // The animation is started once the window has focus; the splash closes 3.5 s later.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            logo_Anim.start();
            // Focus can return many times, and scheduling the same TimerTask twice throws
            // IllegalStateException.
            if (!finishScheduled) {
                timer.schedule(timerTask,3500);
                finishScheduled = true;
            }
        }
    }

}
