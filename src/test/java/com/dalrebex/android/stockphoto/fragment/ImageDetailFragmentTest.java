/*
 * Robolectric tests of ImageDetailFragment hosted in MainActivity, using images fetched from the
 * app's server client through call. open puts a result list into the shared GlobalData, replaces a
 * container with a detail fragment on the back stack, and waits until the first image's details
 * are shown. It also stores the activity in a field that the later helpers use. download taps a
 * size and the Download button and hands back the newest dialog. toast and saved let tests check
 * the toast text and the file written under DCIM. Tests cover the details panel, keywords and
 * similar images, likebox, action menu, web page restore, permission results, and the licensed
 * download flows.
 */
package com.dalrebex.android.stockphoto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.ArrayMap;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.AppPreferences;
import com.android.stockphoto.utility.CreditHelper;
import com.android.stockphoto.utility.LightboxManager;
import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.model.GlobalData;
import com.dalrebex.android.stockphoto.model.Image;
import com.dalrebex.android.stockphoto.model.ImageData;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The image detail screen against the stand-in server: details, likebox, actions, licensed download. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailFragmentTest extends ScreenTestSupport {
    /**
     * Set by each open call. download and the idle steps need it, so open must run before them.
     */
    private MainActivity activity;

    /**
     * Page 1 of an advanced search with the keyword as the only parameter. The reply is cast to
     * ImageData.
     */
    private ArrayList<Image> search(String keyword) throws Exception {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("keyword", keyword);
        return ((ImageData) call(c -> c.advanceSearch(1, params))).getImage();
    }

    /** Opens the detail pager on a result list the way the results grid does. */
    private ImageDetailFragment open(ArrayList<Image> images, int container) throws Exception {
        // Tab 0 is the home tab, matching the home container the tests pass.
        return open(images, container, 0);
    }

    private ImageDetailFragment open(ArrayList<Image> images, int container, int tab) throws Exception {
        activity = startApp();
        // The tab is selected before the fragment is added, so the given container belongs to the
        // visible tab.
        activity.selectTab(tab);
        // Storage access is granted up front so saves go straight to disk. One test denies it
        // again afterwards.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The list goes into the shared GlobalData before the fragment is created at position 0.
        GlobalData.getGlobalInstance().setResultImageList(images);
        ImageDetailFragment f = ImageDetailFragment.newInstance(0, container, null);
        // The tag "details" and the back-stack entry match how the results grid adds it, so back
        // pops to the previous screen.
        activity.getSupportFragmentManager().beginTransaction().replace(container, f, "details").addToBackStack(null).commit();
        // the details are shown on the main thread after imageDetail is set
        assertTrue(waitFor(() -> f.imageDetail != null && f.similarScroll.getChildCount() > 0
                && f.imageDetail.getDescription().equals(f.titleView.getText().toString())));
        return f;
    }

    private LinearLayout sizeBar(ImageDetailFragment f) {
        // The first child of downloadScroll is the bar. Each size is a LinearLayout wrapping its
        // button, and the last child is the Download button.
        return (LinearLayout) f.downloadScroll.getChildAt(0);
    }

    /** Taps the size button at index, then Download; returns the dialog that follows, if any. */
    private AlertDialog download(ImageDetailFragment f, int index) {
        LinearLayout bar = sizeBar(f);
        // A negative index skips picking a size, to test Download with nothing selected.
        if (index >= 0) ((LinearLayout) bar.getChildAt(index)).getChildAt(0).performClick();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        // Idles the main looper so a dialog or toast posted by the click exists before it is read.
        shadowOf(activity.getMainLooper()).idle();
        // This is the newest dialog of the whole test, so it can be an older one if the click
        // showed none. Callers only use it where a new dialog is expected.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String toast() {
        // Gives an empty string when no toast was shown, so equals checks don't hit null.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    private File saved(String name) {
        // Path under public DCIM, folder "Example Pictures", name plus ".jpg"; the tests wait on
        // its length to see the write finish.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Example Pictures"), name + ".jpg");
    }

    @Test
    public void pagerShowsDetailsPanelSimilarImagesAndSearchesAWholeKeyword() throws Exception {
        // The first "fireworks" result is image 4100030, and the pager opens on it.
        ImageDetailFragment f = open(search("fireworks"), R.id.fragment_container_home);
        assertEquals("4100030", f.image.getId());
        assertEquals(f.image.getDescription(), f.titleView.getText().toString());
        assertEquals(3 + 1, sizeBar(f).getChildCount()); // three jpg sizes and Download
        // The slide settles as frames are drawn (computeScroll); Robolectric draws none itself.
        f.getView().findViewById(R.id.btn_expand).performClick();
        // Each click on btn_expand toggles the panel: the first expands it, the second collapses
        // it.
        assertTrue(waitFor(() -> { f.slidingPanel.computeScroll(); return f.slidingPanel.getPanelState() == PanelState.EXPANDED; }));
        f.getView().findViewById(R.id.btn_expand).performClick();
        assertTrue(waitFor(() -> { f.slidingPanel.computeScroll(); return f.slidingPanel.getPanelState() == PanelState.COLLAPSED; }));

        LinearLayout keywords = (LinearLayout) f.keywordScroll.getChildAt(0);
        // The last keyword is tapped, and the fragment now on top, the last in getFragments, must
        // carry it whole as its query.
        keywords.getChildAt(keywords.getChildCount() - 1).performClick(); // "new year"
        shadowOf(activity.getMainLooper()).idle();
        Fragment top = activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
        assertEquals("new year", top.getArguments().getString("query"));

        // A similar image's tap shows the similar set; its page loads its own details.
        ((LinearLayout) f.similarScroll.getChildAt(0)).getChildAt(1).performClick();
        // Similar image 1 is the second child of the first row. The pager moves to page 1, and the
        // wait ends only once imageDetail holds that page's id.
        assertTrue(waitFor(() -> f.imagePager.getCurrentItem() == 1 && f.images.get(1).getId().equals(f.imageDetail.getId())));
        assertNotEquals("4100030", f.imageDetail.getId());
    }

    @Test
    public void addToLikeboxAddsTheImageAndRefreshesTheList() throws Exception {
        // Likebox actions need a logged-in account.
        login("demo", "demo1234");
        ImageDetailFragment f = open(search("fireworks"), R.id.fragment_container_home);
        // The popup lists the loaded lightboxes, so they must be in before the tap.
        assertTrue(waitFor(() -> LightboxManager.getInstance().getLightboxes() != null));
        f.getView().findViewById(R.id.details_ib_addlikebox).performClick();
        ListView list = (ListView) f.lightboxPopup.getContentView();
        list.performItemClick(null, 0, 0);
        // Adding to lightbox 0 is confirmed once the refreshed list reports a total of 5.
        assertTrue(waitFor(() -> "5".equals(LightboxManager.getInstance().getLightboxes().get(0).getTotal())));
    }

    @Test
    public void actionMenuOpensThePageSavesTheSampleFlagsAndShares() throws Exception {
        ImageDetailFragment f = open(search("fireworks"), R.id.fragment_container_home);
        f.getView().findViewById(R.id.details_ib_export).performClick();
        ListView actions = (ListView) f.actionPopup.getContentView();

        // Action positions: 0 opens the page, 1 saves the sample file, 2 flags and shows "Done", 4
        // shares.
        actions.performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> saved("newsdesk16040129_sample").length() > 0));
        actions.performItemClick(null, 2, 2);
        assertTrue(waitFor(() -> toast().equals("Done")));
        actions.performItemClick(null, 4, 4);
        // The share goes through a chooser, and the real share intent sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is get_browser_url built from the id and the short description.
        assertEquals(activity.getString(R.string.get_browser_url, "4100030", f.image.getShortDescription()), share.getStringExtra(Intent.EXTRA_TEXT));
        // Opening the page comes last because it shows a WebViewFragment under the tag "home". Its
        // WebView must load the same address that was shared.
        actions.performItemClick(null, 0, 0);
        shadowOf(activity.getMainLooper()).idle();
        WebViewFragment page = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
        assertEquals(share.getStringExtra(Intent.EXTRA_TEXT), shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The page keeps its address when the system makes the screen again (rotation, process restore). */
    @Test
    public void theWebPageComesBackWithItsAddress() {
        // A bare AppCompatActivity hosts the fragment alone, so only its own saved state can bring
        // the address back.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        String url = host.get().getString(R.string.get_browser_url, "4100030", "fireworks");
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, WebViewFragment.newInstance(url), "page").commitNow();
        // recreate builds a new activity and fragment. The page is looked up again by tag, since
        // the old reference is gone.
        host.recreate();
        Fragment page = host.get().getSupportFragmentManager().findFragmentByTag("page");
        assertEquals(url, shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theStoragePermissionAnswerReachesTheDetailScreen() throws Exception {
        ImageDetailFragment f = open(search("fireworks"), R.id.fragment_container_home);
        // Denying the permissions makes the save action ask for them instead of writing.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        f.getView().findViewById(R.id.details_ib_export).performClick();
        ((ListView) f.actionPopup.getContentView()).performItemClick(null, 1, 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // Forwards the last request through the activity with both results 0, which is
        // PackageManager.PERMISSION_GRANTED. The sample file appears only if the answer reaches
        // the detail fragment.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertTrue(waitFor(() -> saved("newsdesk16040129_sample").length() > 0));
    }

    @Test
    public void downloadAsksForLoginThenOffersThePacksTheProfileAllowsAndSavesTheFile() throws Exception {
        ImageDetailFragment f = open(search("fireworks"), R.id.fragment_container_home);
        // With no size picked, only the "select a size" toast follows.
        download(f, -1);
        assertEquals(activity.getString(R.string.please_select_a_size_to_download), toast());
        // With a size but no account, the login prompt toast follows.
        download(f, 1);
        assertEquals(activity.getString(R.string.please_login_to_continue), toast());

        login("demo", "demo1234");
        // setSyncLocal and loadCredits run before the next Download so it sees the profile and
        // slots. The profile then offers three packs, the third being "Download pack".
        AppPreferences.getInstance(activity).setSyncLocal(true);
        loadCredits();
        AlertDialog packs = download(f, 1);
        assertEquals(3, shadowOf(packs).getItems().length);
        assertEquals("Download pack", shadowOf(packs).getItems()[2].toString());
        shadowOf(packs).clickOnItem(2);
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog licence = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picking a pack shows a licence dialog whose message mentions the download slot.
        assertTrue(shadowOf(licence).getMessage().toString().contains("download slot"));
        licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming writes the file, shows the saved toast and hands the path to the media
        // scanner. Each of these is waited on separately because they happen asynchronously.
        assertTrue(waitFor(() -> saved("newsdesk16040129").length() > 0));
        assertTrue(waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.saved_to_device))));
        assertTrue(waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(saved("newsdesk16040129").getAbsolutePath())));
    }

    private void loadCredits() throws Exception {
        // Reloads credits and returns only once both the download slot and the profile are set,
        // which the pack dialogs read.
        CreditHelper.getInstance().refresh();
        assertTrue(waitFor(() -> CreditHelper.getInstance().getDownloadSlot() != null && CreditHelper.getInstance().getProfile() != null));
    }

    /** Chooses the first pack for the size at index and confirms the licence dialog. */
    private void licensedDownload(ImageDetailFragment f, int index) {
        // Assumes both dialogs appear: the pack list and then a licence dialog with a positive
        // button.
        AlertDialog packs = download(f, index);
        shadowOf(packs).clickOnItem(0);
        shadowOf(activity.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheDownload() throws Exception {
        // login returns the account. Its chained setters put the token expiry at time zero, so the
        // download has to fetch a new token first, and the token afterwards must differ from old.
        String old = login("demo", "demo1234").setTokenExpire(new java.util.Date(0)).getToken();
        ImageDetailFragment f = open(search("fireworks"), R.id.fragment_container_home);
        loadCredits();
        licensedDownload(f, 0);
        assertTrue(waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.downloaded))));
        assertNotEquals(old, AccountHelper.getInstance().getAccount().getToken());
    }

    @Test
    public void aFailedTokenRefreshLogsOut() throws Exception {
        // Both the token and the refresh token are invalid, so the refresh fails. The test then
        // expects the account to be removed.
        login("demo", "demo1234").setToken("stale token").setRefreshToken("stale refresh");
        ImageDetailFragment f = open(search("fireworks"), R.id.fragment_container_home);
        loadCredits();
        licensedDownload(f, 0);
        assertTrue(waitFor(() -> !AccountHelper.getInstance().hasAccount()));
    }

    @Test
    public void withoutQuotaTheQuotaDialogsBuyOpensThePurchaseTab() throws Exception {
        login("newbie", "newbie1234");
        ImageDetailFragment f = open(search("fireworks"), R.id.fragment_container_home);
        loadCredits();
        AlertDialog packs = download(f, 0);
        // An account without quota gets a single pack choice, which leads to the quota dialog.
        assertEquals(1, shadowOf(packs).getItems().length);
        shadowOf(packs).clickOnItem(0);
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog quota = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.oops_insufficient_download_quota_youll_need_to_purchase_a_download_pack_to_continue), shadowOf(quota).getMessage().toString());
        quota.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The dialog's positive button switches the main pager to page 2.
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void aCreditDownloadIsRedownloadedAtALargerSizeOnlyAfterTheConfirmDialog() throws Exception {
        login("demo", "demo1234");
        // Only "credit" downloads from the demo history are kept. They are opened in the download
        // container on tab 3, the way the download history shows them.
        ArrayList<Image> history = ((ImageData) call(c -> c.getDownloadHistory("demo", 0))).getImage();
        ArrayList<Image> credit = new ArrayList<>();
        for (Image i : history) if ("credit".equals(i.getDownload_type())) credit.add(i);
        ImageDetailFragment f = open(credit, R.id.fragment_container_download, 3);
        assertEquals("hiweb", f.images.get(0).getRes());
        // Index 4 is a size larger than the stored "hiweb", so a credit download cannot be redone
        // at it and a confirm dialog appears instead. That dialog is left unanswered.
        AlertDialog packs = download(f, 4); // super, larger than hiweb
        shadowOf(packs).clickOnItem(0);
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.oops_you_cant_redownload_this_image_in_a_different_size_please_purchase_this_image_again_in_the_size_that_youve_selected),
                shadowOf(confirm).getMessage().toString());

        // Index 1 is within the stored size, so after picking the pack the download runs with no
        // further dialog.
        packs = download(f, 1); // med: redownloaded at once
        shadowOf(packs).clickOnItem(0);
        assertTrue(waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.downloaded))));
    }
}
