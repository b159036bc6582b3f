/*
 * Sends Firebase Analytics events and screen views, with spaces in names turned into underscores,
 * unless the user counts as opted out of tracking. One shared instance is built with the first
 * context passed to getInstance. The opt-out check runs before each send. A loaded profile decides
 * by its tracking agreement; with no profile, a device placed in an EU country counts as opted
 * out. The country is taken from the profile, then the SIM, then the network, then the app's
 * locale.
 */
package com.android.stockphoto.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalrebex.android.stockphoto.model.Profile;

import app.locale.util.LocaleUtils;

import java.util.Locale;

public class AnalyticsTracker {

    public static AnalyticsTracker instance = null;
    Context context;
    FirebaseAnalytics analytics;

    public AnalyticsTracker(Context context) {
        this.context = context;
        analytics = FirebaseAnalytics.getInstance(this.context);
    }

    /**
     * Later contexts are ignored, and the first one is kept for the tracker's lifetime.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Returns false without an account. Otherwise the profile's country wins, and the fallbacks
     * below are used only when it is missing or empty.
     */
    private boolean isEuRegion() {
        if (!AccountHelper.getInstance().hasAccount()) return false;

        String countryCode = "";
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String simCountry = tm.getSimCountryIso();
        Profile profile = CreditHelper.getInstance().getProfile();
        if (profile != null && profile.getCountry() != null && !profile.getCountry().isEmpty()) {
            countryCode = profile.getCountry();
            return LocaleUtils.LocaleUtilsCompanion.isEuCountry(countryCode);
        } else {
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                countryCode = simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    countryCode = networkCountry.toLowerCase(Locale.US);
                } else {

                    // The locale country is used as returned, without the lower-casing applied to
                    // the SIM and network codes.
                    countryCode = context.getResources().getConfiguration().locale.getCountry();
                }
            }
        }
        return LocaleUtils.LocaleUtilsCompanion.isEuCountry(countryCode);
    }

    /**
     * The category becomes the event name, and action and label go in as parameters: "Add to cart"
     * is sent as "Add_to_cart".
     */
    public void logEvent(String category, String action, String label) {
        if (analytics == null || isTrackingOptedOut()) return;
        Bundle bundle = new Bundle();
        bundle.putString("Action", action.replace(" ", "_"));
        bundle.putString("Label", label.replace(" ", "_"));
        analytics.logEvent(category.replace(" ", "_"), bundle);
    }

    public void logScreen(String screenName, Activity activity) {
        if (analytics == null) return;

        if (isTrackingOptedOut()) return;

        analytics.setCurrentScreen(activity, screenName.replace(" ", "_"), null /* class override */);
    }

    /**
     * Opted out when the profile's tracking agreement is "0"; with no profile, isEuRegion decides.
     */
    private boolean isTrackingOptedOut() {
        Profile profile = CreditHelper.getInstance().getProfile();
        if (profile != null) {
            return profile.getAgreement_tracking().equals("0");
        } else {
            return isEuRegion();
        }
    }
}
