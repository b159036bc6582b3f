/*
 * Hosts a five-tab bottom navigation over a view pager and works out the user's country from
 * device location. onStart connects the Google API client, and onConnected runs a chain:
 * permission check, then checkLocationSettings, then startLocationFetch, then reverseGeocode,
 * which runs on a background thread and writes the country code to GlobalData and AppPreferences.
 * A stored country in preferences stops this chain at checkLocationSettings. A connectivity
 * receiver is registered in onStart and unregistered in onStop, and it shows or dismisses a top
 * snackbar. Activity and permission results this class does not handle itself go to fragments
 * found by tag.
 */
package com.dalrebex.android.stockphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;
import com.dalrebex.android.stockphoto.adapter.TabPagerAdapter2;
import com.dalrebex.android.stockphoto.cloud.GoogleDriveManager;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.fragment.ImageDetailFragment;
import com.dalrebex.android.stockphoto.fragment.ProfileFragment;
import com.dalrebex.android.stockphoto.fragment.PurchaseFragment;
import com.dalrebex.android.stockphoto.fragment.RootFragment;
import com.dalrebex.android.stockphoto.model.GlobalData;
import com.android.stockphoto.utility.AnalyticsTracker;
import com.android.stockphoto.utility.AppPreferences;
import com.android.stockphoto.utility.NetworkChangeReceiver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Set in initViews to a value from 0 to 4 inclusive; being static, it is shared by every
     * instance of the activity.
     */
    public static int randomIndex;
    /**
     * Holds the id parsed from a view intent in onCreate, and stays null when the activity is
     * started any other way.
     */
    public String articleId;
    /**
     * Whenever this is non-null, each tab selection finishes it.
     */
    public static ActionMode actionMode;
    private Snackbar noInternetSnackbar;
    private CoordinatorLayout coordinatorLayout;
    private TabPagerAdapter2 tabPagerAdapter;
    private GoogleApiClient googleApiClient;
    private AHBottomNavigation bottomNavigation;
    private AHBottomNavigationViewPager viewPager;
    private Location lastLocation;
    /**
     * Fragment of the tab now shown; popCurrentBackStack uses its fragment manager, so it must be
     * set before navigateBack is called.
     */
    private Fragment currentFragment;

    /**
     * Built in checkLocationSettings; startLocationFetch passes it to requestLocationUpdates, and
     * startLocationFetch is only reached after checkLocationSettings has run.
     */
    LocationRequest locationRequest;

    /**
     * Its callbacks fire only between registerReceiver in onStart and unregisterReceiver in
     * onStop.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver(new NetworkChangeReceiver.ConnectionListener() {
        @Override
        public void onDisconnected() {
            // The snackbar is built and styled once, on the first disconnect; later disconnects
            // show that same instance again.
            if (noInternetSnackbar == null) {
                noInternetSnackbar = Snackbar.make(coordinatorLayout,
                        R.string.no_internet_connection,
                        Snackbar.LENGTH_INDEFINITE);
                // Show the snackbar at the top of the screen
                View view = noInternetSnackbar.getView();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
                params.gravity = Gravity.TOP;
                view.setLayoutParams(params);
                ((TextView) view.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            }
            noInternetSnackbar.show();
        }

        @Override
        public void onConnected() {
            // The snackbar is null if no disconnect has happened yet, so there is nothing to
            // dismiss.
            if (noInternetSnackbar != null) {
                noInternetSnackbar.dismiss();
            }
        }
    });

    /**
     * Replaces the adapter with a new one, jumps to position 4 (the fifth tab, logged as the
     * profile screen), and then reads currentFragment again from the new adapter.
     */
    public void recreatePagerAdapter() {
        tabPagerAdapter = new TabPagerAdapter2(getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        bottomNavigation.setCurrentItem(4);
        currentFragment = tabPagerAdapter.getCurrentFragment();
    }


    public void refreshFirstFragment() {

        // This cast assumes the fragment at position 0 is a RootFragment. The refresh is skipped
        // while that fragment has no home fragment yet.
        if (((RootFragment) tabPagerAdapter.getItem(0)).getHomeFragment() != null) {
            ((RootFragment) tabPagerAdapter.getItem(0)).getHomeFragment().refresh();
        }

    }

    public void popCurrentBackStack() {

        // Pops the back stack of the fragment manager that owns the current tab's fragment, which
        // may be a child manager rather than the activity's own.
        currentFragment.getFragmentManager().popBackStack();

    }

    public void navigateBack() {

        popCurrentBackStack();
    }

    public void selectTab(int tab) {

        // Positions run from 0 to 4, in the order the items were added in setupBottomNavigation.
        bottomNavigation.setCurrentItem(tab);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.info("MainActivity", "on activity result"+resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 go to the fragment tagged "user". Code 1000 is the
        // location-settings resolution started in checkLocationSettings. Code 1001 goes to the
        // "purchase" fragment, but only when that fragment exists.
        switch (requestCode) {

            case 1:
            case 2:
                ProfileFragment fragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag("user");
                fragment.onActivityResult(requestCode, resultCode, data);

                break;
            case 1000:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The user accepted the settings change, so the location lookup can go
                        // ahead now.
                        startLocationFetch();
                        break;
                    case Activity.RESULT_CANCELED:
                        // Declined: the dialog is not shown again, and the country falls back to
                        // the device's (GlobalData.getCountryCode).
                        break;
                }

                break;
            case 1001:
                PurchaseFragment purchaseFragment = (PurchaseFragment) getSupportFragmentManager().findFragmentByTag("purchase");
                if (purchaseFragment != null) {
                    purchaseFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    private void requestLocationPermission() {

        // Both permissions must be granted to skip the request. A request uses code 123, and
        // onRequestPermissionsResult turns a grant for that code into checkLocationSettings.
        if (!hasLocationPermission()) {
            Logs.info("Location", "request permisson");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        } else {
            Logs.info("Location", "permission granted");
            checkLocationSettings();
        }
    }

    private void startLocationFetch() {

        // The lookup asks again only when neither permission is held; either one alone is enough
        // to continue.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Logs.info("Location", "request permission");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            return;
        }

        // This can be null when the device has no cached fix. In that case updates are requested,
        // and the first one arrives in onLocationChanged.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {

            Logs.info("Location", "last location get");
            Logs.info("Location", String.valueOf(lastLocation.getLatitude()));
            Logs.info("Location", String.valueOf(lastLocation.getLongitude()));

            reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());

        } else {

            Logs.info("Location", "request update");
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Runs on every connect, so after each onStart the permission and settings chain starts over,
     * unless a country is already stored.
     */
    @Override
    public void onConnected(Bundle bundle) {

        Logs.info("Location", "connected");
        requestLocationPermission();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open start drawer before leaving the activity.
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The client is built only when absent and is connected later in onStart, so these views and
     * the client must exist before onStart runs.
     */
    private void initViews() {

        if (googleApiClient == null) {
            GoogleApiClient.Builder apiBuilder = new GoogleApiClient.Builder(this);
            apiBuilder.addConnectionCallbacks(this);
            apiBuilder.addOnConnectionFailedListener(this);
            apiBuilder.addApi(LocationServices.API);
            googleApiClient = apiBuilder.build();
        }
        coordinatorLayout = findViewById(R.id.main_coordinatorlayout);
        randomIndex = new Random().nextInt(5);
        viewPager = findViewById(R.id.view_pager);
        setupBottomNavigation();
    }

    private void setupBottomNavigation() {
        // Create items
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // The order in which items are added fixes tab positions 0 to 4, and both the analytics
        // names in the listener and selectTab rely on those positions.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tab1, R.drawable.home, R.color.panelColor);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab2, R.drawable.likebox, R.color.panelColor);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tab3, R.drawable.cart, R.color.panelColor);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tab4, R.drawable.download, R.color.panelColor);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.tab5, R.drawable.user, R.color.panelColor);
        // Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
        bottomNavigation.addItem(item5);
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FEFEFE"));
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);
        bottomNavigation.setColored(true);
        bottomNavigation.setCurrentItem(0);
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Any open contextual action mode is ended before the tab changes.
                if (actionMode != null) {
                    actionMode.finish();
                }
                // Passing false switches the page without the smooth-scroll animation.
                viewPager.setCurrentItem(position, false);
                // Read after the page switch, so it is the fragment of the tab now shown.
                currentFragment = tabPagerAdapter.getCurrentFragment();
                Logs.info("tag", currentFragment.getTag());
                if (position == 0) {
                    AnalyticsTracker.getInstance(MainActivity.this).logScreen("Tab~Home",
                            MainActivity.this);
                } else if (position == 1) {
                    AnalyticsTracker.getInstance(MainActivity.this).logScreen("Tab~Likebox",
                            MainActivity.this);
                } else if (position == 2) {
                    AnalyticsTracker.getInstance(MainActivity.this).logScreen("Tab~Download Pack",
                            MainActivity.this);
                } else if (position == 3) {
                    AnalyticsTracker.getInstance(MainActivity.this).logScreen("Tab~Download History",
                            MainActivity.this);
                } else if (position == 4) {
                    AnalyticsTracker.getInstance(MainActivity.this).logScreen("Tab~Profile",
                            MainActivity.this);
                }
                // Reports the selection as handled.
                return true;
            }
        });
        // With five pages, a limit of 5 keeps the fragment of every page alive, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(5);
        tabPagerAdapter = new TabPagerAdapter2(getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        // Tab 0 is treated as current until the first tab selection changes it.
        currentFragment = tabPagerAdapter.getItem(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        String action = intent.getAction();
        String data = intent.getDataString();

        Log.d("mainactivity", (action == null ? "null" : action));
        Log.d("mainactivity", (data == null ? "null" : data));
        // For a view link such as ".../photo/12345.html" the id becomes "12345"; a link without
        // ".html" gives its whole last segment.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // The id is the last path segment before ".html"
            int end = data.indexOf(".html");
            // When the data has no '/', lastIndexOf returns -1, so the id starts at index 0.
            articleId = data.substring(data.lastIndexOf("/") + 1, end < 0 ? data.length() : end);
        }
        // This must follow setContentView, because initViews looks up views in that layout.
        initViews();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Disconnects the GoogleDriveManager singleton when the activity is destroyed.
        GoogleDriveManager.getInstance(this).disconnect();
    }

    private boolean hasLocationPermission() {
        // Returns true only when both the fine and the coarse permission are granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void checkLocationSettings() {

        // Rebuilt on each call; times are in milliseconds, so updates come every 5 s and no faster
        // than every 3 s.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setFastestInterval(3000L);
        locationRequest.setInterval(5000L);

        // A stored country skips location entirely, so after the first successful geocode the
        // settings check and location lookup never run again. getCountry() falls back to "US", so
        // the stored value itself is tested.
        if (getSharedPreferences("my_preferences", MODE_PRIVATE).getString("country", null) != null) {
            Logs.info("Location", "Stored: " + AppPreferences.getInstance(this).getCountry());
            GlobalData.getGlobalInstance().setCountryCode(AppPreferences.getInstance(this).getCountry());

        } else {

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            // Asks the settings dialog to always show when a change is needed.
            builder.setAlwaysShow(true);
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            Logs.info("here", "success");
                            startLocationFetch();
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Logs.info("here", "required");
                            try {
                                // The outcome of the dialog returns to onActivityResult with code
                                // 1000.
                                status.startResolutionForResult(MainActivity.this, 1000);
                            } catch (IntentSender.SendIntentException ignored) {
                            }
                            break;
                        // Settings cannot be changed here, so no country is stored and the chain
                        // ends.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Logs.info("here", "unavailable");
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logs.info("permission", "request at main activity");
        // Code 123 is used by both location permission requests. Every other code is forwarded to
        // the "details" fragment when it is present.
        if (requestCode == 123) {
            Logs.info("Location", "location request");
            // Only the first result is checked; since coarse was listed first in both requests,
            // grantResults[0] is the coarse permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logs.info("Location", "location request granted");
                checkLocationSettings();
            }
        } else {
            ImageDetailFragment imageFragment = (ImageDetailFragment) getSupportFragmentManager().findFragmentByTag("details");
            if (imageFragment != null) {
                Logs.info("permission", "fragment found");
                imageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                Logs.info("permission", "fragment not found");
            }
        }
    }


    @Override
    protected void onStart() {

        super.onStart();
        if (googleApiClient != null) {
            // Connecting leads to onConnected, which starts the location chain.
            googleApiClient.connect();
        }
        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {

        // The client is disconnected on every stop and reconnected in the next onStart.
        googleApiClient.disconnect();
        unregisterReceiver(networkReceiver);
        super.onStop();
    }

    private void reverseGeocode(double latitude, double longitude) {

        // getFromLocation blocks while it looks up the address, so it runs on a new thread; the
        // results are written from that thread.
        Thread thread = new Thread() {
            @Override
            public void run() {

                Geocoder geocoder = new Geocoder(MainActivity.this, Locale.getDefault());
                try {
                    // Asks for at most one address, and only that one is used.
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        Logs.info("Location", address.getCountryCode());
                        GlobalData.getGlobalInstance().setCountryCode(address.getCountryCode());
                        // Storing the code means that on later starts checkLocationSettings finds
                        // it and skips location.
                        AppPreferences.getInstance(MainActivity.this).setCountry(address.getCountryCode());
                    }
                } catch (IOException ioException) {
                    Logs.error("Location", "Unable connect to Geocoder");
                }
            }
        };
        thread.start();
    }

    @Override
    public void onLocationChanged(Location location) {

        Logs.info("Location", "location changed");
        // One fix is enough for the country, so updates stop here.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        // Geocodes the position carried by this update.
        reverseGeocode(location.getLatitude(), location.getLongitude());
    }

}
