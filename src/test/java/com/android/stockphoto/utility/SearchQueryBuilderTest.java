/*
 * Both tests build the choice map with choices(), which fixes orientation and people and varies
 * the rest. They pass it with two strings to buildSearchParams and read back the parameter map.
 * Together they pin the value sent for each choice's view id, and whether a key is sent at all.
 */
package com.android.stockphoto.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.ArrayMap;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.model.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that turn the advanced-search popup's choices into request parameters. */
@RunWith(RobolectricTestRunner.class)
public class SearchQueryBuilderTest {

    /**
     * -1 means no choice. The assertions show collection is then left out, while color and others
     * are sent as empty strings.
     */
    private static ArrayMap<String, Integer> choices(int sort, int filter, int collection, int freshness, int color, int others) {
        ArrayMap<String, Integer> c = new ArrayMap<>();
        c.put("sort", sort);
        c.put("filter", filter);
        c.put("orientation", R.id.orientation_pano);
        c.put("collection", collection);
        c.put("freshness", freshness);
        c.put("people", R.id.people_without);
        c.put("color", color);
        c.put("others", others);
        return c;
    }

    @Test
    public void georankSendsTheCountryAndUncheckedCollectionIsLeftOut() {
        // The country code is sent upper-cased, "de" becoming "DE", and only the georank sort
        // sends it.
        GlobalData.getGlobalInstance().setCountryCode("de");
        ArrayMap<String, String> p = new SearchQueryBuilder().buildSearchParams(
                choices(R.id.sort_georank, R.id.filter_editorial, -1, R.id.freshness_p2d, -1, R.id.toggle_cutout), "red+car", "cars");
        assertEquals("3", p.get("sort"));
        assertEquals("DE", p.get("country"));
        assertEquals("", p.get("filter")); // editorial sends the same as all
        assertEquals("4", p.get("orientation"));
        assertFalse(p.containsKey("collection"));
        assertEquals("3", p.get("freshness"));
        assertEquals("0", p.get("people"));
        assertEquals("", p.get("color"));
        assertEquals("1", p.get("others"));
        // The second string argument comes back unchanged under exclude.
        assertEquals("red+car", p.get("exclude"));
    }

    @Test
    public void otherSortsSendNoCountryAndTheSwatchIndexIsSent() {
        ArrayMap<String, String> p = new SearchQueryBuilder().buildSearchParams(
                choices(R.id.sort_popularity, R.id.filter_vector, R.id.collection_evo, R.id.freshness_pw, 7, -1), "", "x");
        assertEquals("4", p.get("sort"));
        assertFalse(p.containsKey("country"));
        assertEquals("2", p.get("filter"));
        assertEquals("search_evo", p.get("collection"));
        assertEquals("4", p.get("freshness"));
        // The color value is sent as the number passed in, not mapped from a view id as the other
        // choices are.
        assertEquals("7", p.get("color"));
        assertEquals("", p.get("others"));
    }
}
