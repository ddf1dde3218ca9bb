/*
 * Makes the single text row shown in place of results when a search finds nothing, padded by 12
 * pixels on each side.
 */
package com.syledor.tapatalkeightforums.bean;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkeightforums.activity.R;

/**
 * The row of a search that found nothing.
 */
public class NoTopicView {
	public View getItemView(Activity context) {
		TextView view = new TextView(context);
		view.setText(R.string.no_results);
		view.setPadding(12, 12, 12, 12);
		return view;
	}
}
