/*
 * Drives the search results screen through the running app: each test starts the app, runs a
 * keyword search from the home screen and waits for the results fragment, then checks its title,
 * match counter, grid, related-keyword chips, paging, empty text, back navigation and the
 * advanced-search popup. Waiting and inspection come from the static helpers of HomeFragmentTest
 * and from ScreenTestSupport. Replies arrive off the main thread, so assertions follow a waitUntil
 * or idle call rather than the click itself. The shared static SearchResultFragment.loading flag
 * is how the tests tell that a page request has ended.
 */
package com.dalrebex.android.stockphoto.fragment;

import static com.dalrebex.android.stockphoto.fragment.HomeFragmentTest.awaitResults;
import static com.dalrebex.android.stockphoto.fragment.HomeFragmentTest.field;
import static com.dalrebex.android.stockphoto.fragment.HomeFragmentTest.idle;
import static com.dalrebex.android.stockphoto.fragment.HomeFragmentTest.shown;
import static com.dalrebex.android.stockphoto.fragment.HomeFragmentTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.adapter.ColorPaletteAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Results grid (title, count, paging, chips, empty text, back) and the advanced-search popup. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultFragmentTest extends ScreenTestSupport {
    /**
     * Starts the search the way the home screen does, with its second argument false, and blocks
     * until awaitResults hands back the results fragment the search pushed; callers then read that
     * fragment's views directly.
     */
    private static SearchResultFragment search(MainActivity activity, String keyword) throws Exception {
        ((HomeFragment) top(activity)).performSearch(keyword, false);
        return awaitResults(activity);
    }

    /**
     * Reads the fragment's requestType value by name through the shared field helper, so a test
     * can see which kind of request the fragment last sent.
     */
    private static int requestType(SearchResultFragment r) throws Exception {
        return field(r, "requestType");
    }

    @Test
    public void resultsShowTitleCountChipsAndGoBack() throws Exception {
        MainActivity activity = startApp();
        SearchResultFragment r = search(activity, "landscape");
        // Three matches fit on one page, so the counter, the grid size and the hidden empty text
        // must all agree.
        assertEquals("landscape", r.titleText.getText().toString());
        assertEquals("3 matches", r.counterText.getText().toString());
        assertEquals(3, shown(r).size());
        assertEquals(View.GONE, r.emptyText.getVisibility());

        // The chip row fills from its own reply, later than the grid, so the test waits for at
        // least one chip before reading the first.
        waitUntil(() -> r.relatedKeywordLayout.getChildCount() > 0);
        assertEquals(View.VISIBLE, r.relatedKeywordScroll.getVisibility());
        Button chip = (Button) r.relatedKeywordLayout.getChildAt(0);
        String keyword = chip.getText().toString();
        chip.performClick();
        // the empty page 2 of the first keyword may still come in first, under the new title
        waitUntil(() -> {
            // shown can throw while the grid changes, so any exception during the wait counts as
            // not done yet and polling goes on.
            try { return keyword.equals(r.titleText.getText().toString()) && !shown(r).isEmpty(); } catch (Exception e) { return false; }
        });

        // The back arrow is found by type: every ImageButton child of the toolbar is clicked, so
        // another ImageButton added there would be clicked too.
        ViewGroup toolbar = r.getView().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Lets the fragment transaction started by the back click finish before the top of the
        // stack is checked.
        idle();
        assertTrue(top(activity) instanceof HomeFragment);
    }

    @Test
    public void scrollingLoadsTheNextPage() throws Exception {
        MainActivity activity = startApp();
        SearchResultFragment r = search(activity, ""); // every image: 32, 30 a page
        // The counter shows the server's total of 32, not the 30 cells the first page loaded.
        assertEquals("32 matches", r.counterText.getText().toString());
        assertEquals(30, shown(r).size());
        RecyclerView grid = field(r, "resultGrid");
        // Scrolling to the last loaded cell, index 29, is what triggers the page 2 request, which
        // adds the remaining 2 images.
        grid.scrollToPosition(29);
        // the grid then asks for page 3 too, which is empty; wait until that has ended as well
        waitUntil(() -> {
            try { return shown(r).size() == 32 && !SearchResultFragment.loading; } catch (Exception e) { return false; }
        });
        // A final idle after loading ends confirms the empty page 3 added nothing, so the count
        // stays at 32.
        idle();
        assertEquals(32, shown(r).size());
    }

    @Test
    public void noMatchShowsTheEmptyText() throws Exception {
        MainActivity activity = startApp();
        // With no matches the counter reads 0 and the empty text turns visible instead of staying
        // GONE.
        SearchResultFragment r = search(activity, "zebra");
        assertEquals("0 matches", r.counterText.getText().toString());
        assertEquals(View.VISIBLE, r.emptyText.getVisibility());
    }

    @Test
    public void advancedSearchSendsThePopupsChoicesAndAChipGoesBackToKeywordSearch() throws Exception {
        MainActivity activity = startApp();
        SearchResultFragment r = search(activity, "people");
        // Each group check below sets one popup choice that the refresh button later sends
        // together.
        r.filterButton.performClick();
        assertTrue(r.filterPopup.isShowing());
        r.sortGroup.check(R.id.sort_new);
        r.filterGroup.check(R.id.filter_photography);
        r.orientationGroup.check(R.id.orientation_horizontal);
        r.peopleGroup.check(R.id.people_4ormore);
        r.keywordEdit.setText("park"); // the family picnic goes
        // The swatch is built straight from the singleton palette adapter at position 3; one tap
        // selects that position and a second tap on the same swatch brings the selection back to
        // -1.
        View swatch = ColorPaletteAdapter.getInstance(activity).getView(3, null, r.colorGrid);
        swatch.findViewById(R.id.ib_colorpalette).performClick();
        assertEquals(3, ColorPaletteAdapter.getInstance(activity).getSelectedPosition());
        swatch.findViewById(R.id.ib_colorpalette).performClick(); // tap again clears
        assertEquals(-1, ColorPaletteAdapter.getInstance(activity).getSelectedPosition());
        // Refresh closes the popup and changes requestType to 789 at once; the combined choices
        // leave a single match, checked by id only after loading has ended.
        r.filterPopup.getContentView().findViewById(R.id.btn_refresh_result).performClick();
        assertFalse(r.filterPopup.isShowing());
        assertEquals(789, requestType(r));
        waitUntil(() -> "1 matches".equals(r.counterText.getText().toString()));
        idle();
        assertFalse(SearchResultFragment.loading);
        assertEquals(1, shown(r).size());
        assertEquals("4100013", shown(r).get(0).getId());

        // A chip tapped after an advanced search switches requestType to 456 right after the
        // click, before any reply comes back.
        waitUntil(() -> r.relatedKeywordLayout.getChildCount() > 0);
        r.relatedKeywordLayout.getChildAt(0).performClick();
        assertEquals(456, requestType(r));
    }

    @Test
    public void aFailedAdvancedSearchStopsTheSpinner() throws Exception {
        MainActivity activity = startApp();
        SearchResultFragment r = search(activity, "people");
        r.filterButton.performClick();
        // With the server made unreachable, the popup search fails; waiting for loading to clear
        // and then checking the progress bar shows the error path also hides the spinner.
        HomeFragmentTest.unreachableServer();
        r.filterPopup.getContentView().findViewById(R.id.btn_refresh_result).performClick();
        idle();
        waitUntil(() -> !SearchResultFragment.loading);
        assertEquals(View.GONE, r.progressBar.getVisibility());
    }

    @Test
    public void resultsLeftBeforeTheirRepliesDropThem() throws Exception {
        MainActivity activity = startApp();
        // Replies are held while the body runs, so the user goes back with the search still
        // pending; the test needs the home screen on top afterwards.
        withRepliesHeld(() -> {
            ((HomeFragment) top(activity)).performSearch("landscape", false);
            idle();
            activity.onBackPressed();
            idle();
            assertTrue(top(activity) instanceof HomeFragment);
        });
    }
}
