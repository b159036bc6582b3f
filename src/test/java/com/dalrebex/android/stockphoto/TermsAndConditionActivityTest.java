/*
 * Robolectric tests that open TermsAndConditionActivity with different intents and locale
 * qualifiers. They check which agreement boxes are shown and pre-checked, when the agree button is
 * enabled, what result the screen returns and which pages its web views load. The agree button
 * stays disabled until scrollToEnd() has scrolled the terms and fired the scroll-changed dispatch.
 * For a logged-in user the agreement is sent to the server and read back through profileOf(), so
 * those checks poll with waitUntil(). For sign-up, the choices come back as extras on the result
 * intent instead.
 */
package com.dalrebex.android.stockphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.android.stockphoto.utility.CreditHelper;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.model.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import com.dalrebex.android.stockphoto.fragment.ScreenTestSupport;

/** The Terms screen: consent from the Home notice, sign-up choices, the age and scroll gates. */
@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionActivityTest extends ScreenTestSupport {

    /**
     * Polls up to 200 times, sleeping 50 ms and idling the main looper each round, which is about
     * ten seconds in all. It exits early once the condition returns TRUE, and a null counts as not
     * met. A last assertion makes a timeout fail with a message.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !Boolean.TRUE.equals(condition.call()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not met in time", condition.call());
    }

    /**
     * Idles once after setup so work posted during onCreate, such as loading the pages, has run.
     */
    private static TermsAndConditionActivity open(Intent intent) {
        TermsAndConditionActivity activity = Robolectric.buildActivity(TermsAndConditionActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The agree button reacts to the view tree observer's scroll-changed dispatch, not to
     * fullScroll itself, so both steps are needed.
     */
    private static void scrollToEnd(Activity activity) {
        ScrollView scroll = activity.findViewById(R.id.termScroll);
        scroll.fullScroll(View.FOCUS_DOWN);
        // What the window does on its next frame after a scroll (no frames are drawn here).
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        ShadowLooper.idleMainLooper();
    }

    private static CheckBox box(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void agreeFromTheHomeNoticeSendsTheCheckedAgreements() throws Exception {
        // The credit profile must have arrived before the screen opens, so that the account's
        // country is known.
        AccountDB account = login("newbie", "newbie1234");
        CreditHelper.getInstance().refresh();
        waitUntil(() -> CreditHelper.getInstance().getProfile() != null);

        // The account's country (DE) is in the EU: all three boxes, none checked.
        TermsAndConditionActivity activity = open(new Intent());
        assertEquals(View.VISIBLE, box(activity, R.id.above16).getVisibility());
        assertFalse(box(activity, R.id.above16).isChecked() || box(activity, R.id.newsletter).isChecked());
        View agree = activity.findViewById(R.id.agree);
        assertFalse(agree.isEnabled());
        scrollToEnd(activity);
        assertTrue(agree.isEnabled());

        // Agreeing with the age box unchecked is refused: the box turns red and the screen stays
        // open.
        agree.performClick();
        assertEquals(Color.RED, box(activity, R.id.above16).getCurrentTextColor());
        assertFalse(activity.isFinishing());

        box(activity, R.id.above16).setChecked(true);
        box(activity, R.id.newsletter).setChecked(true);
        agree.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The agreement reaches the server after the screen has finished, so the profile is polled
        // until the age flag reads "1".
        waitUntil(() -> "1".equals(profileOf(account).getAgreement_age()));
        Profile sent = profileOf(account);
        assertEquals("1", sent.getAgreement_newsletter());
        // Only age and newsletter were checked, so tracking is sent as "0".
        assertEquals("0", sent.getAgreement_tracking());
    }

    /** Logged in, the profile not come yet, the device in Luxembourg: an EU user. */
    @Test
    @Config(qualifiers = "fr-rLU")
    public void aUserInLuxembourgWhoseProfileHasNotComeSeesTheEuBoxes() throws Exception {
        login("newbie", "newbie1234");
        // No profile refresh has run, so the EU decision rests on the region LU from the fr-rLU
        // qualifier.
        TermsAndConditionActivity activity = open(new Intent());
        assertEquals(View.VISIBLE, box(activity, R.id.above16).getVisibility());
        assertFalse(box(activity, R.id.newsletter).isChecked() || box(activity, R.id.analytics).isChecked());
    }

    @Test
    public void signupOutsideTheEuHidesTheAgeBoxAndReturnsTheChoices() {
        // Sign-up with an explicit non-EU country hides the age and analytics boxes and presets
        // them checked, so agree needs no ticks from the user.
        TermsAndConditionActivity activity = open(new Intent().putExtra("isSignup", true).putExtra("countryCode", "US"));
        assertEquals(View.GONE, box(activity, R.id.above16).getVisibility());
        assertEquals(View.GONE, box(activity, R.id.analytics).getVisibility());
        assertTrue(box(activity, R.id.above16).isChecked() && box(activity, R.id.newsletter).isChecked());

        scrollToEnd(activity);
        activity.findViewById(R.id.agree).performClick();
        // Sign-up returns result code 400 and puts the three choices in the result intent as
        // boolean extras instead of sending them itself.
        assertEquals(400, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("isAbove16", false));
        assertTrue(result.getBooleanExtra("sendNewsLetter", false));
        assertTrue(result.getBooleanExtra("sendAnalytics", false));
    }

    @Test
    public void signupInTheEuShowsAllBoxesUnchecked() {
        // Here isEu is given directly instead of a countryCode.
        TermsAndConditionActivity activity = open(new Intent().putExtra("isSignup", true).putExtra("isEu", true));
        for (int id : new int[] {R.id.above16, R.id.analytics, R.id.newsletter}) {
            assertEquals(View.VISIBLE, box(activity, id).getVisibility());
            assertFalse(box(activity, id).isChecked());
        }
    }

    /** Without a countryCode extra, the device's country picks the terms and privacy pages. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void pagesFollowTheDeviceCountry() {
        TermsAndConditionActivity activity = open(new Intent());
        String terms = shadowOf((WebView) activity.findViewById(R.id.termsAndCondition)).getLastLoadedUrl();
        String privacy = shadowOf((WebView) activity.findViewById(R.id.privacyPolicy)).getLastLoadedUrl();
        // The page path carries the device region DE in lowercase.
        assertEquals("http://127.0.0.1:8089/pages/de/terms.html", terms);
        assertEquals("http://127.0.0.1:8089/pages/de/privacy.html", privacy);
    }
}
