/*
 * PIN pad: key taps build mInput, the entry dots show how many digits are in, and once mInput
 * reaches mLength digits it is checked and cleared. Verify compares the entry with
 * LockPasswordActivity's stored PIN for that length. Create keeps the first entry in mFirst and
 * saves it through savePIN when a second entry matches. Results go to the IPasscodeListener, which
 * must be set before any key is pressed. init sets mode, length, key labels and dots, and must run
 * before use.
 */
package com.welnonia.keypad.lockscreen.patternview;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonia.keypad.lockscreen.LockPasswordActivity;
import com.welnonia.keypad.lockscreen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Title, entry dots and the number keys. Verify checks a full entry against the stored PIN of
 * that length; create takes a PIN, asks for it again and saves it when both match.
 */
public class PasscodeLayout extends LinearLayout implements View.OnClickListener {

	public enum MODE {
		MODE_CREATE, MODE_VERIFY
	}

	public interface IPasscodeListener {
		void onPasscodeWrong(MODE mode);

		void onPasscodeSuccess(MODE mode);

		void onPasscodeDot(MODE mode);
	}

	/**
	 * Only six dots exist; init shows those below the length and hides the rest.
	 */
	private static final int[] DOT_IDS = { R.id.passcode_dot1, R.id.passcode_dot2, R.id.passcode_dot3,
			R.id.passcode_dot4, R.id.passcode_dot5, R.id.passcode_dot6 };
	/**
	 * With "random" off, KEY_IDS[i] shows digit i.
	 */
	private static final int[] KEY_IDS = { R.id.passcode_btn0, R.id.passcode_btn1, R.id.passcode_btn2,
			R.id.passcode_btn3, R.id.passcode_btn4, R.id.passcode_btn5, R.id.passcode_btn6,
			R.id.passcode_btn7, R.id.passcode_btn8, R.id.passcode_btn9 };

	private final TextView mTitle;
	private final SharedPreferences mPreferences;
	private IPasscodeListener mListener;
	private MODE mMode = MODE.MODE_VERIFY;
	/**
	 * Digits needed before an entry is checked.
	 */
	private int mLength = 4;
	private final StringBuilder mInput = new StringBuilder();
	/** In create mode, the first entry that waits for its confirmation; null until there is one. */
	private String mFirst;

	public PasscodeLayout(Context context) {
		this(context, null);
	}

	public PasscodeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_passcodelock, this, true);
		mTitle = (TextView) findViewById(R.id.passcode_lock_title);
		mPreferences = context.getSharedPreferences("Lock_settings", Context.MODE_PRIVATE);
		for (int id : KEY_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.passcode_btn_clear).setOnClickListener(this);
	}

	public void setListener(IPasscodeListener listener) {
		mListener = listener;
	}

	public void init(MODE mode) {
		// The length comes from the stored settings through
		// LockPasswordActivity.getPasswordLength.
		init(mode, LockPasswordActivity.getPasswordLength(mPreferences));
	}

	/** Shows the first length dots; with "random" on (the default) the digits are shuffled over the keys. */
	public void init(MODE mode, int length) {
		mMode = mode;
		mLength = length;
		// Drops any half-finished create, so the next entry counts as a first one.
		mFirst = null;
		mTitle.setText(mode == MODE.MODE_CREATE ? R.string.passcode_title_create : R.string.passcode_title_verify);
		List<Integer> digits = new ArrayList<Integer>();
		for (int i = 0; i < KEY_IDS.length; i++) {
			digits.add(i);
		}
		if (mPreferences.getBoolean("random", true)) {
			// Labels are shuffled again on each init, so the same key positions give different
			// digits each time.
			Collections.shuffle(digits);
		}
		for (int i = 0; i < KEY_IDS.length; i++) {
			((TextView) findViewById(KEY_IDS[i])).setText(String.valueOf(digits.get(i)));
		}
		for (int i = 0; i < DOT_IDS.length; i++) {
			// With length 4, dots 1 to 4 show and 5 and 6 are GONE.
			findViewById(DOT_IDS[i]).setVisibility(i < length ? VISIBLE : GONE);
		}
		mInput.setLength(0);
		updateDots();
	}

	public void switchToCreateMode(int length) {
		init(MODE.MODE_CREATE, length);
	}

	private void updateDots() {
		for (int i = 0; i < DOT_IDS.length; i++) {
			// Dot i is filled while more than i digits are in: after two digits, dots 1 and 2.
			findViewById(DOT_IDS[i]).setSelected(i < mInput.length());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.passcode_btn_clear) {
			// Clear removes only the last digit; with nothing entered it does nothing and tells no
			// one.
			if (mInput.length() > 0) {
				mInput.setLength(mInput.length() - 1);
				updateDots();
			}
			return;
		}
		// The key's shown label is the digit, so a shuffled pad enters what the user sees.
		mInput.append(((TextView) v).getText());
		updateDots();
		// Called for every digit, before the length check, so the listener hears the last one
		// before any result.
		mListener.onPasscodeDot(mMode);
		if (mInput.length() < mLength) {
			return;
		}
		String pin = mInput.toString();
		// Cleared before the result is reported, so the pad is empty for the next try whatever the
		// listener does.
		mInput.setLength(0);
		updateDots();
		if (mMode == MODE.MODE_VERIFY) {
			// Compares with the PIN stored for mLength, so a PIN saved under another length does
			// not match here.
			if (pin.equals(LockPasswordActivity.getPassword(mPreferences, mLength))) {
				mListener.onPasscodeSuccess(mMode);
			} else {
				mTitle.setText(R.string.passcode_title_verify_wrong);
				mListener.onPasscodeWrong(mMode);
			}
		} else if (mFirst == null) {
			// A first entry is only kept; the listener is not called until the confirmation.
			mFirst = pin;
			mTitle.setText(R.string.passcode_title_confirm);
		} else if (mFirst.equals(pin)) {
			// Saved under the current length, the same one verify will look up.
			LockPasswordActivity.savePIN(mPreferences, mLength, pin);
			mListener.onPasscodeSuccess(mMode);
		} else {
			// A mismatch also drops the first entry, so the user starts over with a new PIN, not
			// just its confirmation.
			mFirst = null;
			mTitle.setText(R.string.passcode_title_confirm_wrong);
			mListener.onPasscodeWrong(mMode);
		}
	}
}
