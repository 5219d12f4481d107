/*
 * Each hop gives the current activity up to 300 looper steps to start another. The walk ends at
 * the first screen that starts nothing with a component, and that screen is drawn to a bitmap.
 */
package com.belrevex.bloodpressure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android would, with Robolectric as its host: the stand-in Backend, the
 * launcher activity of the manifest, then each activity it starts, for a few seconds of main-looper
 * time each. Prints the activity on screen and saves a screenshot of it under target/.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.freshStart();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher is resolved through the manifest rather than named as a class; get(0)
		// throws if no launcher activity is declared.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		Intent intent = launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Activity activity = AppTestSupport.launch(intent);
		while (true) {
			Intent next = null;
			// Up to 300 steps of 10 ms looper time, 3 seconds per screen, each with a 5 ms real
			// sleep so background threads can post their results.
			for (int i = 0; i < 300 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(5);
				next = shadowOf(activity).getNextStartedActivity();
			}
			// An intent with no component can't be launched by class name here, so the walk stops
			// there too.
			if (next == null || next.getComponent() == null) {
				break;
			}
			System.out.println("started " + next.getComponent().getClassName());
			activity = AppTestSupport.launch(next);
		}
		System.out.println("on screen: " + activity.getClass().getName());
		View decor = activity.getWindow().getDecorView();
		// A decor view that was never measured has zero size, and createBitmap rejects zero
		// dimensions, so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		// The NATIVE graphics mode on the class makes this draw real pixels.
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-screen.png");
	}
}
