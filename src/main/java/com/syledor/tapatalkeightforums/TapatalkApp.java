/*
 * Sets up app-wide state when the process starts: before any activity runs, Util.cacheDir points
 * at the private files folder for cache files.
 */
package com.syledor.tapatalkeightforums;

import android.app.Application;

import com.syledor.tapatalkeightforums.util.Util;

public class TapatalkApp extends Application {
	public static final String database_name = "forums.db";
	public static final String database_version = "1";

	@Override
	public void onCreate() {
		super.onCreate();
		// Cache files such as longterm/ignoreid.cache live in the app's private files folder.
		Util.cacheDir = getFilesDir();
	}
}
