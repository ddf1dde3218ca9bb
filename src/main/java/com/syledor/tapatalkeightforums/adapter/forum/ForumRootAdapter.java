/*
 * The base class for a forum's lists. It takes the host activity's ForumStatus and opens a
 * TapatalkEngine on the given URL. Subclasses fill bmLoader and then call downLoadIconsTopic.
 */
package com.syledor.tapatalkeightforums.adapter.forum;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.syledor.tapatalkeightforums.activity.forum.ForumActivityStatus;
import com.syledor.tapatalkeightforums.bean.ForumStatus;
import com.syledor.tapatalkeightforums.util.TapatalkEngine;
import com.syledor.tapatalkeightforums.util.Util;

import java.util.List;

/**
 * A list of one forum's content, read through that forum's endpoint.
 */
public abstract class ForumRootAdapter extends BaseAdapter {
	protected ForumStatus forumStatus;
	protected TapatalkEngine engine;
	protected Util.BitMapLoader bmLoader;
	protected boolean isOpCancel = false;
	public boolean loadingMore = false;
	protected int mLongclickItemPosition;
	private Activity activity;

	public ForumRootAdapter(Activity activity, String url) {
		this.activity = activity;
		// The activity must implement ForumActivityStatus, and its ForumStatus must already be
		// set, or this stores null.
		forumStatus = ((ForumActivityStatus) activity).getForumStatus();
		engine = new TapatalkEngine(url);
	}

	/**
	 * Downloads the queued icons in another thread; the activity refreshes the list as they
	 * arrive.
	 */
	public void downLoadIconsTopic() {
		// The subclass must set bmLoader before calling this. Nothing starts if no icon is queued.
		if (bmLoader.getCount() > 0) {
			bmLoader.startDownload();
			new Thread() {
				public void run() {
					// The do-while gives at least one refresh after the first wait, then one more
					// per wait until the loader reports that it has finished.
					do {
						bmLoader.waitForDownload();
						((ForumActivityStatus) activity).updateUI(14, null);
					} while (!bmLoader.isDownloadFinished());
				}
			}.start();
		}
	}

	public abstract void parseCallBack(List result);
}
