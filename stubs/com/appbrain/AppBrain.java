package com.appbrain;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppBrain ad SDK (ad services are not rebuilt): an interstitial "shows" (and
 * shows nothing) once init has run.
 */
public class AppBrain {

	private static boolean initialized = false;
	private static final Ads ADS = new Ads();

	public static void init(Context context) {
		initialized = true;
	}

	public static Ads getAds() {
		return ADS;
	}

	public static class Ads {
		public boolean showInterstitial(Context context) {
			if (initialized) {
				Log.i("AdStandIn", "AppBrain shown");
			}
			return initialized;
		}
	}
}
