/*
 * Wraps a LockPatternView with a title and runs the unlock and draw flows on its results. Each
 * finished drawing is hashed with LockPatternUtils. Unlock compares the hash with
 * LockPatternActivity.getPattern; Draw keeps the first hash in mFirstPattern and succeeds when a
 * second one matches. Failed and intermediate results stay on screen for a second, then mReset
 * clears the grid and shows mNextTitle; starting a new drawing skips that wait. updateStage must
 * run before use, and a listener must be set before anything is drawn.
 */
package com.welnonia.keypad.lockscreen.patternview;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonia.keypad.lockscreen.LockPatternActivity;
import com.welnonia.keypad.lockscreen.R;

import java.util.List;

/**
 * Title and pattern grid. Unlock checks a drawing against the stored pattern; Draw takes a new
 * pattern of at least 4 dots and asks for it a second time to confirm.
 */
public class PatternLockLayout extends LinearLayout implements LockPatternView.OnPatternListener {

	public enum Stage {
		Unlock, Draw
	}

	public interface IOnPatternListener {
		void onPatternWrong(Stage stage);

		void onPatternSuccess(Stage stage, List<LockPatternView.Cell> pattern);
	}

	private final TextView mTitle;
	private final LockPatternView mPatternView;
	private final SharedPreferences mPreferences;
	private IOnPatternListener mListener;
	private Stage mStage = Stage.Unlock;
	/** In Draw, the hash of the first drawing that waits for its confirmation; null until there is one. */
	private String mFirstPattern;
	/** The title shown once a result has been on screen for a while, or a new drawing starts. */
	private int mNextTitle;

	private final Runnable mReset = new Runnable() {
		@Override
		public void run() {
			mPatternView.clearPattern();
			mTitle.setText(mNextTitle);
		}
	};

	public PatternLockLayout(Context context) {
		this(context, null);
	}

	public PatternLockLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_patternlock, this, true);
		mTitle = (TextView) findViewById(R.id.pattern_lock_title);
		mPatternView = (LockPatternView) findViewById(R.id.pattern_view);
		mPreferences = context.getSharedPreferences("Lock_settings", Context.MODE_PRIVATE);
		// Stealth is read once, here, from "hide_pattern", so a later change to it applies only to
		// layouts built afterwards.
		mPatternView.setInStealthMode(mPreferences.getBoolean("hide_pattern", false));
		mPatternView.setOnPatternListener(this);
	}

	public void setIOnPatternListener(IOnPatternListener listener) {
		mListener = listener;
	}

	public void initView(Stage stage) {
		updateStage(stage);
	}

	public void updateStage(Stage stage) {
		mStage = stage;
		mFirstPattern = null;
		// Cancels a reset still pending from the old stage, so it cannot bring back an old title
		// later.
		removeCallbacks(mReset);
		mNextTitle = stage == Stage.Unlock ? R.string.msg_draw_pattern_to_unlock
				: R.string.msg_draw_an_unlock_pattern;
		// Run at once, so the grid is cleared and the stage's title is shown now.
		mReset.run();
	}

	/** Shows a result, then goes back to the grid with the next title after a second. */
	private void showResult(int title, LockPatternView.DisplayMode mode, int nextTitle) {
		mTitle.setText(title);
		mPatternView.setDisplayMode(mode);
		mNextTitle = nextTitle;
		// 1000 ms. A drawing started sooner calls onPatternStart, which cancels this reset and
		// shows nextTitle at once.
		postDelayed(mReset, 1000);
	}

	@Override
	public void onPatternStart() {
		removeCallbacks(mReset);
		// Shows the same title the cancelled reset would have shown; the grid was already cleared
		// by the view's touch down.
		mTitle.setText(mNextTitle);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		String drawn = LockPatternUtils.patternToSha1(pattern);
		if (mStage == Stage.Unlock) {
			// Hashes are compared, and the stored value is read fresh for each attempt.
			if (drawn.equals(LockPatternActivity.getPattern(mPreferences))) {
				mPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				// No reset is posted, so the grid stays green until the listener acts or a new
				// touch clears it.
				mListener.onPatternSuccess(Stage.Unlock, pattern);
			} else {
				showResult(R.string.msg_try_again, LockPatternView.DisplayMode.Wrong, R.string.msg_draw_pattern_to_unlock);
				mListener.onPatternWrong(Stage.Unlock);
			}
		} else if (pattern.size() < 4) {
			// mNextTitle is passed back unchanged, and mFirstPattern is kept, so a recorded first
			// pattern still waits for its confirmation.
			showResult(R.string.apmsg_connect_4_dots, LockPatternView.DisplayMode.Wrong, mNextTitle);
			mListener.onPatternWrong(Stage.Draw);
		} else if (mFirstPattern == null) {
			mFirstPattern = drawn;
			// The listener is not told about a first drawing, only about its confirmation.
			showResult(R.string.msg_pattern_recorded, LockPatternView.DisplayMode.Correct, R.string.msg_redraw_pattern_to_confirm);
		} else if (drawn.equals(mFirstPattern)) {
			mTitle.setText(R.string.msg_your_new_unlock_pattern);
			mPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
			// The listener gets the cells, not the hash; nothing is saved here.
			mListener.onPatternSuccess(Stage.Draw, pattern);
		} else {
			// A mismatch drops the first drawing too, so the next one starts a new pattern.
			mFirstPattern = null;
			showResult(R.string.msg_try_again, LockPatternView.DisplayMode.Wrong, R.string.msg_draw_an_unlock_pattern);
			mListener.onPatternWrong(Stage.Draw);
		}
	}
}
