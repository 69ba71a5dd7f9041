/*
 * Lets tests run the app against the local test backend. It starts the backend on the port the
 * app's URLs use, seeds a GPS fix, launches the app as the launcher would, logs in through the
 * app's own sign-in and reads the latest toast. until is the shared wait that the other helpers
 * build on. It idles the main looper between checks, so callbacks posted by background work get to
 * run.
 */
package cn.prilatix.mstapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;
import cn.prilatix.mstapp.activity.LaunchActivity;
import cn.prilatix.mstapp.custom.SignIn;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;

/** Test helpers: the backend replacement on the app's port, and waiting for work on other threads. */
public class Backend {
	public static final int PORT = 8765;

	public static BackendServer start() {
		return BackendServer.start(PORT);
	}

	/** Gives the device a last known fix, as a phone that has located would have. */
	public static void locateAt(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
	}

	/** Starts the launcher as Android would and returns the screen it opens. */
	public static Activity launchApp() {
		// setup takes the launcher through create, start and resume, after which it finishes
		// itself. The screen it started is then built from that same intent, so its extras arrive.
		final Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		until(() -> launcher.isFinishing());
		Intent next = shadowOf(launcher).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			// A missing class becomes an AssertionError, so callers need not declare the checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * Logs in by password through the app's own SignIn, from the map home that the launcher opens
	 * (SignIn signals the map home's menu), and returns that map home.
	 */
	public static Activity logIn(String username, String password) {
		Activity home = launchApp();
		// A one-slot array so the listener can write to it; -1 means no answer yet and 0 is
		// success.
		final int[] heard = { -1 };
		SignIn signIn = new SignIn(home, username, password);
		signIn.setOnTestListening(new OnCompleteListening() {
			public void TestListening(int index) {
				heard[0] = index;
			}
		});
		signIn.signIn();
		until(() -> heard[0] != -1);
		if (heard[0] != 0) {
			throw new AssertionError("log-in refused for " + username);
		}
		return home;
	}

	/** The latest toast's text: the app's ToastUtils reuses one toast and swaps its view's text. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// A toast without the app's custom view falls back to Robolectric's own text; null means
		// no toast has been shown yet.
		View own = t.getView() == null ? null : t.getView().findViewById(R.id.toastTV);
		return own != null ? ((TextView) own).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Idles the main looper until the condition holds (at most 20 s). */
	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			// The condition is checked before any idling, so one that already holds returns at
			// once. Otherwise each round sleeps 20 ms for other threads, then runs what they
			// posted to the main looper.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (AssertionError e) {
			// Rethrown as is, so a timeout or a failed assertion inside the condition keeps its
			// own message.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
