/*
 * Sliding panel that shows the current lightbox's images in a ViewPager, with a title, a page
 * counter and page buttons. setLightbox records the lightbox with the shared LightboxManager,
 * fills in the title and page count, then asks the manager to load the images. When the images
 * arrive, the panel sends a local "likebox-event-notification" broadcast and rebuilds the pager.
 * The delete button toggles every image's checked flag and calls refresh. Next and previous move
 * the pager one page, and any other panel button goes to the listener set by
 * setOnPanelButtonClickListener.
 */
package com.dalrebex.android.stockphoto.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.adapter.TabPagerAdapter;
import com.dalrebex.android.stockphoto.fragment.PanelGridFragment;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.listeners.ObjectCallback;
import com.dalrebex.android.stockphoto.listeners.ViewClickListener;
import com.dalrebex.android.stockphoto.model.Image;
import com.dalrebex.android.stockphoto.model.Lightbox;
import com.android.stockphoto.utility.LightboxManager;

public class LikeboxPanel extends LinearLayout implements View.OnClickListener {
    /**
     * Kept for inflating the layout, reading resources and string formats, and the activity casts
     * in setupPager, so it must be an AppCompatActivity.
     */
    private Context context;
    // UI
    private TextView titleView;
    private TextView pageView;
    private ViewPager viewPager;
    private Button deleteButton;

    // Model
    private Lightbox lightbox;
    /**
     * Number of pages: the lightbox total divided by PanelGridFragment.PER_PAGE, rounded up. It is
     * the upper bound for the next button.
     */
    private int pageCount;
    /**
     * Zero-based index of the shown page. onPageSelected sets it, and updatePageInfo resets it to
     * 0.
     */
    private int currentPage;

    // Adapter
    TabPagerAdapter pagerAdapter;

    /**
     * State of the select-all toggle. The delete button flips it, and refresh applies it again.
     */
    private boolean allChecked = false;

    /**
     * Receives clicks on panel buttons that onClick does not handle itself. It must be set before
     * such a click arrives.
     */
    ViewClickListener panelButtonClickListener;

