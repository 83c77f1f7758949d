// Stand-in for the Baidu map SDK (search services): a suggestion answer (the stand-in has no suggestions).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
    public static class SuggestionInfo {
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return new ArrayList<>();
    }
}
