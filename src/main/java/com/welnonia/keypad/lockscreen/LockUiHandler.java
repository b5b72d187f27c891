/*
 * Shows and removes the lock screen as a full-screen system overlay window on behalf of
 * ServiceScreenLock. onStart stops the service when the lock is disabled and this is not a
 * preview; otherwise it builds the window params, adds a LockView to the WindowManager once and
 * sets ServiceScreenLock.isVisible. onStop detaches the view, clears that flag and stops the
 * service only when asked to. Screen on/off and show/hide are forwarded to the view only while it
 * is attached. A "SERVICE_PREVIEW_LOCK" start lets the lock appear even when disabled, and onStop
 * then sends "deactive" again.
 */
package com.welnonia.keypad.lockscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class LockUiHandler {

	private final Context mContext;
	private final WindowManager mWindowManager;
	private SharedPreferences mPreferences;
	private LockView lockView;
	private final ServiceScreenLock mLockService;
	private android.view.WindowManager.LayoutParams mLayoutParam;

	/**
	 * Builds an overlay covering the whole screen that shows above the keyguard; it reads
	 * mWindowManager, so it can only run after the constructor.
	 */
	@SuppressLint("NewApi")
	private android.view.WindowManager.LayoutParams getViewParam() {
		final WindowManager.LayoutParams mParam = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,/* 2010 */

				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.TRANSLUCENT);

		// usingLens is a final false, so TYPE_PHONE and the layout-stable and fullscreen flags
		// guarded by it are never applied.
		final boolean usingLens = false;
		if (usingLens) {
			mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (usingLens) {
				mParam.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			} else {
				mParam.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}

			// Height takes the longer side of the real display, which includes the system bars, so
			// the overlay covers the screen in either orientation, e.g. 1080x1920 or 1920x1080
			// both give 1920.
			Point point = new Point();
			mWindowManager.getDefaultDisplay().getRealSize(point);
			mParam.width = ViewGroup.LayoutParams.MATCH_PARENT;

			if (point.y > point.x) {
				mParam.height = point.y;
			} else {
				mParam.height = point.x;
			}

			mParam.flags |= WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
			mParam.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
			mParam.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}

		// KitKat is API 19 and JELLY_BEAN_MR2 is 18, so this branch and the KitKat block above
		// never both run.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mParam.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			mParam.flags |= WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
			mParam.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && usingLens) {
				mParam.systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mParam.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		}

		mParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		mParam.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		mParam.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		// NOSENSOR keeps the overlay from rotating with the device.
		mParam.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
		return mParam;
	}

	public LockUiHandler(ServiceScreenLock lockService) {
		mContext = lockService.getApplicationContext();
		this.mLockService = lockService;
		mPreferences = mContext.getSharedPreferences("Lock_settings",
				Context.MODE_PRIVATE);
		mWindowManager = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Set by a preview start and never reset in this class, so it stays true for the rest of this
	 * handler's life.
	 */
	private boolean isPreview = false;

	public void onStart(Intent intent) {
		if (intent != null) {
			if (intent.getAction() != null) {
				if (intent.getAction().equals("SERVICE_PREVIEW_LOCK")) {
					isPreview = true;
					// Here a missing flag counts as disabled, unlike the check below, which
					// defaults to enabled.
					boolean showLockScreen = mPreferences.getBoolean(
							"KEY_ENABLE_LOCKSCREEN", false);

					if (!showLockScreen) { /* make sure , screen unlocker service active or not */
						// The "active" broadcast is sent only when checkAndStartService returns
						// true.
						if (ServiceKeygaudLock.checkAndStartService(
								mContext, ServiceKeygaudLock.class)) {
							mContext.sendBroadcast(new Intent("active")
									.setPackage(mContext.getPackageName()));
						}
					}
				}
			}
		}

		// Defaults to true, so a missing flag shows the lock.
		boolean showLockScreen = mPreferences.getBoolean(
				"KEY_ENABLE_LOCKSCREEN", true);
		if (!showLockScreen && !isPreview) {
			mLockService.stopSelf();

		} else {
			// The null check keeps a repeated onStart from adding a second overlay window.
			if (lockView == null) {
				mLayoutParam = getViewParam();
				lockView = LockView.getView(mContext);
				mWindowManager.addView(lockView, mLayoutParam);
				// isVisible is set as soon as the window is added, before the view itself starts.
				ServiceScreenLock.isVisible = true;
				lockView.onStart(mPreferences, this);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onStop(boolean finshService) {
		if (mWindowManager != null) {
			if (lockView != null) {
				lockView.unRegister();
				// The hidden-navigation flags are reset on the window before it is removed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					mLayoutParam.systemUiVisibility = 0;
					mWindowManager.updateViewLayout(lockView, mLayoutParam);
				}
				mWindowManager.removeView(lockView);

				boolean showLockScreen = mPreferences.getBoolean("KEY_ENABLE_LOCKSCREEN", true);

				// For a preview of a disabled lock, "deactive" undoes the "active" broadcast that
				// onStart sent.
				if (!showLockScreen && isPreview) {
					mContext.sendBroadcast(new Intent("deactive").setPackage(mContext.getPackageName()));
				}
				lockView = null;
			}
		}

		// Cleared even when no view was attached.
		ServiceScreenLock.isVisible = false;
		if (mLockService != null && finshService) {
			mLockService.stopSelf();
		}
	}

	public void onScreenOn() {
		if (lockView != null) {
			lockView.onScreenOn();
		}
	}

	public void onScreenOff() {
		if (lockView != null) {
			lockView.onScreenOff();
		}
	}

	/**
	 * hide keeps the window attached but GONE and forwards onScreenOff; show reverses both.
	 */
	public void hide() {
		if (lockView != null) {
			lockView.setVisibility(View.GONE);
			lockView.onScreenOff();
		}
	}

	public void show() {
		if (lockView != null) {
			lockView.setVisibility(View.VISIBLE);
			lockView.onScreenOn();
		}
	}
}
