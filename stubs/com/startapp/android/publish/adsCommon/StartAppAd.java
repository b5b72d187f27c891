package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the StartApp ad SDK (ad services are not rebuilt): no network, loadAd makes an
 * ad ready at once and showAd shows nothing but uses that ad up.
 */
public class StartAppAd {

	public enum AdMode {
		AUTOMATIC, VIDEO
	}

	private boolean loaded = false;

	public StartAppAd(Context context) {
	}

	/**
	 * Does nothing in this stub, unlike StartApp, which shows a splash ad over the activity.
	 */
	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}

	public void loadAd() {
		loadAd(AdMode.AUTOMATIC);
	}

	public void loadAd(AdMode mode) {
		loaded = true;
	}

	public boolean showAd() {
		if (!loaded) {
			return false;
		}
		loaded = false;
		Log.i("AdStandIn", "StartAppAd shown");
		return true;
	}
}
