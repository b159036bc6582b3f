/*
 * Robolectric test of SearchHistoryHelper over the app database. It adds thirteen searches, one of
 * them repeated, and checks that getRecentHistory() returns the ten newest distinct keywords,
 * newest first. It then checks that clearHistory() leaves the history empty.
 */
package com.dalrebex.android.stockphoto.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.stockphoto.utility.SearchHistoryHelper;
import com.dalrebex.android.stockphoto.database.dao.SearchHistoryDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search history kept in the ORMLite database (tables from raw/ormlite_config). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void historyKeepsTheNewestTenDistinctSearches() throws Exception {
        SearchHistoryHelper db = new SearchHistoryHelper(RuntimeEnvironment.getApplication());
        // There are thirteen entries with "a" twice, so the repeat moves "a" to after "j". That
        // leaves twelve distinct keywords, and the newest ten are l, k, a, j down to d, so b and c
        // drop off.
        for (String k : "a b c d e f g h i j a k l".split(" ")) {
            SearchHistoryDB row = new SearchHistoryDB();
            row.keywords = k;
            db.addHistory(row);
        }
        List<String> read = new ArrayList<>();
        for (SearchHistoryDB h : db.getRecentHistory()) read.add(h.getKeywords());
        assertEquals(Arrays.asList("l", "k", "a", "j", "i", "h", "g", "f", "e", "d"), read);

        db.clearHistory();
        assertTrue(db.getRecentHistory().isEmpty());
    }
}
