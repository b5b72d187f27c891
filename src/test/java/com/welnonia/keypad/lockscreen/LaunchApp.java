/*
 * Runs the app under Robolectric as a launch would go. It builds LauncherActivity through its full
 * start-up, then creates and starts each service it asked for, in the order asked, and prints the
 * broadcasts sent. It then runs pending main-thread work and draws the launcher window to
 * target/launcher.png. Nothing is asserted; the output is the console log and the picture.
 */
package com.welnonia.keypad.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host as Android would: the launcher activity, then each service it asked
 * for; saves a picture of the launcher window in target/. Run with mvn -B test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		System.out.println("Started " + launcher.getComponentName().flattenToShortString());
		Intent started;
		// Takes recorded service starts off the queue one by one until none are left.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// The service class is loaded from the name in the intent's component, so the cast
			// cannot be checked.
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
			// Runs onCreate and then onStartCommand with flags 0 and start id 1, using the intent
			// the app sent.
			Robolectric.buildService(service, started).create().startCommand(0, 1);
			System.out.println("Started service " + service.getSimpleName());
		}
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			System.out.println("Sent broadcast " + sent.getAction());
		}
		// Runs tasks posted to the main thread so the picture shows their results.
		shadowOf(Looper.getMainLooper()).idle();

		View window = launcher.getWindow().getDecorView();
		// NATIVE graphics mode makes draw write real pixels into this bitmap.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/launcher.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Launcher window (" + window.getWidth() + "x" + window.getHeight() + ") saved to " + file.getAbsolutePath());
	}
}
