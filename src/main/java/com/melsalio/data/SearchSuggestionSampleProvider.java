package com.melsalio.data;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Search suggestion provider.
 */
public class SearchSuggestionSampleProvider extends
		SearchRecentSuggestionsProvider {

	/**
	 * The authority for this provider. It should be the same one that is set
	 * in the AndroidManifest.xml file.
	 */
	public static final String AUTHORITY = "com.android.search.SearchSuggestionSampleProvider";

	/**
	 * The mode bit for this provider.
	 */
	public static final int MODE = DATABASE_MODE_QUERIES;

	/**
	 * Constructs the provider.
	 */
	public SearchSuggestionSampleProvider() {
		// Tells the provider what its authority and mode are set to.
		setupSuggestions(AUTHORITY, MODE);
	}
}
