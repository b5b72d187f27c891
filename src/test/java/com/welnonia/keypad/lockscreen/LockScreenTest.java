/*
 * Drives the overlay lock service, its keyguard companion and the boot receiver under Robolectric,
 * then checks what reaches the window manager, the started-service queue and the broadcast log.
 * Each test first writes the settings it needs into the shared preferences file, because the
 * services read the lock type, the secrets and the on/off switch from there when they start. The
 * helpers start ServiceScreenLock, drain the main looper so posted work has run, and find the
 * LockView among the views added as overlays. A null from lockView is how a test sees that the
 * lock was removed or never shown.
 */
package com.welnonia.keypad.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The overlay lock screen and the services that show it, built as Android builds them. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the preferences file the services read. Robolectric builds a fresh application for
	 * each test, so values written here do not carry over to the next test.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("Lock_settings", Context.MODE_PRIVATE);

	/**
	 * Creates the service and delivers one start command with flags 0 and start id 1, passing the
	 * intent through unchanged even when it is null. It then idles the main looper so anything the
	 * service posted, such as adding the overlay, has run before the caller looks.
	 */
	private ServiceController<ServiceScreenLock> showLock(Intent intent) {
		ServiceController<ServiceScreenLock> service = Robolectric.buildService(ServiceScreenLock.class, intent)
				.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/**
	 * Robolectric's window manager shadow drops a view again on removeView, so this list holds
	 * only the overlays attached right now.
	 */
	private List<View> overlays() {
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(
				(WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
		return windows.getViews();
	}

	/**
	 * Returns the first attached LockView, or null when there is none.
	 */
	private LockView lockView() {
		for (View view : overlays()) {
			if (view instanceof LockView) {
				return (LockView) view;
			}
		}
		return null;
	}

	private void broadcast(String action) {
		// setPackage limits delivery to this app's receivers, and the app's own context is the
		// sender. Idling lets those receivers run before the test checks anything.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sent by an installed app that is not this one, as any app on the device can. */
	private void broadcastFromAnotherApp(String action) throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// The package must be installed first, or createPackageContext fails. The broadcast that
		// follows has the other package as its sender and no package limit.
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent lastBroadcast() {
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		// Newest broadcast sent so far. With none sent, get(-1) throws.
		return all.get(all.size() - 1);
	}

	@Test
	public void slideLockShowsClockAndUnlocksOnASwipeToAnOuterPage() {
		ServiceController<ServiceScreenLock> service = showLock(null);
		LockView lock = lockView();
		assertFalse(((TextView) lock.findViewById(R.id.text_time)).getText().toString().isEmpty());
		assertFalse(((TextView) lock.findViewById(R.id.text_date)).getText().toString().isEmpty());
		assertTrue(ServiceScreenLock.isVisible);
		ViewPager pager = (ViewPager) lock.findViewById(R.id.view_pager);
		// The slide starts on the middle page, 1, so there is a page on each side to swipe to.
		assertEquals(1, pager.getCurrentItem());
		// Reaching an outer page is expected to remove the overlay and make the service stop
		// itself.
		pager.setCurrentItem(2);
		assertNull(lockView());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void pinLockUnlocksOnlyWithTheStoredPin() {
		// Lock type 2 selects the PIN lock here, and 1 selects the pattern lock in the next test.
		prefs.edit().putInt("lock_index", 2).commit();
		LockPasswordActivity.savePIN(prefs, 4, "4321");
		ServiceController<ServiceScreenLock> service = showLock(null);
		UserInput.press(lockView(), "1111");
		// A wrong PIN must leave the overlay attached.
		assertTrue(lockView() != null);
		UserInput.press(lockView(), "4321");
		assertNull(lockView());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void patternLockUnlocksWithTheStoredPattern() {
		prefs.edit().putInt("lock_index", 1).commit();
		LockPatternActivity.savePattern(prefs, SecretScreensTest.SWIPE_6425);
		showLock(null);
		// Three dots that begin the stored pattern are not enough to unlock; the full four are.
		UserInput.draw(lockView(), 6, 4, 2);
		assertTrue(lockView() != null);
		UserInput.draw(lockView(), 6, 4, 2, 5);
		assertNull(lockView());
	}

	@Test
	public void lockTypeWithNoStoredSecretStillShowsTheSlide() {
		// The PIN type is chosen but no PIN is saved, and the lock is expected to fall back to the
		// slide pager.
		prefs.edit().putInt("lock_index", 2).commit();
		showLock(null);
		assertTrue(lockView().findViewById(R.id.view_pager) != null);
	}

	@Test
	public void deactivateHidesAndActivateShowsTheLock() throws Exception {
		showLock(null);
		// A deactivate broadcast from another package must be ignored; only the app's own
		// broadcast hides the lock.
		broadcastFromAnotherApp("deactivate");
		assertEquals(View.VISIBLE, lockView().getVisibility());
		broadcast("deactivate");
		// The view goes GONE but stays attached, which lets activate show it again without adding
		// a new overlay.
		assertEquals(View.GONE, lockView().getVisibility());
		broadcast("activate");
		assertEquals(View.VISIBLE, lockView().getVisibility());
	}

	@Test
	public void previewShowsTheLockWhileOffAndEndsWithDeactive() {
		prefs.edit().putBoolean("KEY_ENABLE_LOCKSCREEN", false).commit();
		showLock(null);
		// With the switch off, a plain start adds no overlay.
		assertNull(lockView());
		// The preview action shows the lock even while the switch is off, and it also starts the
		// keyguard service.
		showLock(new Intent("SERVICE_PREVIEW_LOCK"));
		assertEquals(ServiceKeygaudLock.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		((ViewPager) lockView().findViewById(R.id.view_pager)).setCurrentItem(0);
		// Leaving the preview by swiping to page 0 removes it and sends deactive, the action the
		// keyguard service listens for.
		assertNull(lockView());
		assertEquals("deactive", lastBroadcast().getAction());
	}

	@Test
	public void keyguardServiceLocksOnScreenOffWhileTheLockIsOn() throws Exception {
		ServiceController<ServiceKeygaudLock> keyguard = Robolectric.buildService(ServiceKeygaudLock.class)
				.create().startCommand(0, 1);
		// Robolectric keeps one keyguard state for every KeyguardLock.
		KeyguardManager.KeyguardLock systemKeyguard = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("test");
		// Starting the service is expected to have disabled the system keyguard already.
		assertFalse(shadowOf(systemKeyguard).isEnabled());
		broadcast(Intent.ACTION_SCREEN_OFF);
		// With the lock on, screen off starts ServiceScreenLock and sends a screenlock broadcast
		// limited to this package.
		assertEquals(ServiceScreenLock.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("screenlock", lastBroadcast().getAction());
		assertEquals(app.getPackageName(), lastBroadcast().getPackage());

		prefs.edit().putBoolean("KEY_ENABLE_LOCKSCREEN", false).commit();
		int sent = shadowOf(app).getBroadcastIntents().size();
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertNull(shadowOf(app).getNextStartedService());
		// With the switch off, screen off starts nothing and sends nothing. The only new entry in
		// the log is the test's own screen-off broadcast, hence sent + 1.
		assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());

		// While the service runs, checkAndStartService reports true and starts no second copy.
		assertTrue(ServiceKeygaudLock.checkAndStartService(app, ServiceKeygaudLock.class));
		assertNull(shadowOf(app).getNextStartedService());
		// Another app's deactive is ignored. The app's own deactive re-enables the keyguard, and
		// the service then stops itself.
		broadcastFromAnotherApp("deactive");
		assertFalse(shadowOf(systemKeyguard).isEnabled());
		broadcast("deactive");
		assertTrue(shadowOf(systemKeyguard).isEnabled());
		assertTrue(shadowOf(keyguard.get()).isStoppedBySelf());
		keyguard.destroy();
		// Once the service is destroyed, checkAndStartService reports false and starts a new
		// instance.
		assertFalse(ServiceKeygaudLock.checkAndStartService(app, ServiceKeygaudLock.class));
		assertEquals(ServiceKeygaudLock.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootStartsBothServicesUnlessTheLockIsOff() {
		// With no saved switch the lock counts as on, so boot starts the overlay service and then
		// the keyguard service, in that order.
		new RestartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(ServiceScreenLock.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(ServiceKeygaudLock.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		prefs.edit().putBoolean("KEY_ENABLE_LOCKSCREEN", false).commit();
		new RestartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
