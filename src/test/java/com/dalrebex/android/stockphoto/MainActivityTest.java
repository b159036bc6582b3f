/*
 * Robolectric tests that build MainActivity, with or without a VIEW intent, and then inspect its
 * views and the fragments held by its support fragment manager. start() sets the activity up and
 * then runs idle(), and find() picks an added fragment of a given type, so every check reads state
 * only after queued main-thread work has run. The tests cover the five-tab pager, per-tab screen
 * logging through a replaced AnalyticsTracker.instance, and the offline snackbar driven by
 * connectivity broadcasts. They also cover the country chosen on onConnected, deep-link routing to
 * image detail or search, and the pager rebuilt by recreatePagerAdapter().
 */
package com.dalrebex.android.stockphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.stockphoto.utility.AnalyticsTracker;
import com.android.stockphoto.utility.AppPreferences;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.dalrebex.android.stockphoto.adapter.TabPagerAdapter2;
import com.dalrebex.android.stockphoto.fragment.HomeFragment;
import com.dalrebex.android.stockphoto.fragment.ImageDetailFragment;
import com.dalrebex.android.stockphoto.fragment.RootFragment;
import com.dalrebex.android.stockphoto.fragment.SearchResultFragment;
import com.dalrebex.android.stockphoto.model.GlobalData;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.dalrebex.android.stockphoto.fragment.ScreenTestSupport;

