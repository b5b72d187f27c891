/*
 * Keeps the lock screen UI running as a sticky service. onStartCommand creates a LockUiHandler on
 * first start and passes each start intent to it. A broadcast receiver forwards screen-on and the
 * custom activate, deactivate and screenlock actions to that same handler. The public static
 * isVisible flag records whether the UI is shown. onDestroy stops the handler and unregisters the
 * receiver.
 */
package com.welnonia.keypad.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

public class ServiceScreenLock extends Service {
	private LockUiHandler lockUi;
	private BroadcastReceiver localBr;
	public static boolean isVisible = false;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(Intent.ACTION_SCREEN_ON);
		intentfilter.addAction("deactivate");
		intentfilter.addAction("activate");
		intentfilter.addAction("screenlock");
		localBr = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts that arrive before onStartCommand has built the handler are dropped.
				if (lockUi == null) {
					return;
				}
				String action = intent.getAction();
				if (action.equals("activate")) {
					// isVisible stops repeated activate or deactivate broadcasts from showing or
					// hiding the UI twice.
					if (!isVisible) {
						lockUi.show();
						isVisible = true;
					}
				} else if (action.equals("deactivate")) {
					if (isVisible) {
						lockUi.hide();
						isVisible = false;
					}
				} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
					if (lockUi != null)
						lockUi.onScreenOn();
				} else if (action.equals("screenlock")) {
					if (lockUi == null) {
						lockUi = new LockUiHandler(ServiceScreenLock.this);
						lockUi.onStart(intent);
					} else {
						lockUi.onScreenOff();
					}
				}
			}
		};
		// Only senders holding this package's LOCK_CONTROL permission can deliver these actions.
		registerReceiver(localBr, intentfilter, getPackageName() + ".permission.LOCK_CONTROL", null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Let it continue running until it is stopped.
		if (lockUi == null) {
			lockUi = new LockUiHandler(this);
		}
		lockUi.onStart(intent);
		// START_STICKY asks the system to restart the service after it is killed; such a restart
		// can hand a null intent to onStart.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		isVisible = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			stopForeground(true);
		if (lockUi != null) {
			lockUi.onStop(false);
			lockUi = null;
		}
		if (localBr != null) {
			unregisterReceiver(localBr);
		}
		super.onDestroy();
	}
}
