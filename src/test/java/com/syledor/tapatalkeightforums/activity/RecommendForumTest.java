/*
 * Checks the recommended-forum list: ignoring a forum persists across a restart through a cache
 * file, and opening a forum starts SearchActivity and records it as a favourite only while the
 * auto_add_fav preference is on.
 */
package com.syledor.tapatalkeightforums.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.syledor.tapatalkeightforums.Stub;
import com.syledor.tapatalkeightforums.TapatalkApp;
import com.syledor.tapatalkeightforums.activity.directory.me.RecommendForumActivity;
import com.syledor.tapatalkeightforums.activity.forum.SearchActivity;
import com.syledor.tapatalkeightforums.sqlhelper.FavoriateSqlHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendForumTest {
	@Before
	public void setUp() throws Exception {
		Stub.start();
	}

	private static ListView open() throws Exception {
		final ListView list = Robolectric.buildActivity(RecommendForumActivity.class).setup().get().getListView();
		Stub.until(() -> list.getCount() > 0);
		return list;
	}

	/**
	 * Opens the helper with the app's own database name and version, so it reads the same table as
	 * the activity.
	 */
	private static int favourites() {
		return new FavoriateSqlHelper(RuntimeEnvironment.getApplication(), TapatalkApp.database_name, null,
				Integer.parseInt(TapatalkApp.database_version)).getFavrivate().size();
	}

	@Test
	public void ignoredForumStaysAwayAfterRestart() throws Exception {
		ListView list = open();
		assertEquals(15, list.getCount());
		assertEquals("Motor Talk|Engines, repairs and road trips|Ignore|", Stub.row(list, 0));
		// The Ignore button removes the row at once and writes the cache that a fresh activity
		// reads back.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ignore).performClick();
		assertEquals(14, list.getCount());
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "longterm/ignoreid.cache").exists());
		list = open();
		assertEquals(14, list.getCount());
		assertTrue(Stub.row(list, 0).startsWith("EV Owners"));
	}

	@Test
	public void clickedForumBecomesFavouriteOnlyWhenPreferenceIsOn() throws Exception {
		ListView list = open();
		// Position 1 is the EV Owners forum, whose URL the search intent must carry.
		list.performItemClick(null, 1, 1);
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("http://ev.example/mobiquo/mobiquo.php", search.getStringExtra("url"));
		// The click saved one favourite, and the favourited forum no longer appears among the
		// recommendations.
		assertEquals(1, favourites());
		assertEquals(14, open().getCount());

		// With auto_add_fav off, clicking another forum leaves the favourite count at one.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("auto_add_fav", false).commit();
		open().performItemClick(null, 0, 0);
		assertEquals(1, favourites());
	}
}
