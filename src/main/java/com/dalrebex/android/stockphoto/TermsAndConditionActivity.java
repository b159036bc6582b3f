/*
 * Shows the terms of use and the privacy policy in two WebViews and collects consent through three
 * checkboxes: newsletter, age over 16, and analytics. Whether the user counts as an EU user
 * decides which boxes are shown and how they start. That comes from the launch extra or from
 * isEuUser, which reads the profile country, the SIM, the network or the locale. The agree button
 * needs the age box ticked. In signup mode the choices go back to the caller as result extras.
 * Otherwise one update request is sent for each ticked option and the activity finishes. Earlier
 * agreement states are read from the logged-in account's profile held by CreditHelper.
 */
package com.dalrebex.android.stockphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.CreditHelper;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.Profile;
import com.dalrebex.android.stockphoto.webservice.RestClient;

import java.util.Arrays;
import java.util.Locale;

public class TermsAndConditionActivity extends Activity {

    private CheckBox analyticsBox;
    private CheckBox above16Box;
    private CheckBox newsletterBox;
    private LinearLayout termsLayout;
    private TextView licenseTitle;
    private boolean above16Checked;
    /**
     * Set once the end marker below the text is fully on screen, and never reset.
     */
    private boolean scrolledToEnd;
    private RestClient restClient;
    /**
     * Result code given to setResult in signup mode, in place of RESULT_OK; starts at 400.
     */
    public int signupResultCode = 400;

    /**
     * Filled only by isEuUser and null until then: lower case when taken from the SIM or network,
     * the locale's own form otherwise.
     */
    private String detectedCountry;
    /**
     * Optional launch extra; chooses the site subdomain of both pages through localeSubdomain.
     */
    private String countryCode;

