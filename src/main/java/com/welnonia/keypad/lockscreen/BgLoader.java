/*
 * Decodes the saved wallpaper on a background thread and shows it in an ImageView. startLoadImage
 * maps "wall_index" through BackgroundsActivity.mImageIds, decodes the resource off the main
 * thread and posts the bitmap back through a Handler on the main looper. destory shuts the
 * executor down.
 */
package com.welnonia.keypad.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BgLoader {

	/**
	 * Created when the class loads and shared by every caller.
	 */
	public static BgLoader _instance = new BgLoader();
	
	/**Get singleton object*/
	public static BgLoader getInstance() {
		return _instance;
	}
	
	private BgLoader() {
	}

	private ExecutorService mExecutor;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public void destory() {
		if (mExecutor == null) {
			return;
		}
		if (!mExecutor.isShutdown() && !mExecutor.isTerminated()) {
			mExecutor.shutdown();
			mExecutor = null;
		}
	}

	public void startLoadImage(final Context context, final ImageView image, final SharedPreferences mPreferences) {
		// Each call replaces the field with a new single-thread executor; a previous executor is
		// not shut down here.
		mExecutor = Executors.newSingleThreadExecutor();
		
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					// An out-of-range stored index throws here, and the catch falls back to the
					// first wallpaper.
					int resId = BackgroundsActivity.mImageIds[mPreferences.getInt("wall_index", 0)];
					is = context.getResources().openRawResource(resId);

				} catch (Exception exe) {
					is = context.getResources().openRawResource(BackgroundsActivity.mImageIds[0]);
				}

				final Bitmap mBitmap = BitmapFactory.decodeStream(is);
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// ImageView may only be touched on the main thread, so the bitmap is handed over
				// through the main-looper Handler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						image.setImageBitmap(mBitmap);
					}
				});
			}
		});
	}
}
