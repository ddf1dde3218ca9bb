/*
 * Builds a new TextView coloured from the app's section colour resources; the caller sets its text
 * and adds it to a layout.
 */
package com.syledor.tapatalkeightforums.ui;

import android.app.Activity;
import android.widget.TextView;

import com.syledor.tapatalkeightforums.activity.R;

/**
 * The header row of a list.
 */
public class Subsectiontitle {
	public static TextView getSubSectionTitle(Activity context) {
		TextView title = new TextView(context);
		title.setBackgroundColor(context.getColor(R.color.section_background));
		title.setTextColor(context.getColor(R.color.section_text));
		// Padding is in pixels.
		title.setPadding(12, 6, 12, 6);
		return title;
	}
}
