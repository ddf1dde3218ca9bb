/*
 * Test helpers that put the local server behind the HTTP proxy, pump the Robolectric main looper
 * until a condition holds, and flatten list rows to text for assertions.
 */
package com.syledor.tapatalkeightforums;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts stubs/server.py once for the JVM and points the JVM's HTTP proxy at it; it stops when
 * the JVM closes its standard input.
 */
public class Stub {
	public static synchronized void start() throws Exception {
		// stub.port marks a server already started in this JVM, so later tests reuse it; the
		// server's first output line is taken as its port.
		if (System.getProperty("stub.port") == null) {
			Process server = new ProcessBuilder("python3", System.getProperty("stub.server", "stubs/server.py"))
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			System.setProperty("stub.port", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
		}
		// Set on every call, so a test that changed proxyPort, such as to 1, leaves the next test
		// unaffected.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("stub.port"));
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds.
	 */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling lets callbacks posted to the main looper from worker threads run before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * The view that the activity set as its content.
	 */
	public static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * The texts of row i of a list, as its adapter shows it.
	 */
	public static String row(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	private static String texts(View view) {
		// Each visible TextView, buttons included, adds its text and "|" in depth-first order, so
		// a title and a count give "Motoring|13 forums|"; a hidden view adds nothing for itself or
		// its children.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		String all = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all += texts(((ViewGroup) view).getChildAt(i));
		return all;
	}
}
