/*
 * Keeps forums in one SQLite table of id, name and url and reads them back as TapatalkForum beans.
 * Each read or save opens the database through the helper and closes it again before returning, so
 * no connection stays open between calls.
 */
package com.syledor.tapatalkeightforums.sqlhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syledor.tapatalkeightforums.bean.TapatalkForum;

import java.util.ArrayList;

/**
 * The favourite forums.
 */
public class FavoriateSqlHelper extends SQLiteOpenHelper {
	public FavoriateSqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favoriate (id INTEGER PRIMARY KEY, name TEXT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<TapatalkForum> getFavrivate() {
		ArrayList<TapatalkForum> forums = new ArrayList<TapatalkForum>();
		// The column order in this SELECT fixes the indexes 0 to 2 read below.
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name, url FROM favoriate", null)) {
			while (cursor.moveToNext()) {
				TapatalkForum forum = new TapatalkForum();
				forum.setId(cursor.getInt(0));
				forum.setName(cursor.getString(1));
				forum.setUrl(cursor.getString(2));
				forums.add(forum);
			}
		}
		close();
		return forums;
	}

	public void saveFavoriate(TapatalkForum forum) {
		// INSERT OR REPLACE on the id primary key overwrites an existing row, so saving forum 5
		// twice leaves one row for it.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO favoriate (id, name, url) VALUES (?, ?, ?)",
				new Object[] { forum.getId(), forum.getName(), forum.getUrl() });
		close();
	}
}
