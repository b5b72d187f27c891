package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.Ad;

/**
 * Stand-in for the Appnext ad SDK (ad services are not rebuilt); see Ad.
 */
public class Interstitial extends Ad {

	public Interstitial(Context context, String placementId) {
	}
}
