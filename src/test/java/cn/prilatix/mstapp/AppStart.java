/*
 * Brings up the fake backend on its fixed port and seeds a location fix. It then launches the app
 * through its launcher and lets the main looper run for a fixed eight seconds. Last, it renders
 * the reached screen's decor view into a bitmap and walks the view tree for visible texts.
 */
package cn.prilatix.mstapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The app's start: runs the backend and the launcher under Robolectric, waits for the screen it
 * reaches, writes it to target/app-start.png and prints its visible texts. Not a test (surefire
 * leaves it out); run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer backend = Backend.start();
		try {
			Backend.locateAt(39.9087, 116.3975);
			Activity screen = Backend.launchApp();
			// The condition only turns true after eight seconds, well inside until's 20-second
			// limit, so this wait never times out. Meanwhile until keeps idling the main looper,
			// so start-up work posted to it still runs.
			long end = System.currentTimeMillis() + 8000;
			Backend.until(() -> System.currentTimeMillis() > end);
			View root = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/app-start.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen: " + screen.getClass().getSimpleName() + ", written to target/app-start.png");
			printTexts(root);
		} finally {
			backend.stop();
		}
	}

	/**
	 * Pre-order walk: a view that is not shown is skipped with its whole subtree, and an empty
	 * text prints nothing.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