    public LikeboxPanel(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LikeboxPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public LikeboxPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public void initViews() {
        // Passing this as the root attaches the inflated layout as the panel's children, so the
        // ids below are found inside it.
        final View panelView = LinearLayout.inflate(context, R.layout.likebox_sliding_layout, this);

        Button switchLikeBoxBtn = panelView.findViewById(R.id.btn_switchlikebox);
        Button createLikeboxBtn = panelView.findViewById(R.id.btn_createlikebox);
        Button nextPageBtn = panelView.findViewById(R.id.btn_next);
        Button previousPageBtn = panelView.findViewById(R.id.btn_previous);
        deleteButton = panelView.findViewById(R.id.btn_deleteLbItem);
        viewPager = panelView.findViewById(R.id.lb_viewpager);
        titleView = panelView.findViewById(R.id.lb_title);
        pageView = panelView.findViewById(R.id.tv_page);

        switchLikeBoxBtn.setOnClickListener(this);
        createLikeboxBtn.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        nextPageBtn.setOnClickListener(clickListener);
        previousPageBtn.setOnClickListener(clickListener);

    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    // With pageCount 3, next moves the pager from page 0 or 1; on page 2 it only
                    // logs.
                    if (currentPage < pageCount - 1) {
                        // currentPage + 1 is worked out when the Runnable runs, 100 ms after the
                        // click, not at the moment of the click.
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(currentPage + 1, true);
                            }
                        }, 100);
                    } else {
                        Logs.info("LikeboxPanel", "reach limit");
                    }
                    break;

                case R.id.btn_previous:
                    if (currentPage > 0) {
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(currentPage - 1, true);
                            }
                        }, 100);
                    } else {
                        Logs.info("LikeboxPanel", "reach limit");
                    }
                    break;
            }
        }
    };

    /**
     * Registers the result callback on the manager singleton before starting the load for the
     * lightbox id. On success the panel broadcasts and rebuilds the pager; on error nothing
     * happens.
     */
    private void getLikeboxItems() {
        Logs.info("likeItem", "here");
        final LightboxManager lightboxManager = LightboxManager.getInstance();
        lightboxManager.setListener(new ObjectCallback() {
            @Override
            public void onResult(Object obj) {
                // Broadcast here
                Intent intent = new Intent("likebox-event-notification");
                intent.putExtra("action", 2);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // The pager is rebuilt only after the load succeeds, so it is created once the
                // images are in the manager.
                setupPager();


            }

            @Override
            public void onError(Object obj) {

            }
        });
        lightboxManager.loadLightboxImages(lightbox.getId());
    }


    @Override
    public void onClick(View view) {

        Logs.info("mtfk", "here click");
        // The delete button flips the checked flag on every image the manager holds. Every other
        // button id falls through to the panel listener.
        switch (view.getId()) {
            case R.id.btn_deleteLbItem:
                Logs.info("mtfk", "here la");
                if (allChecked) {
                    // uncheck all
                    for (Image img : LightboxManager.getInstance().getImages()) {
                        img.setChecked(false);
                    }
                    allChecked = false;
                } else {
                    // check all
                    for (Image img : LightboxManager.getInstance().getImages()) {
                        img.setChecked(true);
                    }
                    allChecked = true;
                }
                // refresh rebuilds the page info and the pager after the flags change. It also
                // resets currentPage to 0 through updatePageInfo.
                refresh();

                break;
            default:
                panelButtonClickListener.onPanelButtonClick(view);
                break;
        }
    }

    public void setOnPanelButtonClickListener(ViewClickListener listener) {
        panelButtonClickListener = listener;
    }


    /**
     * Takes its page total from lightbox.getTotal(), or 0 when there is no lightbox.
     * Integer.parseInt throws if the total is null or not numeric. The pager work is posted
     * through runOnUiThread, so it runs on the main thread whichever thread calls setupPager.
     */
    private void setupPager() {
        // no lightbox means an empty pager
        int total;
        if (lightbox == null) {
            total = 0;
        } else {
            total = Integer.parseInt(lightbox.getTotal());
        }
        pagerAdapter = new TabPagerAdapter(((AppCompatActivity) context).getSupportFragmentManager(), total);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewPager.setAdapter(pagerAdapter);
                // Restores the page held in currentPage, which is 0 after updatePageInfo has run.
                viewPager.setCurrentItem(currentPage);
                // The listener of an earlier setup goes, so onPageSelected runs once.
                viewPager.clearOnPageChangeListeners();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The label is one-based: position 0 shows as page "1" of the adapter's
                        // page count.
                        final String currPage = String.valueOf(position + 1);
                        final String totalPage = String.valueOf(pagerAdapter.getPageCount());
                        final String pageInfo = context.getString(R.string.page_current_page_of_total_page, currPage, totalPage);

                        // Stores the zero-based position that next and previous step from.
                        currentPage = position;
                        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pageView.setText(pageInfo);
                            }
                        });
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        });
    }


    /**
     * Rereads the current lightbox from the manager, then writes allChecked onto the first image
     * only, when there is one. After that, updatePageInfo runs before setupPager, so the counter
     * and the pager both start again from page 0.
     */
    public void refresh() {
        lightbox = LightboxManager.getInstance().getCurrentLightbox();
        // update check
        if (LightboxManager.getInstance().getImages().size() > 0) {
            LightboxManager.getInstance().getImages().get(0).setChecked(allChecked);
        }

        updatePageInfo();
        setupPager();

    }

    /**
     * Returns early when no lightbox is set, which leaves the counter and title unchanged.
     */
    public void updatePageInfo() {
        if (lightbox == null)
            return;

        currentPage = 0;
        int total = Integer.valueOf(lightbox.getTotal());
        // Rounds up: with a total of 45 and 20 per page, 45 / 20 = 2 with a remainder of 5, so
        // pageCount becomes 3. A total of 0 gives a pageCount of 0.
        pageCount = total / PanelGridFragment.PER_PAGE;

        if (total % PanelGridFragment.PER_PAGE > 0)
            pageCount++;

        // A pageCount of 0 still shows as "1 of 1".
        String pageInfo = context.getString(R.string.page_current_page_of_total_page, "1", pageCount != 0 ? String.valueOf(pageCount) : "1");
        pageView.setText(pageInfo);
        // The item count is appended in parentheses only when the total is non-null.
        if (lightbox.getTotal() == null) {
            titleView.setText(lightbox.getName());
        } else {
            titleView.setText(lightbox.getName() + " (" + lightbox.getTotal() + ")");
        }


    }

    /**
     * A null lightbox is still passed to the manager, but locally it is replaced by an empty
     * Lightbox, so updatePageInfo and getLikeboxItems always get an object.
     */
    public void setLightbox(Lightbox lightbox) {
        LightboxManager.getInstance().setCurrentLightbox(lightbox);
        if (lightbox == null)
            this.lightbox = new Lightbox();
        else
            this.lightbox = lightbox;

        updatePageInfo();
        getLikeboxItems();
    }
}
