/*
 * Stand-in for the Baidu suggestion search. There is no search service here: every request is
 * answered "not found" with no suggestions, posted to the main looper.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored here, so every keyword gets the same empty reply; Baidu's SDK looks up
     * suggestions for the option's keyword and city.
     */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(new SuggestionResult());
                }
            }
        });
        return true;
    }

    /** After this no more results are delivered. */
    public void destroy() {
        listener = null;
    }
}
