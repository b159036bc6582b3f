/*
 * Shows the images of one likebox in a paged grid and lets the user select several of them to
 * remove or move to another likebox. loadPage asks RestClient for a page, and displayImages either
 * replaces the adapter or appends to it, depending on refreshPending. The select button switches
 * the grid to modal multi-choice, and ChoiceModeListener then sends delete or move actions through
 * addOrRemoveImage. That method drops the image from the grid at once and then calls the server.
 * ImageCallback turns a move into add-to-target followed by remove-from-this, and reloads page 1
 * on failure. refreshHandler shows and hides the pull-to-refresh spinner for the network calls.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.adapter.LikeboxAdapter;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.EndlessScrollListener;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.GlobalData;
import com.dalrebex.android.stockphoto.model.Image;
import com.dalrebex.android.stockphoto.model.Lightbox;
import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.AnalyticsTracker;
import com.android.stockphoto.utility.LightboxManager;
import com.dalrebex.android.stockphoto.webservice.RestClient;

import java.util.ArrayList;
import java.util.List;

public class LikeboxFragment extends Fragment implements AdapterView.OnItemClickListener {
    LikeboxAdapter adapter;
    GridView gridView;
    TextView emptyText, titleText;

    SwipeRefreshLayout swipeRefresh;
    /**
     * When true, the next result in displayImages replaces the adapter instead of being appended.
     * It is set on create, on pull-to-refresh and after a failed add or remove, and cleared once
     * the adapter has been replaced.
     */
    boolean refreshPending;
    Toolbar toolbar;
    ActionMode actionMode;
    View dialogView;
    AlertDialog moveDialog;
    /**
     * targetId is chosen in the move dialog before addCheckedImages runs. likeboxId comes from the
     * "lb_id" argument and names the likebox being shown.
     */
    String targetId, likeboxId;
    private String likeboxName;
    private String likeboxTotal;
    private RestClient restClient;

    /**
     * The arguments must hold "lb_name", "lb_total" and "lb_id", because onCreateView reads all
     * three.
     */
    public static LikeboxFragment newInstance(Bundle args) {
        LikeboxFragment fragment = new LikeboxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void removeCheckedImages() {
        // The loop walks a copy because addOrRemoveImage removes each image from the adapter while
        // the loop is still running.
        for (Image image : new ArrayList<Image>(adapter.getItems())) {
            if (image.isChecked()) {
                addOrRemoveImage("remove", image);
            }
        }
    }

    /**
     * Each checked image is first added to targetId. Removing it from this likebox happens only
     * after the add succeeds, in ImageCallback.onSuccess.
     */
    private void addCheckedImages() {
        Logs.info("check", "move");
        Logs.info("check", targetId);
        for (Image image : new ArrayList<Image>(adapter.getItems())) {
            if (image.isChecked()) {
                addOrRemoveImage("add", image);
            }
        }
    }

    private void updateTitle() {
        // Both values come from the fragment arguments and are not recomputed when images are
        // removed.
        String title = getString(R.string.like_folder_title, likeboxName, likeboxTotal);
        titleText.setText(title);
    }

    /**
     * Lists every likebox except this one. A tap on a row moves the checked images to that likebox
     * and closes the dialog.
     */
    private void showMoveDialog() {
        final ArrayList<Lightbox> lightboxes = new ArrayList<Lightbox>(LightboxManager.getInstance().getLightboxes());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.dialog_with_list, null, false);
        ListView listView = dialogView.findViewById(R.id.dialog_listview);
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        TextView dialogDesc = dialogView.findViewById(R.id.dialog_description);
        dialogTitle.setText(R.string.move_image);
        dialogDesc.setText(R.string.please_choose_a_likebox_to_move_your_selected_images_to);
        Lightbox current = null;
        List<String> stringList = new ArrayList<String>();
        for (Lightbox l : lightboxes) {
            // The current likebox gets no label and is removed from lightboxes below, so list
            // positions line up with list indexes. Example: boxes A, B (current) and C give labels
            // [A, C] and lightboxes [A, C], so tapping row 1 picks C. If no id matches, current
            // stays null and nothing is removed.
            if (!l.getId().contentEquals(likeboxId)) {
                stringList.add(l.getName() + " (" + l.getTotal() + ")");
            } else {
                current = l;
            }
        }
        lightboxes.remove(current);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, stringList);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered lightboxes list, not the full list from
                // LightboxManager.
                targetId = lightboxes.get(position).getId();
                Logs.info("check_name", lightboxes.get(position).getName());
                addCheckedImages();
                // moveDialog is assigned below, before show(), so it is already set by the time a
                // row can be tapped.
                moveDialog.dismiss();
            }
        });
        // Cancel only closes the dialog. Nothing has been sent yet at this point.
        moveDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        moveDialog.show();
    }

    /**
     * Only active outside selection mode: the select button clears this listener and
     * onDestroyActionMode restores it. The whole adapter list goes to GlobalData so the detail
     * view can page from the tapped position. The transaction is put on the back stack so that
     * Back returns to the grid.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GlobalData.getGlobalInstance().setResultImageList(adapter.getItems());
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        ImageDetailFragment details = ImageDetailFragment.newInstance(position, R.id.fragment_container_likebox, null);
        trans.replace(R.id.fragment_container_likebox, details, "details");
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Handles the contextual action bar shown while images are selected in the grid.
     */
    public class ChoiceModeListener
            implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The select button starts selection mode by checking position -1, which the grid also
            // counts, so one is subtracted. Example: two images ticked gives a count of 3, so
            // checkedItems is 2.
            int checkedItems = gridView.getCheckedItemCount() - 1;
            if (checkedItems == 0) {
                // With nothing selected, the user gets a hint (type 1 for delete, 2 for move) and
                // the action mode stays open.
                showSelectionMessage(item.getItemId() == R.id.action_likebox_delete ? 1 : 2);
                return false;
            }
            if (item.getItemId() == R.id.action_likebox_delete) {
                AnalyticsTracker.getInstance(getContext()).logEvent("Like " +
                        "Detail View", "Likebox", "Remove image from likebox");
                removeCheckedImages();
            } else if (item.getItemId() == R.id.action_likebox_move) {
                AnalyticsTracker.getInstance(getContext()).logEvent("Like " +
                        "Detail View", "Likebox", "Move image between likebox");
                showMoveDialog();
            }

            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // Kept in the fragment so loadPage can finish it and addOrRemoveImage can invalidate
            // it. It is also published to MainActivity.
            actionMode = mode;
            MainActivity.actionMode = actionMode;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.likebox_menu, menu);


            return true;
        }

        /**
         * Returns the grid to single choice with tap-to-open, undoing what the select button set
         * up.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((LikeboxAdapter) gridView.getAdapter()).clearChecked();
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            gridView.setOnItemClickListener(LikeboxFragment.this);
            gridView.setMultiChoiceModeListener(null);
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            Logs.info("actionmode", "onItemCheckedStateChanged");
            // The same minus one for the position -1 entry as in onActionItemClicked, so the title
            // shows only real images.
            int checkedCount = gridView.getCheckedItemCount() - 1;
            Logs.info("actionmode", "count: " + checkedCount);
            ((LikeboxAdapter) gridView.getAdapter()).setItemChecked(position, checked);
            mode.setTitle(String.valueOf(checkedCount));
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Also runs on every invalidate() from addOrRemoveImage, which resets the title to
            // "0". Returning false reports that the menu was not changed.
            mode.setTitle("0");
            return false;
        }

    }

    /**
     * EndlessScrollListener supplies the page number to load. The pull-to-refresh handler calls
     * reset() so paging starts again from page 1.
     */
    private EndlessScrollListener scrollListener = new EndlessScrollListener(5) {

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            Logs.info("browse", "page: " + page);
            Logs.info("browse", "total: " + totalItemsCount);
            loadPage(page);
        }

        @Override
        public void onScrolled(AbsListView view, int firstVisibleItem,
                               int visibleItemCount, int totalItemCount) {
            // The first child's top is 0 or more only when the grid is scrolled to the very top,
            // and an empty grid counts as the top. A pull then refreshes instead of scrolling.
            int topRowVerticalPosition =
                    (view == null || view.getChildCount() == 0) ?
                            0 : gridView.getChildAt(0).getTop();
            swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
        }
    };

    /**
     * Fetches one page of this likebox and hands the result to displayImages.
     */
    private void loadPage(final int page) {
        // Leaves selection mode first, because loaded results either replace or extend the list
        // the selection refers to.
        if (actionMode != null)
            actionMode.finish();
        AccountDB account = AccountHelper.getInstance().getAccount();
        // With no signed-in account, nothing is requested and the spinner is never started.
        if (account == null) return;
        // Message 1 shows the spinner. Both outcomes send 0 to hide it again.
        refreshHandler.sendEmptyMessage(1);
        restClient = new RestClient();
        restClient.browsingLikebox(account.getUsername(), likeboxId, String.valueOf(page), account.getSessionkey());
        restClient.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object images) {
                refreshHandler.sendEmptyMessage(0);
                // Assumes the success result is an ArrayList of Image.
                displayImages((ArrayList<Image>) images);

            }

            @Override
            public void onError(Err error) {
                refreshHandler.sendEmptyMessage(0);

            }
        });
    }

    /**
     * Type 1 shows the delete wording, and any other value shows the move wording.
     */
    private void showSelectionMessage(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder
                .setTitle(type == 1 ? R.string.delete_image_ : R.string.move_image)
                .setMessage(type == 1 ? R.string.please_select_an_images_to_delete : R.string
                        .please_select_an_images_to_move)
                .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Makes the first loaded page replace the adapter rather than append to it.
        refreshPending = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.main_likebox_folder, container, false);
        toolbar = view.findViewById(R.id.toolbar_lb_browse);
        toolbar.setNavigationIcon(R.drawable.back);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateBack();
            }
        });
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        Button btnSelect = view.findViewById(R.id.toolbar_btn_select);
        emptyText = view.findViewById(android.R.id.empty);
        gridView = view.findViewById(R.id.folder_gridview);
        gridView.setOnItemClickListener(this);
        gridView.setEmptyView(view.findViewById(android.R.id.empty));
        titleText = view.findViewById(R.id.toolbar_title);
        likeboxName = getArguments().getString("lb_name");
        likeboxTotal = getArguments().getString("lb_total");
        updateTitle();
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection mode is only offered when the grid has at least one image.
                if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
                    gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
                    gridView.setOnItemClickListener(null);
                    gridView.setMultiChoiceModeListener(new ChoiceModeListener());
                    // Checking position -1 starts the modal action mode without ticking any real
                    // image. This is why the listener subtracts one from its counts.
                    gridView.setItemChecked(-1, true);
                }
            }
        });
        swipeRefresh = view.findViewById(R.id.browse_swiperefresh);
        gridView.setOnScrollListener(scrollListener);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1 and replaces the current list.
                refreshPending = true;
                scrollListener.reset();
                loadPage(1);
            }
        });
        // This must be read before loadPage(1) below, because the request uses likeboxId.
        likeboxId = getArguments().getString("lb_id");
        // When the view is rebuilt, for example on return from the detail screen, an existing
        // adapter is reattached without reloading.
        if (adapter == null) {
            refreshPending = true;
            loadPage(1);
        } else {
            gridView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Removes the image from the grid before the server answers. Removing an image the adapter no
     * longer holds, as the second step of a move does, only repeats the server call.
     */
    private synchronized void addOrRemoveImage(final String task, final Image item) {
        // Re-runs onPrepareActionMode, which resets the action-mode title.
        actionMode.invalidate();
        gridView.clearChoices();
        adapter.removeItem(item);
        // Once the last image is gone, the grid shows the empty message.
        if (adapter.getItems().size() == 0) {
            emptyText.setText(R.string.oops_theres_nothing_here);
            gridView.setEmptyView(emptyText);
        }
        AccountDB account = AccountHelper.getInstance().getAccount();
        if (account == null) return;
        Logs.info("check", "add or remove");
        restClient = new RestClient();
        // A "remove" acts on this likebox. Any other task, "add" for a move, acts on targetId.
        restClient.addOrRemoveLikebox(account.getUsername(), task.contentEquals("remove") ?
                likeboxId : targetId, item.getFilename(), task, account.getSessionkey());
        restClient.setCallBackListener(new ImageCallback(this, task, item));
    }

    /**
     * Holds the fragment, the task and the image so the result can be applied to that fragment
     * when the call finishes.
     */
    static class ImageCallback implements ResultHandler {
        final LikeboxFragment fragment;
        final String action;
        final Image image;

        ImageCallback(LikeboxFragment fragment, String action, Image image) {
            this.fragment = fragment;
            this.action = action;
            this.image = image;
        }

        @Override
        public void onSuccess(Object result) {
            Logs.info("addorremove", "success");
            // When the fragment is detached the grid is left alone, but a move still removes the
            // image from this likebox.
            if (fragment.getActivity() == null || !fragment.isAdded()) {
                AccountDB account = AccountHelper.getInstance().getAccount();
                // While detached, only an "add" needs a follow-up. That follow-up's own callback
                // ends at this same check, so the chain stops after one remove.
                if (action.contentEquals("add") && account != null) {
                    RestClient client = new RestClient();
                    client.addOrRemoveLikebox(account.getUsername(), fragment.likeboxId, image.getFilename(), "remove", account.getSessionkey());
                    client.setCallBackListener(new ImageCallback(fragment, "remove", image));
                }
                return;
            }
            fragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    // A move first adds to the target likebox, then removes from this one
                    if (action.contentEquals("add")) {
                        // Uses the normal remove path, so the adapter update and the server call
                        // match a plain delete.
                        fragment.addOrRemoveImage("remove", image);
                    } else {
                        Logs.debug("BrowseLikebox", "success");
                        // After a remove, the ticks are cleared and position -1 is checked again,
                        // as the select button does, leaving the grid in selection mode with no
                        // real image checked.
                        fragment.adapter.clearChecked();
                        fragment.gridView.setItemChecked(-1, true);
                    }
                }
            });
        }

        @Override
        public void onError(Err error) {
            Logs.info("addorremove", "failed");
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(fragment.getContext(), "Something went wrong!", Toast
                                .LENGTH_SHORT).show();
                        // The reload finishes the action mode, so it runs on the UI thread too.
                        // It starts paging again from page 1, as a pull-to-refresh does.
                        fragment.refreshPending = true;
                        fragment.scrollListener.reset();
                        fragment.loadPage(1);
                    }
                });
            }
        }
    }

    /**
     * Network callbacks post 0 (stop) or 1 (start) here, so the spinner is changed on the thread
     * that created this handler. Other codes are ignored.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    swipeRefresh.setRefreshing(false);
                    break;
                case 1:
                    swipeRefresh.setRefreshing(true);
                    break;
            }
        }
    };

    private void displayImages(final ArrayList<Image> imageList) {
        // Results that arrive after the fragment has left its activity are dropped.
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(refreshPending){
                    // An empty or null page still creates a new adapter, but the grid shows the
                    // "nothing here" text.
                    if (imageList == null || imageList.size() == 0) {
                        emptyText.setText(R.string.oops_theres_nothing_here);
                        gridView.setEmptyView(emptyText);
                    }
                    adapter = new LikeboxAdapter(getContext(), imageList);
                    gridView.setAdapter(adapter);
                    refreshPending = false;
                }
                else{
                    Logs.info("chek", gridView == null ? "gridview null" : "gridview ok");
                    Logs.info("chek", adapter == null ? "adapter null" : "adapter ok");
                    Logs.info("chek", imageList == null ? "imagelist null" : "imagelist ok");
                    // Appending needs an adapter from an earlier replace, which every first load
                    // and refresh makes because refreshPending is true then.
                    adapter.addItems(imageList);

                }

            }
        });

    }

}
