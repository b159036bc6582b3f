/*
 * Robolectric tests drive the home screen of MainActivity: the category drawer, keyword search
 * with its suggestion drop-down, the media-type buttons, search history and the consent notice.
 * Network replies and UI updates arrive asynchronously, so every check goes through waitUntil,
 * which lets background threads run in real time and advances the main looper. awaitResults joins
 * a search to the SearchResultFragment it opens. shown and history read what that screen and the
 * history store hold. unreachableServer swaps the static application context so that later server
 * calls fail, which lets one test check the bundled fallback categories.
 */
package com.dalrebex.android.stockphoto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.stockphoto.utility.CreditHelper;
import com.android.stockphoto.utility.SearchHistoryHelper;
import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.RFApplication;
import com.dalrebex.android.stockphoto.adapter.ImageAdapter;
import com.dalrebex.android.stockphoto.database.dao.SearchHistoryDB;
import com.dalrebex.android.stockphoto.model.Image;
import com.dalrebex.android.stockphoto.model.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Home: category drawer, keyword search with suggestions and history, the consent notice. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends ScreenTestSupport {
    /**
     * Polls done up to 150 times. Each round sleeps 40 ms of real time for worker threads and then
     * idles the main looper 40 ms, so posted replies get handled. That is at most about 6 s in
     * all. A condition that is already true skips the loop, and one that never turns true fails
     * with "timed out".
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(40);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void idle() throws InterruptedException {
        // With an always-true condition waitUntil runs no round and its assertion passes, so the
        // effect of idle comes from the 100 ms main-looper idle that follows.
        waitUntil(() -> true);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Returns once a SearchResultFragment is on top and has written a non-empty counter. The
     * counter is used because the fragment shows up before its reply does.
     */
    static SearchResultFragment awaitResults(MainActivity activity) throws InterruptedException {
        // the count is written on the main thread once the reply is shown
        waitUntil(() -> top(activity) instanceof SearchResultFragment
                && ((SearchResultFragment) top(activity)).counterText.length() > 0);
        // Runs whatever the shown reply still posted, so the adapter read by shown is filled in.
        idle();
        return top(activity);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * A result screen whose adapter isn't created yet counts as showing nothing: the helper
     * returns an empty list, not null.
     */
    static List<Image> shown(SearchResultFragment r) throws Exception {
        ImageAdapter adapter = field(r, "resultAdapter");
        return adapter == null ? new ArrayList<>() : adapter.getImages();
    }

    /**
     * Keywords in the order getRecentHistory returns them; the tests expect index 0 to be the
     * latest search.
     */
    static List<String> history() throws Exception {
        List<String> out = new ArrayList<>();
        for (SearchHistoryDB h : SearchHistoryHelper.getInstance().getRecentHistory()) out.add(h.getKeywords());
        return out;
    }

    // ---- category drawer ----

    @Test
    public void drawerShowsServerCategoriesRefreshesAndSearchesTheTappedKeyword() throws Exception {
        // Before any refresh the drawer lists the bundled categories, and position 2 reads from
        // the string resources.
        MainActivity activity = startApp();
        HomeFragment home = top(activity);
        ListView list = home.menuListView;
        // localised through the string resources
        assertEquals("Babies & Kids", list.getAdapter().getItem(2).toString());

        ListAdapter before = list.getAdapter();
        // SwipeRefreshLayout keeps its listener in the private mListener. Calling onRefresh on it
        // directly starts the same reload a pull gesture would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(home.swipeRefreshLayout)).onRefresh();
        idle();
        // before is kept so the wait can tell a replaced adapter from the original one. The
        // spinner must also stop before the count is read.
        waitUntil(() -> list.getAdapter() != before && !home.swipeRefreshLayout.isRefreshing());
        // The server's reply lists 24 categories.
        assertEquals(24, list.getAdapter().getCount());

        home.drawerLayout.openDrawer(Gravity.LEFT);
        idle();
        // performItemClick with a null view only needs the list's item click listener.
        list.performItemClick(null, 16, 0); // People
        SearchResultFragment results = awaitResults(activity);
        // The tap both closes the drawer and starts a search with the lower-case keyword.
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.LEFT));
        assertEquals("people", results.getArguments().getString("query"));
        assertFalse(shown(results).isEmpty());
    }

    @Test
    public void withoutTheServerTheBundledCategoriesStayAndTheSpinnerStops() throws Exception {
        // Must come before the activity is built, so every server call the home screen makes goes
        // to the closed port.
        unreachableServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        HomeFragment home = top(activity);
        // Even after a failed reload the refresh spinner has to stop.
        waitUntil(() -> !home.swipeRefreshLayout.isRefreshing());
        String[] names = activity.getResources().getStringArray(R.array.category_name);
        // The drawer keeps exactly the entries of R.array.category_name.
        assertEquals(names.length, drawerCount(home));
        home.menuListView.performItemClick(null, 1, 0);
        idle();
        assertEquals("animal", ((SearchResultFragment) top(activity)).getArguments().getString("query"));
    }

    /** Points the app's server address at a closed port. */
    static void unreachableServer() {
        // Wraps the current application context. resources keeps the real Resources, whose assets,
        // metrics and configuration seed the overriding copy.
        Context app = RFApplication.appContext;
        Resources res = app.getResources();
        RFApplication.appContext = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                // Each getResources call returns a fresh Resources object. Only getString is
                // overridden, so arrays and other lookups behave as before.
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.api_base_url ? "http://127.0.0.1:9/" : super.getString(id);
                    }
                };
            }
        };
    }

    // ---- keyword search ----

    @Test
    public void suggestionsContentTypeAndSearchAreSavedToHistory() throws Exception {
        MainActivity activity = startApp();
        HomeFragment home = top(activity);
        // Two characters stay under the suggestion threshold, so the adapter stays null after
        // idling.
        home.searchEditText.setText("mo"); // too short: no request
        idle();
        assertEquals(null, home.searchEditText.getAdapter());
        home.searchEditText.setText("mou");
        // Three characters fetch suggestions, and "mountains" comes first.
        waitUntil(() -> home.searchEditText.getAdapter() != null);
        assertEquals("mountains", home.searchEditText.getAdapter().getItem(0));

        home.searchEditText.setText("   "); // a blank search does nothing
        // Whitespace-only text with the IME search action opens no result screen.
        home.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertTrue(top(activity) instanceof HomeFragment);

        // The vector button selects itself and clears All. The search below then sends media type
        // "2" and gets back only vector images.
        home.vectorButton.performClick();
        assertTrue(home.vectorButton.isSelected() && !home.allFileButton.isSelected());
        home.searchEditText.setText("animal");
        home.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultFragment results = awaitResults(activity);
        assertEquals("2", results.getArguments().getString("mediatype"));
        assertFalse(shown(results).isEmpty());
        for (Image im : shown(results)) assertEquals("vector", im.getMediatype());
        // The submitted keyword becomes the newest history entry.
        assertEquals("animal", history().get(0));
    }

    @Test
    public void backOnHomeSearchesWithAllAsItsSelectedButtonShows() throws Exception {
        MainActivity activity = startApp();
        HomeFragment home = top(activity);
        // Photos maps to media type "1" in the result screen's arguments.
        home.photosButton.performClick();
        home.searchEditText.setText("flower");
        home.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("1", awaitResults(activity).getArguments().getString("mediatype"));
        // After back, the home screen shown again must have All selected. The next search has to
        // carry the media type that goes with All, not the earlier photos value.
        activity.onBackPressed();
        idle();
        HomeFragment back = top(activity);
        assertTrue(back.allFileButton.isSelected());
        back.searchEditText.setText("celebration");
        back.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("", awaitResults(activity).getArguments().getString("mediatype"));
    }

    @Test
    public void pickingASuggestionSearchesIt() throws Exception {
        MainActivity activity = startApp();
        HomeFragment home = top(activity);
        home.searchEditText.setText("fjo");
        waitUntil(() -> home.searchEditText.getAdapter() != null);
        // The item click listener gets a ListView backed by the suggestion adapter, in place of
        // the drop-down's own list.
        ListView anyList = new ListView(activity);
        anyList.setAdapter(home.searchEditText.getAdapter());
        home.searchEditText.getOnItemClickListener().onItemClick(anyList, null, 0, 0);
        SearchResultFragment results = awaitResults(activity);
        assertEquals("fjord", results.getArguments().getString("query"));
        // Tapping the first suggestion searches "fjord", which returns a single image, and it is
        // stored in history.
        assertEquals(1, shown(results).size());
        assertEquals("fjord", history().get(0));
    }

    @Test
    public void suggestionsDropDownAgainAfterAnotherScreenWasShown() throws Exception {
        // Uses the controller directly so the test can run the activity through stop and restart.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitUntil(() -> top(activity) instanceof HomeFragment);
        HomeFragment home = top(activity);
        home.searchEditText.setText("mou");
        waitUntil(() -> home.searchEditText.isPopupShowing());
        home.searchEditText.dismissDropDown();
        // After a stop and restart, with the earlier drop-down dismissed, new suggestions must
        // still open the popup.
        controller.pause().stop().restart().start().resume(); // e.g. back from the Terms screen
        home.searchEditText.setText("fjo");
        // Waits for the "fjo" reply specifically: one entry, unlike the "mou" list.
        waitUntil(() -> home.searchEditText.getAdapter().getCount() == 1);
        idle();
        assertTrue(home.searchEditText.isPopupShowing());
    }

    // ---- the consent notice's agree button ----

    @Test
    public void agreeButtonSendsTheThreeAgreementsAndHidesTheNotice() throws Exception {
        // This account's profile makes the consent notice appear.
        login("newbie", "newbie1234");
        MainActivity activity = startApp();
        HomeFragment home = top(activity);
        waitUntil(() -> home.updateNoticeLayout.getVisibility() == View.VISIBLE);

        home.agreeButton.performClick();
        // The notice hides at once on click, before any of the three agreement replies.
        assertEquals(View.INVISIBLE, home.updateNoticeLayout.getVisibility());
        // the profile the app reads once the three calls are answered holds them
        waitUntil(() -> {
            Profile p = CreditHelper.getInstance().getProfile();
            return "1".equals(p.getAgreement_age()) && "1".equals(p.getAgreement_newsletter())
                    && "1".equals(p.getAgreement_tracking());
        });
        idle();
        // Once the replies are handled, the notice must not become visible again.
        assertTrue(home.updateNoticeLayout.getVisibility() != View.VISIBLE);
    }

    @Test
    public void aSuggestionReplyAfterTheScreenIsGoneIsDropped() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Waits for the 24-entry drawer, so the category reload has ended before the screen is
        // torn down.
        waitUntil(() -> top(activity) instanceof HomeFragment && drawerCount(top(activity)) == 24);
        HomeFragment home = top(activity);
        // The keystroke starts a suggestion request, and the activity is destroyed inside the same
        // block passed to withRepliesHeld. This method itself asserts nothing beyond that sequence
        // finishing without an exception.
        withRepliesHeld(() -> {
            home.searchEditText.setText("mou");
            controller.pause().stop().destroy();
        });
    }
}
