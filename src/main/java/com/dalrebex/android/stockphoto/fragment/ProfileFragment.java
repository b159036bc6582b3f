/*
 * Runs the signed-in user's profile screen: a welcome line, three tabs whose shared text line
 * shows download-pack, credit or subscription figures, buttons that open web pages or log out, and
 * switches that turn gallery, Dropbox and Box saving on or off. onCreate registers the purchase
 * broadcast receiver, refreshes credit data and obtains the Dropbox and Box managers. onCreateView
 * wires the views and restores the switches from preferences. onStart then passes the fragment to
 * CreditHelper as its listener, and its two ActionListener callbacks re-render the tab text
 * through refreshTabInfo and updateSubscriptionText. selectedTab and subscriptionText are set in
 * onCreateView, and every method that renders the tab text reads them.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.login.LoginManager;
import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.listeners.ActionListener;
import com.dalrebex.android.stockphoto.model.Profile;
import com.dalrebex.android.stockphoto.cloud.BoxManager;
import com.dalrebex.android.stockphoto.cloud.DropboxManager;
import com.dalrebex.android.stockphoto.cloud.GoogleDriveManager;
import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.AnalyticsTracker;
import com.android.stockphoto.utility.AppPreferences;
import com.android.stockphoto.utility.CreditHelper;

public class ProfileFragment extends Fragment implements OnCheckedChangeListener, ActionListener {

	/**
	 * The one text line shared by all three tabs; refreshTabInfo decides its content and
	 * updateSubscriptionText writes it.
	 */
	TextView subscriptionText;

	/**
	 * Starts as the download-pack tab in onCreateView; refreshTabInfo chooses which figure to show
	 * by this button's id.
	 */
	private Button selectedTab;

	/**
	 * Registered in onCreate on the "likebox-event-notification" local broadcast and unregistered
	 * in onDestroy; any other action value is ignored.
	 */
	private BroadcastReceiver likeboxReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int action = intent.getIntExtra("action", 0);
			// action 5: a purchase transaction has completed
			if (action == 5) {
				CreditHelper.getInstance().refresh();
				// The dialog is shown through runOnUiThread and only while getActivity() is non-null, so a
				// broadcast arriving after the fragment loses its host shows nothing.
				showTransactionDialog(intent.getStringExtra("transid"));
			}

		}
	};

	/**
	 * Dropbox and Box managers come from onCreate, while the Google Drive one is only created in
	 * onCreateView when the sync_gdrive preference is true.
	 */
	BoxManager boxSync;
	DropboxManager dropboxSync;
	GoogleDriveManager gdriveSync;

	/**
	 * selectedTab must be reassigned before refreshTabInfo runs, because that method reads it to
	 * pick the text.
	 */
	private OnClickListener tabClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			selectedTab.setSelected(false);
			view.setSelected(true);
			selectedTab = (Button) view;
			refreshTabInfo();
		}
	};

	/**
	 * Edit profile opens its page at once without animation, logout navigates nowhere, and the
	 * other buttons only set url so the shared transaction below opens it with the slide
	 * animation.
	 */
	private OnClickListener profileClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			String url = null;
			switch (view.getId()) {
				case R.id.btn_editProfile :
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					// The country code fills the URL's host part: "US" in any case becomes "www",
					// while "DE" becomes "de".
					ft.replace(R.id.fragment_container_user, WebViewFragment.newInstance(getString(R.string.edit_profile_url, getString(R.string.country_code).equalsIgnoreCase("us") ? "www" : getString(R.string.country_code).toLowerCase())), "user");
					ft.addToBackStack(null);
					ft.commit();
					break;
				case R.id.profile_btn_policy :
					AnalyticsTracker.getInstance(getContext()).logEvent("Account View", "Profile", "Open privacy");
					url = getString(R.string.privacy_policy_url, getString(R.string.country_code).equalsIgnoreCase("us") ? "www" : getString(R.string.country_code).toLowerCase());
					break;
				case R.id.profile_btn_tnc :
					AnalyticsTracker.getInstance(getContext()).logEvent("Account View", "Profile", "Open term of use");
					url = getString(R.string.term_of_use_url, getString(R.string.country_code).equalsIgnoreCase("us") ? "www" : getString(R.string.country_code).toLowerCase());
					break;
				case R.id.profile_btn_contactus :
					AnalyticsTracker.getInstance(getContext()).logEvent("Account View", "Profile", "Open contact us");
					url = getString(R.string.contact_us_url, getString(R.string.country_code).equalsIgnoreCase("us") ? "www" : getString(R.string.country_code).toLowerCase());
					break;
				// The account, stored preferences and SDK login are all cleared before the pager
				// is rebuilt; the cast requires the host activity to be MainActivity.
				case R.id.toolbar_btn_logout :
					AccountHelper.getInstance().clearAccount();
					AppPreferences.clearPreferences(getContext());
					LoginManager.getInstance().logOut();
					((MainActivity)getActivity()).recreatePagerAdapter();
					break;
				case R.id.profile_btn_license :
					url = "https://www.stockimages.example/license.php";
					AnalyticsTracker.getInstance(getContext()).logEvent("Account View", "Profile", "License Agreement");
					break;
			}
			// Null here for logout and edit profile, so no second transaction is committed for
			// them.
			if (url != null) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
				ft.replace(R.id.fragment_container_user, WebViewFragment.newInstance(url), "user");
				ft.addToBackStack(null);
				ft.commit();
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		switch (button.getId()) {
			case R.id.sw_local :
				AppPreferences.getInstance(getContext()).setSyncLocal(checked);
				AnalyticsTracker.getInstance(getContext()).logEvent("Account View", "Profile", "SAVE_TO_GALLERY_KEY" + (checked ? 1 : 0));
				break;
			case R.id.sw_dropbox :
				AppPreferences.getInstance(getContext()).setSyncDropbox(checked);
				if (checked) {
					// Created lazily in case this callback runs before onCreate has set it.
					if (dropboxSync == null) dropboxSync = DropboxManager.getInstance(getActivity());
					dropboxSync.connect();
				} else {
					// Turning the switch off calls disconnect without a null check, which relies
					// on dropboxSync having been set in onCreate.
					dropboxSync.disconnect();
				}
				AnalyticsTracker.getInstance(getContext()).logEvent("Account View", "Profile", "SAVE_TO_DROP_BOX_KEY" + (checked ? 1 : 0));
				break;

			case R.id.sw_box :
				AppPreferences.getInstance(getContext()).setSyncBox(checked);

				// Box is only connected when switched on; switching it off only saves the
				// preference.
				if (checked) {
					if (boxSync == null) boxSync = BoxManager.getInstance(getContext());
					boxSync.connect();
				}
				AnalyticsTracker.getInstance(getContext()).logEvent("Account View", "Profile", "SAVE_TO_BOX_KEY" + (checked ? 1 : 0));
				break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocalBroadcastManager.getInstance(getContext()).registerReceiver(likeboxReceiver, new IntentFilter("likebox-event-notification"));

		setHasOptionsMenu(false);

		CreditHelper.getInstance().refresh();

		dropboxSync = DropboxManager.getInstance(getActivity());
		boxSync = BoxManager.getInstance(getContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the fragment.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(likeboxReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_user_profile, container, false);

		Button contactusButton = rootView.findViewById(R.id.profile_btn_contactus);
		Button policyButton = rootView.findViewById(R.id.profile_btn_policy);
		Button tncButton = rootView.findViewById(R.id.profile_btn_tnc);
		Button licenseButton = rootView.findViewById(R.id.profile_btn_license);
		Button logoutButton = rootView.findViewById(R.id.toolbar_btn_logout);
		Button editProfileButton = rootView.findViewById(R.id.btn_editProfile);

		Button downloadPackTab = rootView.findViewById(R.id.tab_downloadpack);
		Button creditsTab = rootView.findViewById(R.id.tab_credits);
		Button subscriptionTab = rootView.findViewById(R.id.tab_subscription);

		TextView welcomeText = rootView.findViewById(R.id.tv_welcome);
		SwitchCompat switchLocal = rootView.findViewById(R.id.sw_local);
		SwitchCompat switchDropBox = rootView.findViewById(R.id.sw_dropbox);
		SwitchCompat switchBox = rootView.findViewById(R.id.sw_box);
		subscriptionText = rootView.findViewById(R.id.tv_subs);

		// Needs AccountHelper to hold an account, since its username is read without a check.
		welcomeText.setText(getString(R.string.welcome_username, AccountHelper.getInstance().getAccount().getUsername()));

		downloadPackTab.setOnClickListener(tabClickListener);
		creditsTab.setOnClickListener(tabClickListener);
		subscriptionTab.setOnClickListener(tabClickListener);

		// The download-pack tab is marked selected on every view creation, so the tab choice is
		// not kept across view recreation.
		downloadPackTab.setSelected(true);
		selectedTab = downloadPackTab;

		contactusButton.setOnClickListener(profileClickListener);
		policyButton.setOnClickListener(profileClickListener);
		tncButton.setOnClickListener(profileClickListener);
		licenseButton.setOnClickListener(profileClickListener);
		logoutButton.setOnClickListener(profileClickListener);
		editProfileButton.setOnClickListener(profileClickListener);

		boolean isLocal, isGdrive, isDropBox, isBox;
		SharedPreferences prefs = AppPreferences.getInstance(getContext()).getPreferences();
		// A missing first_time flag reads as true, so on first launch gallery saving is switched
		// on and the flag cleared before the sync keys are read.
		if (prefs.getBoolean("first_time", true)) {
			AppPreferences.getInstance(getContext()).setSyncLocal(true);
			AppPreferences.getInstance(getContext()).setFirstTime(false);
		}
		isLocal = prefs.getBoolean("sync_local", false);
		isGdrive = prefs.getBoolean("sync_gdrive", false);
		isDropBox = prefs.getBoolean("sync_dropbox", false);
		isBox = prefs.getBoolean("sync_box", false);

		// States are restored before the listeners are attached, so restoring does not fire
		// onCheckedChanged with its preference writes, connections and analytics events.
		switchLocal.setChecked(isLocal);
		switchDropBox.setChecked(isDropBox);
		switchBox.setChecked(isBox);
		switchLocal.setOnCheckedChangeListener(this);
		switchDropBox.setOnCheckedChangeListener(this);
		switchBox.setOnCheckedChangeListener(this);

		// Google Drive has no switch on this screen; only the stored preference decides whether it
		// connects here.
		if (isGdrive) {
			gdriveSync = GoogleDriveManager.getInstance(getActivity());
			gdriveSync.setup();
			gdriveSync.connect();
		} else {
			if (gdriveSync != null) {
				gdriveSync.disconnect();
			}

		}
		if (isDropBox) {
			if (dropboxSync == null) dropboxSync = DropboxManager.getInstance(getActivity());
			dropboxSync.connect();

		}
		if (isBox) {
			if (boxSync == null) boxSync = BoxManager.getInstance(getContext());
			boxSync.connect();
		} else {
			if (boxSync != null) {
				boxSync.disconnect();
			}

		}
		return rootView;
	}

	/**
	 * Request code 2 only logs a save; the resolution code retries the Drive connection after the
	 * user has resolved it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

			// file created in Google Drive
			case 2 :
				if (resultCode == Activity.RESULT_OK) {
					Log.d("Profile", "file saved in google drive");
				}
				break;
			// Google Drive connection resolved, connect again
			case GoogleDriveManager.REQUEST_CODE_RESOLUTION :
				if (resultCode == Activity.RESULT_OK) {
					Log.d("Profile", "activity result");
					gdriveSync.connect();
				}
				break;
		}
	}

	@Override
	public void onDownloadInfoUpdated() {
		Log.d("profile", "download");
		refreshTabInfo();
	}

	@Override
	public void onCreditInfoUpdated() {
		Log.d("profile", "cred sub");
		refreshTabInfo();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Hands this fragment, as the ActionListener, to CreditHelper each time the fragment
		// starts.
		CreditHelper.getInstance().start(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// dropboxSync is assigned in onCreate, before this method can run.
		dropboxSync.resumeSession();
	}

	/**
	 * The invoice number is appended after a space; if the broadcast had no transid extra, string
	 * concatenation shows the word null.
	 */
	private void showTransactionDialog(final String invoiceNumber) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getContext()).setTitle(
							R.string.transaction_successful)
							.setMessage(getString(R.string.transaction_invoice_number_completed_thank_you) + " " + invoiceNumber)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								// Left empty because the builder's dialog already dismisses itself
								// when the OK button is pressed.
								public void onClick(DialogInterface dialog, int which) {
								}

							});

					dialog.show();

				}
			});

		}
	}

	private void refreshTabInfo() {
		// Without loaded credit data, or once detached, the text is left as it is rather than cleared.
		if (!CreditHelper.getInstance().hasData() || !isAdded()) return;

		String subsInfoString = "";
		switch (selectedTab.getId()) {
			case R.id.tab_credits :

				// The profile is read again for each check; a credit of 12, for example, is
				// formatted into the credits_remaining string.
				subsInfoString = CreditHelper.getInstance().getProfile() != null && CreditHelper.getInstance().getProfile().getCredit() != null ? getString(R.string.credits_remaining, CreditHelper.getInstance().getProfile().getCredit()) : "";

				break;
			case R.id.tab_downloadpack :

				subsInfoString = CreditHelper.getInstance().getDownloadSlot() != null ? getString(R.string.downloads_remaining, CreditHelper.getInstance().getDownloadSlot()) : "";

				break;
			case R.id.tab_subscription :

				String subType = getString(R.string.daily);
				String subinfo;
				Profile pf = CreditHelper.getInstance().getProfile();
				// Leaving by break keeps subsInfoString empty, so the line is cleared when no
				// subscription type is known.
				if (pf == null || pf.getSubs_type() == null) break;

				// Only "monthly" in any case picks the monthly label; any other type, such as
				// "weekly", keeps the daily label, so a subscription value of 5 reads "5 / " plus
				// that label.
				if (pf.getSubs_type().equalsIgnoreCase("monthly")) {
					subType = getString(R.string.monthly);
				}
				subinfo = pf.getSubscription() + " / " + subType;

				subsInfoString = getString(R.string.subscription_remaining, subinfo);

				break;

		}
		updateSubscriptionText(subsInfoString);

	}

	private void updateSubscriptionText(final String content) {

		// The text is only set while getActivity() is non-null and isAdded() holds.
		if (getActivity() != null && isAdded()) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					subscriptionText.setText(content);
				}
			});
			((MainActivity)getActivity()).refreshFirstFragment();
		}

	}
}
