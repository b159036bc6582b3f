/*
 * Robolectric tests that drive the user tab of MainActivity through requests to the test server,
 * using helpers from UserTabSupport and ScreenTestSupport. Replies arrive asynchronously, so each
 * check waits with waitUntil before reading the fragment that fills the user container. The tests
 * cover login failure and success, and registration from form validation through to the returned
 * terms choices. They also cover profile actions and logout, and session and token renewal through
 * AccountHelper.
 */
package com.dalrebex.android.stockphoto.fragment;

import static com.dalrebex.android.stockphoto.fragment.UserTabSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.AppPreferences;
import com.android.stockphoto.utility.CreditHelper;
import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.Map;

import adyen.com.adyenuisdk.CountryItem;
/** The user tab against the stand-in server: login, registration, profile and session. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest extends ScreenTestSupport {

    @Test
    public void wrongPasswordShowsServerMessageRightOneShowsProfile() throws Exception {
        final MainActivity activity = startOnUserTab();
        // The form is read only once LoginFragment is the user fragment and its view exists.
        waitUntil(() -> userFragment(activity) instanceof LoginFragment && userFragment(activity).getView() != null);
        View form = userFragment(activity).getView();
        ((TextView) form.findViewById(R.id.login_et_username)).setText("demo");
        ((TextView) form.findViewById(R.id.login_et_password)).setText("wrong");
        form.findViewById(R.id.login_btn_login).performClick();
        // The server's rejection text is shown as the latest message, and no account is stored.
        waitUntil(() -> "Wrong username or password".equals(latestMessage()));
        assertFalse(AccountHelper.getInstance().hasAccount());

        ProfileFragment profile = logIn(activity, "demo", "demo1234");
        assertEquals("Welcome, demo", ((TextView) profile.getView().findViewById(R.id.tv_welcome)).getText().toString());
        AccountDB account = AccountHelper.getInstance().getAccount();
        assertNotNull("the access token is kept", account.getToken());
        assertTrue(account.getTokenExpire().after(new Date()));
    }

    @Test
    public void registerValidatesThenSignsUpLogsInAndSendsChosenAgreements() throws Exception {
        final MainActivity activity = startOnUserTab();
        waitUntil(() -> userFragment(activity) instanceof LoginFragment && userFragment(activity).getView() != null);
        userFragment(activity).getView().findViewById(R.id.login_btn_register).performClick();
        ShadowLooper.idleMainLooper();
        View form = activity.getSupportFragmentManager().findFragmentByTag("register").getView();
        Spinner countries = form.findViewById(R.id.spinner1);
        assertEquals("no SIM country: the default", "MY", ((CountryItem) countries.getSelectedItem()).getCode());
        assertNotNull("blurred wallpaper", ((ImageView) form.findViewById(R.id.register_wallpaper)).getDrawable());

        // The name comes from the clock so repeated runs use a new username; % 1000000 keeps the
        // suffix to at most six digits.
        String username = "reg" + (System.currentTimeMillis() % 1000000);
        EditText email = form.findViewById(R.id.reg_et_email);
        ((TextView) form.findViewById(R.id.reg_et_username)).setText(username);
        ((TextView) form.findViewById(R.id.reg_et_firstname)).setText("Ann");
        ((TextView) form.findViewById(R.id.reg_et_lastname)).setText("Lee");
        email.setText("not-an-email");
        ((TextView) form.findViewById(R.id.reg_et_password)).setText("Secret#99");
        ((TextView) form.findViewById(R.id.reg_et_cfmpassword)).setText("Secret#99");
        View register = form.findViewById(R.id.reg_btn_register);
        // An invalid email is caught locally: an error is set on the field and no activity starts.
        register.performClick();
        assertEquals("Oops, this email is invalid", email.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        email.setText(username + "@example.com");
        countries.setSelection(0);
        register.performClick();
        assertNull("no country chosen: nothing happens", shadowOf(activity).getNextStartedActivity());

        // DE gives isEu true and US gives isEu false. The non-EU case passes its code as
        // countryCode, which TermsAndConditionActivity reads.
        countries.setSelection(indexOf(countries, "DE"));
        register.performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertTrue(terms.getBooleanExtra("isEu", false));
        assertTrue(terms.getBooleanExtra("isSignup", false));
        countries.setSelection(indexOf(countries, "US"));
        register.performClick();
        terms = shadowOf(activity).getNextStartedActivity();
        assertFalse(terms.getBooleanExtra("isEu", true));
        assertEquals("US", terms.getStringExtra("countryCode"));

        // Feeds the terms screen's result back with newsletter on and analytics off. isAbove16 is
        // not put, yet the age agreement is later sent as "1".
        shadowOf(activity).receiveResult(terms, Activity.RESULT_OK,
                new Intent().putExtra("sendNewsLetter", true).putExtra("sendAnalytics", false));
        waitUntil(() -> userFragment(activity) instanceof ProfileFragment);
        final AccountDB account = AccountHelper.getInstance().getAccount();
        assertEquals(username, account.getUsername());
        assertNotNull("the access token is kept", account.getToken());
        // The agreements are sent after login completes, so the profile is polled.
        waitUntil(() -> "1".equals(profileOf(account).getAgreement_newsletter()) && "1".equals(profileOf(account).getAgreement_age()));
        assertEquals("0", profileOf(account).getAgreement_tracking());
    }

    /**
     * Linear search by country code; an unknown code fails the test with that code as the message.
     */
    private static int indexOf(Spinner spinner, String code) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((CountryItem) spinner.getItemAtPosition(i)).getCode().equals(code)) return i;
        }
        throw new AssertionError(code);
    }

    @Test
    public void profileShowsCreditsLinksInvoiceAndLogsOut() throws Exception {
        final MainActivity activity = startOnUserTab();
        final ProfileFragment profile = logIn(activity, "demo", "demo1234");
        final TextView subs = profile.getView().findViewById(R.id.tv_subs);
        // The subscription text first counts downloads, and the credits tab switches the same view
        // to credits.
        waitUntil(() -> subs.getText().toString().matches("\\d+ downloads remaining"));
        profile.getView().findViewById(R.id.tab_credits).performClick();
        waitUntil(() -> subs.getText().toString().matches("\\d+ credits remaining"));

        // A local broadcast with action 5 and a transaction id makes the profile screen show a
        // message ending in that id.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("likebox-event-notification")
                .putExtra("action", 5).putExtra("transid", "T-42"));
        waitUntil(() -> latestMessage() != null && latestMessage().endsWith(" T-42"));

        // The policy button puts a WebViewFragment in the user container; popping returns to the
        // profile.
        profile.getView().findViewById(R.id.profile_btn_policy).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_user) instanceof WebViewFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();

        ((CompoundButton) profile.getView().findViewById(R.id.sw_local)).setChecked(false);
        assertFalse(AppPreferences.getInstance(activity).getPreferences().getBoolean("sync_local", true));
        profile.getView().findViewById(R.id.toolbar_btn_logout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AccountHelper.getInstance().hasAccount());
        waitUntil(() -> userFragment(activity) instanceof LoginFragment);
        // Reads LocalBroadcastManager's private receiver map to check that no receiver class
        // nested in ProfileFragment is still registered after logout.
        Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(activity), "mReceivers");
        assertTrue("the closed profile screen listens no more",
                receivers.keySet().stream().noneMatch(r -> r.getClass().getEnclosingClass() == ProfileFragment.class));
    }

    @Test
    public void creditsRefreshedWithNoAccountStoredFetchNothing() throws Exception {
        // With no stored account, refresh must finish without a crash and leave the profile null.
        CreditHelper.getInstance().refresh();
        awaitRepliesWithoutCrash();
        assertNull(CreditHelper.getInstance().getProfile());
    }

    @Test
    public void oldLoginIsRenewedExpiredTokenRefreshedAndErrorLogsOut() throws Exception {
        final MainActivity activity = startOnUserTab();
        logIn(activity, "demo", "demo1234");
        final AccountDB account = AccountHelper.getInstance().getAccount();
        // A stale key and a last login five hours ago (5 × 3600 × 1000 = 18,000,000 ms) mark the
        // login as old, and reading the account again starts the renewal.
        account.setSessionkey("stale").setLastLogin(new Date(System.currentTimeMillis() - 5 * 3600 * 1000L));
        AccountHelper.getInstance().getAccount();
        waitUntil(() -> AccountHelper.getInstance().isLoginRecent()); // the key is set just before
        assertNotEquals("stale", account.getSessionkey());

        String oldToken = account.getToken();
        // A date of 0 makes the token expired, so ensureValidToken must fetch a new one and pass
        // it to the callback.
        account.setTokenExpire(new Date(0));
        final String[] token = new String[1];
        AccountHelper.getInstance().ensureValidToken(t -> token[0] = t);
        waitUntil(() -> token[0] != null);
        assertNotEquals(oldToken, token[0]);

        // The error path removes the account and returns the tab to LoginFragment.
        AccountHelper.getInstance().showErrorAndLogout(activity);
        ShadowLooper.idleMainLooper();
        assertFalse(AccountHelper.getInstance().hasAccount());
        waitUntil(() -> userFragment(activity) instanceof LoginFragment);
    }
}
