/*
 * Tests the likebox panel and the results grid's add mode against the app's server. One test logs
 * in, loads the user's likeboxes through the shared LightboxManager singleton, shows the first in
 * a LikeboxPanel, taps grid cells to add and remove images, then reloads the likebox to confirm
 * the server changed; the other checks the page text with a Lightbox built in memory. Asynchronous
 * outcomes are seen two ways: an ObjectCallback that writes into a one-element array, and a local
 * broadcast receiver that records each event's action number. The manager's listener and image
 * list are shared state read after each wait.
 */
package com.dalrebex.android.stockphoto.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.stockphoto.utility.LightboxManager;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.adapter.ImageAdapter;
import com.dalrebex.android.stockphoto.fragment.ScreenTestSupport;
import com.dalrebex.android.stockphoto.listeners.ObjectCallback;
import com.dalrebex.android.stockphoto.model.Image;
import com.dalrebex.android.stockphoto.model.Lightbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;


/** Likebox panel on the results: load a likebox into pages, select all, like and unlike from the grid. */
@RunWith(RobolectricTestRunner.class)
public class LikeboxPanelTest extends ScreenTestSupport {
    /**
     * Action extras of likebox-event-notification broadcasts in arrival order; tapAndAwaitReply
     * counts entries added since its tap to know a reply has come.
     */
    final List<Integer> actions = new ArrayList<>();

    /**
     * Polls up to 200 times, 40 ms apart, running queued main-looper tasks between polls so posted
     * callbacks and broadcasts get delivered; after about 8 seconds the final assertion fails.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Turns a callback into a value a test can poll: a null result is stored as the string "null"
     * and any error as "error", so a wait on box[0] != null ends on every outcome.
     */
    static ObjectCallback into(final Object[] box) {
        return new ObjectCallback() {
            @Override public void onResult(Object o) { box[0] = o == null ? "null" : o; }
            @Override public void onError(Object o) { box[0] = "error"; }
        };
    }

    /**
     * The panel becomes the activity's content view so it sits in the window like on screen.
     */
    static LikeboxPanel panel(AppCompatActivity activity) {
        LikeboxPanel panel = new LikeboxPanel(activity);
        activity.setContentView(panel);
        return panel;
    }

    static String text(LikeboxPanel panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    /**
     * Builds the few fields the adapter needs; this helper uses the folder as the contributor id
     * as well.
     */
    static Image image(String id, String filename, String folder) {
        Image image = new Image();
        image.setId(id);
        image.setFilename(filename);
        image.setFolder(folder);
        image.setContributorid(folder);
        return image;
    }

    /**
     * Waits until at least two actions have arrived since the tap and the latest is 3, which is
     * how the test tells the add or remove has finished.
     */
    void tapAndAwaitReply(RecyclerView grid, int position) throws Exception {
        int before = actions.size();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitUntil(() -> actions.size() >= before + 2 && actions.get(actions.size() - 1) == 3);
    }

    @Test
    public void panelLoadsTheLikeboxAndGridTapsLikeAndUnlikeOnTheServer() throws Exception {
        // Signs in as the demo user through ScreenTestSupport before any likebox call.
        login("demo", "demo1234");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Registered before any likebox call so no event is missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { actions.add(i.getIntExtra("action", 0)); }
        }, new IntentFilter("likebox-event-notification"));
        LightboxManager manager = LightboxManager.getInstance();
        Object[] box = new Object[1];
        // fetchLightboxes(true) reports through the listener set just before it; the first likebox
        // of the returned list is used throughout.
        manager.setListener(into(box)).fetchLightboxes(true);
        waitUntil(() -> box[0] != null);
        Lightbox favourites = manager.getLightboxes().get(0);

        LikeboxPanel panel = panel(activity);
        panel.setOnPanelButtonClickListener(v -> { });
        // The pager gets an adapter only once the likebox's images have arrived, which is what the
        // wait below watches.
        panel.setLightbox(favourites);
        ViewPager pager = panel.findViewById(R.id.lb_viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        // Four images give one page, and an action of 2 must have been broadcast during the load.
        assertEquals("Favourites (4)", text(panel, R.id.lb_title));
        assertEquals("Page 1 of 1", text(panel, R.id.tv_page));
        assertEquals(4, manager.getImages().size());
        assertTrue(actions.contains(2));

        // The delete button acts here as select-all: after one click each image the manager holds
        // is checked.
        panel.findViewById(R.id.btn_deleteLbItem).performClick();
        for (Image i : manager.getImages()) assertTrue(i.isChecked());

        // Results grid in Add mode: one image already in the likebox, one not.
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        // The adapter needs an item width to size its cells, and the grid becomes the content view
        // so RecyclerView lays out children and view holders exist for the taps.
        ImageAdapter adapter = new ImageAdapter(activity, 0, null);
        adapter.setItemWidth(300);
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // Position 0 is an image already in the likebox and position 1 one that is not, so the two
        // taps below test both directions.
        adapter.addImages(new ArrayList<>(Arrays.asList(manager.getImages().get(0),
                image("4100002", "sunnyday16040101", "sunnyday"))));
        String likedId = manager.getImages().get(0).getId();
        // In Add mode a cell tap adds or removes the image depending on whether the likebox holds
        // it; the idle lets the grid rebind with the mode's buttons.
        adapter.setMode(ImageAdapter.Mode.Add);
        ShadowLooper.idleMainLooper();

        // Adding 4100002 raises the total from 4 to 5 and puts it first in the manager's list;
        // removing the cell at 0 brings the total back to 4.
        tapAndAwaitReply(grid, 1);
        assertEquals("5", favourites.getTotal());
        assertEquals("4100002", manager.getImages().get(0).getId());
        tapAndAwaitReply(grid, 0);
        assertEquals("4", favourites.getTotal());
        ShadowLooper.idleMainLooper();
        // The add button's selected state shows membership: the newly added cell is selected, the
        // removed one is not.
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_lb_add).isSelected());
        assertFalse(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_lb_add).isSelected());

        // The server now holds the new image and not the removed one.
        box[0] = null;
        // Reloads from the server instead of trusting local state: the list must hold the added
        // image, lack the removed one and still have 4 entries.
        manager.setListener(into(box)).loadLightboxImages(favourites.getId());
        waitUntil(() -> box[0] != null);
        List<String> ids = new ArrayList<>();
        for (Image i : manager.getImages()) ids.add(i.getId());
        assertTrue(ids.toString(), ids.contains("4100002") && !ids.contains(likedId) && ids.size() == 4);
    }

    @Test
    public void pageCountIsTotalOverEightRoundedUp() throws Exception {
        // Needs no login or server, since the panel's text comes only from the Lightbox's name and
        // total.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LikeboxPanel panel = panel(activity);
        Lightbox box = new Lightbox();
        box.setName("Trips");
        box.setTotal("17");
        panel.setLightbox(box);
        // A total of 17 gives 3 pages, and the title shows the total in brackets.
        assertEquals("Page 1 of 3", text(panel, R.id.tv_page));
        assertEquals("Trips (17)", text(panel, R.id.lb_title));
        // A total of 0 still shows one page; updatePageInfo rebuilds the text from the changed
        // total without setting the lightbox again.
        box.setTotal("0");
        panel.updatePageInfo();
        assertEquals("Page 1 of 1", text(panel, R.id.tv_page));
    }
}
