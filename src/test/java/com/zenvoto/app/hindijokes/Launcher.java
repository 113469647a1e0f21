/*
 * Starts MainActivity under Robolectric and waits until its background loading has ended, so
 * callers see the finished screen. launch() runs the activity up to resumed, and loaded() joins
 * the activity's worker threads and then idle() runs the main looper so results posted from those
 * threads reach the views. MainActivityTest reuses all three helpers. The start test prints the
 * action-bar title and each category, then draws the window's decor view into a bitmap and writes
 * it as a PNG.
 */
package com.zenvoto.app.hindijokes;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, as a device would: mvn test -Dtest=Launcher. Prints the
 * action-bar title and the categories, and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	/** Launches MainActivity and waits until the loader thread has handed its result over. */
	static ActivityController<MainActivity> launch() throws InterruptedException {
		// setup() runs create, start, postCreate, resume and visible, so the loading thread is
		// already running when loaded() is called.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		loaded();
		return controller;
	}
	
	/**
	 * Must run after the activity has started its thread, or there is nothing to join and the list
	 * is not there yet.
	 */
	static void loaded() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads whose own class is declared inside MainActivity match; a plain Thread
			// running a Runnable has class Thread and is not joined.
			if (t.getClass().getEnclosingClass() == MainActivity.class)
				t.join();
		}
		idle();
	}
	
	static void idle() {
		// Advances the main looper's clock by one second, which runs the tasks that are due by
		// then, delayed ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
	
	@Test
	public void start() throws Exception {
		MainActivity activity = launch().get();
		System.out.println("Title: " + MainActivity.actionBarTitle.getText());
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("Category: " + list.getItemAtPosition(i));
		View decor = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
	}
}
