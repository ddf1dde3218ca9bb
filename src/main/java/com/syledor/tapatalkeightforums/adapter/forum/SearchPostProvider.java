/*
 * Registers a recent-suggestions provider under AUTHORITY; DATABASE_MODE_QUERIES makes it store
 * past search query strings.
 */
package com.syledor.tapatalkeightforums.adapter.forum;

import android.content.SearchRecentSuggestionsProvider;

public class SearchPostProvider extends SearchRecentSuggestionsProvider {
	 public final static String AUTHORITY 
     = "com.syledor.tapatalkeightforums.forum.SearchPostSuggestionProvider";
     public final static int MODE = DATABASE_MODE_QUERIES;

     public SearchPostProvider() {
         setupSuggestions(AUTHORITY, MODE);
     }

}
