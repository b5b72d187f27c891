/*
 * Starts the PIN and pattern activities with the extras the rest of the app passes, then types or
 * drags through them with UserInput. Each test checks the titles, the secret stored in the shared
 * preferences and the activity result. What is already saved decides the mode. With nothing saved,
 * a screen asks for a new secret twice; with a secret saved, it asks for that one; and
 * verify_n_create asks for the old secret before taking a new one. PINs are kept as their digits
 * under a key ending in their length, while patterns are kept as the hex digest noted on the
 * constants.
 */
package com.welnonia.keypad.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The PIN and pattern screens, started with the extras that the launcher and Settings give. */
@RunWith(RobolectricTestRunner.class)
public class SecretScreensTest {

	/** SHA-1 of the bytes 06 04 02 05. */
	static final String SWIPE_6425 = "a4f54cd17451bdcfe25a439af97f7166df13122c";

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("Lock_settings", Context.MODE_PRIVATE);

	private Activity start(Class<? extends Activity> screen, Intent extras) {
		// Sets the target class on the given intent, so extras already put on it reach the screen.
		// The activity is then run through create, start and resume before it is returned.
		return Robolectric.buildActivity(screen, extras.setClass(app, screen)).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void createPinAsksTwiceAndStoresIt() {
		Activity screen = start(LockPasswordActivity.class, new Intent());
		assertEquals("Create Recovery Passcode", text(screen, R.id.top_titlebar));
		// Four digits fill a default-length entry and move the screen to the confirm step instead
		// of finishing it.
		UserInput.press(screen.findViewById(R.id.passlock_layout), "1234");
		assertFalse(screen.isFinishing());
		assertEquals(app.getString(R.string.passcode_title_confirm), text(screen, R.id.passcode_lock_title));
		UserInput.press(screen.findViewById(R.id.passlock_layout), "1234");
		// The key's suffix is the PIN length, so the PIN is saved under pin_value4.
		assertEquals("1234", prefs.getString("pin_value4", null));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void createPinStartsOverWhenTheConfirmationDiffers() {
		Activity screen = start(LockPasswordActivity.class, new Intent());
		// The eight taps are two entries: 1234, then a differing 5678. The mismatch returns the
		// screen to the first step without saving anything.
		UserInput.press(screen.findViewById(R.id.passlock_layout), "12345678");
		assertEquals(app.getString(R.string.passcode_title_confirm_wrong), text(screen, R.id.passcode_lock_title));
		assertFalse(prefs.contains("pin_value4"));
		// These taps are 5555 entered and then confirmed, so this time it is saved.
		UserInput.press(screen.findViewById(R.id.passlock_layout), "55555555");
		assertEquals("5555", prefs.getString("pin_value4", null));
	}

	@Test
	public void verifyPinVibratesOnAWrongOneAndSucceedsOnTheRightOne() {
		LockPasswordActivity.savePIN(prefs, 4, "2580");
		// With a PIN already saved, the same screen opens in verify mode.
		Activity screen = start(LockPasswordActivity.class, new Intent());
		assertEquals("Verify Passcode", text(screen, R.id.top_titlebar));
		UserInput.press(screen.findViewById(R.id.passlock_layout), "1111");
		// A wrong entry is expected to vibrate for 100 ms and to keep the screen open.
		assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(app.getString(R.string.passcode_title_verify_wrong), text(screen, R.id.passcode_lock_title));
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.passcode_btn_clear).performClick();
		UserInput.press(screen.findViewById(R.id.passlock_layout), "2580");
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void createWithALengthReturnsThatLength() {
		// The length extra sets how many dots show and how many digits one entry takes, so the 12
		// taps are an entry and its confirmation.
		Activity screen = start(LockPasswordActivity.class, new Intent().putExtra("length", 6));
		assertEquals(6, visibleDots(screen));
		UserInput.press(screen.findViewById(R.id.passlock_layout), "123456123456");
		assertEquals("123456", prefs.getString("pin_value6", null));
		// The result carries the length back to the caller.
		assertEquals(6, shadowOf(screen).getResultIntent().getIntExtra("length", 0));
	}

	@Test
	public void verifyThenCreateReplacesThePin() {
		LockPasswordActivity.savePIN(prefs, 4, "1234");
		Activity screen = start(LockPasswordActivity.class, new Intent().putExtra("verify_n_create", true));
		UserInput.press(screen.findViewById(R.id.passlock_layout), "1234");
		// The correct old PIN keeps the screen open and turns it into the create step.
		assertFalse(screen.isFinishing());
		assertEquals("Create New Passcode", text(screen, R.id.top_titlebar));
		UserInput.press(screen.findViewById(R.id.passlock_layout), "98769876");
		assertEquals("9876", prefs.getString("pin_value4", null));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void keysShowTheirOwnDigitsOnlyWithRandomOff() {
		prefs.edit().putBoolean("random", false).commit();
		Activity screen = start(LockPasswordActivity.class, new Intent());
		for (int digit = 0; digit < 10; digit++) {
			// With random off, key i shows digit i.
			assertEquals(String.valueOf(digit), text(screen, UserInput.KEYS[digit]));
		}
		prefs.edit().putBoolean("random", true).commit();
		boolean moved = false;
		// A shuffle can leave every key in place by chance, so up to 20 fresh screens are tried.
		// The test passes as soon as any key shows a digit other than its own.
		for (int i = 0; i < 20 && !moved; i++) {
			screen = start(LockPasswordActivity.class, new Intent());
			for (int digit = 0; digit < 10; digit++) {
				moved |= !text(screen, UserInput.KEYS[digit]).equals(String.valueOf(digit));
			}
		}
		assertTrue(moved);
	}

	/**
	 * Counts how many of the six dot views are VISIBLE; a 6-digit entry shows all six.
	 */
	private static int visibleDots(Activity screen) {
		int shown = 0;
		for (int id : new int[] { R.id.passcode_dot1, R.id.passcode_dot2, R.id.passcode_dot3,
				R.id.passcode_dot4, R.id.passcode_dot5, R.id.passcode_dot6 }) {
			shown += screen.findViewById(id).getVisibility() == android.view.View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void drawPatternRefusesThreeDotsThenStoresTheConfirmedOne() {
		Activity screen = start(LockPatternActivity.class, new Intent());
		assertEquals("Create New Pattern", text(screen, R.id.top_titlebar));
		// Three dots are refused with the connect-4-dots message.
		UserInput.draw(screen.findViewById(R.id.pattern_layout), 0, 1, 2);
		assertEquals(app.getString(R.string.apmsg_connect_4_dots), text(screen, R.id.pattern_lock_title));
		UserInput.draw(screen.findViewById(R.id.pattern_layout), 0, 1, 2, 5, 8);
		assertEquals(app.getString(R.string.msg_pattern_recorded), text(screen, R.id.pattern_lock_title));
		// The same five dots again confirm the first drawing, and only then is the pattern saved.
		UserInput.draw(screen.findViewById(R.id.pattern_layout), 0, 1, 2, 5, 8);
		// SHA-1 of the bytes 00 01 02 05 08, one a dot (row * 3 + column).
		assertEquals("ffec1e70d113b0b96c7e6cb2b33460e24407a96e", prefs.getString("pattern_value", null));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void verifyPatternRefusesAnotherDrawing() {
		LockPatternActivity.savePattern(prefs, SWIPE_6425);
		Activity screen = start(LockPatternActivity.class, new Intent());
		// This drawing differs from the saved one only in its last dot, yet it must be refused and
		// keep the screen open.
		UserInput.draw(screen.findViewById(R.id.pattern_layout), 6, 4, 2, 1);
		assertEquals(app.getString(R.string.msg_try_again), text(screen, R.id.pattern_lock_title));
		assertFalse(screen.isFinishing());
		UserInput.draw(screen.findViewById(R.id.pattern_layout), 6, 4, 2, 5);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
