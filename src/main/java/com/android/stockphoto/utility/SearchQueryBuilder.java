/*
 * Turns the search-settings map, whose values are mostly radio-button view ids, into the string
 * parameters of a search request. Each setting goes through its own switch that maps it to the
 * code the service expects, and unknown ids fall back to a default. Every setting key must be
 * present, because unboxing a missing value for a switch or for intValue throws a
 * NullPointerException.
 */
package com.android.stockphoto.utility;

import android.util.ArrayMap;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.model.GlobalData;

/**
 * Builds search request parameters from the selected search settings.
 */

public class SearchQueryBuilder {

    /**
     * exclude and keyword are copied unchanged, even when null.
     */
    public ArrayMap<String, String> buildSearchParams(ArrayMap<String, Integer> searchSettings, String exclude_from, String term) {
        ArrayMap<String, String> params = new ArrayMap<>();

        params.put("exclude", exclude_from);
        params.put("keyword", term);

        switch (searchSettings.get("sort")) {
            case R.id.sort_variety:
                params.put("sort", "1");
                break;
            case R.id.sort_new:
                params.put("sort", "2");
                break;
            case R.id.sort_georank:
                params.put("sort", "3");
                // Only geo-rank sorting adds a country, taken as the short code from the shared
                // global data.
                params.put("country", GlobalData.getGlobalInstance().getCountryShort());
                break;
            case R.id.sort_popularity:
                params.put("sort", "4");
                break;
            case R.id.sort_relevance:
            // Relevance and any unknown id both send sort 0.
            default:
                params.put("sort", "0");
                break;
        }

        switch (searchSettings.get("filter")) {
            case R.id.filter_photography:
                params.put("filter", "1");
                break;
            case R.id.filter_vector:
                params.put("filter", "2");
                break;
            // Editorial sends the same empty filter value as all; the collection setting has its
            // own editorial value.
            case R.id.filter_editorial:
            case R.id.filter_all:
            default:
                params.put("filter", "");
                break;
        }

        switch (searchSettings.get("orientation")) {
            case R.id.orientation_horizontal:
                params.put("orientation", "1");
                break;
            case R.id.orientation_portrait:
                params.put("orientation", "2");
                break;
            case R.id.orientation_square:
                params.put("orientation", "3");
                break;
            case R.id.orientation_pano:
                params.put("orientation", "4");
                break;
            case R.id.orientation_all:
            default:
                params.put("orientation", "");
                break;
        }

        switch (searchSettings.get("collection")) {
            case R.id.collection_evo:
                params.put("collection", "search_evo");
                break;
            case R.id.collection_standard:
                params.put("collection", "search_std_sub");
                break;
            case R.id.collection_following:
                params.put("collection", "search_fave");
                break;
            case R.id.collection_editorial:
                params.put("collection", "search_editorial");
                break;
            case R.id.collection_all:
                params.put("collection", "");
                break;
            // Unlike the other settings, an unknown collection id adds no collection key at all,
            // while collection_all sends an empty string.
            default:
                break;
        }

        switch (searchSettings.get("freshness")) {
            // The codes do not follow case order: anytime sends 1, while freshness_p2d sends 3 and
            // freshness_pw sends 4.
            case R.id.freshness_anytime:
                params.put("freshness", "1");
                break;
            case R.id.freshness_pw:
                params.put("freshness", "4");
                break;
            case R.id.freshness_pm:
                params.put("freshness", "5");
                break;
            case R.id.freshness_p2d:
                params.put("freshness", "3");
                break;
            case R.id.freshness_p3m:
                params.put("freshness", "6");
                break;
            case R.id.freshness_all:
            default:
                params.put("freshness", "");
                break;
        }

        switch (searchSettings.get("people")) {
            // people_without sends 0, which differs from people_all, which sends an empty value.
            case R.id.people_without:
                params.put("people", "0");
                break;
            case R.id.people_1:
                params.put("people", "1");
                break;
            case R.id.people_2:
                params.put("people", "2");
                break;
            case R.id.people_3:
                params.put("people", "3");
                break;
            case R.id.people_4ormore:
                params.put("people", "4");
                break;
            case R.id.people_all:
            default:
                params.put("people", "");
                break;
        }

        // color is a number, not a view id: -1 sends an empty value and any other number is sent
        // as it is, so 5 gives "5".
        params.put("color", searchSettings.get("color").intValue() == -1 ? "" : String.valueOf(searchSettings.get("color").intValue()));

        // others acts as an on switch: -1 sends an empty value and any other value sends 1, so
        // both 0 and 7 give "1".
        params.put("others", searchSettings.get("others").intValue() == -1 ? "" : "1");

        return params;
    }
}
