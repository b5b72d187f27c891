/*
 * Starts ServiceScreenLock and ServiceKeygaudLock on any broadcast it receives, unless the lock
 * screen is turned off in settings.
 */
package com.welnonia.keypad.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class RestartReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences mPreferences = context.getSharedPreferences("Lock_settings", Context.MODE_PRIVATE);
		// A missing key counts as enabled, so both services start before any setting is saved.
		boolean enableLock = mPreferences.getBoolean("KEY_ENABLE_LOCKSCREEN", true);
		if(enableLock){
			context.startService(new Intent(context, ServiceScreenLock.class));
			context.startService(new Intent(context, ServiceKeygaudLock.class));
		}
	}
}