/** The app shell as its host starts it: tabs, tab logging, offline banner, country, deep links. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTestSupport {

    /**
     * setup() takes the activity through create, start and resume; idle() then drains posted work
     * so fragment transactions committed during startup have run. A null intent gives a plain
     * launch.
     */
    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * A single idle pass can leave work that the run itself posted, for example a commit that
     * schedules another. Ten rounds is a fixed bound, not a wait until the queue is empty.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Only the activity manager's top-level fragments are scanned, so fragments in child managers
     * are not found. Returns the first fragment that is both of the type and added, or null when
     * none matches; several tests assert on that null.
     */
    private static <T> T find(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    @Test
    public void startShowsFiveTabsWithHomeInFront() {
        MainActivity activity = start(null);

        // Checks that the application-level setup ran: the application class, its static context
        // and the image loader singleton.
        assertTrue(RuntimeEnvironment.getApplication() instanceof RFApplication);
        assertNotNull(RFApplication.appContext);
        assertTrue(ImageLoader.getInstance().isInited());
        AHBottomNavigation tabs = activity.findViewById(R.id.bottom_navigation);
        assertEquals(5, tabs.getItemsCount());
        // At launch the tab bar and the pager must agree on index 0.
        assertEquals(0, tabs.getCurrentItem());
        assertEquals(0, ((AHBottomNavigationViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        HomeFragment home = find(activity, HomeFragment.class);
        assertNotNull(home);
        assertTrue(home.getView().isShown());
    }

    @Test
    public void tabSwitchShowsTheTabAndLogsTheScreen() {
        final List<String> logged = new ArrayList<>();
        // Records each screen, then logs it to Firebase as the app does.
        AnalyticsTracker.instance = new AnalyticsTracker(RuntimeEnvironment.getApplication()) {
            @Override
            public void logScreen(String screenName, Activity activity) {
                logged.add(screenName);
                super.logScreen(screenName, activity);
            }
        };
        MainActivity activity = start(null);
        AHBottomNavigationViewPager pager = activity.findViewById(R.id.view_pager);
        // Both arrays are indexed by tab position, giving the fragment tag and the logged screen
        // name for each tab. For example, tab 2 has the tag "purchase" and logs "Tab~Download
        // Pack".
        String[] tags = {"home", "likebox", "purchase", "download", "user"};
        String[] screens = {"Tab~Home", "Tab~Likebox", "Tab~Download Pack", "Tab~Download History", "Tab~Profile"};
        // Tabs are visited out of order, so each step is a real change away from the previous tab.
        // Clearing the log before each switch checks that exactly one entry is logged per switch,
        // for the new tab only.
        for (int tab : new int[] {2, 4, 1, 3, 0}) {
            logged.clear();
            ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).setCurrentItem(tab);
            idle();
            assertEquals(tab, pager.getCurrentItem());
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(tags[tab]);
            assertTrue(tags[tab], shown != null && shown.isAdded());
            assertEquals(Collections.singletonList(screens[tab]), logged);
        }
    }

    @Test
    public void offlineShowsTheBannerAtTheTopAndOnlineDismissesIt() {
        MainActivity activity = start(null);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        CoordinatorLayout coordinator = activity.findViewById(R.id.main_coordinatorlayout);

        // A null active network is how the shadow reports no connectivity; the broadcast makes the
        // activity check the connection again.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        TextView text = coordinator.findViewById(R.id.snackbar_text);
        assertNotNull(text);
        assertEquals(activity.getString(R.string.no_internet_connection), text.getText().toString());
        // The snackbar view is added as the coordinator's last child, so the banner is read from
        // the end of the child list and must be anchored at the top.
        View banner = coordinator.getChildAt(coordinator.getChildCount() - 1);
        assertEquals(Gravity.TOP, ((CoordinatorLayout.LayoutParams) banner.getLayoutParams()).gravity);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Advancing the clock two seconds lets the delayed dismiss run before the snackbar text is
        // looked up again.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        idle();
        assertNull(coordinator.findViewById(R.id.snackbar_text));
    }

    @Test
    public void storedCountryIsUsedAndWithoutOneLocationIsAsked() {
        // Both location permissions are granted first, so onConnected can take the location path
        // instead of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = start(null);

        // Nothing stored: the settings check and location lookup run, the country is left alone.
        GlobalData.getGlobalInstance().setCountryCode("xx");
        // onConnected is called directly with a null bundle instead of waiting for a connection
        // callback.
        activity.onConnected(null);
        idle();
        assertEquals("xx", GlobalData.getGlobalInstance().getCountryCode());

        // Declining the location settings dialog does not ask again.
        Object asked = activity.locationRequest;
        // Request code 1000 with RESULT_CANCELED is the declined settings dialog; locationRequest
        // must stay the same object, so no new request is made.
        activity.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        assertSame(asked, activity.locationRequest);

        // The stored "DE" is put into GlobalData lowercased, giving "de".
        AppPreferences.getInstance(activity).setCountry("DE");
        activity.onConnected(null);
        idle();
        assertEquals("de", GlobalData.getGlobalInstance().getCountryCode());
    }

    @Test
    public void imagePageLinkOpensTheImageDetail() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8089/photo_4100005_northern-lights.html"));
        // Checks that the manifest routes this link to MainActivity as the first matching handler.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(MainActivity.class.getName(), handlers.get(0).activityInfo.name);

        MainActivity activity = start(link);
        // articleId is the last path segment without ".html"; the image id passed to the detail
        // screen is the number after "photo_", here 4100005.
        assertEquals("photo_4100005_northern-lights", activity.articleId);
        ImageDetailFragment detail = find(activity, ImageDetailFragment.class);
        assertNotNull(detail);
        assertEquals("4100005", detail.getArguments().getString("imageid"));

        // Left before its details come: they are dropped.
        withRepliesHeld(() -> {
            // Replies are held, so back is pressed while the detail request is still pending; once
            // the looper drains, no detail fragment may remain.
            MainActivity again = start(link);
            again.onBackPressed();
            idle();
            assertNull(find(again, ImageDetailFragment.class));
        });
    }

    @Test
    public void otherPageLinkRunsASearch() {
        // A page name without the photo prefix becomes a search whose query is the name minus
        // ".html".
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1/northern-lights.html")));
        SearchResultFragment results = find(activity, SearchResultFragment.class);
        assertNotNull(results);
        assertEquals("northern-lights", results.getArguments().getString("query"));
        // a short word, and a link without ".html"
        for (String link : new String[]{"https://127.0.0.1/cat.html", "https://127.0.0.1/cat"}) {
            activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            assertEquals("cat", find(activity, SearchResultFragment.class).getArguments().getString("query"));
        }
    }

    /** After login the pager is rebuilt; tab 0 must still reach the home screen that is shown. */
    @Test
    public void recreatedPagerStillReachesTheShownHomeScreen() {
        MainActivity activity = start(null);
        activity.recreatePagerAdapter();
        idle();
        AHBottomNavigationViewPager pager = activity.findViewById(R.id.view_pager);
        // Index 4 is the "user" tab in the tag order above, so rebuilding leaves the pager there
        // rather than on home.
        assertEquals(4, pager.getCurrentItem());
        // getItem(0) must return the RootFragment that is already attached, and its home fragment
        // must be the same instance that find() reports as added.
        RootFragment first = (RootFragment) ((TabPagerAdapter2) pager.getAdapter()).getItem(0);
        assertTrue(first.isAdded());
        assertSame(find(activity, HomeFragment.class), first.getHomeFragment());
    }
}
