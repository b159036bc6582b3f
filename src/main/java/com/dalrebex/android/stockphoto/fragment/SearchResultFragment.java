/*
 * Shows stock-image search results in a staggered grid and lets the user page through them, narrow
 * them with a filter popup, jump to related keywords and add images to likeboxes. onCreate reads
 * the query, media type, request type and container id from the arguments, and onCreateView wires
 * the views, grid and endless-scroll listener before calling refreshResults and
 * loadRelatedKeywords. Each loader creates a new RestClient whose callback stores imageData and
 * calls showResults, which builds the adapter once and appends later pages. requestType picks the
 * loader that runs when scrolling reaches the end, and the shared handler toggles the static
 * loading flag and the progress bar around keyword and advanced requests.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.adapter.ColorPaletteAdapter;
import com.dalrebex.android.stockphoto.adapter.ImageAdapter;
import com.dalrebex.android.stockphoto.listeners.EndlessStaggeredScrollListener;
import com.dalrebex.android.stockphoto.listeners.ObjectCallback;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.listeners.ViewClickListener;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.GlobalData;
import com.dalrebex.android.stockphoto.model.ImageData;
import com.dalrebex.android.stockphoto.model.Lightbox;
import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.LightboxManager;
import com.android.stockphoto.utility.SearchQueryBuilder;
import com.dalrebex.android.stockphoto.views.LikeboxPanel;
import com.dalrebex.android.stockphoto.webservice.RestClient;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the ViewClickListener for the likebox panel's switch and create buttons, and as the
 * ObjectCallback that LightboxManager reports to after a likebox is created.
 */
public class SearchResultFragment extends Fragment implements ViewClickListener,ObjectCallback{

    private RecyclerView resultGrid;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Read from R.integer.column_count, which resources can vary by configuration, so it is read
     * again in onConfigurationChanged.
     */
    private int columnCount;
    RestClient restClient;
    /**
     * Most recent page returned by any loader; showResults reads it, and refreshResults treats
     * null as meaning the keyword search has not run yet.
     */
    ImageData imageData;
    private String query;
    private String mediaType;
    /**
     * Assigned only in onConfigurationChanged, so it stays 0 until the first configuration change;
     * it is passed to getScreenWidth.
     */
    private int orientation;
    /**
     * Copied with totalItemCount from onLoadMore so scrollListener.reset can restore the paging
     * position when a new layout manager is built.
     */
    private int currentPage;
    private int totalItemCount;
    private ImageAdapter resultAdapter;
    /**
     * Starts from the "request" argument; a keyword chip sets it to 456 and applying the filter
     * popup sets it to 789.
     */
    private int requestType;
    View pickerView;
    AlertDialog pickerDialog;
    /**
     * Built by SearchQueryBuilder from the filter popup's choices and read only by
     * loadAdvancedSearch.
     */
    ArrayMap<String, String> advanceParams;

    SearchQueryBuilder searchBuilder;
    /*UI Elements*/
    SlidingUpPanelLayout slidingPanel;
    LinearLayout relatedKeywordLayout;
    HorizontalScrollView relatedKeywordScroll;
    TextView titleText, counterText, emptyText;
    ProgressBar progressBar;
    ImageButton squareButton, likeboxButton, filterButton;
    LikeboxPanel likeboxPanel;
    PopupWindow filterPopup;
    RadioGroup sortGroup, filterGroup, orientationGroup, collectionGroup, freshnessGroup, peopleGroup;
    GridView colorGrid;
    ToggleButton cutoutToggle;
    EditText keywordEdit;

