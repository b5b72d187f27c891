/*
 * Long-running service that keeps the system keyguard disabled. On each screen-off, if
 * "KEY_ENABLE_LOCKSCREEN" is true (the default), it starts ServiceScreenLock and sends a
 * "screenlock" broadcast limited to this package. Its receiver also takes "active", which disables
 * the keyguard again, and "deactive", which re-enables it and stops the service. The receiver is
 * registered in onCreate and removed in onDestroy. The static isRunning flag tells callers whether
 * a broadcast sent now will be heard.
 */
package com.welnonia.keypad.lockscreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps the lock armed: the system keyguard stays disabled while it runs, and each screen-off
 * shows the lock screen through ServiceScreenLock.
 */
public class ServiceKeygaudLock extends Service {
	/**
	 * Static like ServiceScreenLock.isVisible; set while an instance is created.
	 */
	private static boolean isRunning = false;
	/**
	 * Created once in onCreate, tagged with the package name.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Read on every screen-off, so a change to the setting applies from the next one.
				boolean enableLock = getSharedPreferences("Lock_settings", MODE_PRIVATE)
						.getBoolean("KEY_ENABLE_LOCKSCREEN", true);
				if (enableLock) {
					startService(new Intent(context, ServiceScreenLock.class));
					// setPackage keeps this broadcast inside the app.
					sendBroadcast(new Intent("screenlock").setPackage(getPackageName()));
				}
			} else if ("active".equals(action)) {
				mKeyguardLock.disableKeyguard();
			} else if ("deactive".equals(action)) {
				mKeyguardLock.reenableKeyguard();
				// The keyguard is re-enabled before stopping, so the system lock is back once the
				// service is gone.
				stopSelf();
			}
		}
	};

	/**
	 * Starts the service unless it is running. True means it was already running, so a broadcast
	 * sent now reaches its receiver.
	 */
	public static boolean checkAndStartService(Context context, Class<?> service) {
		// Returns false right after asking for a start: the service is created later, so a
		// broadcast sent now finds no receiver yet.
		if (isRunning) {
			return true;
		}
		context.startService(new Intent(context, service));
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the receiver is registered and cleared in onDestroy, so it follows the
		// receiver's lifetime.
		isRunning = true;
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		mKeyguardLock = keyguardManager.newKeyguardLock(getPackageName());
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction("active");
		filter.addAction("deactive");
		// Broadcasts are delivered here only from senders holding the package's LOCK_CONTROL
		// permission.
		registerReceiver(mReceiver, filter, getPackageName() + ".permission.LOCK_CONTROL", null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start, so starting the service again also disables the keyguard again;
		// START_STICKY asks the system to recreate the service if it is killed.
		mKeyguardLock.disableKeyguard();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
