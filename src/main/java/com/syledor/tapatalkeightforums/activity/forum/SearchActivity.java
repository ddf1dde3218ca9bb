/*
 * Runs a keyword search on one forum. onCreate first requests the forum's get_config, and the
 * launching intent is handled only after callBack has built the ForumStatus, so a search never
 * runs without one. A search intent's query is saved to recent suggestions and merged with the
 * optional search keys into searchData, which a new SearchController then displays. Any other
 * intent opens the system search box with the same data bundle, so the url and name come back as
 * app data. The menu reopens the box or switches between topic and post results.
 */
package com.syledor.tapatalkeightforums.activity.forum;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.syledor.tapatalkeightforums.activity.R;
import com.syledor.tapatalkeightforums.activity.controller.SearchController;
import com.syledor.tapatalkeightforums.adapter.CallBackInterface;
import com.syledor.tapatalkeightforums.adapter.forum.SearchPostProvider;
import com.syledor.tapatalkeightforums.bean.ForumStatus;
import com.syledor.tapatalkeightforums.util.TapatalkEngineDirectory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Searches one forum's topics or posts for the keywords of the system search box.
 */
public class SearchActivity extends Activity implements ForumActivityStatus, CallBackInterface {
	/**
	 * The search data that a caller may give in the extras, or the search box in its app data.
	 */
	private static final String[] SEARCH_KEYS = { "forum_id", "forum_name", "threadid", "titleonly", "userName" };
	private Bundle data;
	private String url;
	private ForumStatus forumStatus;
	private HashMap<String, Object> searchData = new HashMap<String, Object>();
	private boolean showPosts;
	private SearchController controller;
	private boolean isOpCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = data(getIntent());
		url = data.getString("url");
		setTitle(data.getString("name"));
		// Only when this answers can searches start, through callBack.
		new TapatalkEngineDirectory(url, this).callDirectory("get_config", new ArrayList());
	}

	private static Bundle data(Intent intent) {
		Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
		// App data from the search box takes priority over the intent's extras.
		return appData != null ? appData : intent.getExtras();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Until get_config has answered, a new intent is only stored; callBack handles it later
		// through getIntent.
		if (forumStatus != null)
			handleIntent(intent);
	}

	public void callBack(ArrayList cbReturn) {
		// Index 2 holds the success flag. Index 1 holds the config Map on success, or the error
		// message otherwise.
		if ((Boolean) cbReturn.get(2)) {
			forumStatus = new ForumStatus(url, (Map) cbReturn.get(1));
			handleIntent(getIntent());
		} else {
			Toast.makeText(this, (String) cbReturn.get(1), Toast.LENGTH_LONG).show();
		}
	}

	private void handleIntent(Intent intent) {
		if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
			onSearchRequested();
			return;
		}
		String query = intent.getStringExtra(SearchManager.QUERY);
		new SearchRecentSuggestions(this, SearchPostProvider.AUTHORITY, SearchPostProvider.MODE)
				.saveRecentQuery(query, null);
		// searchData persists between searches, so keys from an earlier search remain unless the
		// new data overwrites them.
		searchData.put("keywords", query);
		Bundle extras = data(intent);
		for (String key : SEARCH_KEYS)
			if (extras != null && extras.containsKey(key))
				searchData.put(key, extras.get(key));
		search();
	}

	private void search() {
		// The whole result view is replaced by a fresh controller and adapter.
		controller = new SearchController(this, url, searchData, showPosts);
		setContentView(controller.getView());
	}

	@Override
	public boolean onSearchRequested() {
		// Passing data as app data is what brings url, name and the search keys back in the search
		// intent.
		startSearch(null, false, data, false);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.search);
		menu.add(0, 1, 0, R.string.topics);
		menu.add(0, 2, 0, R.string.posts);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 1 selects topics and item 2 selects posts; item 0 leaves the mode unchanged. If
		// there are no keywords yet, any item opens the search box instead.
		if (item.getItemId() > 0)
			showPosts = item.getItemId() == 2;
		if (item.getItemId() == 0 || !searchData.containsKey("keywords"))
			onSearchRequested();
		else
			search();
		return true;
	}

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	/**
	 * 14: icons arrived.
	 */
	public void updateUI(int updateFlag, Object data) {
		if (updateFlag == 14) {
			runOnUiThread(new Runnable() {
				public void run() {
					// The controller exists by now, because its own adapter queued the icons.
					controller.adapter.notifyDataSetChanged();
				}
			});
		}
	}

	public boolean isOpCancel() {
		return isOpCancel;
	}

	public void setOpCancel(boolean opCancel) {
		isOpCancel = opCancel;
	}

	public void updateSubclassDialog(int updateFlag) {
	}
}
