package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;

/**
 * Stand-in for the Appnext ad SDK (ad services are not rebuilt); see Ad.
 */
public class FullScreenVideo extends Ad {

	public FullScreenVideo(Context context, String placementId) {
	}
}
