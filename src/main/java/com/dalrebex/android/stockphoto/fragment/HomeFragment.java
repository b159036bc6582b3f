/*
 * Runs the landing screen: a wallpaper with its id, a search bar with keyword suggestions, four
 * content-type buttons, a drawer listing categories, and a notice asking a signed-in user to
 * accept agreements. Typed text of three or more characters goes to fetchKeywordSuggestions. A
 * keyboard search, a picked suggestion or a tapped category all go through performSearch.
 * performSearch records the keyword in history and swaps in a SearchResultFragment filtered by the
 * current contentType. The drawer first shows the bundled categories, then the service list once
 * it arrives; swipe-to-refresh fetches that list again. onCreateView must bind the views before
 * anything touches searchBarLayout or updateNoticeLayout.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.TermsAndConditionActivity;
import com.dalrebex.android.stockphoto.utils.ImageResources;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.utils.StringConstants;
import com.dalrebex.android.stockphoto.database.dao.SearchHistoryDB;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Category;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.Profile;
import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.CreditHelper;
import com.android.stockphoto.utility.KeyboardUtils;
import com.android.stockphoto.utility.SearchHistoryHelper;
import com.dalrebex.android.stockphoto.webservice.RestClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import api.client.AgreementApi;
import api.client.RfWebServices;
import app.core.library.model.ApiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for showing app landing page. Shows Suggetion and Categories
 */


public class HomeFragment extends Fragment {
    /**
     * Set in setupDrawerAndToolbar; the toolbar's navigation click opens it and a category tap
     * closes it.
     */
    DrawerLayout drawerLayout;
    ListView menuListView;
    /**
     * Filter handed to every SearchResultFragment; bindViews sets it back to the all filter each
     * time the view is rebuilt.
     */
    String contentType = StringConstants.allFilter;
    Button allFileButton, photosButton, vectorButton, editorialButton;
    /**
     * The one content-type button shown as selected; the click listener clears it before marking
     * the new one, so only one stays highlighted.
     */
    Button selectedButton;
    AutoCompleteTextView searchEditText;
    /**
     * Gates showDropDown() in the suggestion callback; true while the fragment is started or its
     * view was just built, false after onStop.
     */
    boolean dropDownVisible;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds only the latest request's client; suggestion and category requests both overwrite it.
     */
    RestClient restClient;
    ArrayAdapter<String> suggestionAdapter;
    /**
     * Backs the drawer adapter, and item clicks index into it by position, so it is replaced as a
     * whole rather than edited in place.
     */
    List<Category> categories;
    LinearLayout searchBarLayout;
    /**
     * Request code for the terms screen; onActivityResult only reacts to this value.
     */
    public int termsRequestCode;
    ConstraintLayout updateNoticeLayout;
    Button agreeButton;

    public HomeFragment() {
        termsRequestCode = 100;
    }