    /**
     * True only with an account, a loaded profile and an agreement_tracking value that parses to
     * non-zero: "1" gives true, "0" gives false.
     */
    private boolean isTrackingAgreed() {
        boolean isLoggedIn = AccountHelper.getInstance().hasAccount();
        Profile profile = CreditHelper.getInstance().getProfile();
        if (!isLoggedIn) {
            return false;
        } else {
            // A profile not loaded yet, or one without the value, counts as not agreed.
            if (profile == null || profile.getAgreement_tracking() == null || profile.getAgreement_tracking().isEmpty())
                return false;
        }

        int status = Integer.valueOf(profile.getAgreement_tracking()).intValue();
        if (status != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same checks as isTrackingAgreed, but this returns true when the stored value parses to 0:
     * "0" gives true, "1" gives false.
     */
    private boolean isAgeAgreed() {
        boolean isLoggedIn = AccountHelper.getInstance().hasAccount();
        Profile profile = CreditHelper.getInstance().getProfile();
        if (!isLoggedIn) {
            return false;
        } else {
            if (profile == null || profile.getAgreement_age() == null || profile.getAgreement_age().isEmpty())
                return false;
        }

        int status = Integer.valueOf(profile.getAgreement_age()).intValue();
        if (status == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without an account this is false whatever the device reports. A profile country takes
     * precedence over device signals. Otherwise the SIM country is tried first, then the network
     * country, then the configuration locale's country.
     */
    private boolean isEuUser() {
        boolean isLoggedIn = AccountHelper.getInstance().hasAccount();
        if (!isLoggedIn)
            return false;
        TelephonyManager telMan = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The field detectedCountry receives the lower-cased result used at the end.
        String simCountry = telMan.getSimCountryIso();
        Profile profile = CreditHelper.getInstance().getProfile();
        if (profile != null) {
            if (profile.getCountry() == null || profile.getCountry().isEmpty()) {
                if (simCountry != null && simCountry.length() == 2) {
                    this.detectedCountry = simCountry.toLowerCase(Locale.US);
                } else if (telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String networkCountry = telMan.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) {
                        this.detectedCountry = networkCountry.toLowerCase(Locale.US);
                    } else {
                        // The locale's country is stored as it comes; isEuCountry upper-cases it
                        // before the lookup.
                        this.detectedCountry = RFApplication.appContext.getResources().getConfiguration().locale.getCountry();
                    }
                }
            } else {
                // The profile country is passed unchanged; case is folded in isEuCountry.
                return isEuCountry(profile.getCountry());
            }
        } else {
            // No profile is loaded, so the same device-based detection as above runs.
            if (simCountry != null && simCountry.length() == 2) {
                this.detectedCountry = simCountry.toLowerCase(Locale.US);
            } else if (telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = telMan.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    this.detectedCountry = networkCountry.toLowerCase(Locale.US);
                } else {
                    this.detectedCountry = RFApplication.appContext.getResources().getConfiguration().locale.getCountry();
                }
            }
        }
        return isEuCountry(this.detectedCountry);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        final Button agreeButton = findViewById(R.id.agree);
        Button disagreeButton = findViewById(R.id.disagree);
        final TextView endPointView = findViewById(R.id.endPoint);
        analyticsBox = findViewById(R.id.analytics);
        above16Box = findViewById(R.id.above16);
        newsletterBox = findViewById(R.id.newsletter);
        termsLayout = findViewById(R.id.termsLayout);
        licenseTitle = findViewById(R.id.license_title);
        // The title joins both localized page names, as in "Terms of use & Privacy policy".
        licenseTitle.setText(getString(R.string.terms_of_use) + " & " + getString(R.string.privacy_policy));

        final Intent launchIntent = getIntent();
        boolean isEu = launchIntent.getBooleanExtra("isEu", false);
        boolean isSignup = launchIntent.getBooleanExtra("isSignup", false);
        countryCode = launchIntent.getStringExtra("countryCode");
        // Short-circuit: isEuUser runs only when the isEu extra is false, so detectedCountry stays
        // null when the extra forces the EU path.
        if (isEu || isEuUser()) {
            // EU path. If isAgeAgreed returns true, all three boxes start unchecked. Otherwise
            // newsletter and analytics mirror the profile and the age box starts unchecked, so the
            // user must tick it before agreeing.
            if (isAgeAgreed()) {
                newsletterBox.setChecked(false);
                above16Box.setChecked(false);
                analyticsBox.setChecked(false);
            } else {
                newsletterBox.setChecked(isNewsletterAgreed());
                above16Box.setChecked(false);
                analyticsBox.setChecked(isTrackingAgreed());
            }
        } else {
            // Non-EU path; both branches do the same thing. The newsletter box is ticked. The age
            // and analytics boxes are hidden but ticked, so the agree check passes and analytics
            // is reported as true. The bottom padding is replaced by the
            // terms_and_condition_padding_bottom_remove dimension.
            if (isAgeAgreed()) {
                newsletterBox.setChecked(true);
                above16Box.setVisibility(View.GONE);
                analyticsBox.setVisibility(View.GONE);
                termsLayout.setPadding(
                        termsLayout.getPaddingLeft(),
                        termsLayout.getPaddingTop(),
                        termsLayout.getPaddingRight(),
                        getResources().getDimensionPixelSize(R.dimen.terms_and_condition_padding_bottom_remove));
                above16Box.setChecked(true);
                analyticsBox.setChecked(true);
            } else {
                newsletterBox.setChecked(true);
                above16Box.setVisibility(View.GONE);
                analyticsBox.setVisibility(View.GONE);
                termsLayout.setPadding(
                        termsLayout.getPaddingLeft(),
                        termsLayout.getPaddingTop(),
                        termsLayout.getPaddingRight(),
                        getResources().getDimensionPixelSize(R.dimen.terms_and_condition_padding_bottom_remove));
                above16Box.setChecked(true);
                analyticsBox.setChecked(true);
            }
        }


        // One Rect reused by every scroll callback.
        final Rect scrollBounds = new Rect();
        final ScrollView termScroll = findViewById(R.id.termScroll);
        // The listener sits on the view tree's observer, so any scroll in the tree triggers the
        // check, not only a scroll of termScroll.
        termScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // getGlobalVisibleRect is false while the marker is fully off screen. A visible
                // rect with the view's full width and height means the marker is wholly shown,
                // which enables agree for good, since the listener is never removed.
                if (endPointView.getGlobalVisibleRect(scrollBounds)) {
                    if (endPointView.getHeight() == scrollBounds.height()
                            && endPointView.getWidth() == scrollBounds.width()) {
                        scrolledToEnd = true;
                        if (scrolledToEnd) {
                            agreeButton.setEnabled(true);
                        }
                    }
                }
            }
        });


