/*
 * Runs CategoryActivity once under Robolectric and prints its title, each list row and any toast,
 * for checking by eye rather than by assertion.
 */
package com.syledor.tapatalkeightforums;

import android.widget.ListView;

import com.syledor.tapatalkeightforums.activity.directory.network.CategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the launcher activity against the stand-in server (or, with -Dnostub=true, against no
 * server) and prints what its screen lists: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Stub.start();
		// This must follow Stub.start, which resets the proxy port; port 1 makes every request
		// fail, as DirectoryTest also relies on.
		if (Boolean.getBoolean("nostub"))
			System.setProperty("http.proxyPort", "1");
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		ListView list = (ListView) Stub.content(activity);
		// Either a filled list or an error toast ends the wait.
		Stub.until(() -> list.getCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
		System.out.println("== " + activity.getTitle());
		for (int i = 0; i < list.getCount(); i++)
			System.out.println(Stub.row(list, i));
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
