/*
 * Builds the view for one search's results and handles paging. The constructor stacks a title and
 * a list in a vertical layout, then picks a post or topic adapter that both fills the list and
 * handles its clicks. It also hooks scrolling, so reaching the end asks that adapter for its next
 * page. The hosting activity must implement ForumActivityStatus, because paging reads the forum's
 * advanced-search flag through it. The adapter is given this controller, and setSectionTitle and
 * removeFootLay are public so the title and the footer can be changed later.
 */
package com.syledor.tapatalkeightforums.activity.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkeightforums.activity.R;
import com.syledor.tapatalkeightforums.activity.forum.ForumActivityStatus;
import com.syledor.tapatalkeightforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalkeightforums.adapter.forum.SearchPostAdapter;
import com.syledor.tapatalkeightforums.adapter.forum.SearchTopicAdapter;
import com.syledor.tapatalkeightforums.ui.Subsectiontitle;

import java.util.HashMap;

/**
 * The result list of one search: a section title with the total above the list, a progress
 * footer while more pages may come, and the next page when the list is scrolled to its end.
 */
public class SearchController {
	private Activity mContext;
	private LinearLayout layout;
	private TextView title;
	private ListView listView;
	private View footer;
	public ForumRootAdapter adapter;

	public SearchController(Activity context, String url, HashMap<String, Object> searchData,
			boolean showPosts) {
		mContext = context;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		title = Subsectiontitle.getSubSectionTitle(context);
		listView = new ListView(context);
		footer = LayoutInflater.from(context).inflate(R.layout.bottomprogress, null);
		// The footer is added before setAdapter and is not selectable. It stays until
		// removeFootLay takes it away.
		listView.addFooterView(footer, null, false);
		layout.addView(title);
		layout.addView(listView);
		if (showPosts) {
			SearchPostAdapter postAdapter = new SearchPostAdapter(context, url, this, searchData);
			listView.setOnItemClickListener(postAdapter);
			adapter = postAdapter;
		} else {
			SearchTopicAdapter topicAdapter = new SearchTopicAdapter(context, url, this, searchData);
			listView.setOnItemClickListener(topicAdapter);
			adapter = topicAdapter;
		}
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// This runs on every scroll callback while the last row, the footer included, is
				// visible. loadingMore stops a second request while one is running. Example: rows
				// 10 to 19 are visible out of 20 in total, so 10 + 10 == 20 and the next page is
				// requested.
				if (firstVisibleItem + visibleItemCount == totalItemCount && !adapter.loadingMore)
					loadMore();
			}
		});
	}

	/**
	 * Fetches the next page in the adapter's own mode, basic or advanced. Nothing is fetched once
	 * isFootNeeded turns false. The cast requires the context to implement ForumActivityStatus.
	 */
	private void loadMore() {
		boolean advanced = ((ForumActivityStatus) mContext).getForumStatus().isAdvancedSearch();
		if (adapter instanceof SearchTopicAdapter) {
			SearchTopicAdapter topics = (SearchTopicAdapter) adapter;
			if (!topics.isFootNeeded())
				return;
			if (advanced)
				topics.getSearchTopicAdvance();
			else
				topics.getSearchTopic();
		} else {
			SearchPostAdapter posts = (SearchPostAdapter) adapter;
			if (!posts.isFootNeeded())
				return;
			if (advanced)
				posts.getSearchPostAdvance();
			else
				posts.getSearchPost();
		}
	}

	public View getView() {
		return layout;
	}

	public void setSectionTitle(int total) {
		// total fills the format argument of R.string.search_results.
		title.setText(mContext.getString(R.string.search_results, total));
	}

	public void removeFootLay() {
		listView.removeFooterView(footer);
	}
}
