/*
 * Draws a 3x3 dot grid and reads patterns from touch. Touch points go to addCellAt, which adds
 * each not-yet-chosen dot near the point both to mPattern (the path order) and to mChosen (the
 * per-dot flags). Touch down clears both and calls onPatternStart. Lifting the finger hands a copy
 * of the pattern to the listener. onDraw colours the path and chosen dots by display mode unless
 * stealth is on.
 */
package com.welnonia.keypad.lockscreen.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots traced by touch. Each dot under the finger joins the pattern once; lifting
 * the finger hands the pattern to the listener.
 */
public class LockPatternView extends View {

	public static class Cell {
		/**
		 * Row and column each run from 0 to 2.
		 */
		public final int row;
		public final int column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	public enum DisplayMode {
		Drawing, Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_NORMAL = Color.WHITE;
	private static final int COLOR_CHOSEN = Color.rgb(0x33, 0x99, 0xFF);
	private static final int COLOR_WRONG = Color.RED;
	private static final int COLOR_CORRECT = Color.GREEN;

	/**
	 * mChosen marks the same cells by [row][column], so a dot can join the pattern only once.
	 */
	private final List<Cell> mPattern = new ArrayList<Cell>();
	private final boolean[][] mChosen = new boolean[3][3];
	private DisplayMode mMode = DisplayMode.Drawing;
	private boolean mStealth = false;
	private OnPatternListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	/** With stealth on, neither the chosen dots nor the lines between them are drawn. */
	public void setInStealthMode(boolean stealth) {
		mStealth = stealth;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		mMode = mode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		for (boolean[] row : mChosen) {
			Arrays.fill(row, false);
		}
		// Back to Drawing, so a red or green result does not colour the next attempt.
		mMode = DisplayMode.Drawing;
		invalidate();
	}

	private float centerX(int column) {
		// Splits the width inside the padding into three columns and takes a column's middle: a
		// 300-wide view with no padding centres them at 50, 150 and 250.
		return getPaddingLeft() + (column + 0.5f) * (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float centerY(int row) {
		return getPaddingTop() + (row + 0.5f) * (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float dotRadius() {
		// A 300x300 view gives a radius of 20.
		return Math.min(getWidth(), getHeight()) / 15f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Every touch down starts a new pattern, even while the last result is still shown.
			clearPattern();
			if (mListener != null) {
				mListener.onPatternStart();
			}
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			// A move event can batch several points; checking each one keeps a fast swipe from
			// skipping a dot.
			for (int i = 0; i < event.getHistorySize(); i++) {
				addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			// The lift point is checked too, so a pattern can end on a dot that no move event
			// reached.
			addCellAt(event.getX(), event.getY());
			// A touch that hit no dot reports nothing.
			if (mListener != null && !mPattern.isEmpty()) {
				// A copy is passed, so the listener's list is not emptied by the next touch down.
				mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
			return true;
		}
		// Other actions, such as a cancel, go to View and report no pattern.
		return super.onTouchEvent(event);
	}

	/** A dot is hit within a third of the cell size around its centre. */
	private void addCellAt(float x, float y) {
		// A 300x300 view gives hit = 33.3, so a point within that distance of a centre in both x
		// and y picks the dot. The test is a square, and the rest of each 100-pixel cell picks
		// nothing.
		float hit = Math.min(getWidth(), getHeight()) / 9f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				if (!mChosen[row][column] && Math.abs(x - centerX(column)) <= hit
						&& Math.abs(y - centerY(row)) <= hit) {
					mChosen[row][column] = true;
					mPattern.add(new Cell(row, column));
					invalidate();
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean showPath = !mStealth;
		int chosenColor = mMode == DisplayMode.Wrong ? COLOR_WRONG
				: mMode == DisplayMode.Correct ? COLOR_CORRECT : COLOR_CHOSEN;
		// The line is half the dot radius wide: 10 on a 300x300 view.
		mPaint.setStrokeWidth(dotRadius() / 2);
		if (showPath) {
			mPaint.setColor(chosenColor);
			// Lines go first so the dots drawn after them cover the line ends.
			for (int i = 1; i < mPattern.size(); i++) {
				Cell a = mPattern.get(i - 1);
				Cell b = mPattern.get(i);
				canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPaint);
			}
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// In stealth mode every dot stays COLOR_NORMAL, so nothing shows which dots were
				// chosen.
				mPaint.setColor(showPath && mChosen[row][column] ? chosenColor : COLOR_NORMAL);
				canvas.drawCircle(centerX(column), centerY(row), dotRadius(), mPaint);
			}
		}
	}
}
