/*
 * Turns one item map from a topic search into a result row, and opens that topic's thread.
 */
package com.syledor.tapatalkeightforums.bean;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkeightforums.activity.forum.ThreadActivity;
import com.syledor.tapatalkeightforums.adapter.forum.ForumRootAdapter;

import java.util.Map;

/**
 * A topic of a topic search's result.
 */
public class Topic extends BaseBean {
	private String id;
	private String title;
	private String author;
	private String content;
	private String iconUrl;

	public Topic(Map map) {
		id = text(map.get("topic_id"));
		title = text(map.get("topic_title"));
		author = text(map.get("topic_author_name"));
		content = text(map.get("short_content"));
		// Left null when the key is absent.
		iconUrl = (String) map.get("icon_url");
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public View getTopicView(View convertView, ViewGroup parent, ForumStatus forumStatus,
			Activity context, ForumRootAdapter adapter, boolean isSearch) {
		// Every row shows the title above "author: content"; for example, "Help" appears above
		// "ann: text".
		return getRowView(parent, context, title, author + ": " + content);
	}

	public void openThread(Activity context, boolean isUnread, ForumStatus forumStatus) {
		// Opens the thread using this topic's id and title.
		ThreadActivity.open(context, forumStatus, id, title);
	}
}
