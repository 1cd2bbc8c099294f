/*
 * Runs the app without a device by launching one JUnit test from main. The back end is seeded from
 * the seed JSON file, and SplashActivity is followed through the guide into MainActivity. The
 * visible texts of each screen are printed, and MainActivity's window is rendered to a PNG. main
 * prints every failure's trace and exits with 0 on success and 1 otherwise, so a script can tell
 * whether startup worked.
 */
package com.lorvara.android.zface;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

/**
 * The start command (no test): the back-end stand-in on stubs/server/seed.json, reached through the
 * proxy setting; SplashActivity launched under Robolectric as the host, followed through the guide
 * into MainActivity; the texts of each screen printed and MainActivity drawn to target/screen.png.
 * Run with: mvn -B -q test-compile exec:java@start
 */
public class StartApp {

	public static void main(String[] args) {
		// Running the class through JUnitCore gives it the same setup a test gets, and failures
		// are collected in the Result rather than thrown out of main.
		Result r = new JUnitCore().run(Screens.class);
		for (Failure f : r.getFailures())
			System.out.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Native graphics mode makes decor.draw paint real pixels, so the PNG shows the laid-out
	 * screen rather than an empty bitmap.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Screens extends AppTestBase {

		@Test
		public void run() throws Exception {
			startBackEnd(new String(java.nio.file.Files.readAllBytes(new File("stubs/server/seed.json").toPath()), "UTF-8"));
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			print("SplashActivity", splash);
			// Idling two seconds lets the splash screen's delayed start happen before the next
			// intent is read.
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
			Intent next = shadowOf(splash).getNextStartedActivity();
			Activity guide = Robolectric.buildActivity(ConductPageForm.class, next).setup().get();
			print("ConductPageForm", guide);
			guide.findViewById(R.id.starzb).performClick();
			next = shadowOf(guide).getNextStartedActivity();
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			// MainActivity is built here rather than through startMain, so the inherited activity
			// field is set by hand before settle().
			activity = main;
			settle();
			print("MainActivity", main);
			System.out.println("dialog over it: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			View decor = main.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size. A width or height of zero would
			// make createBitmap throw.
			Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(b));
			File out = new File("target/screen.png");
			FileOutputStream os = new FileOutputStream(out);
			// PNG is lossless, so the quality value 100 does not change the output.
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			System.out.println("screenshot: " + out.getAbsolutePath());
		}

		private void print(String name, Activity a) {
			// Pending main-looper work runs first, so the printed texts are those after layout and
			// any posted updates.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(name + ": " + texts(a.getWindow().getDecorView()));
		}
	}
}
