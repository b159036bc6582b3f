/*
 * Runs the search entry screen. Typing three or more characters asks the server for keyword
 * suggestions and shows them as a drop-down, the filter buttons set the file type, and keywords
 * from the local history list can be tapped. A suggestion, a history row and the keyboard search
 * key all end in performSearch, which records the keyword and replaces this screen with the result
 * screen in the container ID passed to newInstance. The suggestionsPending flag is set in
 * onCreateView and onStart and cleared in onStop, and it decides whether a late suggestion reply
 * may open the drop-down.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.utils.StringConstants;
import com.dalrebex.android.stockphoto.database.dao.SearchHistoryDB;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.android.stockphoto.utility.KeyboardUtils;
import com.android.stockphoto.utility.SearchHistoryHelper;
import com.dalrebex.android.stockphoto.webservice.RestClient;


import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchFragment extends Fragment {
	AutoCompleteTextView searchQuery;
	ListView historyList;
	/**
	 * selectedFilterButton holds the button currently shown as selected, and the click listener
	 * uses it to clear the old selection.
	 */
	Button allFileButton,photosButton,vectorButton ,editorialButton
	,selectedFilterButton;
	String filterType=StringConstants.allFilter;
	ArrayAdapter<String> suggestionAdapter;
	boolean suggestionsPending;
	/**
	 * Replaced by a new client on every suggestion request.
	 */
	RestClient restClient;
	RelativeLayout historyHeader;
	private TextWatcher searchTextWatcher=new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Fires for three or more characters, matching setThreshold(3): typing "cat" sends a
			// request and "ca" does not. Each further keystroke sends another request.
			if(s.length()>2){
				fetchSuggestions(s.toString());
		}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private View.OnClickListener filterClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Selection moves from the previous button to the tapped one, so one filter looks
			// selected at a time.
			selectedFilterButton.setSelected(false);
			v.setSelected(true);
			selectedFilterButton=(Button)v;
			// filterType starts as allFilter, the same value the all-files button sets, so a
			// search before any tap uses the all-files filter.
			switch (v.getId()) {
				case R.id.btn_allfile:
					filterType=StringConstants.allFilter;
					break;
				case R.id.btn_vector:
					filterType=StringConstants.vectorFilter;
					break;
				case R.id.btn_editorial:
					filterType=StringConstants.editorialFilter;
					break;
				case R.id.btn_photos:
					filterType=StringConstants.photoFilter;
					break;
			}
		}
	};
	/**
	 * container is the view ID whose content performSearch later replaces with the result screen.
	 */
	public static SearchFragment newInstance(int container) {
		SearchFragment fragment = new SearchFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("container", container);
		fragment.setArguments(bundle);

		return fragment;
	}
	private void loadSearchHistory(){
		List<SearchHistoryDB> searchHistory=null;
		try {
			searchHistory= SearchHistoryHelper.getInstance().getRecentHistory();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// searchHistory is still null here if getRecentHistory threw: no history is shown then.
		if(searchHistory!=null && searchHistory.size()>0 ) {
			historyHeader.setVisibility(View.VISIBLE);
			historyList.setAdapter(new HistoryAdapter(searchHistory));
			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Detaching the watcher stops further suggestion requests from this field
					// until onCreateView attaches a watcher again.
					searchQuery.removeTextChangedListener(searchTextWatcher);
					// The cast works because HistoryAdapter.getItem returns the keyword string.
					String keyword=(String)adapterView.getItemAtPosition(i);
					performSearch(keyword);
				}
			});
		}else{
			historyHeader.setVisibility(View.GONE);
			historyList.setAdapter(null);
		}

	}
	@Override
	public void onStop() {
		super.onStop();

		KeyboardUtils.hideKeyboard(getActivity());
		// A suggestion reply that arrives after this point still updates the adapter but no longer
		// opens the drop-down.
		suggestionsPending=false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStop cleared it; suggestions may drop down again now the screen is back.
		suggestionsPending=true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and the screen can hide menu items.
		setHasOptionsMenu(true);
	}
	private void fetchSuggestions(final String keyword){
		Logs.info("keyword",keyword);
		// Each call makes its own client and listener, so every reply that arrives sets a fresh
		// adapter, in the order the replies come back.
		restClient =new RestClient();
		// The language code of the device's default locale is sent with the keyword.
		restClient.getAutoCompleteKeyword(Locale.getDefault().getLanguage(),keyword);
		restClient.setCallBackListener(new ResultHandler() {
			@Override
			public void onSuccess(Object resultData) {
				// The result must be a list of keyword strings; any other type fails this cast.
				final  ArrayList<String> results=(ArrayList<String>)resultData;
				for(String s:results) {
					Logs.info("keyword",s);
				}
				// The callback may arrive off the main thread, so the adapter and drop-down are
				// touched only inside runOnUiThread, and only while the screen is attached.
				if (getActivity() == null || !isAdded()) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						suggestionAdapter=new ArrayAdapter<>(getContext(),android.R.layout.simple_list_item_1,results);
						searchQuery.setAdapter(suggestionAdapter);
						suggestionAdapter.notifyDataSetChanged();
						searchQuery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
								Logs.info("selected",(String)adapterView.getItemAtPosition(i));
								performSearch((String)adapterView.getItemAtPosition(i));
							}
						});
						// only show suggestions while the view is still alive
						if( suggestionsPending) {
							searchQuery.showDropDown();
						}

					}
				});
			}
			@Override
			public void onError(Err msg) {
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.related_search_layout, container, false);
		// Set here as well as in onStart, so it is already true when the first view is built.
		suggestionsPending=true;
		Toolbar toolbar = view.findViewById(R.id.search_toolbar);
		toolbar.setNavigationIcon(R.drawable.back);
		((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).navigateBack();
			}
		});
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

		allFileButton=view.findViewById(R.id.btn_allfile);
		photosButton=view.findViewById(R.id.btn_photos);
		vectorButton=view.findViewById(R.id.btn_vector);
		editorialButton=view.findViewById(R.id.btn_editorial);

		allFileButton.setOnClickListener(filterClickListener);
		photosButton.setOnClickListener(filterClickListener);
		vectorButton.setOnClickListener(filterClickListener);
		editorialButton.setOnClickListener(filterClickListener);

		// Each new view starts with the all-files filter selected, whatever was chosen before.
		allFileButton.setSelected(true);

		selectedFilterButton=allFileButton;
		filterType=StringConstants.allFilter;

		searchQuery=view.findViewById(R.id.et_searchquery);
		String fontPath = "fonts/SF-UI-Text-Regular.otf";
		searchQuery.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),fontPath));
		searchQuery.setThreshold(3);
		searchQuery.addTextChangedListener(searchTextWatcher);
		searchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A blank query leaves the action unhandled. Otherwise the trimmed text is
					// searched, so "  cat " becomes "cat".
					if(v.getText().toString().trim().isEmpty()) return false;
						performSearch(v.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
		historyList=view.findViewById(R.id.lv_searchhistory);
		historyHeader=view.findViewById(R.id.search_history_header);
		Button clearButton=view.findViewById(R.id.btn_clear);

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					SearchHistoryHelper.getInstance().clearHistory();
					// Reloading after clearing finds no rows, which hides the header and empties
					// the list.
					loadSearchHistory();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});

		// Runs only after the list and header views are found, because loadSearchHistory writes to
		// both.
		loadSearchHistory();
		return view;
	}

	/**
	 * The keyword goes into history before the result screen replaces this one in
	 * the container it was opened in.
	 */
	private void performSearch(String keyword){
		SearchHistoryDB searchHistoryDB=new SearchHistoryDB();
		searchHistoryDB.keywords=keyword;
		SearchHistoryHelper.getInstance().addHistory(searchHistoryDB);

		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		int container = getArguments().getInt("container");
		// The result screen gets the keyword, the current filter, a fixed 456 and the container
		// ID, and it is tagged "home".
		fragmentTransaction.replace(container, SearchResultFragment.newInstance(keyword,filterType, 456,container),"home");
		// Adding to the back stack lets Back return to this search screen.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem menuItem= menu.findItem(R.id.action_more);
		MenuItem unSelectMenuItem= menu.findItem(9876);
		// Either item may be missing from the menu, hence the null checks.
		if(menuItem!=null) menuItem.setVisible(false);
		if(unSelectMenuItem!=null) unSelectMenuItem.setVisible(false);
	}
	/**
	 * Caches the row's label so getView skips the lookup on reused rows.
	 */
	static class ViewHolder {
		TextView label;
	}
	public class HistoryAdapter extends BaseAdapter{
		LayoutInflater inflater;
		List<SearchHistoryDB> history;
		public HistoryAdapter(List<SearchHistoryDB> historyList){
			this.history=historyList;
			// Uses getContext, so the adapter must be built while the fragment is attached.
			this.inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return history.size();
		}

		@Override
		public String getItem(int i) {
			// Returns the keyword text rather than the row object, which the history click handler
			// relies on.
			return history.get(i).getKeywords();
		}

		@Override
		public long getItemId(int i) {
			// Every row reports ID 0; rows are told apart by position.
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// A new row is inflated and tagged with its holder only when no recycled view is
			// offered; otherwise the holder comes from the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.search_history_item, parent, false);
				holder.label=convertView.findViewById(R.id.tv_searchhistory);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.label.setText(history.get(i).getKeywords());
		return convertView;
		}
	}
}
