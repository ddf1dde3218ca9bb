/*
 * Shows one thread's posts. open() packs the ForumStatus, topic id and title into the intent, and
 * onCreate reads them back. PostAdapter sends get_thread when it is constructed and receives posts
 * streamed through the SAX parser. Each post is appended on the UI thread and its author icon is
 * queued. When the document ends, the queued icons download and each batch arrives through
 * updateUI with flag 14.
 */
package com.syledor.tapatalkeightforums.activity.forum;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkeightforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalkeightforums.bean.ForumStatus;
import com.syledor.tapatalkeightforums.bean.Post;
import com.syledor.tapatalkeightforums.saxparser.PostItemSaxParser;
import com.syledor.tapatalkeightforums.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of one thread.
 */
public class ThreadActivity extends ListActivity implements ForumActivityStatus {
	private ForumStatus forumStatus;
	private PostAdapter adapter;

	public static void open(Activity context, ForumStatus forumStatus, String topicId, String title) {
		context.startActivity(new Intent(context, ThreadActivity.class).putExtra("forumStatus", forumStatus)
				.putExtra("topic_id", topicId).putExtra("topic_title", title));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be read before the adapter is built, because both PostAdapter and
		// ForumRootAdapter read forumStatus.
		forumStatus = (ForumStatus) getIntent().getSerializableExtra("forumStatus");
		setTitle(getIntent().getStringExtra("topic_title"));
		adapter = new PostAdapter(getIntent().getStringExtra("topic_id"));
		setListAdapter(adapter);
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
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private class PostAdapter extends ForumRootAdapter {
		private ArrayList<Post> posts = new ArrayList<Post>();

		PostAdapter(String topicId) {
			super(ThreadActivity.this, ThreadActivity.this.forumStatus.getUrl());
			// bmLoader must exist before the parser adds any posts, because onAddItem queues icons
			// in it.
			bmLoader = new Util.BitMapLoader(forumStatus);
			PostItemSaxParser parser = new PostItemSaxParser(ThreadActivity.this);
			// The parser calls from the request's thread: the list changes on the UI thread.
			parser.setCallback(new PostItemSaxParser.ICallback() {
				public void onDocBegin() {
				}

				public void onGetTopicNum(int num) {
				}

				public void onGetSearchID(String id) {
				}

				public void onAddItem(final Post post) {
					runOnUiThread(new Runnable() {
						public void run() {
							posts.add(post);
							// A post without an icon_url is shown without queueing any download.
							if (post.getAuthorIconUrl() != null)
								bmLoader.addElement(post, post.getAuthorIconUrl());
							notifyDataSetChanged();
						}
					});
				}

				public void onDocEnd() {
					runOnUiThread(new Runnable() {
						public void run() {
							// Icons are downloaded only after every post has been queued.
							downLoadIconsTopic();
						}
					});
				}
			});
			// get_thread takes the topic id followed by 0 and 49. The adapter makes no later
			// request, so only this one batch is shown.
			ArrayList para = new ArrayList();
			para.add(topicId);
			para.add(0);
			para.add(49);
			engine.saxcall(parser, "get_thread", para);
		}

		public int getCount() {
			return posts.size();
		}

		public Object getItem(int position) {
			return posts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// With isSearch false, a row shows the author and time above the content.
			return posts.get(position).getPostView(convertView, parent, forumStatus, ThreadActivity.this, this, false);
		}

		public void parseCallBack(List result) {
		}
	}
}
