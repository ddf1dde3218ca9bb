/*
 * Holds a forum's endpoint and the get_config values that decide which search calls to use. It is
 * Serializable so it can travel as an intent extra.
 */
package com.syledor.tapatalkeightforums.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * What a forum's get_config tells about its search.
 */
public class ForumStatus implements Serializable {
	private String url;
	private int apiLevel;
	private boolean advancedSearch;
	private boolean searchIDEnabled;

	public ForumStatus(String url, Map config) {
		this.url = url;
		// api_level is required: a missing or non-numeric value makes parseInt throw.
		apiLevel = Integer.parseInt(String.valueOf(config.get("api_level")));
		// Only the exact string "1" turns a flag on; a boolean or a number reads as off.
		advancedSearch = "1".equals(config.get("advanced_search"));
		searchIDEnabled = "1".equals(config.get("searchid"));
	}

	public String getUrl() {
		return url;
	}

	public int getApiLevel() {
		return apiLevel;
	}

	public boolean isAdvancedSearch() {
		return advancedSearch;
	}

	public boolean isSearchIDEnabled() {
		return searchIDEnabled;
	}
}
