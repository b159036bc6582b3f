package com.dalrebex.android.stockphoto.fragment;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.AppPreferences;
import com.android.stockphoto.utility.CreditHelper;
import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.Profile;
import com.dalrebex.android.stockphoto.model.Session;
import com.dalrebex.android.stockphoto.webservice.RestClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Shared steps of the user-tab and purchase tests: fresh singletons, waiting, the login form. */
final class UserTabSupport {

    private UserTabSupport() {
    }

    /** Each test gets a new database and preferences, so the singletons that hold them go too. */
    static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {AccountHelper.class, AppPreferences.class, CreditHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (background replies arrive on other threads). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !Boolean.TRUE.equals(condition.call()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not met in time", condition.call());
    }

    static MainActivity startOnUserTab() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(4);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Fragment userFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("user");
    }

    /** Logs in through the login form and waits until the user tab shows the profile. */
    static ProfileFragment logIn(final MainActivity activity, String username, String password) throws Exception {
        waitUntil(() -> userFragment(activity) instanceof LoginFragment && userFragment(activity).getView() != null);
        View form = userFragment(activity).getView();
        ((TextView) form.findViewById(R.id.login_et_username)).setText(username);
        ((TextView) form.findViewById(R.id.login_et_password)).setText(password);
        form.findViewById(R.id.login_btn_login).performClick();
        waitUntil(() -> userFragment(activity) instanceof ProfileFragment && userFragment(activity).getView() != null);
        return (ProfileFragment) userFragment(activity);
    }

    /** Stores a logged-in account as the login form would, before the app starts. */
    static AccountDB storeAccount(String username, String password) throws Exception {
        final BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        RestClient client = new RestClient();
        client.userLogin(username, password, "yes");
        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                replies.add(result);
            }

            @Override
            public void onError(Err error) {
                replies.add(error);
            }
        });
        Session session = (Session) replies.poll(10, TimeUnit.SECONDS);
        AccountDB account = new AccountDB().setUsername(username).setSessionkey(session.getSesskey())
                .setPassword(password).setLastLogin(new Date()).setToken(session.getToken())
                .setRefreshToken(session.getRefreshToken()).setTokenExpire(new Date(System.currentTimeMillis() + 3600000L));
        AccountHelper.getInstance().saveAccount(account);
        return account;
    }

    /** The message of the newest alert dialog that is not a loading dialog, or null. */
    static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || dialog instanceof ProgressDialog) return null;
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    static Profile profileOf(AccountDB account) throws Exception {
        final BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        RestClient client = new RestClient();
        client.getUserProfile(account.getUsername(), account.getSessionkey());
        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                replies.add(result);
            }

            @Override
            public void onError(Err error) {
                replies.add(error);
            }
        });
        return (Profile) replies.poll(10, TimeUnit.SECONDS);
    }
}
