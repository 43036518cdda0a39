/* Stand-in for the Baidu search SDK's suggestion result: a holder of the suggestions (null when none). */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
    private List<SuggestionInfo> suggestions;

    public static class SuggestionInfo {
        public String key;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    /** Stand-in only. */
    public void setAllSuggestions(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }
}
