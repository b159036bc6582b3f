/*
 * Drives the likebox tab and the screen of a single likebox through the running app against the
 * test server, either logged in as demo or logged out. Each test first calls start, which stores
 * the activity, the account and the tab in fields that the helpers then read. Changes made through
 * the UI are checked on the server with blocking RestClient calls (serverList, names, images).
 * Likeboxes made directly on the server show in the tab only after reload sends the likebox
 * broadcast. Results are awaited with waitFor, while tapInMode, answer and selectFirst drive the
 * screens' action modes and dialogs.
 */
package com.dalrebex.android.stockphoto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.ArrayMap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.stockphoto.utility.LightboxManager;
import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.model.Image;
import com.dalrebex.android.stockphoto.model.ImageData;
import com.dalrebex.android.stockphoto.model.Lightbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The Likebox tab and one likebox's screen against the stand-in server, logged in as demo. */
@RunWith(RobolectricTestRunner.class)
public class LikeboxFragmentTest extends ScreenTestSupport {
    private MainActivity activity;
    private AccountDB account;
    private LikeboxFragment2 tab;

    /**
     * Logs in before the app starts, so the saved account already exists when the tab is created.
     * Tab 1 is the likebox tab. When logged in, start waits until both the tab's adapter and its
     * grid's adapter are set, so the tests begin only once the tab has bound its list.
     */
    private void start(boolean loggedIn) throws Exception {
        if (loggedIn) account = login("demo", "demo1234");
        activity = startApp();
        activity.selectTab(1);
        tab = find(LikeboxFragment2.class);
        if (loggedIn) assertTrue(waitFor(() -> tab.adapter != null && tab.gridView.getAdapter() != null));
    }

    /**
     * Returns the first fragment of the requested type held by the activity's support fragment
     * manager, or null. Fragments nested in other fragments' child managers are not searched.
     */
    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Reads the user's likeboxes directly from the server, independently of what the tab shows.
     * The cast relies on the call returning a list on success.
     */
    private ArrayList<Lightbox> serverList() throws Exception {
        return (ArrayList<Lightbox>) call(c -> c.retrieveLikeboxList(account.getUsername(), account.getSessionkey(), "3"));
    }

    /**
     * Creates a likebox on the server without going through the tab and returns its id. The tab
     * shows it only after reload.
     */
    private String newLikebox(String name) throws Exception {
        return ((Lightbox) call(c -> c.createLikebox(account.getUsername(), name, "", "0", account.getSessionkey()))).getId();
    }

    /** Types text into the latest dialog's field and presses its positive button. */
    private void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A null text skips typing, which is how confirmation dialogs are answered. Otherwise the
        // first child of the dialog's custom view is taken as its input field.
        if (text != null) ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The sorted set makes the result independent of the server's order and drops duplicate names.
     * For example, likeboxes Holidays and Favourites give "[Favourites, Holidays]".
     */
    private String names() throws Exception {
        java.util.TreeSet<String> names = new java.util.TreeSet<>();
        for (Lightbox l : serverList()) names.add(l.getName());
        return names.toString();
    }

    /**
     * Clicks each ImageButton among the toolbar's direct children; the tests use this to open the
     * dialog for a new likebox.
     */
    private void plus() {
        for (int i = 0; i < tab.toolbar.getChildCount(); i++)
            if (tab.toolbar.getChildAt(i) instanceof ImageButton) tab.toolbar.getChildAt(i).performClick();
    }

    /**
     * Enters the tab's action mode for the given menu action, then taps the grid row so that
     * action applies to the row at position.
     */
    private void tapInMode(int action, int position) {
        if (tab.actionMode != null) tab.actionMode.finish(); // leaves the previous mode, as Done does
        tab.onOptionsItemSelected(new RoboMenuItem(action));
        tab.gridView.performItemClick(null, position, 0);
    }

    @Test
    public void loggedOutTheTabAsksToLogIn() throws Exception {
        start(false);
        assertEquals(activity.getString(R.string.oops_youll_need_to_login_to_access_your_likeboxes), tab.empty.getText().toString());
    }

    @Test
    public void aPanelPageShowsItsEightImagesAndATapChecksOne() throws Exception {
        start(false);
        for (int i = 0; i < 10; i++) {
            Image image = new Image();
            image.setId(String.valueOf(i));
            LightboxManager.getInstance().getImages().add(image);
        }
        // Ten images are put into LightboxManager. With eight per page, page 1 holds images 8 and
        // 9, so its grid has 2 items and tapping position 1 checks image 9 (1 × 8 + 1).
        PanelGridFragment page = PanelGridFragment.newInstance(1, 2);
        // commitNow attaches the page at once, so its view and adapter exist on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_likebox, page).commitNow();
        android.widget.GridView grid = (android.widget.GridView) page.getView();
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        assertTrue(LightboxManager.getInstance().getImages().get(9).isChecked());
    }

