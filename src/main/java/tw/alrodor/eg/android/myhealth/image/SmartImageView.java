package tw.alrodor.eg.android.myhealth.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows a picture fetched from a URL. The fetch and decode run off the main
 * thread; the picture is set on the main thread. Only the latest request is shown, and a failed
 * fetch leaves the view as it was.
 */
public class SmartImageView extends ImageView {

	/**
	 * Bound to the main looper, so posted work runs on the UI thread. It is shared by every
	 * instance.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Each setImageUrl call increments it, which makes the results of earlier calls stale.
	 */
	private int requestNo = 0;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(final String url) {
		final int myNo = ++requestNo;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = fetch(url);
				// On failure nothing is posted, so the current picture stays.
				if (bm == null) return;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// An older fetch that finishes after a newer request has started is
						// dropped here.
						if (myNo == requestNo) setImageBitmap(bm);
					}
				});
			}
		}).start();
	}

	/**
	 * Returns null on any exception, including timeouts (5 s connect, 10 s read). It also returns
	 * null when the data cannot be decoded.
	 */
	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			InputStream is = con.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				// Closes the stream even if decoding throws.
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
