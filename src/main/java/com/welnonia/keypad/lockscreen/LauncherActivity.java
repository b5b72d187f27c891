/*
 * Main screen that starts the ad SDK and toggles the lock screen through the
 * "KEY_ENABLE_LOCKSCREEN" flag in "Lock_settings". Enabling starts ServiceKeygaudLock and sends an
 * "active" broadcast limited to this package; disabling sends "deactive". When a pattern
 * (lock_index 1) or PIN (lock_index 2) is stored, turning the lock off first opens the matching
 * verify screen, and onActivityResult applies the change only on RESULT_OK. The remaining buttons
 * open settings and wallpaper screens, rate the app, share it, or ask before exiting.
 */
package com.welnonia.keypad.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class LauncherActivity extends Activity {

	private SharedPreferences mPreferences;
	private ImageView imgeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The SDK is initialised before showSplash below, which depends on it.
		StartAppSDK.init(this, getString(R.string.startapp_id), true);
		setContentView(R.layout.activity_launcher);
		
		StartAppAd.showSplash(this, savedInstanceState);

		SDKController.yesInit(this);
		mPreferences = getSharedPreferences("Lock_settings", MODE_PRIVATE);
		imgeLock = (ImageView) findViewById(R.id.lock_image);
		// Defaults to true, so on a fresh install the first launch starts the lock service.
		boolean enableLock = mPreferences.getBoolean("KEY_ENABLE_LOCKSCREEN", true);

		if (enableLock) {
			startService(new Intent(this, ServiceKeygaudLock.class));
			// setPackage restricts delivery to receivers inside this app.
			sendBroadcast(new Intent("active").setPackage(getPackageName()));
		}

		imgeLock.setImageResource(enableLock ? R.drawable.btn_lock : R.drawable.btn_unlock);
	}

	public void onLockClick(final View view) {
		final boolean enableLock = mPreferences.getBoolean(
				"KEY_ENABLE_LOCKSCREEN", true);
		final int lockStyle = mPreferences.getInt("lock_index", 0);

		if (enableLock) {
			// Verification is asked only when the secret is actually stored; a style set with no
			// saved pattern or PIN falls through to disabling directly.
			if (lockStyle == 1 && LockPatternActivity.getPattern(mPreferences) != null) {
				startActivityForResult(new Intent(this, LockPatternActivity.class), REQUEST_VERIFY_DIABLELOCK);
				
			} else if (lockStyle == 2 && LockPasswordActivity.getPassword(mPreferences) != null) {
				startActivityForResult(new Intent(this, LockPasswordActivity.class), REQUEST_VERIFY_DIABLELOCK);
				
			} else {
				mPreferences.edit().putBoolean("KEY_ENABLE_LOCKSCREEN", false).apply();
				imgeLock.setImageResource(R.drawable.btn_unlock);
				sendBroadcast(new Intent("deactive").setPackage(getPackageName()));
			}

		} else {
			// Enabling never asks for verification.
			mPreferences.edit().putBoolean("KEY_ENABLE_LOCKSCREEN", true).apply();
			imgeLock.setImageResource(R.drawable.btn_lock);
			startService(new Intent(this, ServiceKeygaudLock.class));
			sendBroadcast(new Intent("active").setPackage(getPackageName()));
		}
	}

	/**
	 * Tells the verify result apart from the settings (1) and wallpaper (2) requests, whose
	 * results are not handled here.
	 */
	public final int REQUEST_VERIFY_DIABLELOCK = 14;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VERIFY_DIABLELOCK) {
			if (resultCode == Activity.RESULT_OK) {
				mPreferences.edit().putBoolean("KEY_ENABLE_LOCKSCREEN", false).apply();
				imgeLock.setImageResource(R.drawable.btn_unlock);
				sendBroadcast(new Intent("deactive").setPackage(getPackageName()));
				
			} else {
				// On cancel or failed verification the flag is rewritten as enabled and the lock
				// icon is kept.
				mPreferences.edit().putBoolean("KEY_ENABLE_LOCKSCREEN", true).apply();
				imgeLock.setImageResource(R.drawable.btn_lock);
			}
		}
	}

	public void onSettingsClicked(final View view) {
		// Request code 1 is not checked in onActivityResult.
		startActivityForResult(new Intent(this, SettingsActivity.class), 1);
	}

	public void onWallapaperClicked(final View view) {
		startActivityForResult(new Intent(this, BackgroundsActivity.class), 2);
	}

	public void onRateClicked(final View view) {
		SDKController.onRateApp(this);
	}

	public void onShareClicked(final View view) {
		SDKController.ShareApp(this);
	}

	@Override
	public void onBackPressed() {
		// Back only exits through the dialog's Exit button; Cancel has a null listener and just
		// dismisses the dialog.
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("Exit?");
		build.setMessage("Do you want to exit ?");
		build.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		build.setNeutralButton("Cancel", null);

		build.create().show();
	}
}
