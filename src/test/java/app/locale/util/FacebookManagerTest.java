/*
 * Each test runs one login through login(). That helper hosts a Fragment in a Robolectric
 * activity, lets FacebookManager start the SDK's FacebookActivity, answers that intent with
 * FacebookSignInStandIn, and feeds the result back through onActivityResult. The tests differ only
 * in what FacebookSignInStandIn holds: the business ids it gives per application id, or whether
 * every token is revoked. Each test expects exactly one listener call, in the form the listener
 * records it.
 */
package app.locale.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.FacebookSignInStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.library.model.ApiError;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {

    /** Logs in through the SDK, the stand-in playing Facebook's sign-in page; returns the listener calls. */
    private static List<String> login(boolean revoked) throws InterruptedException {
        FacebookSignInStandIn.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "login").commitNow();
        // The list is copy-on-write because the listener can be called off the main thread while
        // the polling loop below reads it.
        List<String> calls = new CopyOnWriteArrayList<>();
        FacebookManager manager = FacebookManager.Companion.getInstance();
        manager.login(fragment, new FacebookManager.FacebookListener() {
            public void onSuccess(String email, String facebookId, String firstName, String lastName) {
                calls.add(email + " " + facebookId + " " + firstName + " " + lastName);
            }
            public void onError(ApiError error) { calls.add("error " + error.getMessage()); }
            public void onCancel() { calls.add("cancel"); }
        });
        // The login must have started FacebookActivity for a result; that intent is what
        // FacebookSignInStandIn.signIn answers.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        Intent signedIn = FacebookSignInStandIn.signIn(started.intent);
        // Revoking after signIn leaves the result intent carrying a token that the graph then
        // refuses.
        if (revoked) FacebookSignInStandIn.revokeAll();
        // The SDK's login request code is what routes this result to the pending login.
        manager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, signedIn);
        // the SDK drops a token that the graph refuses, on its own thread: only a kept one is checked
        if (!revoked) assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("email"));
        // This waits up to 200 × 50 ms = 10 s for the first listener call. It idles the main
        // looper on each pass so callbacks posted to it run, and stops early once a call is
        // recorded.
        for (int i = 0; i < 200 && calls.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return calls;
    }

    @Test
    public void loginReadsEmailNamesAndThisAppsBusinessId() throws Exception {
        FacebookSignInStandIn.idsForBusiness.clear();
        // With two entries, success shows the manager takes the id stored under FacebookSdk's own
        // application id (900000002), not the other app's.
        FacebookSignInStandIn.idsForBusiness.put("42", "900000001"); // another app of the business
        FacebookSignInStandIn.idsForBusiness.put(FacebookSdk.getApplicationId(), "900000002");
        assertEquals(List.of("dana@example.com 900000002 Dana Demo"), login(false));
    }

    @Test
    public void noBusinessIdForThisAppIsAnError() throws Exception {
        FacebookSignInStandIn.idsForBusiness.clear();
        FacebookSignInStandIn.idsForBusiness.put("42", "900000001");
        // With no entry for this app's id, the manager reports an error instead of calling
        // onSuccess.
        assertEquals(List.of("error Unable to get facebook id."), login(false));
    }

    @Test
    public void graphRefusingTheTokenIsAnError() throws Exception {
        // A refused token gives a different error message from the missing-id case, so the two
        // failures stay distinguishable.
        assertEquals(List.of("error Unable get facebook response."), login(true));
    }
}
