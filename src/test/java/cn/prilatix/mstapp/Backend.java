package cn.prilatix.mstapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Test helpers: the backend replacement on the app's port, and waiting for work on other threads. */
public class Backend {
	public static final int PORT = 8765;

	public static BackendServer start() {
		return BackendServer.start(PORT);
	}

	/** Idles the main looper until the condition holds (at most 20 s). */
	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