    /**
     * {@link View.OnClickListener} for the content type Buttons.
     */
    private View.OnClickListener contentTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clears the old highlight first so two buttons are never selected together; an id not
            // in the switch still gets highlighted but leaves contentType as it was.
            selectedButton.setSelected(false);
            v.setSelected(true);
            selectedButton = (Button) v;
            // Maps each button to its filter constant; the choice applies to the next search only,
            // not to results already shown.
            switch (v.getId()) {

                case R.id.btn_allfile:
                    contentType = StringConstants.allFilter;
                    break;

                case R.id.btn_editorial:
                    contentType = StringConstants.editorialFilter;
                    break;

                case R.id.btn_photos:
                    contentType = StringConstants.photoFilter;
                    break;

                case R.id.btn_vector:
                    contentType = StringConstants.vectorFilter;
                    break;

            }

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // onStop cleared it; suggestions may drop down again now the screen is back.
        dropDownVisible = true;
        // Can only show the notice, never hide it; hiding happens in refresh, onActivityResult and
        // the agree button.
        refreshAgreementNotice();
    }

    @Override
    public void onStop() {
        super.onStop();
        dropDownVisible = false;
        // Closes the soft keyboard so it does not stay open over the next screen.
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which hides the action_more item.
        setHasOptionsMenu(true);

        // Open the image detail or the search results for the value handed over by the activity
        String articleId = ((MainActivity) getActivity()).articleId;
        // Null means the activity handed nothing over. A search started here uses the default all
        // filter, because no button can have been pressed yet.
        if (articleId != null) {
            // In the "photo" branch the value must have an underscore after index 6. For example,
            // "photo_123_abc" opens image "123", the text between index 6 and the last
            // underscore. Anything else, however short, is searched for.
            Log.d("mainactivity", articleId);
            // The prefix check ignores case, so "Photo_7_x" also opens image "7".
            if (articleId.regionMatches(true, 0, "photo", 0, 5))
                openImageDetail(articleId.substring(6, articleId.lastIndexOf("_")));
            else
                performSearch(articleId, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // widthPixels changes on rotation, so the search bar is resized to half of the new width.
        adjustSearchBarWidth();
    }

    /**
     * Shows the notice only when an account exists, the profile is loaded and all three agreement
     * fields parse to 0. For example, age "0", newsletter "0", tracking "0" makes it visible; age
     * "1" leaves it as it was.
     */
    public void refreshAgreementNotice() {
        // Without an account there are no agreements to ask for, so the notice keeps its current
        // state.
        if(!AccountHelper.getInstance().hasAccount()) return;

        Profile profile = CreditHelper.getInstance().getProfile();
        if(profile != null
                && profile.getAgreement_tracking() != null
                && profile.getAgreement_newsletter() != null
                && profile.getAgreement_age() != null
                && Integer.valueOf(profile.getAgreement_age()) == 0
                && Integer.valueOf(profile.getAgreement_newsletter()) == 0
                && Integer.valueOf(profile.getAgreement_tracking()) == 0
        ) {
            updateNoticeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when a new profile has arrived, possibly on a network thread: the notice is refreshed
     * on the UI thread, and it goes once the age agreement is given (e.g. on the Terms screen).
     */
    public void refresh() {
        // A profile can arrive after the fragment is detached; in that case there is no activity
        // to post to, so nothing is done.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Profile profile = CreditHelper.getInstance().getProfile();
                    // For example, age "1" hides the notice. The following refreshAgreementNotice
                    // then fails its all-zero test and cannot show it again.
                    if (profile != null && profile.getAgreement_age() != null
                            && Integer.valueOf(profile.getAgreement_age()) != 0) {
                        updateNoticeLayout.setVisibility(View.GONE);
                    }
                    refreshAgreementNotice();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_home, container, false);
        // Lets suggestion responses open the drop-down while this view exists. onStop() clears it so a
        // late response does not pop the list up.
        dropDownVisible = true;

        // Must run first: adjustSearchBarWidth needs searchBarLayout and refreshAgreementNotice
        // needs updateNoticeLayout, which are assigned here.
        bindViews(view);
        adjustSearchBarWidth();
        setupDrawerAndToolbar(view);

        // The bundled list fills the drawer at once. loadCategories replaces it only if the
        // service answers with a non-null list.
        loadDefaultCategories();
        loadCategories();
        refreshAgreementNotice();

        return view;
    }

    private void setupDrawerAndToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.home_toolbar);
        // The custom menu icon stays because the toggle's drawer indicator is switched off below.
        toolbar.setNavigationIcon(R.drawable.button_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        drawerLayout = view.findViewById(R.id.drawer_layout);
        // A transparent scrim keeps the content behind the open drawer undimmed.
        drawerLayout.setScrimColor(ContextCompat.getColor(getActivity()
                .getApplicationContext(), android.R.color.transparent));
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(),
                drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // With the indicator off, the toggle no longer opens the drawer from the icon, so the
        // click listener below opens it explicitly.
        toggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(toggle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        menuListView = view.findViewById(R.id.list_menu_items);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Shows the navigation icon on the toolbar; the title is hidden so only the toolbar's own
        // layout shows.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        swipeRefreshLayout = view.findViewById(R.id.category_swiperefresh);
        // A swipe refetches only the service list; the bundled defaults are not loaded again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
            }
        });
    }

    /**
     * Network callbacks send messages here instead of touching the view directly. what 1 starts
     * the refresh spinner, 0 stops it, and other values are ignored. The messages are handled on
     * the looper of the thread that built the fragment.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    swipeRefreshLayout.setRefreshing(true);
                    break;
            }
        }
    };

    private void bindViews(View view) {
        // The same randomIndex reads both arrays, so the id label matches the wallpaper.
        // loadImageSync returns only after the bitmap has loaded.
        String wallPaperUrl = ImageResources.drawableUris[MainActivity.randomIndex];
        ((TextView) view.findViewById(R.id.tv_imageid)).setText(ImageResources.imageIds[MainActivity.randomIndex]);
        ((ImageView) view.findViewById(R.id.iv_wallpaper)).setImageBitmap(ImageLoader.getInstance().loadImageSync(wallPaperUrl));
        searchBarLayout = view.findViewById(R.id.search_bar_layout);
        searchEditText = view.findViewById(R.id.et_searchquery);
        searchEditText.setTypeface(Typeface.createFromAsset(getActivity()
                .getAssets(), "fonts/SF-UI-Text-Regular.otf"));
        // Matches the length > 2 test in afterTextChanged: a suggestion request needs at least
        // three characters.
        searchEditText.setThreshold(3);

        updateNoticeLayout = view.findViewById(R.id.update_notice);
        updateNoticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(getContext(), TermsAndConditionActivity.class);
                // The result comes back to onActivityResult with termsRequestCode.
                startActivityForResult(intent, termsRequestCode);
            }
        });

        agreeButton = view.findViewById(R.id.agree_btn);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an account the button does nothing and the notice stays.
                if(AccountHelper.getInstance().hasAccount()) {
                    String username = AccountHelper.getInstance().getAccount().getUsername();
                    String lang = "en";

                    // The profile is read again once the three calls are answered, so that it
                    // holds the new agreements and does not bring the notice back.
                    RfWebServices.Companion.ResultCallback refreshWhenAnswered = new RfWebServices.Companion.ResultCallback() {
                        // Counts onFinish and onResult callbacks alike, from all three calls; the
                        // third one triggers the profile refresh. answer() is synchronized so that
                        // callbacks arriving on different threads cannot lose a count.
                        int answered;
                        private synchronized void answer() {
                            if (++answered == 3) CreditHelper.getInstance().refresh();
                        }
                        @Override public void onFinish() { answer(); }
                        @Override public void onResult(ApiError error) { answer(); }
                    };
                    AgreementApi.AgreementApiCompanion.logAgeAgreement(username, lang, true, refreshWhenAnswered);
                    AgreementApi.AgreementApiCompanion.logNewsletterAgreement(username, lang, true, refreshWhenAnswered);
                    AgreementApi.AgreementApiCompanion.logTrackingAgreement(username, lang, true, refreshWhenAnswered);

                    // INVISIBLE hides the notice at once but keeps its space, unlike the GONE used
                    // elsewhere. refreshAgreementNotice can still show it again while the stored
                    // profile has all zeros.
                    updateNoticeLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        /**
         * {@link TextWatcher} for handling auto suggestion calls.
         */
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on every edit once the text has three or more characters. Each edit starts
                // a new request, and the last reply to arrive sets the list.
                if (editable.length() > 2) {
                    fetchKeywordSuggestions(editable.toString());
                }
            }
        });
        /**
         * Starts a search when the search action of the keyboard is pressed.
         */
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Non-blank text is trimmed,
                // searched and the event consumed; blank text returns false so the default action
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!v.getText().toString().trim().isEmpty()) {
                        performSearch(v.getText().toString().trim(), false);
                    } else {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
        allFileButton = view.findViewById(R.id.btn_allfile);
        photosButton = view.findViewById(R.id.btn_photos);
        vectorButton = view.findViewById(R.id.btn_vector);
        editorialButton = view.findViewById(R.id.btn_editorial);

        allFileButton.setOnClickListener(contentTypeClickListener);
        photosButton.setOnClickListener(contentTypeClickListener);
        vectorButton.setOnClickListener(contentTypeClickListener);
        editorialButton.setOnClickListener(contentTypeClickListener);

        // Starts on the all filter with its button highlighted, matching contentType.
        allFileButton.setSelected(true);
        selectedButton = allFileButton;
        contentType = StringConstants.allFilter;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu may not contain this item, hence the null check; when present it is hidden
        // while this fragment contributes the menu.
        MenuItem menuItem = menu.findItem(R.id.action_more);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so a cancelled terms screen still triggers the profile refresh
        // and check.
        if (requestCode == termsRequestCode) {
            CreditHelper.getInstance().refresh();
            Profile profile = CreditHelper.getInstance().getProfile();
            if (profile != null && Integer.valueOf(profile.getAgreement_age()) != 0) {
                updateNoticeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetch the suggentions based on user Input.
     *
     * @param keyword text typed into the search bar
     */
    private void fetchKeywordSuggestions(String keyword) {
        Logs.info("keyword", keyword);
        // A fresh client per keyword; its callback belongs to this keyword alone.
        restClient = new RestClient();
        // Suggestions are asked for in the device language, such as "de" on a German locale.
        String language = Locale.getDefault().getLanguage();
        restClient.getAutoCompleteKeyword(language, keyword);
        restClient.setCallBackListener(new ResultHandler() {

            @Override
            public void onSuccess(Object object) {
                // The reply is expected to be an ArrayList<String>; any other type fails this
                // cast.
                final ArrayList<String> list = (ArrayList<String>) object;
                for (String s : list) {
                    Logs.info("keyword", s);
                }
                // As in showCategoryList: a reply after the fragment is detached is dropped.
                if (getActivity() == null || !isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Each reply builds a new adapter and rebinds the click listener, so only
                        // the newest list is shown and picked from.
                        suggestionAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, list);
                        searchEditText.setAdapter(suggestionAdapter);
                        searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                String selected = (String) adapterView.getItemAtPosition(position);
                                Logs.info("selected",selected);
                                HomeFragment.this.performSearch(selected,false);
                            }
                        });
                        suggestionAdapter.notifyDataSetChanged();
                        // Skipped after onStop, so a late reply fills the adapter without opening
                        // the list over another screen.
                        if (dropDownVisible)
                            searchEditText.showDropDown();
                    }
                });
            }

            @Override
            public void onError(Err error) {
                Logs.info("autocom", "error");
            }
        });
    }


    /**
     * Shows the List of categories in the dashboard menu.
     *
     * @param source source of the list, only logged
     */
    private void showCategoryList(String source) {
        // source only tells defaults ("default") from the service list ("service") in the log.
        Logs.info("checklist", source);

        // Skips the update when getActivity() returns null or isAdded() is false. Without this, a response
        // arriving after the view is gone would touch a missing activity.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // ArrayAdapter shows each Category via its toString(), in listTextView of
                    // listlayout.
                    ArrayAdapter<Category> adapter = new ArrayAdapter<>(getActivity(), R.layout.listlayout, R.id.listTextView, categories);
                    menuListView.setAdapter(adapter);
                    menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            // Searches by the category keyword, not by its shown name, so the
                            // translated names below never change the query.
                            HomeFragment.this.performSearch(categories.get(position).getKeyword(),false);
                        }
                    });
                }
            });

        }
    }

    /**
     * Get the List of categories for dashboard menu.
     */
    private void loadCategories() {
        // Turns the spinner on; both onSuccess and onError send 0 to turn it off again.
        uiHandler.sendEmptyMessage(1);
        restClient = new RestClient();

        restClient.getCategoryList();
        restClient.setCallBackListener(new ResultHandler() {

            @Override
            public void onSuccess(Object object) {
                Logs.info("checklist", "on success");
                uiHandler.sendEmptyMessage(0);
                // A null reply leaves the current list, defaults or an earlier reply, in the
                // drawer.
                if (object != null) {
                    Logs.info("checklist", "on success not null");
                    categories = (List<Category>) object;

                    // English names from the service are matched without regard to case and
                    // replaced by the localized string resource. For example, "Food & Drinks"
                    // takes R.string.food__drinks. Unmatched names stay as sent, and keywords are
                    // never changed.
                    for (Category category:categories) {

                        Logs.info("keyword",category.getKeyword());
                        if(category.getName().equalsIgnoreCase("abstract")){
                            category.setName(getString(R.string.abstract_key));
                        }else if(category.getName().equalsIgnoreCase("animals")){
                            category.setName(getString(R.string.animals));
                        }else  if(category.getName().equalsIgnoreCase("babies & kids")){
                            category.setName(getString(R.string.babies__kids));
                        }else  if(category.getName().equalsIgnoreCase("backgrounds & textures")){
                            category.setName(getString(R.string.backgrounds__textures));
                        }else  if(category.getName().equalsIgnoreCase("beauty")){
                            category.setName(getString(R.string.beauty));
                        }else  if(category.getName().equalsIgnoreCase("business")){
                            category.setName(getString(R.string.business));
                        }else  if(category.getName().equalsIgnoreCase("celebration")){
                            category.setName(getString(R.string.celebration));
                        }else  if(category.getName().equalsIgnoreCase("concepts")){
                            category.setName(getString(R.string.concepts));
                        }else  if(category.getName().equalsIgnoreCase("education")){
                            category.setName(getString(R.string.education));
                        }else  if(category.getName().equalsIgnoreCase("family")){
                            category.setName(getString(R.string.family));
                        }else  if(category.getName().equalsIgnoreCase("fashion")){
                            category.setName(getString(R.string.fashion));
                        }else  if(category.getName().equalsIgnoreCase("flora")){
                            category.setName(getString(R.string.flora));
                        }else  if(category.getName().equalsIgnoreCase("food & drinks")){
                            category.setName(getString(R.string.food__drinks));
                        }else  if(category.getName().equalsIgnoreCase("healthcare & medicine")){
                            category.setName(getString(R.string.healthcare__medicine));
                        }else  if(category.getName().equalsIgnoreCase("it & communication")){
                            category.setName(getString(R.string.it__communication));
                        }else  if(category.getName().equalsIgnoreCase("landscape & nature")){
                            category.setName(getString(R.string.landscape__nature));
                        }else  if(category.getName().equalsIgnoreCase("people")){
                            category.setName(getString(R.string.people));
                        }else  if(category.getName().equalsIgnoreCase("romance")){
                            category.setName(getString(R.string.romance));
                        }else  if(category.getName().equalsIgnoreCase("science & technology")){
                            category.setName(getString(R.string.science__technology));
                        }else  if(category.getName().equalsIgnoreCase("sports & fitness")){
                            category.setName(getString(R.string.sports__fitness));
                        }else  if(category.getName().equalsIgnoreCase("transportation")){
                            category.setName(getString(R.string.transportation));
                        }else  if(category.getName().equalsIgnoreCase("travel")){
                            category.setName(getString(R.string.travel));
                        }else  if(category.getName().equalsIgnoreCase("vintage")){
                            category.setName(getString(R.string.vintage));
                        }else  if(category.getName().equalsIgnoreCase("weddings & matrimony")){
                            category.setName(getString(R.string.weddings__matrimony));
                        }
                    }

                    // Posts the drawer update to the UI thread, since this callback may run
                    // elsewhere.
                    showCategoryList("service");

                } else {
                    Logs.info("checklist", "on success null");
                }
            }

            @Override
            public void onError(Err error) {
                // The drawer keeps its previous list; only the spinner is stopped.
                Logs.info("checklist", error.getMessage());
                uiHandler.sendEmptyMessage(0);
            }
        });

    }

    /**
     * Adjust search bar width based on screen size.
     */
    private void adjustSearchBarWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Half the screen width: 1080 px gives a 540 px bar. The new LinearLayout params replace
        // the layout's own, so gravity only takes effect inside a LinearLayout parent.
        int width = displayMetrics.widthPixels / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        searchBarLayout.setLayoutParams(params);
    }

    /**
     * Fills the drawer menu with the categories bundled in the app resources.
     */
    private void loadDefaultCategories() {
        // The two arrays are paired by index, so category_keyword needs at least as many entries
        // as category_name.
        String[] names = getResources().getStringArray(R.array.category_name);
        String[] keywords = getResources().getStringArray(R.array.category_keyword);
        categories = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            categories.add(i, new Category(names[i], keywords[i]));
        }
        showCategoryList("default");
    }

    /**
     * Called when User enter something in search bar or select category Or select any suggestion.
     */
    public void performSearch(String keyword,boolean isSpecial) {
        // Every search is recorded in history before navigating, whether typed, suggested, from a
        // category or handed over by the activity.
        SearchHistoryDB searchHistoryDB = new SearchHistoryDB();
        searchHistoryDB.keywords = keyword;
        SearchHistoryHelper.getInstance().addHistory(searchHistoryDB);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Both branches replace the home container's content with results for the keyword and the
        // current contentType, tagged "home".
        if(isSpecial)
            transaction.replace(R.id.fragment_container_home, SearchResultFragment.newInstance(keyword, contentType, 456,R.id.fragment_container_home), "home");
        else
            transaction.replace(R.id.fragment_container_home, SearchResultFragment.newInstance(keyword, contentType, 456,R.id.fragment_container_home), "home");

        // On the back stack, Back returns from the results to this screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void openImageDetail(String imageId){
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // add rather than replace keeps the home view in place beneath the detail, and Back
        // removes only the detail.
        transaction.add(R.id.fragment_container_home,ImageDetailFragment.newInstance(0,R.id.fragment_container_home,imageId), "home");
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