    @Test
    public void tabCreatesRenamesAndDeletesLikeboxes() throws Exception {
        start(true);
        // A fresh demo account is expected to hold only the Favourites likebox.
        assertEquals("Favourites", tab.adapter.getItem(0).getName());
        plus();
        answer("Trips");
        assertTrue(waitFor(() -> tab.adapter.getCount() == 2));
        plus();
        answer("   "); // refused
        // The blank name leaves two likeboxes. Renaming row 0 renames Trips, since afterwards the
        // server lists only Favourites and Holidays.
        tapInMode(R.id.action_rename, 0);
        answer("Holidays");
        assertTrue(waitFor(() -> tab.adapter.getItem(0).getName().equals("Holidays")));
        assertEquals("[Favourites, Holidays]", names());
        // Row 1 is Favourites. answer(null) only confirms the delete dialog, after which both the
        // server and the tab keep just Holidays.
        tapInMode(R.id.action_delete, 1);
        answer(null);
        assertTrue(waitFor(() -> tab.adapter.getCount() == 1));
        assertEquals("[Holidays]", names());
    }

    @Test
    public void aRenameTheServerRefusesShowsTheTabsErrorState() throws Exception {
        start(true);
        // The likebox is created and shown in the tab, then removed on the server, so the tab
        // still lists a likebox that no longer exists.
        String gone = newLikebox("Gone");
        reload();
        call(c -> c.editLikebox(account.getUsername(), gone, "Gone", "", "0", "remove", account.getSessionkey())); // deleted elsewhere
        // The order of the two rows is not fixed here, so the position is looked up by id.
        int position = tab.adapter.getItem(0).getId().equals(gone) ? 0 : 1;
        tapInMode(R.id.action_rename, position);
        answer("Kept");
        // The failed rename drops the grid's adapter, and the tab shows its generic empty text in
        // place of the list.
        assertTrue(waitFor(() -> tab.gridView.getAdapter() == null));
        assertEquals(activity.getString(R.string.oops_theres_nothing_here), tab.empty.getText().toString());
    }

    @Test
    public void shareSaysWhenEmptyAndMakesAPrivateLikeboxPublicFirst() throws Exception {
        start(true);
        // Row 0 is Favourites, which starts private and holds images, so the share action first
        // asks to make it public.
        tapInMode(R.id.action_share, 0);
        answer(null); // make it public
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        // The share goes through a chooser whose wrapped intent, under EXTRA_INTENT, carries the
        // likebox URL built from its id.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String id = tab.adapter.getItem(0).getId();
        assertEquals(activity.getString(R.string.share_likebox_url, id), share.getStringExtra(Intent.EXTRA_TEXT));
        // The server's first likebox now reports privacy "1", the public state the dialog asked
        // for.
        assertEquals("1", serverList().get(0).getPrivacy());
        tab.gridView.performItemClick(null, 0, 0); // public now: shared at once
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);

        // Share mode is still active, so tapping row 1, the newly shown empty likebox, shows a
        // dialog instead of sharing.
        newLikebox("Empty");
        reload();
        tab.gridView.performItemClick(null, 1, 0);
        assertEquals(activity.getString(R.string.oops_you_cant_share_this_likebox_because_its_empty),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    /** A likebox made elsewhere shows after the likebox broadcast. */
    private void reload() throws Exception {
        // The tab reloads its list on this broadcast. Waiting for two rows means reload fits only
        // tests that have added one likebox besides Favourites.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("likebox-event-notification").putExtra("action", 3));
        assertTrue(waitFor(() -> tab.adapter.getCount() == 2));
    }

    /**
     * Opens row 0 (Favourites), idles the main looper so the fragment transaction runs, then waits
     * for its four images and the title that counts them.
     */
    private LikeboxFragment openFolder() throws Exception {
        tab.gridView.performItemClick(null, 0, 0);
        shadowOf(activity.getMainLooper()).idle();
        LikeboxFragment folder = find(LikeboxFragment.class);
        assertTrue(waitFor(() -> folder.adapter != null && folder.adapter.getCount() == 4));
        assertEquals("Favourites (4)", folder.titleText.getText().toString());
        return folder;
    }

    /**
     * Browses page 1 of a likebox on the server. call turns a null success result into the string
     * "null", which is mapped back to an empty list. The InterruptedException is rethrown
     * unchecked so this can run inside waitFor's BooleanSupplier.
     */
    private ArrayList<Image> images(String likebox) {
        try {
            Object page = call(c -> c.browsingLikebox("demo", likebox, "1", account.getSessionkey()));
            return "null".equals(page) ? new ArrayList<>() : (ArrayList<Image>) page; // an empty likebox gives null
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Turns on selection with the toolbar's select button, checks row 0, then sends the menu item
     * to a new ChoiceModeListener of the same fragment, as a tap on the action bar item would.
     */
    private void selectFirst(LikeboxFragment folder, int action) {
        folder.getView().findViewById(R.id.toolbar_btn_select).performClick();
        folder.gridView.setItemChecked(0, true);
        folder.new ChoiceModeListener().onActionItemClicked(folder.actionMode, new RoboMenuItem(action));
    }

    @Test
    public void folderShowsItsImagesOpensTheDetailAndDeletesTheChecked() throws Exception {
        start(true);
        LikeboxFragment folder = openFolder();
        // Keeps the first image's id to prove later that exactly that image left the server.
        String first = folder.adapter.getItem(0).getId();
        selectFirst(folder, R.id.action_likebox_delete);
        String lb = tab.adapter.getItem(0).getId();
        // The grid drops the row at once, before the server answers; the server's count is awaited
        // separately.
        assertEquals(3, folder.adapter.getCount());
        assertTrue(waitFor(() -> images(lb).size() == 3));
        assertTrue(images(lb).stream().noneMatch(i -> i.getId().equals(first)));

        folder.actionMode.finish(); // Done
        // After Done the grid is back in normal mode, so a tap opens the image detail, tagged
        // "details", instead of checking the row.
        folder.gridView.performItemClick(null, 0, 0);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("details") instanceof ImageDetailFragment);
    }

    /**
     * Set by moveFirstImageOfFavourites and by the failed-delete test, then read by their checks.
     */
    private String trips, favourites;

    /** Makes "Trips", opens Favourites and moves its first image: the move dialog's list of targets. */
    private ListView moveFirstImageOfFavourites() throws Exception {
        start(true);
        trips = newLikebox("Trips");
        reload();
        LikeboxFragment folder = openFolder();
        favourites = tab.adapter.getItem(0).getId();
        selectFirst(folder, R.id.action_likebox_move);
        // The target list is read from the fragment's dialogView, which the move action fills.
        return folder.dialogView.findViewById(R.id.dialog_listview);
    }

    @Test
    public void moveSendsTheCheckedImageToTheOtherLikeboxAndKeepsTheTabsList() throws Exception {
        ListView targets = moveFirstImageOfFavourites();
        // Only Trips is offered, because the likebox the image comes from is not a target.
        assertEquals(1, targets.getCount());
        targets.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> images(trips).size() == 1 && images(favourites).size() == 3));
        // The move changes only images, so LightboxManager still holds both likeboxes.
        assertEquals(2, LightboxManager.getInstance().getLightboxes().size());
    }

