package com.appnext.core;

import android.util.Log;

/**
 * Stand-in for the Appnext ad SDK (ad services are not rebuilt): no network, loadAd makes an ad
 * ready at once and showAd shows nothing but uses that ad up.
 */
public class Ad {

	private boolean loaded = false;

	public void loadAd() {
		loaded = true;
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void showAd() {
		if (loaded) {
			loaded = false;
			Log.i("AdStandIn", getClass().getSimpleName() + " shown");
		}
	}
}
