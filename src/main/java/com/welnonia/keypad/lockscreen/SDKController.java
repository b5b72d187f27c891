/*
 * Shows full-screen ads from the StartApp, AppNext and AppBrain SDKs through one static instance,
 * and adds helpers that open the store listing and a share chooser. yesInit creates and preloads
 * the StartApp and AppNext ad objects and initializes AppBrain; before that, the StartApp and
 * AppNext paths return false. showAdsData uses a static call counter to pick which network to try
 * first. YesShowAdd and mayBeShow gate it with a second static counter, which is cleared whenever
 * an ad is actually shown.
 */
package com.welnonia.keypad.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.appbrain.AppBrain;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.adsCommon.StartAppAd;

public class SDKController {

	/**
	 * Counts showAdsData calls and decides which network is tried first; yesInit resets it to 0.
	 */
	private static int count = 0;
	private static SDKController _instance = new SDKController();
	/**
	 * Counts mayBeShow calls since the last ad that was actually shown.
	 */
	private static int showAdIndex=0;
	private SDKController() {
	}
	private StartAppAd startAppAdds;
	Interstitial interstitial_Ad;
	FullScreenVideo rewarded_ad;

	/**
	 * Returns true only when StartApp reports an ad shown, and then preloads the next one: plain
	 * mode below API 16, video mode otherwise. A failed show starts no new load.
	 */
	private boolean startAppShow() {
		if (startAppAdds != null && startAppAdds.showAd()) {
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
				startAppAdds.loadAd();
			}else{
				startAppAdds.loadAd(StartAppAd.AdMode.VIDEO);
			}
			return true;
		}
		return false;
	}

	/**
	 * A null activity counts as not shown.
	 */
	private boolean appBrainShow(Activity activity) {
		return activity!=null?AppBrain.getAds().showInterstitial(activity):false;
	}

	/**
	 * initApp checks startAppAdds, so the StartApp and AppNext setup runs once per process, while
	 * AppBrain.init and the counter reset run on every call.
	 */
	public static void yesInit(Activity activity) {
		_instance.initApp(activity);
		AppBrain.init(activity);
		count = 0;
	}

	private void initApp(Activity activity) {
		if (startAppAdds==null) {
            startAppAdds=new StartAppAd(activity);
            startAppAdds.loadAd();
			// AppNext objects are created only on API 14 and up, so rewarded_ad and
			// interstitial_Ad stay null on older devices; the show methods check for that.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				rewarded_ad = new FullScreenVideo(activity, activity.getResources().getString(R.string.app_next_id));
				rewarded_ad.loadAd();
				interstitial_Ad = new Interstitial(activity, activity.getResources().getString(R.string.app_next_id));
				interstitial_Ad.loadAd();
			}
		}
	}

	private boolean showAppNextReward() {
		boolean adshown=false;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// When the video is not ready, a load is started for a later call and false is
			// returned, so the caller falls through to the next network.
			if (rewarded_ad != null && rewarded_ad.isAdLoaded()) {
				rewarded_ad.showAd();
				adshown=true;
			} else if (rewarded_ad != null) {
				rewarded_ad.loadAd();
			}
		}
		return adshown;
	}
	private boolean showAppNextInterstitial(){
		boolean adshown=false;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

		if (interstitial_Ad!=null && interstitial_Ad.isAdLoaded()) {
			interstitial_Ad.showAd();
			adshown=true;
		} else if (interstitial_Ad!=null) {
			interstitial_Ad.loadAd();
		}}
		return adshown;
	}

	// Rotates between the ad networks on each call, falling back to the next one when an ad is not shown
	private static boolean showAdsData(Activity activity) {
		if (_instance == null)
			return false;
		count++;
		int interval=2;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			interval=5;
		// Example with interval 5: counts 5 and 10 use AppBrain; 1 and 6 try StartApp, then the
		// AppNext interstitial, then AppBrain; 3 and 8 try the AppNext video first; 2, 4, 7 and 9
		// fall to the end. With interval 2, even counts use AppBrain and odd counts take the
		// StartApp chain.
		if (count % interval == 0)
			return _instance.appBrainShow(activity);
			if (count % interval == 1)
				return _instance.startAppShow() || _instance.showAppNextInterstitial() || _instance.appBrainShow(activity);

		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH&&count % interval == 3)
			return _instance.showAppNextReward()||_instance.showAppNextInterstitial()|| _instance.appBrainShow(activity);

		// Reached for remainders 2 and 4 when the interval is 5: interstitial first, then
		// AppBrain.
		if (_instance.showAppNextInterstitial())return true;
		return _instance.appBrainShow(activity);

	}

	/**
	 * The mayBeShow counter is reset only when some network really shows an ad.
	 */
	public static void YesShowAdd(final Activity activity) {
		if(showAdsData(activity))
			showAdIndex=0;
	}
	public static void mayBeShow(final Activity activity){
		showAdIndex++;
		// Ads are tried only from the seventh call on. While they fail the counter keeps rising,
		// so each later call tries again until one shows.
		if(showAdIndex>6)YesShowAdd(activity);

	}

	public static void onRateApp(Activity _activity) {
		// Opens the store listing through a market URI; any exception, such as no app handling
		// that URI, is ignored.
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=" + _activity.getPackageName()));
			_activity.startActivity(i);
		} catch (Exception e) {}
	}

	public static void ShareApp(Activity _activity) {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "Try This " + _activity.getString(R.string.app_name));
			i.putExtra(Intent.EXTRA_TEXT, "Hey Check out this awesome  " + _activity.getString(R.string.app_name)+ " app \nNow available on Google play store,You can also download it from \"https://play.google.com/store/apps/details?id=" + _activity.getPackageName() + "\"");
			// Request code 200 is passed with the chooser, so any app that accepts plain text can
			// receive the message.
			_activity.startActivityForResult(Intent.createChooser(i, "Share via"), 200);
		} catch (Exception e) {

		}

	}

}
