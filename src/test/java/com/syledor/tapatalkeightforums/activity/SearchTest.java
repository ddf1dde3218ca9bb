/*
 * Runs SearchActivity against forums of the local server picked by host name, checking result
 * counts in the title, paging by scrolling, refresh, post results from the menu, caller filters,
 * server error text, saved suggestions and opening a result's thread. Helpers find the title as
 * child 0 and the list as child 1 of the content view, and wait on the adapter count, which
 * includes the loading footer.
 */
package com.syledor.tapatalkeightforums.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkeightforums.Stub;
import com.syledor.tapatalkeightforums.activity.forum.SearchActivity;
import com.syledor.tapatalkeightforums.activity.forum.ThreadActivity;
import com.syledor.tapatalkeightforums.adapter.forum.SearchPostAdapter;
import com.syledor.tapatalkeightforums.adapter.forum.SearchPostProvider;
import com.syledor.tapatalkeightforums.adapter.forum.SearchTopicAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() throws Exception {
		Stub.start();
	}

	/**
	 * Searches the forum at host as the search box does, and waits for rows (footer included) or,
	 * when rows is 0, for the last page.
	 */
	private static SearchActivity search(String host, String query, String key, Object value, int rows)
			throws Exception {
		// The extra's type follows the value, so "ann" goes in as a String and 1 as an int; null
		// adds nothing.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
				.putExtra("url", "http://" + host + ".example/mobiquo/mobiquo.php");
		if (value instanceof String)
			intent.putExtra(key, (String) value);
		else if (value != null)
			intent.putExtra(key, (Integer) value);
		final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// A missing footer means the last page is in; otherwise rows counts the footer too, so 21
		// is a first page of 20 results plus the footer.
		Stub.until(() -> Stub.content(activity) != null && (list(activity).getFooterViewsCount() == 0
				|| rows > 0 && list(activity).getAdapter().getCount() >= rows));
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) ((ViewGroup) Stub.content(activity)).getChildAt(1);
	}

	private static String title(Activity activity) {
		return ((TextView) ((ViewGroup) Stub.content(activity)).getChildAt(0)).getText().toString();
	}

	private static void refresh(Activity activity, int rows) throws Exception {
		final ListView list = list(activity);
		// The footer makes ListView wrap the activity's adapter in a HeaderViewListAdapter, so
		// refresh is called on the wrapped topic or post adapter.
		Object adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		if (adapter instanceof SearchTopicAdapter)
			((SearchTopicAdapter) adapter).refresh();
		else
			((SearchPostAdapter) adapter).refresh();
		Stub.until(() -> list.getAdapter().getCount() == rows);
	}

	private static void scrollToEnd(Activity activity, int rows) throws Exception {
		final ListView list = list(activity);
		// count - 2 skips the footer: with 21 entries it selects row 19, the last result, which
		// brings the next page.
		list.setSelection(list.getCount() - 2);
		Stub.until(() -> list.getAdapter().getCount() == rows);
	}

	@Test
	public void topicsOfSearchIdForumPageWithItsId() throws Exception {
		SearchActivity activity = search("motor", "engine", null, null, 21);
		assertEquals("22 results", title(activity));
		assertEquals("Engine knocks when cold|ann: My engine knocks on cold mornings.|", Stub.row(list(activity), 0));
		// The second page brings the list to all 22 results and drops the footer.
		scrollToEnd(activity, 22);
		assertEquals(0, list(activity).getFooterViewsCount());
		// Refresh starts over from the first page, and row 0 is the same topic again.
		refresh(activity, 20);
		assertEquals("Engine knocks when cold|ann: My engine knocks on cold mornings.|", Stub.row(list(activity), 0));
	}

	@Test
	public void advancedSearchAsksPageTwoAndTakesCallersFilters() throws Exception {
		SearchActivity activity = search("garden", "soil", null, null, 21);
		assertEquals("22 results", title(activity));
		scrollToEnd(activity, 22);
		assertEquals(0, list(activity).getFooterViewsCount());
		// Menu item 2 switches to post results, 24 for this forum, which page the same way.
		shadowOf(activity).clickMenuItem(2);
		Stub.until(() -> list(activity).getAdapter().getCount() >= 21);
		assertEquals("24 results", title(activity));
		scrollToEnd(activity, 24);
		refresh(activity, 20);
		// Filters passed by the caller narrow the search: by user name it gives 6 results, by
		// title only 4.
		assertEquals("6 results", title(search("garden", "soil", "userName", "ann", 0)));
		assertEquals("4 results", title(search("garden", "soil", "titleonly", 1, 0)));
	}

	@Test
	public void plainForumGivesOnePageNoResultsRowAndServerText() throws Exception {
		SearchActivity activity = search("stamps", "stamp", null, null, 0);
		assertEquals("3 results", title(activity));
		// An empty result set shows one "No results" row, and a query the server rejects shows the
		// server's own text as a toast.
		assertEquals("No results|", Stub.row(list(search("stamps", "zebra", null, null, 0)), 0));
		search("stamps", "ab", null, null, 0);
		assertEquals("Keywords must be at least 3 characters long", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postsOfAForumFromTheMenu() throws Exception {
		SearchActivity activity = search("motor", "engine", null, null, 21);
		shadowOf(activity).clickMenuItem(2);
		final ListView posts = list(activity);
		Stub.until(() -> posts.getAdapter().getCount() >= 21 && title(activity).length() > 0);
		assertEquals("23 results", title(activity));
		// Post rows show the topic title over the poster and the post text, so row 1 is the reply
		// to the first post.
		assertEquals("Engine knocks when cold|bob: Check the engine oil grade.|", Stub.row(posts, 1));
		scrollToEnd(activity, 23);
	}

	@Test
	public void submittedQueryComesBackAsSuggestion() throws Exception {
		search("stamps", "stamp", null, null, 0);
		Uri uri = Uri.parse("content://" + SearchPostProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		// The provider is queried with "sta" as the selection argument until the submitted query
		// comes back as the first suggestion.
		Stub.until(() -> {
			try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?",
					new String[] { "sta" }, null)) {
				return cursor.moveToFirst() && "stamp".equals(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			}
		});
	}

	@Test
	public void resultsOpenTheirThread() throws Exception {
		SearchActivity activity = search("garden", "tomatoes", null, null, 0);
		// A topic result opens ThreadActivity, whose two rows are the opening post with its poster
		// and date, then the reply.
		list(activity).performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		final ListView thread = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get().getListView();
		Stub.until(() -> thread.getCount() == 2);
		assertTrue(Stub.row(thread, 0).startsWith("ann  2026-06-01 08:00|Which soil suits tomatoes?"));
		assertTrue(Stub.row(thread, 1).startsWith("bob "));

		shadowOf(activity).clickMenuItem(2);
		Stub.until(() -> list(activity).getAdapter().getCount() == 2 && list(activity).getFooterViewsCount() == 0);
		// A post result passes the id of its topic, here "1".
		list(activity).performItemClick(null, 1, 1);
		assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("topic_id"));

		// The "No results" row starts no activity when clicked.
		list(search("stamps", "zebra", null, null, 0)).performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
