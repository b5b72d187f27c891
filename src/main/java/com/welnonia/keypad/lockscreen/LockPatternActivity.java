/*
 * Creates or verifies an unlock pattern with PatternLockLayout, storing the SHA-1 of the drawn
 * cells from LockPatternUtils under "pattern_value" in "Lock_settings". onCreate starts in the
 * Draw stage when no pattern is saved or a "change" extra is present, and in the Unlock stage
 * otherwise. The listener vibrates on every wrong pattern. Success in Unlock either moves to Draw
 * when "verify_n_create" was set or finishes with RESULT_OK; success in any other stage saves the
 * new hash and finishes with RESULT_OK.
 */
package com.welnonia.keypad.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.welnonia.keypad.lockscreen.patternview.LockPatternUtils;
import com.welnonia.keypad.lockscreen.patternview.LockPatternView;
import com.welnonia.keypad.lockscreen.patternview.PatternLockLayout;
import com.welnonia.keypad.lockscreen.patternview.PatternLockLayout.IOnPatternListener;
import com.welnonia.keypad.lockscreen.patternview.PatternLockLayout.Stage;

import java.util.List;

public class LockPatternActivity extends Activity {

	private SharedPreferences mPreferences;
	private PatternLockLayout mPatternLayout;
	private boolean createNew = false;

	@Override
	protected void onStart() {
		super.onStart();
		overridePendingTransition(0, 0);
	}

	public void doVibration(long milis) {
		// Vibration is on unless "vibrate" was explicitly stored as false.
		boolean isVibrate = mPreferences.getBoolean("vibrate", true);
		if (isVibrate) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (v.hasVibrator()) {
				v.vibrate(milis);
			}
		}
	}

	public void onBackClicked(final View view) {
		finish();
	}

	private IOnPatternListener mListener = new IOnPatternListener() {
		@Override
		public void onPatternWrong(Stage stage) {
			// Vibrates on a wrong pattern in every stage, not only during verification.
			doVibration(100);
		}

		@Override
		public void onPatternSuccess(Stage stage, List<LockPatternView.Cell> lists) {
			if (stage == Stage.Unlock) {
				if (createNew) {
					// Returning here skips setResult and finish, so the activity stays open to
					// draw the new pattern.
					mPatternLayout.updateStage(Stage.Draw);
					return;
				}
			} else {
				/* Save new pattern for verify */
				if (lists != null) {
					String pattern = LockPatternUtils.patternToSha1(lists);
					savePattern(mPreferences, pattern);
				}
			}
			setResult(RESULT_OK);
			finish();
		}

	};

	public static void savePattern(SharedPreferences preferences, String pattern) {
		preferences.edit().putString("pattern_value", pattern).apply();
	}

	public static String getPattern(SharedPreferences preferences) {
		// Null means no pattern is set; LauncherActivity relies on this to decide whether
		// disabling the lock needs verification.
		return preferences.getString("pattern_value", null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pattern);
		mPreferences = getSharedPreferences("Lock_settings", MODE_PRIVATE);
		mPatternLayout = (PatternLockLayout) findViewById(R.id.pattern_layout);
		mPatternLayout.setIOnPatternListener(mListener);

		if (getPattern(mPreferences) == null) {
			mPatternLayout.initView(Stage.Draw);
			TextView titleBar = (TextView) findViewById(R.id.top_titlebar);
			titleBar.setText("Create New Pattern");

		} else {
			// Read only when a pattern already exists; with none saved, createNew stays false.
			if (getIntent().hasExtra("verify_n_create")) {
				createNew = getIntent().getBooleanExtra("verify_n_create", false);
			}

			// "change" goes straight to drawing a new pattern without verifying the old one.
			if (getIntent().hasExtra("change")) {
				mPatternLayout.initView(Stage.Draw);
				TextView titleBar = (TextView) findViewById(R.id.top_titlebar);
				titleBar.setText("Create New Pattern");

			} else {
				TextView titleBar = (TextView) findViewById(R.id.top_titlebar);
				titleBar.setText("Verify Pattern");
				mPatternLayout.initView(Stage.Unlock);
			}
		}
	}
}