    /**
     * Parameters for keyword searches; buildSearchParams rebuilds the map from scratch each time
     * the query changes.
     */
    private ArrayMap<String, String> searchParams;
    /**
     * Static, so it is shared by every instance of this class; handler codes 1 and 2 set it true
     * and code 0 sets it false.
     */
    public static boolean loading;
    /**
     * Id of the container view this screen lives in; it is handed to the SearchFragment opened
     * from the toolbar and to ImageAdapter.
     */
    private int containerId;
    EndlessStaggeredScrollListener scrollListener;
    /**
     * Reacts to the "action" extra: 1 refreshes the likebox panel, 2 switches the grid to Add
     * mode, 4 does both; a missing extra reads as 0 and, like any other value, is ignored.
     */
    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.info("searchresultbroadcast","on received");
            int action = intent.getIntExtra("action",0);
            if (action == 1) {
                likeboxPanel.refresh();
            }else if (action == 2) {
                resultAdapter.setMode(ImageAdapter.Mode.Add);
            }else if (action == 4) {
                likeboxPanel.refresh();
                resultAdapter.setMode(ImageAdapter.Mode.Add);
            }
        }
    };
    // 0: loading finished, 1: loading next page, 2: loading a new search (clears current results)
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    SearchResultFragment.loading = false;
                    progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    SearchResultFragment.loading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    SearchResultFragment.loading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    // Before the first results arrive there is no adapter and nothing to clear, so
                    // only the flag and progress bar change.
                    if (resultAdapter != null) {
                        resultAdapter.clearImages();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Dropping the popup makes the next showFilterPopup call build fresh views instead of
        // reusing ones tied to this fragment.
        filterPopup = null;
        // Pairs with the registration in onCreate so the receiver stops getting likebox events
        // once the fragment is gone.
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(searchReceiver);
        super.onDestroy();
    }

    /**
     * Shared by the square, likebox, filter and toolbar search buttons; the square button has no
     * case here, so its clicks do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_btn_search:
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Swaps this screen for a new SearchFragment tagged "home" in the same
                    // container; addToBackStack(null) lets Back return to these results.
                    fragmentTransaction.replace(containerId, SearchFragment.newInstance(containerId), "home");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                case R.id.result_ib_likebox:
                    // The button's selected state tracks whether the likebox panel is open;
                    // opening is offered only once results have an adapter.
                    if (likeboxButton.isSelected()) {
                        hideLikeboxPanel();
                    } else {
                        if (resultAdapter != null) {
                            showLikeboxPicker();
                        }
                    }
                    break;
                case R.id.result_ib_filter:
                    // Marked selected while the popup is showing; the popup's dismiss listener
                    // clears it again.
                    filterButton.setSelected(true);
                    showFilterPopup(v);
                    break;

            }
        }


    };

    /**
     * Fetches keywords related to the current query in the device language; on success one chip
     * per keyword fills the horizontal row, a null or empty list hides the row, and errors leave
     * the row as it was.
     */
    private void loadRelatedKeywords(){
        // The field is reassigned, so it always refers to the client of the most recently started
        // request.
        restClient = new RestClient();

        restClient.getKeywordForRelatedSearch(Locale.getDefault().getLanguage(), query);
        restClient.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                final ArrayList<String> keywords = (ArrayList<String>) result;
                // A reply after the screen was left is dropped.
                if (getActivity() == null || !isAdded()) return;
                if (keywords != null && keywords.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Old chips are removed first so chips from an earlier query never sit
                            // beside the new ones.
                            relatedKeywordLayout.removeAllViews();
                            relatedKeywordScroll.setVisibility(View.VISIBLE);
                            for (String keyword : keywords) {
                                // getContext turns null once the fragment is detached; the loop
                                // stops and keeps only the chips added so far.
                                if (getContext() == null) {
                                    break;

                                }
                                Button keywordButton = new Button(getContext());
                                LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Margins and padding are raw pixels, so the gaps look smaller on
                                // denser screens.
                                buttonLayoutParams.setMargins(10, 0, 10, 0);
                                keywordButton.setLayoutParams(buttonLayoutParams);
                                keywordButton.setText(keyword);
                                keywordButton.setPadding(10, 0, 10, 0);

                                keywordButton.setBackground(getResources().getDrawable(R.drawable.keyword_rounded_corner));
                                keywordButton.setTextColor(getResources().getColor(R.color.generalGrey));
                                // setTextSize with one argument uses scaled sp units.
                                keywordButton.setTextSize(10);
                                keywordButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Chosen by a chip: clears the grid, runs a keyword search
                                        // for the new keyword (page 1) and loads its related
                                        // keywords.
                                        if (resultAdapter != null) {
                                            resultAdapter.clearImages();
                                        }
                                        query = ((Button) v).getText().toString();
                                        requestType = 456;
                                        // Must run before loadSearchPage, which sends searchParams
                                        // and so needs the new keyword already in the map.
                                        buildSearchParams();
                                        loadSearchPage(1);
                                        loadRelatedKeywords();
                                    }
                                });
                                relatedKeywordLayout.addView(keywordButton);

                            }
                        }
                    });


                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            relatedKeywordScroll.setVisibility(View.GONE);
                        }
                    });

                }
            }

            @Override
            public void onError(Err err) {
            }
        });
    }

    /**
     * Reverses what the picker set up: a panel height of 0 with COLLAPSED state takes the panel
     * off screen, and the grid returns to Normal mode.
     */
    private void hideLikeboxPanel() {
        slidingPanel.setPanelHeight(0);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        likeboxButton.setSelected(false);
        resultAdapter.setMode(ImageAdapter.Mode.Normal);
    }

    // Request types: 456 keyword search, 123 similar images, 789 advanced search
    private void refreshResults() {
        // A keyword search with a cached page, as when the view is rebuilt on returning from the
        // back stack, shows it without a new request; similar-image mode always reloads page 1,
        // and any other type shows whatever imageData holds.
        if (requestType == 456) {
            if (imageData == null) {
                loadSearchPage(1);
            } else {
                showResults();
            }
        } else if (requestType == 123) {
            loadSimilarImages(1);
        }else{
            showResults();
        }


    }

    /**
     * Posts to the UI thread because REST callbacks call it; nothing happens when the fragment has
     * no activity or is not added.
     */
    private void showResults() {
        Activity activity = getActivity();
        if (activity != null && isAdded())
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getTotal is parsed with Long.valueOf and formatted with US grouping, so a
                    // total of 1234567 appears as "1,234,567" in the matches string.
                    long total = Long.valueOf(imageData.getTotal());
                    String strTotal = NumberFormat.getNumberInstance(Locale.US).format(total);
                    titleText.setText(query);
                    counterText.setText(getContext().getString(R.string.matches, strTotal));
                    // The adapter is created once, seeded with the first page's images and sized
                    // to the screen width.
                    if (resultAdapter == null) {
                        Logs.info("adapterchk", "searchResultAdapter is null");
                        resultAdapter = new ImageAdapter(getContext(), containerId, imageData.getImage());
                        resultAdapter.setItemWidth(getScreenWidth(orientation));
                    }
                    // A grid without an adapter gets the existing one as-is, so a rebuilt view
                    // shows earlier pages without appending imageData twice; otherwise the new
                    // page is appended.
                    if (resultGrid.getAdapter() == null) {
                        Logs.info("adapterchk", "getAdapter is null");
                        resultGrid.setAdapter(resultAdapter);
                    } else {
                        resultAdapter.addImages(imageData.getImage());
                    }

                    // Empty text appears when the adapter holds no images, such as a search with
                    // zero matches.
                    if (resultAdapter.getImages() == null || resultAdapter.getImages().size() == 0  ) {
                        Logs.info("crosscheck", "here");
                        emptyText.setVisibility(View.VISIBLE);
                    }else{
                        Logs.info("crosscheck", "here gone");
                        emptyText.setVisibility(View.GONE);
                    }
                    // Reapplied after the adapter so the grid lays out with the current column
                    // count.
                    resultGrid.setLayoutManager(layoutManager);


                }
            });
    }

    /**
     * Sort is fixed at "0", the filter is the media type from the arguments and the country comes
     * from GlobalData.
     */
    private void buildSearchParams() {
        searchParams = new ArrayMap<>();
        searchParams.put("keyword", query);
        searchParams.put("sort", "0");
        searchParams.put("filter", mediaType);
        searchParams.put("country", GlobalData.getGlobalInstance().getCountryShort());
    }

    /**
     * Shows a single-line name field; Create with a non-blank name asks LightboxManager to make
     * the likebox and report back to onResult. A blank or whitespace-only name does nothing, and
     * the name is sent untrimmed.
     */
    private void showCreateLikeboxDialog() {
        final EditText input = new EditText(getContext());
        input.setSingleLine();
        // The pixel dimension is applied with COMPLEX_UNIT_PX so it is not scaled a second time.
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_text));
        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.standard_horizontal_margin);
        params.setMargins(margin, 0, margin, 0);
        input.setLayoutParams(params);
        container.addView(input);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.create_new_likebox);
        builder.setMessage(R.string.enter_a_name_for_your_new_likebox);
        builder.setView(container);
        // Set up the buttons
        builder.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString();
                if (!name.trim().isEmpty()) {
                    LightboxManager manager = LightboxManager.getInstance();
                    // The listener is set before createLightbox so its result reaches onResult.
                    manager.setListener(SearchResultFragment.this);
                    manager.createLightbox(name);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * With at least one likebox, shows a list with one "name (total)" row per likebox, such as
     * "Travel (12)"; with none, it falls back to the create dialog.
     */
    private void showLikeboxPicker() {

        LightboxManager manager = LightboxManager.getInstance();
        final ArrayList<Lightbox> lightboxes = manager.getLightboxes();

        if (lightboxes != null && lightboxes.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            pickerView = inflater.inflate(R.layout.dialog_with_list, null, false);
            ListView listView = pickerView.findViewById(R.id.dialog_listview);
            TextView title = pickerView.findViewById(R.id.dialog_title);
            TextView description = pickerView.findViewById(R.id.dialog_description);
            title.setText(R.string.my_likeboxes);
            description.setText(R.string.please_select_likebox_folder);

            List<String> list = new ArrayList<>();
            for (Lightbox lightbox : lightboxes) {
                list.add(lightbox.getName() + " (" + lightbox.getTotal() + ")");
            }
            ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, list);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // pickerDialog is assigned before show, so it is already set when a row is
                    // tapped.
                    pickerDialog.dismiss();
                    likeboxButton.setSelected(true);
                    // An open panel only has its state reasserted; otherwise it first gets its
                    // collapsed height back, since hideLikeboxPanel set that height to 0.
                    if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        Logs.info("slidingpanel", "expanded");
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    } else {
                        slidingPanel.setPanelHeight((int) getResources().getDimension(R.dimen.slidingPanelCollapsedHeight));
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                    // The row position indexes the manager's current list, which matches the rows
                    // as long as that list is unchanged while the dialog is open.
                    likeboxPanel.setLightbox(LightboxManager.getInstance().getLightboxes().get(position));

                    // Routes the panel's switch and create buttons to onPanelButtonClick.
                    likeboxPanel.setOnPanelButtonClickListener(SearchResultFragment.this);

                }
            });
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                    .setView(pickerView)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // CANCEL
                        }
                    });
            pickerDialog = dialogBuilder.create();
            pickerDialog.show();
        } else {
            showCreateLikeboxDialog();
        }
    }

    /**
     * Rebuilds the layout manager for the new column count, resizes items to the new width and
     * resets the scroll listener to the saved page and item count so endless loading continues
     * from the same place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        columnCount = getActivity().getResources().getInteger(R.integer.column_count);
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        if (resultAdapter != null) {
            resultAdapter.setItemWidth(getScreenWidth(orientation));
        }
        if (scrollListener != null) {
            // reset receives the new manager because the listener measures scroll position against
            // it.
            scrollListener.reset(currentPage,totalItemCount,layoutManager);
        }
        resultGrid.addOnScrollListener(scrollListener);
        resultGrid.setLayoutManager(layoutManager);
    }


    /**
     * Code 1 shows progress without clearing, so page 1 here adds to what the grid holds; callers
     * that start a new keyword clear the adapter first, as the chip handler does. Errors only hide
     * the progress bar.
     */
    private void loadSearchPage(int page) {
        handler.sendEmptyMessage(1);
        restClient = new RestClient();
        restClient.advanceSearch(page, searchParams);
        restClient.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                handler.sendEmptyMessage(0);
                imageData = (ImageData) result;
                showResults();
            }

            @Override
            public void onError(Err err) {
                handler.sendEmptyMessage(0);
            }
        });
    }


    /**
     * Returns the current display's width in pixels; the metrics follow the current rotation, so
     * the value changes when the device turns.
     */
    private int getScreenWidth(int orientation) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logs.info("measurement", "land: " + displaymetrics.widthPixels);
            return displaymetrics.widthPixels;
        } else {
            Logs.info("measurement", "port: " + displaymetrics.widthPixels);
            return displaymetrics.widthPixels;
        }
    }
    /**
     * Requests similar images for the query with the page and "100"; no handler codes are posted,
     * so the progress bar and loading flag stay as they are, and errors are ignored.
     */
    private void loadSimilarImages(int page){
        restClient = new RestClient();
        restClient.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                imageData = (ImageData) result;
                showResults();
            }

            @Override
            public void onError(Err err) {

            }
        });
        restClient.getSimilarImage(query, String.valueOf(page),"100");

    }
    /**
     * Needs the arguments Bundle that newInstance sets; it is read here rather than in
     * onCreateView so the values are ready before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so broadcasts reach this fragment for its whole
        // lifetime, not just while it is visible.
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(searchReceiver,new IntentFilter("likebox-event-notification"));
        setHasOptionsMenu(true);
        query = getArguments().getString("query");
        mediaType = getArguments().getString("mediatype");
        requestType = getArguments().getInt("request");
        containerId = getArguments().getInt("container");
        // Prepares keyword parameters up front so refreshResults can start a keyword search from
        // onCreateView.
        buildSearchParams();

    }

    /**
     * Sends advanceParams as built by the filter popup; success stores and shows the page, and
     * failure only hides progress.
     */
    public void loadAdvancedSearch(int page) {
        // Page 1 posts code 2, which clears the grid for a new filtered search. Later pages post
        // code 1 and append.
        if (page > 1) {
            handler.sendEmptyMessage(1);
        }else{
            handler.sendEmptyMessage(2);
        }

        restClient = new RestClient();
        restClient.advanceSearch(page, advanceParams);
        restClient.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                Logs.info("AdvanceSearchManager", "success");
                handler.sendEmptyMessage(0);

                imageData = (ImageData) result;
                showResults();
            }

            @Override
            public void onError(Err err) {
                Logs.info("AdvanceSearchManager", "failed");
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Values travel in the arguments Bundle, which the framework restores when it recreates the
     * fragment, so onCreate can read them back.
     */
    public static SearchResultFragment newInstance(String query, String mediaType, int request, int container) {

        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putString("mediatype", mediaType);
        args.putInt("request", request);
        args.putInt("container", container);
        fragment.setArguments(args);
        return fragment;
    }

    private void showFilterPopup(View v) {

        // The popup and its views are built once and reused, so the filter choices survive between
        // openings until onDestroy clears the popup.
        if (filterPopup == null) {
            filterPopup = new PopupWindow(getContext());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View contentView = inflater.inflate(R.layout.advance_search_layout, null);
            sortGroup = contentView.findViewById(R.id.rg_sort_by);
            filterGroup = contentView.findViewById(R.id.rg_filter_by);
            orientationGroup = contentView.findViewById(R.id.rg_orientation);
            collectionGroup = contentView.findViewById(R.id.rg_collection);
            freshnessGroup = contentView.findViewById(R.id.rg_freshness);
            peopleGroup = contentView.findViewById(R.id.rg_people);
            cutoutToggle = contentView.findViewById(R.id.toggle_cutout);
            keywordEdit = contentView.findViewById(R.id.et_keyword);
            colorGrid = contentView.findViewById(R.id.gv_colorpicker);
            Button applyButton = contentView.findViewById(R.id.btn_refresh_result);
            colorGrid.setAdapter(ColorPaletteAdapter.getInstance(getContext()));


            // Defaults set when the popup is first built: relevance sort and the "all" filter.
            sortGroup.check(R.id.sort_relevance);
            filterGroup.check(R.id.filter_all);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Switching the request type makes later onLoadMore pages go through
                    // loadAdvancedSearch.
                    requestType = 789;
                    ArrayMap<String, Integer> checkValues = new ArrayMap<>();
                    checkValues.put("sort", sortGroup.getCheckedRadioButtonId());
                    checkValues.put("filter", filterGroup.getCheckedRadioButtonId());
                    checkValues.put("orientation", orientationGroup.getCheckedRadioButtonId());
                    checkValues.put("collection", collectionGroup.getCheckedRadioButtonId());
                    checkValues.put("freshness", freshnessGroup.getCheckedRadioButtonId());
                    checkValues.put("people", peopleGroup.getCheckedRadioButtonId());
                    // Colour comes from the shared palette adapter's selected position rather than
                    // a radio group.
                    checkValues.put("color", ColorPaletteAdapter.getInstance(getContext()).getSelectedPosition());
                    // A checked cutout toggle is sent as its view id, an unchecked one as -1.
                    checkValues.put("others", cutoutToggle.isChecked() ? cutoutToggle.getId() : -1);

                    String keyword = keywordEdit.getText().toString().trim();

                    if (!keyword.isEmpty()) {
                        // Inner spaces become '+', so "red car" is sent as "red+car"; an empty
                        // keyword passes through as an empty string.
                        keyword = keyword.replace(" ","+");
                    }
                    searchBuilder = new SearchQueryBuilder();
                    // Combines the checked ids, the extra keyword and the current query into
                    // request parameters.
                    advanceParams = searchBuilder.buildSearchParams(checkValues, keyword,query);

                    // Page 1 posts code 2, which clears the grid; dismissing then runs the dismiss
                    // listener, which deselects the filter button.
                    loadAdvancedSearch(1);
                    filterPopup.dismiss();
                }
            });
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    filterButton.setSelected(false);
                }
            });

            filterPopup.setContentView(contentView);
            filterPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            filterPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filterPopup.setElevation(2);
            }
            // Outside touches close the popup, and focusability lets the keyword field take
            // typing.
            filterPopup.setOutsideTouchable(true);
            filterPopup.setFocusable(true);
        }
        // The palette adapter is a shared instance, so it is redrawn on every opening, including
        // when the popup is reused.
        ColorPaletteAdapter.getInstance(getContext()).notifyDataSetChanged();
        // Anchored below the filter button that was clicked.
        filterPopup.showAsDropDown(v);
    }


    /**
     * Hides the action_more item and the item with id 9876 when the menu contains them; the
     * inflater is not used.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem moreItem = menu.findItem(R.id.action_more);
        MenuItem sell = menu.findItem(9876);
        if (moreItem != null)
            moreItem.setVisible(false);
        if (sell != null)
            sell.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gridview_layout, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, and its back icon pops the back stack through
        // MainActivity, so the host must be a MainActivity.
        toolbar.setNavigationIcon(R.drawable.back);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).popCurrentBackStack();
            }
        });

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);


        slidingPanel = view.findViewById(R.id.sliding_layout);
        relatedKeywordScroll = view.findViewById(R.id.related_keyword_scrollview);
        relatedKeywordLayout = view.findViewById(R.id.related_keyword_layout);
        likeboxPanel = view.findViewById(R.id.likebox_panel);
        titleText = view.findViewById(R.id.result_tv_title);
        counterText = view.findViewById(R.id.result_tv_counter);
        emptyText = view.findViewById(R.id.emptytext);
        squareButton = view.findViewById(R.id.result_ib_square);
        likeboxButton = view.findViewById(R.id.result_ib_likebox);
        filterButton = view.findViewById(R.id.result_ib_filter);
        Button searchBtn = view.findViewById(R.id.toolbar_btn_search);
        progressBar = view.findViewById(R.id.pb_searchresult);
        resultGrid = view.findViewById(R.id.result_grid);
        squareButton.setOnClickListener(clickListener);
        likeboxButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        searchBtn.setOnClickListener(clickListener);

        // Similar-image results have no filter, so that button is hidden and the likebox button
        // moves to the right edge.
        if (requestType == 123){
            filterButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) likeboxButton.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            likeboxButton.setLayoutParams(params);

        }else{
            filterButton.setVisibility(View.VISIBLE);
        }
        resultGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 2 pixels on every side of each grid item.
                outRect.set(2, 2, 2, 2);
            }
        });

        columnCount = getActivity().getResources().getInteger(R.integer.column_count);
        titleText.setText(query);
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        // The listener outlives the view; a rebuilt view keeps it and only resets it with the
        // saved page, item count and new layout manager.
        if (scrollListener == null) {
            scrollListener = new EndlessStaggeredScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // The listener reports the page it has reached, so the next request asks for
                    // page + 1.
                    currentPage = page;
                    totalItemCount = totalItemsCount;
                    Logs.info("mycheck", "on load more: " + page);
                    if (requestType == 456) {
                        loadSearchPage(page + 1);
                    } else if (requestType == 123) {
                        loadSimilarImages(page+1);
                    } else if (requestType == 789) {
                        loadAdvancedSearch(page + 1);
                    }
                }
            };
        } else {
            Logs.info("current", "page: " + currentPage);
            Logs.info("current", "total: " + totalItemCount);
            scrollListener.reset(currentPage, totalItemCount, layoutManager);
        }


        resultGrid.addOnScrollListener(scrollListener);
        resultGrid.setLayoutManager(layoutManager);

        // Likeboxes need an account, so without one the button is hidden.
        if (AccountHelper.getInstance().hasAccount()) {
            likeboxButton.setVisibility(View.VISIBLE);
            likeboxButton.setSelected(false);
        } else {
            likeboxButton.setVisibility(View.GONE);
        }
        // Starts the results and the related keywords; each reports back through its own callback.
        refreshResults();
        loadRelatedKeywords();

        return view;
    }


    /**
     * Other button ids are ignored.
     */
    @Override
    public void onPanelButtonClick(View v) {
        if (v.getId() == R.id.btn_switchlikebox) {
            showLikeboxPicker();
        } else if (v.getId() == R.id.btn_createlikebox) {
            showCreateLikeboxDialog();
        }
    }

    /**
     * Called by LightboxManager after createLightbox; on the UI thread it marks the likebox button
     * selected, shows the first likebox of the returned list in the panel and switches the grid to
     * Add mode.
     */
    @Override
    public void onResult(Object result) {
        Logs.info("SearchResult","on success");
        final ArrayList<Lightbox> lightboxes = (ArrayList<Lightbox>) result;

        Activity activity = getActivity();
        if (activity != null && isAdded())
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    likeboxButton.setSelected(true);
                    likeboxPanel.setLightbox(lightboxes.get(0));
                    likeboxPanel.setOnPanelButtonClickListener(SearchResultFragment.this);
                    resultAdapter.setMode(ImageAdapter.Mode.Add);
                }
            });
    }

    /**
     * Failures from LightboxManager are ignored, leaving the panel as it was.
     */
    @Override
    public void onError (Object error){

    }

}