        above16Box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                above16Checked = isChecked;
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three boxes are read at click time, so hidden boxes report the values set in
                // the non-EU branch.
                boolean newsLetter = newsletterBox.isChecked();
                boolean above16Chk = above16Box.isChecked();
                boolean analyticsChk = analyticsBox.isChecked();
                // Without age consent the box text turns red and nothing is sent or returned.
                if (!above16Chk) {
                    above16Box.setTextColor(Color.RED);
                } else {
                    // Signup mode makes no network call; the choices go back to the caller.
                    // isAbove16 can only be true here, since this branch requires the box.
                    if (isSignup) {
                        Intent intent = new Intent();
                        intent.putExtra("sendNewsLetter", newsLetter);
                        intent.putExtra("isAbove16", true);
                        intent.putExtra("sendAnalytics", analyticsChk);
                        setResult(signupResultCode, intent);
                        finish();
                    } else {
                        // Outside signup, a request goes out only for ticked options; unticked
                        // boxes send nothing.
                        if (newsLetter) {
                            updateNewsletter();
                        }
                        if (analyticsChk) {
                            updateTracking();
                        }
                        Intent intent = new Intent();
                        // Set before updateAbove16, which finishes the activity itself.
                        setResult(RESULT_OK, intent);
                        updateAbove16();
                    }
                }
            }
        });

        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller receives the default RESULT_CANCELED.
                finish();
            }
        });
        WebView termsAndConditionView = findViewById(R.id.termsAndCondition);
        // Links open inside the same WebView: the client loads the URL itself and returns true to
        // stop the default handling.
        termsAndConditionView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });


        String subdomainCountry = countryCode;
        // Without a countryCode extra, the locale's two-letter country code is used.
        if (subdomainCountry == null) subdomainCountry = RFApplication.appContext.getResources().getConfiguration().locale.getCountry();
        // The string resource's format slot takes the subdomain: a countryCode of "DE" gives "de",
        // "US" gives "www".
        String finalUrl = getString(R.string.term_of_use_url, localeSubdomain(subdomainCountry));
        termsAndConditionView.loadUrl(finalUrl);
        Log.d("FinalURL", finalUrl);

        WebView privacyPolicyView = findViewById(R.id.privacyPolicy);
        privacyPolicyView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Same null fallback and subdomain choice as for the terms page.
        subdomainCountry = countryCode;
        if (subdomainCountry == null) subdomainCountry = RFApplication.appContext.getResources().getConfiguration().locale.getCountry();
        finalUrl = getString(R.string.privacy_policy_url, localeSubdomain(subdomainCountry));
        privacyPolicyView.loadUrl(finalUrl);
    }

    /**
     * Same checks as isTrackingAgreed on agreement_newsletter: non-zero counts as agreed, "0" or
     * an empty value does not.
     */
    private boolean isNewsletterAgreed() {
        boolean isLoggedIn = AccountHelper.getInstance().hasAccount();
        Profile profile = CreditHelper.getInstance().getProfile();
        if (!isLoggedIn) {
            return false;
        } else {
            if (profile == null || profile.getAgreement_newsletter() == null || profile.getAgreement_newsletter().isEmpty())
                return false;
        }
        int status = Integer.valueOf(profile.getAgreement_newsletter()).intValue();
        if (status != 0) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * Does nothing without an account. Otherwise it shows a loading dialog with the signing_up
     * text and sends the username, "en" and 1. Both callbacks are empty, so the outcome is not
     * acted on.
     */
    public void updateTracking() {

        AccountDB account = AccountHelper.getInstance().getAccount();

        if (account == null) {
            return;
        }

        // Each update call replaces this field, so after the agree flow it holds the last client
        // created.
        restClient = new RestClient().showLoadingDialog(this, R.string.signing_up);
        restClient.updateTracking(account.getUsername(), "en", 1);

        restClient.setCallBackListener(new ResultHandler() {

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(Err error) {

            }
        });

    }

    /**
     * Finishes the activity whether or not an account exists. With one, it finishes right after
     * starting the request, without waiting for the reply.
     */
    public void updateAbove16() {
        AccountDB account = AccountHelper.getInstance().getAccount();

        if (account == null) {
            finish();
            return;
        }

        restClient = new RestClient().showLoadingDialog(this, R.string.signing_up);
        restClient.updateAbove16(account.getUsername(), "en", 1);

        restClient.setCallBackListener(new ResultHandler() {

            @Override
            public void onSuccess(Object data) {
                Log.d("succesfullyUpdate", "updated");
                finish();
            }

            @Override
            public void onError(Err error) {
            }
        });

        finish();
    }

    /**
     * Same shape as updateTracking, for the newsletter setting: no account means no request, and
     * the result is ignored.
     */
    public void updateNewsletter() {
        AccountDB account = AccountHelper.getInstance().getAccount();

        if (account == null) {
            return;
        }

        restClient = new RestClient().showLoadingDialog(this, R.string.signing_up);
        restClient.updateNewsLetter(account.getUsername(), "en", 1);

        restClient.setCallBackListener(new ResultHandler() {

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(Err error) {
            }
        });

    }

    /**
     * Maps upper-case two-letter codes to a site subdomain. Anything else, including lower case or
     * the empty string, gives "www". The callers replace a null code first, since a switch on a
     * null String throws.
     */
    private String localeSubdomain(String countryCode) {
        switch (countryCode) {
            case "CZ": return "cz";
            case "DE": return "de";
            case "ES": return "es";
            case "FR": return "fr";
            case "HU": return "hu";
            case "IT": return "it";
            case "JP": return "jp";
            case "KR": return "kr";
            case "PL": return "pl";
            case "BR": return "br";
            case "PT": return "pt";
            case "RU": return "ru";
            case "TR": return "tr";
            case "TW": return "tw";
            case "NL": return "nl";
            case "VN": return "vn";
        }
        return "www";
    }

    /**
     * Membership test against a fixed list that holds both "UK" and "GB". Null gives false.
     */
    private boolean isEuCountry(String detectedCountry) {
        String[] euCountries = {"UK", "GB", "DE", "PL", "FR", "ES", "IT", "SE", "RO", "GR", "NL", "BG", "HR", "FI", "AT", "CZ", "HU", "IE", "DK", "BE", "PT", "CY", "MT", "LT", "SK", "SI", "EE", "LV", "LU"};
        // SIM and network country codes arrive in lower case, the list is upper case
        if (detectedCountry != null && Arrays.asList(euCountries).contains(detectedCountry.toUpperCase(Locale.US))) return true;
        else return false;
    }

}
