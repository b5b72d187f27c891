/*
 * Shows policy.html from the app's assets in a WebView; onBackClicked closes the screen.
 */
package com.welnonia.keypad.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows the privacy policy page shipped in the assets.
 */
public class PolicyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);
		WebView web = (WebView) findViewById(R.id.web);
		web.loadUrl("file:///android_asset/policy.html");
	}

	public void onBackClicked(View v) {
		finish();
	}
}
