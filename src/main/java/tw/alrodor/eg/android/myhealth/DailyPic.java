/*
 * Runs a landscape slideshow of remote pictures. When egUtil reports a connection, a background
 * task downloads a page, and showPics parses a picture count from it. showPics then fills pics
 * with "1" to "n" at indices 1 to n, shuffles them, and starts a fade-in, hold, fade-out animation
 * loop. Each cycle, at its end, posts the next one after 300 ms unless stopSwap is set; a tap
 * toggles the loop, and a horizontal fling steps forward or back. The loop, the gesture listener
 * and killCallback share nowPic, nextPic, stopSwap, handler and runnable, so leaving the screen
 * must go through killCallback to stop the posted cycles.
 */
package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import tw.alrodor.eg.android.myhealth.image.SmartImageView;

public class DailyPic extends Activity {

	public egUtil megUtil;
	public String URLText;
	GetXMLTask task;
	private SmartImageView image1;
	LinearLayout LY_Mask, LY_Pg, GPH;
	Handler handler;
	Runnable runnable;
	int pic_idx;
	boolean isInternet;
	/**
	 * Index 0 is never filled; pictures live at 1 to length-1. The array stays null until showPics
	 * runs.
	 */
	String [] pics;
	String [] fileName;	
	int orientation;	
	/**
	 * Hold time between the end of the fade-in and the start of the fade-out.
	 */
	final int interval = 6000; // 6 sec
	/**
	 * Read at the end of each animation cycle to decide whether to post the next one; a tap flips
	 * it.
	 */
	boolean stopSwap = false;	
	private final GestureDetector gdt;
	int nowPic=0,nextPic;
	
	/**
	 * The gesture detector is created here, before onCreate; its listener is an inner class that
	 * reads this activity's fields.
	 */
	public DailyPic() {
		megUtil = new egUtil(this);
		URLText="";
		gdt = new GestureDetector(new GestureListener());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailypic);