    @Test
    public void aMoveEndsOnTheServerWhenTheScreenIsLeftBeforeItsReply() throws Exception {
        ListView targets = moveFirstImageOfFavourites();
        // The server holds every reply while the target is tapped and the screen is left, so the
        // move's reply arrives after the screen is gone. withRepliesHeld then waits for that reply
        // and fails if any thread crashed.
        withRepliesHeld(() -> {
            targets.performItemClick(null, 0, 0);
            activity.onBackPressed();
            shadowOf(activity.getMainLooper()).idle();
        });
        // The server counts show the move still completed.
        assertEquals(1, images(trips).size());
        assertEquals(3, images(favourites).size());
    }

    /** A failed delete reloads page 1; scrolling then asks for page 2, not for the page after the old ones. */
    @Test
    public void afterAFailedDeleteTheReloadedFirstPageIsFollowedByPageTwo() throws Exception {
        start(true);
        favourites = tab.adapter.getItem(0).getId();
        // The map holds only an empty keyword; the images from the first two pages of that search
        // are added to Favourites.
        ArrayMap<String, String> every = new ArrayMap<>();
        every.put("keyword", "");
        for (int page = 1; page <= 2; page++) {
            // p is an effectively final copy of page, for use in the lambda.
            int p = page;
            for (Image image : ((ImageData) call(c -> c.advanceSearch(p, every))).getImage())
                call(c -> c.addOrRemoveLikebox(account.getUsername(), favourites, image.getFilename(), "add", account.getSessionkey()));
        }
        tab.gridView.performItemClick(null, 0, 0);
        shadowOf(activity.getMainLooper()).idle();
        LikeboxFragment folder = find(LikeboxFragment.class);
        // The first page shows 30 images. Selecting the last row makes the endless scroll fetch
        // page 2, which brings the total to 32.
        assertTrue(waitFor(() -> folder.adapter != null && folder.adapter.getCount() == 30));
        folder.gridView.setSelection(29);
        assertTrue(waitFor(() -> folder.adapter.getCount() == 32));

        folder.gridView.setSelection(0); // back at the top
        Image gone = folder.adapter.getItem(0);
        // The top image is first removed on the server, so deleting it through the screen fails
        // and the fragment reloads.
        call(c -> c.addOrRemoveLikebox(account.getUsername(), favourites, gone.getFilename(), "remove", account.getSessionkey()));
        folder.getView().findViewById(R.id.toolbar_btn_select).performClick();
        folder.gridView.setItemChecked(0, true);
        folder.new ChoiceModeListener().onActionItemClicked(folder.actionMode, new RoboMenuItem(R.id.action_likebox_delete));
        // The reload shows page 1 again: 30 of the 31 images left. Scrolling to the end must then
        // fetch page 2, which holds the one remaining image (31 in all); page 3 would bring
        // nothing and leave the count at 30.
        assertTrue(waitFor(() -> folder.adapter.getCount() == 30));
        folder.gridView.setSelection(29);
        assertTrue(waitFor(() -> folder.adapter.getCount() == 31));
    }
}
