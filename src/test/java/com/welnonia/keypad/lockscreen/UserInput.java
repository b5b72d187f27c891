/*
 * Turns digit strings and dot lists into clicks and touch events on real views, so the tests go
 * through the same listeners a user's input would. press finds each key by the digit it shows,
 * which keeps it working when the keypad is shuffled. draw touches the centre of each grid cell,
 * worked out from the view's size and padding.
 */
package com.welnonia.keypad.lockscreen;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welnonia.keypad.lockscreen.patternview.LockPatternView;

/** Taps and drags as a user makes them on the keypad and the pattern grid. */
final class UserInput {

	static final int[] KEYS = { R.id.passcode_btn0, R.id.passcode_btn1, R.id.passcode_btn2,
			R.id.passcode_btn3, R.id.passcode_btn4, R.id.passcode_btn5, R.id.passcode_btn6,
			R.id.passcode_btn7, R.id.passcode_btn8, R.id.passcode_btn9 };

	/** Taps, for each digit, the key that shows it. */
	static void press(View root, String digits) {
		for (char digit : digits.toCharArray()) {
			for (int id : KEYS) {
				TextView key = (TextView) root.findViewById(id);
				// A digit that no key shows is skipped without error.
				if (key.getText().toString().equals(String.valueOf(digit))) {
					key.performClick();
					break;
				}
			}
		}
	}

	/** Drags through the dots given as row * 3 + column, from the first to the last. */
	static void draw(View root, int... dots) {
		LockPatternView view = (LockPatternView) root.findViewById(R.id.pattern_view);
		long time = SystemClock.uptimeMillis();
		// The first dot gets DOWN and the rest get MOVE, all with one timestamp.
		for (int i = 0; i < dots.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			touch(view, time, action, dots[i]);
		}
		// The UP repeats the last dot's position. An empty dots list throws here, because there is
		// no last dot.
		touch(view, time, MotionEvent.ACTION_UP, dots[dots.length - 1]);
	}

	private static void touch(LockPatternView view, long time, int action, int dot) {
		float cellWidth = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
		float cellHeight = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
		// The dot's column is dot % 3 and its row is dot / 3, and 0.5 moves the touch to the cell
		// centre. For example, in a 300×300 view with no padding the cells are 100 px, so dot 5
		// (row 1, column 2) is touched at (250, 150).
		float x = view.getPaddingLeft() + (dot % 3 + 0.5f) * cellWidth;
		float y = view.getPaddingTop() + (dot / 3 + 0.5f) * cellHeight;
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled only after dispatch has returned, since it cannot be used once it
		// is back in the pool.
		event.recycle();
	}

	private UserInput() {
	}
}
