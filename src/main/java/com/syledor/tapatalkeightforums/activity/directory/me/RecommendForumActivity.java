/*
 * Lists recommended forums. Tapping one records it through saveFavoriate and then opens its search
 * screen. updateUI may be called off the UI thread, so it refreshes rows or icons on the UI
 * thread.
 */
package com.syledor.tapatalkeightforums.activity.directory.me;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syledor.tapatalkeightforums.activity.R;
import com.syledor.tapatalkeightforums.adapter.directory.RecommendForumAdapter;
import com.syledor.tapatalkeightforums.bean.TapatalkForum;

/**
 * Forums recommended beside the favourites and without the ignored ones.
 */
public class RecommendForumActivity extends ListActivity {
	private RecommendForumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.recommended);
		adapter = new RecommendForumAdapter(this);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		adapter.saveFavoriate(position, this);
		((TapatalkForum) adapter.getItem(position)).openSearch(this);
	}

	/**
	 * 39: the forums arrived; 14: icons arrived.
	 */
	public void updateUI(final int updateFlag, Object data) {
		// Callers may run on a worker thread, so the adapter is touched only on the UI thread.
		// Flags other than 39 and 14 are ignored.
		runOnUiThread(new Runnable() {
			public void run() {
				if (updateFlag == 39)
					adapter.notifyDataSetChanged();
				else if (updateFlag == 14)
					adapter.updateIcons();
			}
		});
	}
}
