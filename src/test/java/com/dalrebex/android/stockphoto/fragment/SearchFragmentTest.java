/*
 * Tests the search screen of the running app: its history list, keyword suggestions, media type
 * buttons and history clearing, the container its results open in, and its behavior when the
 * history or suggestions fail. Most tests start the app, search once from HomeFragment, then open
 * the search screen with the results' toolbar button. top returns the fragment tagged "home",
 * which after that tap is the search screen. Results are awaited and read with helpers from
 * HomeFragmentTest, and the results fragment's mediatype and container arguments show what the
 * search asked for.
 */
package com.dalrebex.android.stockphoto.fragment;

import static com.dalrebex.android.stockphoto.fragment.HomeFragmentTest.awaitResults;
import static com.dalrebex.android.stockphoto.fragment.HomeFragmentTest.history;
import static com.dalrebex.android.stockphoto.fragment.HomeFragmentTest.idle;
import static com.dalrebex.android.stockphoto.fragment.HomeFragmentTest.shown;
import static com.dalrebex.android.stockphoto.fragment.HomeFragmentTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.stockphoto.utility.SearchHistoryHelper;
import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.database.dao.SearchHistoryDB;
import com.dalrebex.android.stockphoto.model.Image;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The search screen opened by the results' toolbar search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends ScreenTestSupport {
    @Test
    public void historySuggestionsFilterAndSearch() throws Exception {
        MainActivity activity = startApp();
        HomeFragment home = top(activity);
        // Four searches are run, one of them repeated, so the history should list three distinct
        // keywords.
        for (String k : new String[]{"dog", "cat", "dog", "train"}) home.performSearch(k, false);
        SearchResultFragment results = awaitResults(activity);
        results.getView().findViewById(R.id.toolbar_btn_search).performClick();
        idle();
        SearchFragment search = top(activity);

        // newest first, each keyword once
        assertEquals(View.VISIBLE, search.historyHeader.getVisibility());
        assertEquals(3, search.historyList.getAdapter().getCount());
        assertEquals(Arrays.asList("train", "dog", "cat"), history());
        assertEquals("train", search.historyList.getAdapter().getItem(0));

        // Typing a prefix gives the field an adapter of suggestions, which must not be empty.
        search.searchQuery.setText("tra");
        waitUntil(() -> search.searchQuery.getAdapter() != null);
        assertTrue(search.searchQuery.getAdapter().getCount() > 0);

        // With the photos button selected, the results fragment gets mediatype "1" and opens in
        // the home container.
        search.photosButton.performClick();
        search.searchQuery.setText("transportation");
        search.searchQuery.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultFragment r = awaitResults(activity);
        assertEquals("1", r.getArguments().getString("mediatype"));
        assertEquals(R.id.fragment_container_home, r.getArguments().getInt("container"));
        for (Image im : shown(r)) assertEquals("photo", im.getMediatype());
        assertEquals(2, shown(r).size()); // the traffic and the train photos
    }

    @Test
    public void backOnTheSearchScreenSearchesWithAllAsItsSelectedButtonShows() throws Exception {
        MainActivity activity = startApp();
        ((HomeFragment) top(activity)).performSearch("dog", false);
        awaitResults(activity).getView().findViewById(R.id.toolbar_btn_search).performClick();
        idle();
        SearchFragment search = top(activity);
        // Photos is chosen for the first search; back then returns to a search screen whose All
        // button is selected.
        search.photosButton.performClick();
        search.searchQuery.setText("flower");
        search.searchQuery.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("1", awaitResults(activity).getArguments().getString("mediatype"));
        activity.onBackPressed();
        idle();
        SearchFragment back = top(activity);
        assertTrue(back.allFileButton.isSelected());
        back.searchQuery.setText("celebration");
        back.searchQuery.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The second search follows the selected button, so its mediatype is empty rather than
        // "1".
        assertEquals("", awaitResults(activity).getArguments().getString("mediatype"));
    }

    @Test
    public void clearEmptiesTheHistoryAndHidesItsHeader() throws Exception {
        MainActivity activity = startApp();
        ((HomeFragment) top(activity)).performSearch("dog", false);
        awaitResults(activity).getView().findViewById(R.id.toolbar_btn_search).performClick();
        idle();
        SearchFragment search = top(activity);
        assertEquals(View.VISIBLE, search.historyHeader.getVisibility());
        // Clear hides the header at once and empties the stored history.
        search.getView().findViewById(R.id.btn_clear).performClick();
        assertEquals(View.GONE, search.historyHeader.getVisibility());
        assertTrue(history().isEmpty());
    }

    @Test
    public void opensItsResultsInTheContainerItWasOpenedIn() throws Exception {
        MainActivity activity = startApp();
        // The search screen is placed in the likebox container, and that container's id is passed
        // to newInstance.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_likebox, SearchFragment.newInstance(R.id.fragment_container_likebox), "likebox")
                .commitNow();
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("likebox");
        search.searchQuery.setText("dog");
        search.searchQuery.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The results replace the search screen in that same container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_likebox)
                instanceof SearchResultFragment);
    }

    @Test
    public void opensWithoutItsHistoryWhenThatFailsAndDropsALateSuggestion() throws Exception {
        MainActivity activity = startApp();
        ((HomeFragment) top(activity)).performSearch("dog", false);
        SearchResultFragment results = awaitResults(activity);
        // Dropping the history table makes reading the history fail, and the search screen opens
        // with its header hidden.
        TableUtils.dropTable(SearchHistoryHelper.getInstance().getConnectionSource(), SearchHistoryDB.class, true);
        results.getView().findViewById(R.id.toolbar_btn_search).performClick();
        idle();
        SearchFragment search = top(activity);
        assertEquals(View.GONE, search.historyHeader.getVisibility());

        // While replies are held, typing asks for suggestions and then the screen is left.
        // withRepliesHeld then lets the reply arrive and fails if any thread crashed.
        withRepliesHeld(() -> {
            search.searchQuery.setText("tra");
            activity.onBackPressed(); // left before the suggestions come
            idle();
        });
    }
}
