/*
 * Turns one item map from a thread or a post search into display fields, and opens its thread when
 * asked.
 */
package com.syledor.tapatalkeightforums.bean;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkeightforums.activity.forum.ThreadActivity;
import com.syledor.tapatalkeightforums.adapter.forum.ForumRootAdapter;

import java.util.Map;

/**
 * A post of a thread (post_content) or of a post search's result (short_content).
 */
public class Post extends BaseBean {
	private String topicId;
	private String topicTitle;
	private String author;
	private String content;
	private String time;
	private String authorIconUrl;

	public Post(Map map) {
		topicId = text(map.get("topic_id"));
		topicTitle = text(map.get("topic_title"));
		author = text(map.get("post_author_name"));
		// post_content is used whenever its key exists, even if the value is empty. Otherwise
		// short_content is used.
		content = text(map.containsKey("post_content") ? map.get("post_content") : map.get("short_content"));
		time = text(map.get("post_time"));
		// The URL is kept raw, so a missing icon stays null and no download is queued.
		authorIconUrl = (String) map.get("icon_url");
	}

	public String getAuthorIconUrl() {
		return authorIconUrl;
	}

	/**
	 * A search result row shows the topic's title; a thread row shows the author and time.
	 */
	public View getPostView(View convertView, ViewGroup parent, ForumStatus forumStatus,
			Activity context, ForumRootAdapter adapter, boolean isSearch) {
		// For example, a search row shows the title above "author: content", while a thread row
		// shows "author  time" above the content.
		if (isSearch)
			return getRowView(parent, context, topicTitle, author + ": " + content);
		return getRowView(parent, context, author + "  " + time, content);
	}

	public void openThread(Activity context, ForumStatus forumStatus) {
		ThreadActivity.open(context, forumStatus, topicId, topicTitle);
	}
}
