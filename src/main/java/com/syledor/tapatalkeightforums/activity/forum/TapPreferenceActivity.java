/*
 * Shows the preferences from R.xml.preferences and lets other screens read one of them without
 * opening this activity.
 */
package com.syledor.tapatalkeightforums.activity.forum;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.syledor.tapatalkeightforums.activity.R;

public class TapPreferenceActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	/**
	 * Whether a recommended forum that is opened becomes a favourite; on by default.
	 */
	public static boolean isAutoAddFav(Context context) {
		// The key must match the preference's key in R.xml.preferences. If no value is stored, the
		// result is true.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_add_fav", true);
	}
}
