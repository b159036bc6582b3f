/*
 * Shows the signed-in user's download history as a paged grid, with pull-to-refresh and a
 * tap-through to image details. onCreateView either shows a login prompt or starts
 * loadDownloadHistory at offset 0, and the scroll listener requests later offsets. Each response
 * hides the spinner through the handler, then showImages filters the images and applies them on
 * the UI thread. The refreshPending flag is shared across these steps: while it is set, the next
 * batch builds a new adapter, and once that batch is applied it is cleared, so later pages append.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.adapter.DownloadHistoryAdapter;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.EndlessScrollListener;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.GlobalData;
import com.dalrebex.android.stockphoto.model.Image;
import com.dalrebex.android.stockphoto.model.ImageData;
import com.android.stockphoto.utility.AccountHelper;
import com.dalrebex.android.stockphoto.webservice.RestClient;

import java.util.ArrayList;

public class DownloadHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {
    private TextView emptyView;
    private GridView gridView;
    private RestClient restClient;
    /**
     * Set before a first load or a refresh and cleared once a batch is applied; it also limits the
     * error message to the first page.
     */
    private boolean refreshPending;
    private SwipeRefreshLayout swipeRefresh;
    private DownloadHistoryAdapter adapter;
    ArrayList<Image> images;

    /**
     * Page numbers map to skip offsets on a fixed page size of 50.
     */
    private EndlessScrollListener scrollListener = new EndlessScrollListener(5) {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            Logs.info("fullURL", "page:" + page);
            // For example, page 3 gives (3 - 1) * 50 = 100 items skipped, and page 1 gives 0.
            int skip = (page - 1) * Integer.parseInt("50");
            loadDownloadHistory(skip);
        }

        @Override
        public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Swipe-to-refresh is enabled only while the first child's top is at or below the
            // grid's top edge, so a pull only refreshes from the top; an empty grid counts as 0
            // and stays enabled.
            int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : gridView.getChildAt(0).getTop();
            swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        //go to details
        GlobalData.getGlobalInstance().setResultImageList(adapter.getItems());
        // The adapter's list is published through GlobalData first, so the detail fragment can
        // index it by the clicked position.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_download, ImageDetailFragment.newInstance(position, R.id.fragment_container_download,null), "details");
        // Back returns to this grid; onCreateView then reuses the kept adapter instead of
        // reloading.
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Callers pass 0 for the first load and (page - 1) * 50 when scrolling.
     */
    private void loadDownloadHistory(int offset) {
        swipeRefresh.setEnabled(true);
        // Message 1 turns the refresh spinner on before the request starts.
        handler.sendEmptyMessage(1);
        AccountDB account = AccountHelper.getInstance().getAccount();
        if (account == null)
            return;
        restClient = new RestClient();
        restClient.getDownloadHistory(account.getUsername(), offset);
        restClient.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                // Message 0 stops the spinner whether or not the result has images.
                handler.sendEmptyMessage(0);

                // The success result is expected to be an ImageData carrying the page's images and
                // the total.
                ImageData imageData = (ImageData) result;
                Logs.info("chk",imageData.getTotal());
                showImages(imageData.getImage());
            }


            @Override
            public void onError(Err error) {
                handler.sendEmptyMessage(0);
                // The callback can arrive after the fragment is detached, when getActivity() is
                // null and the views are no longer in use. A later page that fails leaves the
                // images already shown.
                if (getActivity() == null || !isAdded() || !refreshPending) // not attached to activity
                    return;
                // Views are changed only on the UI thread, since the callback may arrive on
                // another thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        emptyView.setText(R.string.no_download_history);
                        gridView.setEmptyView(emptyView);
                        // Removing the adapter clears the grid so the empty view with the message
                        // becomes visible.
                        gridView.setAdapter(null);
                    }
                });
            }
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // The first batch after creation must build a fresh adapter.
        refreshPending = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_main, container, false);
        emptyView = view.findViewById(android.R.id.empty);
        gridView = view.findViewById(R.id.similar_image_gridview);
        swipeRefresh = view.findViewById(R.id.download_history_swiperefresh);
        gridView.setOnScrollListener(scrollListener);
        if (AccountHelper.getInstance().hasAccount()) {
            gridView.setOnItemClickListener(this);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshPending = true;
                    scrollListener.reset();
                    loadDownloadHistory(0);
                }
            });
            // A recreated view, for example after returning from details, reattaches the existing
            // adapter and keeps the loaded pages.
            if (adapter == null) {
                refreshPending = true;
                loadDownloadHistory(0);
            } else {
                gridView.setAdapter(adapter);
            }
        } else {
            // Without an account, refresh is disabled and the grid shows only the login prompt.
            swipeRefresh.setEnabled(false);
            emptyView.setText(R.string.please_login_to_view_your_download_history);
            gridView.setEmptyView(emptyView);
            gridView.setAdapter(null);
        }

        return view;
    }

    private void showImages(final ArrayList<Image> images) {
        // Rebuilt for every batch, so it holds only the latest page, not the whole history.
        this.images = new ArrayList<Image>();
        String contributorid,folder,filename;

        if (images != null) {
            for (Image image : images) {
                contributorid = image.getContributorid();
                folder = image.getFolder();
                filename = image.getFilename();
                // An image with any empty identifying part is dropped; a batch of three where one
                // has an empty folder adds two.
                if (contributorid.isEmpty() || folder.isEmpty() || filename.isEmpty()) {
                    continue;
                }
                this.images.add(image);

            }
        }

        if (getActivity() == null || !isAdded()) // not attached to activity
            return;
        // This batch, which a later load may replace in the field before the runnable runs.
        final ArrayList<Image> batch = this.images;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // A first load or refresh replaces the adapter, so the new batch is not appended
                // to the old pages.
                if (refreshPending) {
                    adapter = new DownloadHistoryAdapter(getContext());
                    emptyView.setText(R.string.no_download_history);
                    gridView.setEmptyView(emptyView);
                    gridView.setAdapter(adapter);
                }
                adapter.addItems(batch);
                // Cleared after applying, so the next scroll page appends to this adapter.
                refreshPending = false;
            }
        });
    }

    /**
     * Maps message 0 to stopping the spinner and 1 to starting it; other codes are ignored.
     */
    private Handler handler = new Handler() {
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
}
