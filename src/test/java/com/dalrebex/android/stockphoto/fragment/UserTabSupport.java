package com.dalrebex.android.stockphoto.fragment;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Shared steps of the user-tab and purchase tests: waiting, the user tab, the login form, dialogs. */
final class UserTabSupport {

    private UserTabSupport() {
    }

    /** Runs the main looper until the condition holds (background replies arrive on other threads). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 50 ms, about 10 seconds; each round runs the main looper so
        // callbacks posted by replies are handled.
        for (int i = 0; i < 200 && !Boolean.TRUE.equals(condition.call()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more so a timeout fails with a message instead of returning quietly.
        assertTrue("condition not met in time", condition.call());
    }

    static MainActivity startOnUserTab() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(4);
        // Idling lets the tab's fragment transaction run before the caller looks for the fragment.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Fragment userFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("user");
    }

    /** Logs in through the login form and waits until the user tab shows the profile. */
    static ProfileFragment logIn(final MainActivity activity, String username, String password) throws Exception {
        // The form's view must exist, not just the fragment, before its fields are filled.
        waitUntil(() -> userFragment(activity) instanceof LoginFragment && userFragment(activity).getView() != null);
        View form = userFragment(activity).getView();
        ((TextView) form.findViewById(R.id.login_et_username)).setText(username);
        ((TextView) form.findViewById(R.id.login_et_password)).setText(password);
        form.findViewById(R.id.login_btn_login).performClick();
        // Login is done only when the user tab has swapped in a ProfileFragment with a view.
        waitUntil(() -> userFragment(activity) instanceof ProfileFragment && userFragment(activity).getView() != null);
        return (ProfileFragment) userFragment(activity);
    }

    /** The message of the newest alert dialog that is not a loading dialog, or null. */
    static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so loading dialogs would otherwise count as the
        // newest alert.
        if (dialog == null || dialog instanceof ProgressDialog) return null;
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }
}