		handler = new Handler();
		// Captured once for the whole session; dispPics checks the connection again on every step.
		isInternet = megUtil.hasInternet();				
		if (isInternet) {
			task = new GetXMLTask();
			task.execute(new String[] { "https://photos.example/day01/" });			
		}		
		orientation = getIntent().getIntExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);						
		// The ORIENTATION extra is read, but the screen is always forced to landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
        image1 = (SmartImageView)findViewById(R.id.my_image1);

        image1.setAdjustViewBounds(true); // maintain aspect
        
        image1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
        image1.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
               // Once the pictures are in, every touch on the image goes to the gesture detector
               // for flings and taps.
               return pics != null && gdt.onTouchEvent(event);
           }
       });
	}

	/**
	 * Cancels a download still running, stops the current fade and sets stopSwap, so an animation
	 * end that still arrives posts nothing. It then removes the pending runnable from the handler
	 * currently stored in the field.
	 */
	private void killCallback() {
		if (task != null) task.cancel(true);
		image1.clearAnimation();
		stopSwap=true;
		handler.removeCallbacks(runnable);
	}

	/**
	 * Stops the slideshow before setting RESULT_OK; onBackPressed calls this before super so that
	 * the result is in place when the activity finishes.
	 */
	public void backTo() {
		killCallback();
		Intent i = new Intent();
		setResult(android.app.Activity.RESULT_OK, i);
	}

	@Override
	public void onBackPressed() {
		backTo();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private final int SWIPE_MIN_DISTANCE = 120;
	    private final int SWIPE_THRESHOLD_VELOCITY = 200;

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        boolean result = false;
	        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&
                    Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	        	swapPics();
	        	result = true;
	        	
	        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&	                    
                    Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	        	swapPicsPrev();
	        	result = true;
	        } else if ((e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) &&
                    (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {
	        	// vertical swipes are consumed without changing the picture
	        	result = true;
	        } else if ((e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) &&
                    (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {
	            result = true;
	        }
	        return result;
	    }
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	    	if(!stopSwap) {
	    		killCallback();
	    		swapPics();
	    		image1.setVisibility(View.VISIBLE);
	    		setAlpha(255);
	    		megUtil.TST(getBaseContext().getResources().getText(R.string.TRAVELPICSTOP).toString());	    		
	    		stopSwap = true;
	    	} else {
	    		megUtil.TST(getBaseContext().getResources().getText(R.string.TRAVELPICPLAY).toString());
	    		stopSwap = false;	    	
	    		animate(image1, pics, nowPic);
	    	}
	            return false;
	        }
	}	
	
	/**
	 * Steps forward with wraparound that skips index 0; for example with length 5, nowPic 4
	 * becomes 5 and wraps to 1.
	 */
	private void swapPics() {				
		nowPic++;
		if(nowPic>=pics.length) nowPic=1;
		dispPics(nowPic);			
	}
	/**
	 * Steps back the same way: going below 1 wraps to the last index, length-1.
	 */
	private void swapPicsPrev() {				
		nowPic--;
		if(nowPic<=0) nowPic=pics.length-1;
		dispPics(nowPic);				
	}	
	/**
	 * Loads only when the connection existed at start and still exists, and only for a non-empty
	 * entry.
	 */
	private void dispPics(int n) {
		if (megUtil.hasInternet() && isInternet) {					
			if(pics[n].length()>0) image1.setImageUrl(megUtil.picPath(pics[n]));
		}
		
	}
	/**
	 * For each position from 1 upward, it tries every later entry and swaps whenever egUtil's
	 * random flag is true; index 0 is left out.
	 */
	private void shufflePics() {
    	int pics_len = pics.length;
    	for(int i=1; i<pics_len-2; i++) {
    		for (int j=pics_len-1; j>i; j--) {	    			
    			if(megUtil.rnd()) { // shuffle here
    				String tt = pics[i];
    				pics[i] = pics[j];
    				pics[j] = tt;
    			}
    		}
    	}		
	}
	
	/**
	 * Strips everything between angle brackets, then reads the count from the text after the last
	 * backtick. It takes 20 characters, splits them on commas, and parses the first four
	 * characters of the second field; for example "x,0042,..." gives 42 pictures and an array of
	 * length 43.
	 */
	private void showPics() {
		if (URLText.length() > 0) {
			int totPics;
			int stpos;
			String urltxt = URLText.replaceAll("<[^>]*>", "");
			stpos = urltxt.lastIndexOf("`")+1; // found start
			totPics = Integer.parseInt(urltxt.substring(stpos, stpos+20).split(",")[1].substring(0, 4));
			pics = new String[totPics+1];

			for(int i=1; i<=totPics; i++) {
				pics[i] = ""+i;
			}
						
			shufflePics();				
			// With length 43 the product is truncated to 0 to 42, then 2 is subtracted, giving -2
			// to 40; any result of 0 or less is raised to 1, so index 0 is never chosen.
			pic_idx = (int) (Math.random() * pics.length)-2;				
			if (pic_idx <= 0)
				pic_idx = 1;																	
			image1.setImageUrl(megUtil.picPath(pics[pic_idx]));						
			animate(image1, pics, pic_idx);						
			megUtil.TST(getBaseContext().getResources().getText(R.string.TRAVELPICPLAY).toString());
		}
	}

	/**
	 * Older platforms take alpha as a float from 0 to 1, so 255 becomes 1.0; newer ones take the 0
	 * to 255 int directly.
	 */
	private void setAlpha(int aa) {
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
			float bb = (float) aa/255; 
			image1.setAlpha(bb);
		} else {
			image1.setImageAlpha(aa);
		}

	}	
	/**
	 * Starts one animation cycle for imageIndex. The image hides, fades in over 500 ms, holds for
	 * interval, then fades out over 1000 ms. The cycle loads images[nextPic], not
	 * images[imageIndex].
	 */
	private void animate(final SmartImageView imageView, final String[] images, final int imageIndex) {		
        int fadeInDuration = 500; // Configure time values here
        int fadeOutDuration = 1000;
		
		imageView.setVisibility(View.GONE);
		nowPic=imageIndex;
		nextPic = imageIndex+1;
		// The last index wraps to 1, for example 42 of 43 goes to 1.
		if(imageIndex >= images.length-1) nextPic=1;
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f );
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);
        
        AlphaAnimation fadeOut = new AlphaAnimation( 1.0f, 0.0f );
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The fade-out starts 500 + 6000 = 6500 ms after the cycle begins and ends at 7500 ms.
        fadeOut.setStartOffset(fadeInDuration+interval);
        fadeOut.setDuration(fadeOutDuration);
        
        AnimationSet animation = new AnimationSet( false );
        animation.addAnimation( fadeIn );
        animation.addAnimation( fadeOut );
        animation.setRepeatCount( 1 );
        imageView.setAnimation( animation );       
        imageView.setImageUrl(megUtil.picPath(images[nextPic]));        
        
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
							
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The image is cleared at the end of every cycle. When stopped, only the position
				// is kept in pic_idx; otherwise the next cycle for nextPic is posted 300 ms later.
				imageView.setImageResource(android.R.color.transparent);
				if(stopSwap) {
					pic_idx=nextPic;
				} else {
				
			
				// The handler and runnable fields are replaced each cycle, so killCallback always
				// removes the most recently posted runnable.
				handler = new Handler(); 
				runnable = new Runnable() {
	                @Override
	                public void run() {
	                	animate(imageView, images, nextPic);
	                }
	            };
	            handler.postDelayed(runnable, 300L);}
			}});        
	}
	
        /**
         * Downloads the page off the UI thread; onPostExecute runs on the UI thread, where it
         * stores the text and starts showPics.
         */
        private class GetXMLTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return getContents(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			URLText = result;			
			showPics();
			
		}	
		/**
		 * Any failure is printed and leaves an empty string, which makes showPics do nothing.
		 */
		public String getContents(String uu) {
			String contents = "";
			try {
				URL url = new URL(uu);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				contents = convertStreamToString(con.getInputStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return contents;
		}
		private String convertStreamToString(InputStream is)
				throws UnsupportedEncodingException {
			// The page is read as BIG5 text, with each line re-terminated by a newline; the stream
			// is closed even after a read error.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"BIG5"));
			StringBuilder sb = new StringBuilder();
			String line = null;
	
			try {
				while ((line = reader.readLine()) != null) {		
						sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	
			return sb.toString();
		}				
	} // end of class

}
