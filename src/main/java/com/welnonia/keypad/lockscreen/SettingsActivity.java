/*
 * Edits the lock settings kept in the private Lock_settings preferences: lock type, passcode
 * length, and the vibrate, random and hide_pattern switches. Each checkbox writes its key as soon
 * as it changes. Choosing Pattern or Passcode with no stored secret, or a passcode length with no
 * stored passcode, launches the matching lock activity for a result. In those cases the choice is
 * committed only in onActivityResult on RESULT_OK. An ad attempt runs each time the activity is
 * created.
 */
package com.welnonia.keypad.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsActivity extends Activity {

	
	private TextView tvLockType,tvLength;
	/**
	 * Request codes for the lock activities; onActivityResult acts only on the two verify-uncheck
	 * codes and REQUEST_CREATE_PASSCODE.
	 */
	public static final int REQUEST_VERIFY_PASSCODE_UNCHECK=12;
	public static final int REQUEST_VERIFY_PATTERN_UNCHECK=13;
	public static final int REQUEST_CHANGE_PASSCODE=15;
	public static final int REQUEST_CREATE_PASSCODE=16;
	public static final int REQUEST_CHANGE_PATTERN=17;
	public static final int REQUEST_CREATE_PATTERN=18;
	private SharedPreferences mPreferences;

	
	public void onBackClicked(View v){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// lock_index means 0 None, 1 Pattern, 2 Passcode.
		mPreferences = getSharedPreferences("Lock_settings", MODE_PRIVATE);
		setContentView(R.layout.activity_settings);
		SDKController.YesShowAdd(this);
		tvLockType=(TextView)findViewById(R.id.sub_locktype);
		tvLength=(TextView)findViewById(R.id.sub_passcode_length);

		// The length is read through LockPasswordActivity, which onActivityResult and
		// onPasswordLength also use to write it.
		tvLength.setText(LockPasswordActivity.getPasswordLength(mPreferences)+" Digit");
		final String[] items={"None","Pattern","Passcode"};

		// lock_index indexes items directly, so only 0 to 2 may be stored; the dialog and
		// onActivityResult write only those values.
		tvLockType.setText(items[mPreferences.getInt("lock_index", 0)]);
		final CheckBox mVibrationView=(CheckBox)findViewById(R.id.checktext_vibration);
		// Until a box is first changed, vibrate and random default to enabled and hide_pattern to
		// off.
		boolean vib=mPreferences.getBoolean("vibrate", true);
		mVibrationView.setChecked(vib);
		mVibrationView.setText(vib?"Enabled":"Disabled");
		mVibrationView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// apply writes in the background, so the label updates without waiting for disk.
				mPreferences.edit().putBoolean("vibrate", isChecked).apply();
				mVibrationView.setText(isChecked?"Enabled":"Disabled");
			}
		});
		final CheckBox mRandomView=(CheckBox)findViewById(R.id.checktext_random);
		boolean random=mPreferences.getBoolean("random", true);
		mRandomView.setChecked(random);
		mRandomView.setText(random?"Enabled":"Disabled");
		mRandomView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPreferences.edit().putBoolean("random", isChecked).apply();
				mRandomView.setText(isChecked?"Enabled":"Disabled");
			}
		});
		final CheckBox mHideView=(CheckBox)findViewById(R.id.checktext_hide);
		boolean hide=mPreferences.getBoolean("hide_pattern", false);
		mHideView.setChecked(hide);
		mHideView.setText(hide?"Hidden":"Visible");
		mHideView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPreferences.edit().putBoolean("hide_pattern", isChecked).apply();
				mHideView.setText(isChecked?"Hidden":"Visible");
			}
		});
	}

	/**
	 * A tap anywhere on a row toggles the checkbox in its second child; toggle fires that box's
	 * change listener, which saves the value. Rows with fewer than two children, or whose second
	 * child is not a CheckBox, are ignored.
	 */
	public void onCheckClicked(View v) {
		View c;
		if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() > 1) {
			c = ((LinearLayout) v).getChildAt(1);
			if (c != null && c instanceof CheckBox)
				((CheckBox) c).toggle();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Verify-uncheck results come from the create flows started in onLockType. On RESULT_OK
		// the chosen type becomes active; otherwise the old type stays.
		if(requestCode==REQUEST_VERIFY_PASSCODE_UNCHECK){
			if(resultCode==RESULT_OK){
				mPreferences.edit().putInt("lock_index", 2).apply();
				tvLockType.setText("Passcode");
			}
		}else if(requestCode==REQUEST_VERIFY_PATTERN_UNCHECK){
			if(resultCode==RESULT_OK){
				mPreferences.edit().putInt("lock_index", 1).apply();
				tvLockType.setText("Pattern");
			}
		}else if(requestCode==REQUEST_CREATE_PASSCODE){
			if(resultCode==RESULT_OK){
				// A missing length extra falls back to 4, and the length is saved only after the
				// passcode has been created.
				int length=data.getIntExtra("length", 4);
				mPreferences.edit().putInt("lock_index", 2).apply();
				tvLockType.setText("Passcode");
				tvLength.setText(length+" Digit");
				LockPasswordActivity.savePasswordLength(mPreferences,length);
			}
		}
	}

	public void onLinClicked(View v) {
		int id=v.getId();
		if(id==R.id.view_locktye){
			onLockType();
		}else if(id==R.id.view_change_passcode){
			// Both change flows pass verify_n_create. No branch in onActivityResult handles their
			// request codes, so the shown settings stay as they were.
			startActivityForResult(new Intent(this, LockPasswordActivity.class).putExtra("verify_n_create", true), REQUEST_CHANGE_PASSCODE);
		}else if(id==R.id.view_change_pattern){
			startActivityForResult(new Intent(this, LockPatternActivity.class).putExtra("verify_n_create", true), REQUEST_CHANGE_PATTERN);
		}else if(id==R.id.view_passcode_length){
			onPasswordLength();
		}
	}

	private void onPasswordLength() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("Passcode Digit Length");
		// The positive button only closes the dialog, and -1 leaves no item preselected.
		mBuilder.setPositiveButton("Cancel", null);
		final String[] items={"4 Digit","5 Digit","6 Digit"};
		mBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Items map to lengths by offset: which 0, 1 and 2 give 4, 5 and 6 digits. With no
				// passcode stored for that length, one is created first and the length is saved on
				// RESULT_OK; otherwise the length switches at once.
				int newvalue=which+4;
				if(LockPasswordActivity.getPassword(mPreferences, newvalue)==null)startActivityForResult(new Intent(SettingsActivity.this, LockPasswordActivity.class).putExtra("length",newvalue), REQUEST_CREATE_PASSCODE);
				else{
					LockPasswordActivity.savePasswordLength(mPreferences,newvalue);
					tvLength.setText(newvalue+" Digit");
				}
				dialog.dismiss();
			}
		});
		mBuilder.create().show();
	}

	private void onLockType() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("Select Lock Style");
		mBuilder.setPositiveButton("Cancel", null);
		final String[] items={"None","Pattern","Passcode"};
		mBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Example: picking Pattern with no stored pattern opens LockPatternActivity and
				// returns without saving, and index 1 is written later in onActivityResult. None,
				// or a type whose secret already exists, is saved at once.
				if(which==2){
					if(LockPasswordActivity.getPassword(mPreferences)==null){
						startActivityForResult(new Intent(SettingsActivity.this, LockPasswordActivity.class), REQUEST_VERIFY_PASSCODE_UNCHECK);
						dialog.dismiss();

						return;
					}
				}else if(which==1){
					if(LockPatternActivity.getPattern(mPreferences)==null){
						startActivityForResult(new Intent(SettingsActivity.this, LockPatternActivity.class), REQUEST_VERIFY_PATTERN_UNCHECK);
						dialog.dismiss();
						return;
					}
				}
				mPreferences.edit().putInt("lock_index", which).apply();			
				tvLockType.setText(items[which]);
				dialog.dismiss();
			}
		});
		mBuilder.create().show();
	}
	public void onprivacyPolicy(View v){		
		Intent intent_policy = new Intent(this, PolicyActivity.class);        
		// onActivityResult has no branch for request code 10.
		startActivityForResult(intent_policy, 10);		
	}

}
