/*
 * Loads resource images as small thumbnails for ImageViews. displayImage shows a cached bitmap at
 * once; otherwise it clears the view and queues a decode on one background thread. The result is
 * posted back to the main thread, cached by resource id, and shown only if the view's tag still
 * holds that id. init must run before getInstace returns a loader, and bitmaps stay cached until
 * clearCache.
 */
package com.welnonia.keypad.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes down-sampled wallpaper thumbnails off the main thread and keeps them until clearCache.
 */
public class BgThumbLoader {

	private static BgThumbLoader _instance;

	/** Thumbnails are decoded to at least this many pixels a side. */
	private static final int THUMB_SIZE = 128;

	/**
	 * Only the first call creates the loader; later calls change nothing, even with another
	 * context.
	 */
	public static void init(Context context) {
		if (_instance == null) {
			_instance = new BgThumbLoader(context.getApplicationContext());
		}
	}

	/**Get singleton object; init must have run*/
	public static BgThumbLoader getInstace() {
		// Null until init has run.
		return _instance;
	}

	private final Context mContext;
	/**
	 * Used only on the main thread: the worker never touches it, and its results are put in
	 * through mHandler.
	 */
	private final Map<Integer, Bitmap> mCache = new HashMap<Integer, Bitmap>();
	/**
	 * One worker thread, so decodes run one at a time in the order they were requested.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private BgThumbLoader(Context context) {
		mContext = context;
	}

	public void displayImage(final int resId, final ImageView image) {
		// The tag marks which wallpaper a recycled ImageView shows now, so a late result for its
		// previous one is dropped.
		image.setTag(resId);
		Bitmap cached = mCache.get(resId);
		// A null here clears whatever image the recycled view still shows from its previous id.
		image.setImageBitmap(cached);
		if (cached != null) {
			return;
		}
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This first pass reads only the image size and decodes no pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(mContext.getResources(), resId, options);
				int sample = 1;
				// Doubles the sample while the image at twice that sample stays at least
				// THUMB_SIZE on both sides. For 1080x1920: 540/960 gives 2, 270/480 gives 4,
				// 135/240 gives 8, then 67 < 128 stops it, so the thumbnail is 135x240.
				while (options.outWidth / (sample * 2) >= THUMB_SIZE
						&& options.outHeight / (sample * 2) >= THUMB_SIZE) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				final Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId, options);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cached even when the view has moved on, so the next displayImage for
						// this id needs no decode.
						mCache.put(resId, mBitmap);
						if (Integer.valueOf(resId).equals(image.getTag())) {
							image.setImageBitmap(mBitmap);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		mCache.clear();
	}
}
