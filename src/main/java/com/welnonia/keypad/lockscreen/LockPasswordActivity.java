/*
 * Creates or verifies a numeric passcode through PasscodeLayout, storing each PIN in
 * "Lock_settings" under "pin_value" plus its length, with the current length under "number"
 * (default 4). onCreate picks the mode from intent extras and saved state: a "length" extra forces
 * creation for that length, a missing PIN for the current length means first-time creation,
 * "change" means creation, and otherwise the user verifies. The listener reacts to the layout's
 * callbacks: wrong entries and each digit vibrate in verify mode only, and success either switches
 * to creation when "verify_n_create" was set or finishes with RESULT_OK, adding the length when
 * one was passed in.
 */
package com.welnonia.keypad.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.welnonia.keypad.lockscreen.patternview.PasscodeLayout;
import com.welnonia.keypad.lockscreen.patternview.PasscodeLayout.IPasscodeListener;
import com.welnonia.keypad.lockscreen.patternview.PasscodeLayout.MODE;

public class LockPasswordActivity extends Activity {

	private SharedPreferences mPreferences;
	private PasscodeLayout mPasscodeLayout;
	private boolean createNew = false;

	/**
	 * -1 means no "length" extra was given; a positive value is returned in the result intent.
	 */
	private int length = -1;

	@Override
	protected void onStart() {
		super.onStart();
		overridePendingTransition(0, 0);
	}

	public static void savePIN(SharedPreferences preferences, int length, String pin) {
		// The key includes the length, so PINs of different lengths are kept apart, e.g. length 6
		// is stored under "pin_value6".
		preferences.edit().putString("pin_value" + length, pin).apply();
	}

	public static String getPassword(SharedPreferences preferences) {
		// Looks up the PIN for the currently stored length, so it returns null if "number" was
		// changed to, say, 6 and no 6-digit PIN was saved.
		return preferences.getString("pin_value" + getPasswordLength(preferences), null);
	}

	public static int getPasswordLength(SharedPreferences preferences) {
		return preferences.getInt("number", 4);
	}

	public static void savePasswordLength(SharedPreferences preferences, int length) {
		preferences.edit().putInt("number", length).apply();
	}

	public static String getPassword(SharedPreferences preferences, int length) {
		return preferences.getString("pin_value" + length, null);
	}

	public void doVibration(long milis) {

		// Vibration is on unless "vibrate" was explicitly stored as false.
		boolean isVibrate = mPreferences.getBoolean("vibrate", true);
		if (isVibrate) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Devices without a vibrator are skipped.
			if (v.hasVibrator()) {
				v.vibrate(milis);
			}
		}
	}

	public void onBackClicked(final View view) {
		finish();
	}

	private IPasscodeListener mListener = new IPasscodeListener() {

		@Override
		public void onPasscodeWrong(MODE mode) {
			if (mode == MODE.MODE_VERIFY) {
				doVibration(100);
			}
		}

		@Override
		public void onPasscodeSuccess(MODE mode) {
			// Verify-then-create flow: a correct existing PIN leads into creating a new one at the
			// stored length instead of finishing.
			if (createNew && mode == MODE.MODE_VERIFY) {
				TextView titleBar = (TextView) findViewById(R.id.top_titlebar);
				titleBar.setText("Create New Passcode");
				mPasscodeLayout.switchToCreateMode(getPasswordLength(mPreferences));

			} else if (length > 0) {
				Intent result = new Intent();
				result.putExtra("length", length);
				setResult(RESULT_OK, result);
				finish();

			} else {
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		public void onPasscodeDot(MODE mode) {
			if (mode == MODE.MODE_VERIFY) {
				doVibration(50);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode);
		mPreferences = getSharedPreferences("Lock_settings", MODE_PRIVATE);
		mPasscodeLayout = (PasscodeLayout) findViewById(R.id.passlock_layout);
		mPasscodeLayout.setListener(mListener);

		if (getIntent().hasExtra("length")) {
			// The default 4 never applies because hasExtra was checked first.
			length = getIntent().getIntExtra("length", 4);
			mPasscodeLayout.init(PasscodeLayout.MODE.MODE_CREATE, length);
			TextView titleBar = (TextView) findViewById(R.id.top_titlebar);
			titleBar.setText("Create New Passcode");

		} else if (getPassword(mPreferences) == null) {
			// No PIN exists for the current length, so the first one is created.
			mPasscodeLayout.init(PasscodeLayout.MODE.MODE_CREATE);
			TextView titleBar = (TextView) findViewById(R.id.top_titlebar);
			titleBar.setText("Create Recovery Passcode");

		} else {
			if (getIntent().hasExtra("verify_n_create")) {
				// Read only when a PIN already exists; in both creation branches above createNew
				// stays false.
				createNew = getIntent().getBooleanExtra("verify_n_create", false);
			}

			// "change" goes straight to creation without checking the existing PIN.
			if (getIntent().hasExtra("change")) {
				mPasscodeLayout.init(PasscodeLayout.MODE.MODE_CREATE);
				TextView titleBar = (TextView) findViewById(R.id.top_titlebar);
				titleBar.setText("Create New Passcode");

			} else {
				TextView titleBar = (TextView) findViewById(R.id.top_titlebar);
				titleBar.setText("Verify Passcode");
				mPasscodeLayout.init(PasscodeLayout.MODE.MODE_VERIFY);
			}
		}
	}
}
