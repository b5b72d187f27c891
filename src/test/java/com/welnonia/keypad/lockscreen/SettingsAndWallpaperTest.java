/*
 * Opens the settings, policy and wallpaper activities under Robolectric and works them with clicks
 * and touch events. The tests check what lands in the shared preferences, the row subtitles and
 * the activities started. Choices that need a secret first start the PIN screen for a result. The
 * tests feed that result back with receiveResult to show that the choice is saved only on
 * RESULT_OK. The wallpaper picker loads its thumbnails in the background, so the picker test polls
 * the main looper before tapping.
 */
package com.welnonia.keypad.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Settings rows and dialogs, the privacy page and the wallpaper picker, tapped as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndWallpaperTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("Lock_settings", Context.MODE_PRIVATE);

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks an item of the dialog that the row opens. */
	private static void choose(Activity settings, int row, int item) {
		settings.findViewById(row).performClick();
		// The row is expected to open a list AlertDialog; getLatestDialog returns the one shown
		// last.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Passing item as both position and id runs the list's item listener as a tap would. The
		// following idle lets any work the listener posted run.
		dialog.getListView().performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rowsToggleTheirCheckBoxAndSaveIt() {
		Activity settings = Robolectric.setupActivity(SettingsActivity.class);
		((View) settings.findViewById(R.id.checktext_vibration).getParent()).performClick();
		((View) settings.findViewById(R.id.checktext_random).getParent()).performClick();
		((View) settings.findViewById(R.id.checktext_hide).getParent()).performClick();
		// Each click flips the default: vibrate and random start true, and hide_pattern starts
		// false.
		assertFalse(prefs.getBoolean("vibrate", true));
		assertFalse(prefs.getBoolean("random", true));
		assertTrue(prefs.getBoolean("hide_pattern", false));
		assertEquals("Hidden", text(settings, R.id.checktext_hide));
	}

	@Test
	public void passcodeTypeWithNoPinCreatesOneFirst() {
		Activity settings = Robolectric.setupActivity(SettingsActivity.class);
		// With no lock type saved, the subtitle reads None.
		assertEquals("None", text(settings, R.id.sub_locktype));
		// Item 2 of the lock type dialog is Passcode. No PIN exists yet, so choosing it starts the
		// create screen for a result.
		choose(settings, R.id.view_locktye, 2);
		ShadowActivity.IntentForResult create = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(LockPasswordActivity.class.getName(), create.intent.getComponent().getClassName());
		assertFalse(prefs.contains("lock_index"));
		shadowOf(settings).receiveResult(create.intent, Activity.RESULT_CANCELED, null);
		// A cancelled create leaves lock_index unsaved; only RESULT_OK stores index 2.
		assertFalse(prefs.contains("lock_index"));
		shadowOf(settings).receiveResult(create.intent, Activity.RESULT_OK, null);
		assertEquals(2, prefs.getInt("lock_index", 0));
		assertEquals("Passcode", text(settings, R.id.sub_locktype));
	}

	@Test
	public void lengthSwitchesAtOnceWhenStoredElseCreatesAPinOfIt() {
		LockPasswordActivity.savePIN(prefs, 5, "12345");
		Activity settings = Robolectric.setupActivity(SettingsActivity.class);
		// Item 1 is 5 digits, and a 5-digit PIN is already saved. The length switches at once and
		// no screen is started.
		choose(settings, R.id.view_passcode_length, 1);
		assertEquals(5, LockPasswordActivity.getPasswordLength(prefs));
		assertEquals("5 Digit", text(settings, R.id.sub_passcode_length));
		assertEquals(null, shadowOf(settings).getNextStartedActivity());

		// No 6-digit PIN exists, so the create screen is started with length 6. The stored length
		// stays 5 until a RESULT_OK comes back carrying length 6.
		choose(settings, R.id.view_passcode_length, 2);
		ShadowActivity.IntentForResult create = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(6, create.intent.getIntExtra("length", 0));
		assertEquals(5, LockPasswordActivity.getPasswordLength(prefs));
		shadowOf(settings).receiveResult(create.intent, Activity.RESULT_OK, new Intent().putExtra("length", 6));
		assertEquals(6, LockPasswordActivity.getPasswordLength(prefs));
		assertEquals("6 Digit", text(settings, R.id.sub_passcode_length));
	}

	@Test
	public void changeRowsOpenVerifyThenCreate() {
		Activity settings = Robolectric.setupActivity(SettingsActivity.class);
		settings.findViewById(R.id.view_change_passcode).performClick();
		Intent passcode = shadowOf(settings).getNextStartedActivity();
		assertEquals(LockPasswordActivity.class.getName(), passcode.getComponent().getClassName());
		// Both change rows start their screen in verify_n_create mode, as a plain start and not
		// for a result.
		assertTrue(passcode.getBooleanExtra("verify_n_create", false));
		settings.findViewById(R.id.view_change_pattern).performClick();
		Intent pattern = shadowOf(settings).getNextStartedActivity();
		assertEquals(LockPatternActivity.class.getName(), pattern.getComponent().getClassName());
		assertTrue(pattern.getBooleanExtra("verify_n_create", false));
	}

	@Test
	public void privacyOpensThePolicyPage() throws Exception {
		Activity settings = Robolectric.setupActivity(SettingsActivity.class);
		settings.findViewById(R.id.view_privacy).performClick();
		Intent policy = shadowOf(settings).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
		// The policy page loads a bundled asset, and the asset must exist in the build.
		assertEquals("file:///android_asset/policy.html", url);
		assertNotNull(app.getAssets().open("policy.html"));
	}

	/**
	 * Sends DOWN and then UP at the same point 50 ms later, with no move between them, which the
	 * gallery sees as a single tap.
	 */
	private static void tap(View view, float x, float y) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void pickerPreviewsATappedWallpaperAndSaveStoresIt() throws InterruptedException {
		Activity picker = Robolectric.setupActivity(BackgroundsActivity.class);
		HorizontalListView gallery = (HorizontalListView) picker.findViewById(R.id.gallery1);
		// Thumbnails are decoded off the main thread and then posted to it.
		ImageView thumb = (ImageView) gallery.getChildAt(0).findViewById(R.id.image_g);
		// Polls up to 100 times with 20 ms sleeps, about two seconds in all. Each pass lets the
		// background decode finish and runs the result it posted to the main thread.
		for (int i = 0; i < 100 && thumb.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(thumb.getDrawable());
		View third = gallery.getChildAt(2);
		// Tapping 5 px inside the third child selects position 2, which is expected to preview
		// wallpaper_3.
		tap(gallery, third.getLeft() + 5, 5);
		ImageView preview = (ImageView) picker.findViewById(R.id.image_single);
		assertEquals(R.drawable.wallpaper_3, shadowOf(preview.getDrawable()).getCreatedFromResId());
		LauncherActivityTest.clickButton(picker, "Back");
		// Back leaves without saving, so wall_index stays unset.
		assertFalse(prefs.contains("wall_index"));

		picker = Robolectric.setupActivity(BackgroundsActivity.class);
		gallery = (HorizontalListView) picker.findViewById(R.id.gallery1);
		float itemWidth = gallery.getChildAt(0).getWidth();
		long time = SystemClock.uptimeMillis();
		// Dragging left by four item widths scrolls the gallery four items along, so the tap at x
		// = 5 below lands on position 4. Save then stores 4.
		gallery.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 4 * itemWidth, 5, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 0, 5, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 0, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		tap(gallery, 5, 5);
		LauncherActivityTest.clickButton(picker, "Save");
		assertEquals(4, prefs.getInt("wall_index", 0));
		assertTrue(picker.isFinishing());
	}
}
