/*
 * Builds the lock screen view: a clock, a background image and one unlock control, chosen from
 * stored preferences, which calls the given LockUiHandler's onStop(true) once the user gets
 * through. A host inflates it with getView and must call onStart first, since onStart looks up the
 * three clock views that every later updateTime writes to. onStart and onScreenOn register a
 * receiver for time tick, time set and time zone broadcasts, and each of these posts a message to
 * mHandler, which refreshes the clock. onScreenOff unregisters the receiver, so no ticks arrive
 * while the screen is off.
 */
package com.welnonia.keypad.lockscreen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonia.keypad.lockscreen.patternview.LockPatternView;
import com.welnonia.keypad.lockscreen.patternview.PasscodeLayout;
import com.welnonia.keypad.lockscreen.patternview.PatternLockLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LockView extends FrameLayout {
	/**
	 * Message code the receiver posts; mHandler ignores any other code.
	 */
	private static final int MSG_TIME_UPDATE = 301;
	
	private TextView   tvTime;
	private TextView   tvDate;
	private TextView   tvAM;
	
	private PasscodeLayout passcodeLayout ;
	private PatternLockLayout patternLayout ;
	
	/**
	 * Set from the "vibrate" preference in onStart, where it defaults to true; it gates both
	 * passcode buzzes.
	 */
	private boolean vibrate = false;
	
	/**
	 * Built with no looper argument, so it runs updateTime on the thread that created this view,
	 * once for each time message the receiver sends.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TIME_UPDATE:
            	updateTime();
                break;
            }
        }
    };
    
	public LockView(Context context) {
		super(context);
	}

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public LockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public LockView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * The root of layout_lockview must be a LockView or the cast fails; it is inflated with no
	 * parent, so the caller must attach it.
	 */
	public static LockView getView(Context con){
		return (LockView) LayoutInflater.from(con).inflate(R.layout.layout_lockview, null);
	}
	
	/**
	 * A "lock_index" of 1 or 2 adds the pattern or passcode UI, but only when a pattern or
	 * password is stored. Any other case shows the slide pager, so the lock can always be dismissed.
	 */
	public void onStart(SharedPreferences mPreferences,final LockUiHandler lockUi) {
		tvTime = (TextView) findViewById(R.id.text_time);
		tvAM   = (TextView) findViewById(R.id.text_timeam);
		tvDate = (TextView) findViewById(R.id.text_date);
		
		vibrate = mPreferences.getBoolean("vibrate", true);
		
		ImageView image = (ImageView) findViewById(R.id.lock_screen_image);
		BgLoader.getInstance().startLoadImage(getContext(),image,mPreferences);
		
		FrameLayout frame = (FrameLayout) findViewById(R.id.secure_parent);
		
		// 0 = slide to unlock, 1 = pattern, 2 = passcode
		int index = mPreferences.getInt("lock_index", 0);
		if(index == 1 && LockPatternActivity.getPattern(mPreferences) != null){
			patternLayout = new PatternLockLayout(getContext());
			patternLayout.setIOnPatternListener(new PatternLockLayout.IOnPatternListener() {
				@Override
				public void onPatternWrong(PatternLockLayout.Stage mode) {

				}
				@Override
				public void onPatternSuccess(PatternLockLayout.Stage mode,List<LockPatternView.Cell> pattern) {
					// Only a matching pattern unlocks; a wrong one leaves the screen locked with
					// no feedback.
					lockUi.onStop(true);
				}
			});
			patternLayout.updateStage(PatternLockLayout.Stage.Unlock);
			frame.addView(patternLayout);
		}else if(index == 2 && LockPasswordActivity.getPassword(mPreferences)!= null){
			passcodeLayout = new PasscodeLayout(getContext());
			passcodeLayout.setListener(new PasscodeLayout.IPasscodeListener() {
				
				@Override
				public void onPasscodeWrong(PasscodeLayout.MODE mode) {
					if(vibrate){
						// A wrong code gives a 100 ms buzz, twice as long as the 50 ms buzz for
						// each digit entered.
						doVibration(100);
					}
				}
				
				@Override
				public void onPasscodeSuccess(PasscodeLayout.MODE mode) {
					lockUi.onStop(true);
				}

				@Override
				public void onPasscodeDot(PasscodeLayout.MODE mode) {
					if(vibrate){
						doVibration(50);
					}
				}
			});
			passcodeLayout.init(PasscodeLayout.MODE.MODE_VERIFY);
			frame.addView(passcodeLayout);
		}else{
			// With attachToRoot true, inflate returns frame itself, so the lookups below search
			// the whole secure_parent subtree.
			View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_screen, frame,true);
			final View overlay = v.findViewById(R.id.overlay_color);
			// The overlay starts clear and only gains opacity as the pager is dragged away from
			// the middle page.
			overlay.setAlpha(0.0f);
			ViewPager mPager   = (ViewPager) v.findViewById(R.id.view_pager);
			// A limit of 3 covers every other page of this three-page pager from any current page,
			// so no page is torn down once built.
			mPager.setOffscreenPageLimit(3);
			mPager.setAdapter(new PagerAdapter() {
				
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}
				
				@Override
				public int getCount() {
					return 3;
				}
				
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// The pages are the three views already inflated from layout_slide_screen,
					// found by id rather than created and added here.
					View v = null;
					switch (position) {
					case 0:
						v = findViewById(R.id.one);
						break;
						
					case 1:
						v = findViewById(R.id.tow);
						break;
						
					default:
						v = findViewById(R.id.ther);
						break;
					}
					return v;
				}
			});
			// Starting on the middle page lets the user swipe either way.
			mPager.setCurrentItem(1);
			mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Settling on either edge page counts as the unlock gesture.
					if(position == 0 || position==2){
						lockUi.onStop(true);
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Between pages 0 and 1 the position is 0, so alpha = 1 - offset: halfway
					// (offset 0.5) gives 0.5, and page 0 itself gives 1. Between pages 1 and 2 the
					// position is 1 and alpha equals the offset, so the overlay is 0 on the middle
					// page and reaches 1 at either edge.
					if(position == 0){
						overlay.setAlpha(1-positionOffset);
					}else if(position == 1){
						overlay.setAlpha(positionOffset);
					}
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		}
		register();
	}

	public void onScreenOff() {
		unRegister();
	}
	
	public void onScreenOn() {
		register();
	}
	
	public void unRegister() {
		// Android throws IllegalArgumentException for a receiver that is not registered;
		// swallowing it lets this run even when nothing is registered.
		try{
			getContext().unregisterReceiver(mReceiver);
		}catch(Exception e){}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_TIME_TICK.equals(action)
					|| Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_TIME_UPDATE));
			}
		}
	};
	
	private void register() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_TIME_TICK);
		mFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		mFilter.addAction(Intent.ACTION_TIME_CHANGED);
		getContext().registerReceiver(mReceiver, mFilter);
		// Refreshes at once, because ACTION_TIME_TICK only fires at the next minute boundary and
		// the clock would show stale text until then.
		updateTime();
	}
	
	protected void updateTime() {
		// Each call formats a fresh Date in the default locale; at 14:05 in an English locale the
		// time reads "02:05", and "PM" appears in its own view.
		tvDate.setText(new SimpleDateFormat("MMMM dd,yyyy",Locale.getDefault()).format(new Date()));
		tvAM.setText(new SimpleDateFormat("a",Locale.getDefault()).format(new Date()));
		tvTime.setText(new SimpleDateFormat("hh:mm",Locale.getDefault()).format(new Date()));
	}
	
	public void doVibration(long value) {
		Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without vibration hardware are skipped; value is a duration in milliseconds.
        if (v.hasVibrator())
        	v.vibrate(value);
    }
}
