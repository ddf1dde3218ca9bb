/*
 * Builds a directory forum from a response map. It can show the forum as a plain row or as a
 * recommended row with an ignore button. It opens SearchActivity with the forum's endpoint url and
 * name, which that screen uses for get_config and for its title.
 */
package com.syledor.tapatalkeightforums.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkeightforums.activity.R;
import com.syledor.tapatalkeightforums.activity.forum.SearchActivity;
import com.syledor.tapatalkeightforums.adapter.directory.RecommendForumAdapter;
import com.syledor.tapatalkeightforums.util.Util;

import java.util.HashMap;

/**
 * A forum of the directory, with the URL of its own XML-RPC endpoint.
 */
public class TapatalkForum extends BaseBean {
	private Integer id;
	private String name;
	private String description;
	private String url;

	/**
	 * Builds a forum from a directory response and queues its logo in the loader.
	 */
	public static TapatalkForum getForum(HashMap map, Util.BitMapLoader loader, Context context) {
		TapatalkForum forum = new TapatalkForum();
		// The id must be an Integer or absent; any other type throws ClassCastException.
		forum.setId((Integer) map.get("id"));
		forum.setName(text(map.get("name")));
		forum.description = text(map.get("description"));
		forum.setUrl((String) map.get("url"));
		String logo = (String) map.get("logo");
		// A forum with no logo, or an empty one, queues nothing and keeps a null icon.
		if (logo != null && logo.length() > 0)
			loader.addElement(forum, logo);
		return forum;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public View getForumView(int position, View convertView, ViewGroup parent, Activity context) {
		return getRowView(parent, context, name, description);
	}

	public View getForumViewRecommend(final int position, View convertView, ViewGroup parent,
			Activity context, final RecommendForumAdapter adapter) {
		View row = getForumView(position, convertView, parent, context);
		// R.layout.row must contain the ignore view, which becomes visible only for
		// recommendations.
		View ignore = row.findViewById(R.id.ignore);
		ignore.setVisibility(View.VISIBLE);
		ignore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// position is captured when the row is built, so it must still match the adapter's
				// row at the time of the click.
				adapter.ignore(position);
			}
		});
		return row;
	}

	/**
	 * Opens the search screen of this forum.
	 */
	public void openSearch(Activity context) {
		// These two extras are what SearchActivity reads through data() when no app data is
		// present.
		context.startActivity(new Intent(context, SearchActivity.class).putExtra("url", url)
				.putExtra("name", name));
	}
}
