/*
 * Robolectric tests that check LauncherActivity through what it leaves behind: services started,
 * broadcasts sent, "Lock_settings" values, activities started and dialogs shown. Each test builds
 * its own activity. lastBroadcast reads the newest recorded broadcast, so each check sees the
 * action sent just before it. The ad test depends on the ad objects being fresh, as in a new app
 * process.
 */
package com.welnonia.keypad.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same file and keys the app reads, so values written here are what the activity sees.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("Lock_settings", Context.MODE_PRIVATE);

	private List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	private Intent lastBroadcast() {
		List<Intent> all = broadcasts();
		// Throws if nothing has been broadcast yet; call it only after a step that sends one.
		return all.get(all.size() - 1);
	}

	@Test
	public void firstLaunchStartsTheLockServiceAndSendsActive() {
		Activity activity = Robolectric.setupActivity(LauncherActivity.class);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The first recorded service start is the lock service.
		assertEquals(ServiceKeygaudLock.class.getName(), service.getComponent().getClassName());
		assertEquals("active", lastBroadcast().getAction());
		// The "active" broadcast is limited to this package.
		assertEquals(app.getPackageName(), lastBroadcast().getPackage());
		ImageView lock = (ImageView) activity.findViewById(R.id.lock_image);
		// getCreatedFromResId tells which drawable resource the icon came from, so the lock state
		// is checked by resource.
		assertEquals(R.drawable.btn_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void lockTurnsOffAtOnceWithNoSecretAndOnAgain() {
		Activity activity = Robolectric.setupActivity(LauncherActivity.class);
		ImageView lock = (ImageView) activity.findViewById(R.id.lock_image);
		lock.performClick();
		// With no secret stored, one click turns the lock off with no prompt.
		assertFalse(prefs.getBoolean("KEY_ENABLE_LOCKSCREEN", true));
		assertEquals("deactive", lastBroadcast().getAction());
		assertEquals(R.drawable.btn_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());

		// Cleared so the getNextStartedService check below sees only the start caused by the
		// second click.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		lock.performClick();
		assertTrue(prefs.getBoolean("KEY_ENABLE_LOCKSCREEN", false));
		assertEquals("active", lastBroadcast().getAction());
		assertEquals(ServiceKeygaudLock.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void lockWithStoredPinTurnsOffOnlyAfterVerification() {
		// With lock_index 2 and a 4-digit PIN of 1234 stored, the click opens LockPasswordActivity
		// for a result instead of changing the setting.
		prefs.edit().putInt("lock_index", 2).commit();
		LockPasswordActivity.savePIN(prefs, 4, "1234");
		Activity activity = Robolectric.setupActivity(LauncherActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.lock_image).performClick();
		ShadowActivity.IntentForResult verify = shadow.getNextStartedActivityForResult();
		assertEquals(LockPasswordActivity.class.getName(), verify.intent.getComponent().getClassName());
		// Nothing is written until the result comes back.
		assertFalse(prefs.contains("KEY_ENABLE_LOCKSCREEN"));

		// A cancelled check leaves the lock on; an OK result for the same request then turns it
		// off and sends "deactive".
		shadow.receiveResult(verify.intent, Activity.RESULT_CANCELED, null);
		assertTrue(prefs.getBoolean("KEY_ENABLE_LOCKSCREEN", false));
		shadow.receiveResult(verify.intent, Activity.RESULT_OK, null);
		assertFalse(prefs.getBoolean("KEY_ENABLE_LOCKSCREEN", true));
		assertEquals("deactive", lastBroadcast().getAction());
	}

	@Test
	public void buttonsOpenScreensRateShareAndBackAsksToExit() {
		Activity activity = Robolectric.setupActivity(LauncherActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		clickButton(activity, "Settings");
		assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		clickButton(activity, "Wallpaper");
		assertEquals(BackgroundsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		clickButton(activity, "Rate");
		Intent rate = shadow.getNextStartedActivity();
		// Rate opens the market details page for this package.
		assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
		clickButton(activity, "Share");
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share is wrapped in a chooser; the inner intent's text names the app.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));

		// Back shows an exit dialog, and here its negative button finishes the activity once the
		// looper has run the click's posted work.
		activity.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Searches the whole window for views showing the text and clicks the first match; throws if
	 * none shows it.
	 */
	static void clickButton(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Runs in a JVM of its own (surefire reuseForks=false), so the ad objects start as a new app's do. */
	@Test
	public void adsRotateThroughTheNetworksInTurn() {
		Activity activity = Robolectric.setupActivity(LauncherActivity.class);
		// Drops log lines written while the activity was set up, so only the calls below count.
		ShadowLog.clear();
		// Seven YesShowAdd calls, then seven mayBeShow calls; the expected list is the "AdStandIn"
		// log messages they produce, in order.
		for (int i = 0; i < 7; i++) {
			SDKController.YesShowAdd(activity);
		}
		for (int i = 0; i < 7; i++) {
			SDKController.mayBeShow(activity);
		}
		List<String> shown = new ArrayList<String>();
		// Only messages under the "AdStandIn" tag are collected.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdStandIn")) {
			shown.add(item.msg);
		}
		// The 8th turn finds the video and the interstitial used up: it loads both and falls back.
		assertEquals(Arrays.asList("StartAppAd shown", "Interstitial shown", "FullScreenVideo shown",
				"AppBrain shown", "AppBrain shown", "StartAppAd shown", "Interstitial shown",
				"AppBrain shown"), shown);
	}
}
