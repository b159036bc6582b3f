/*
 * Handles the result of the login that follows a successful sign-up in RegisterFragment. A failure
 * shows a login-failed dialog with the server's message. A success stores the returned session as
 * the saved account through AccountHelper, then posts a PostLoginTask to the UI thread to finish
 * the post-login work. The password and the two consent flags come from the registration form and
 * are kept here for that later step.
 */
package com.dalrebex.android.stockphoto.fragment;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.Session;
import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.DialogUtils;

import app.locale.util.DateUtils;

import java.util.Date;

class LoginCallback implements ResultHandler {
    /**
     * Package-visible so PostLoginTask can read the fragment and the consent flags through its
     * reference to this callback.
     */
    final RegisterFragment fragment;
    final String password;
    final boolean sendNewsletter;
    final boolean sendAnalytics;

    LoginCallback(RegisterFragment fragment, String password, boolean sendNewsletter, boolean sendAnalytics) {
        this.fragment = fragment;
        this.password = password;
        this.sendNewsletter = sendNewsletter;
        this.sendAnalytics = sendAnalytics;
    }

    @Override
    public void onError(Err result) {
        DialogUtils.showDialog(this.fragment.getActivity(), this.fragment.getString(R.string.login_failed),
                result.getMessage());
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a Session; any other type throws ClassCastException here.
        Session session = (Session) result;
        AccountDB accountDB = new AccountDB();
        // The expiry passes the current time and the session's lifetime in seconds to
        // DateUtils.addSeconds, so a lifetime of 3600 gives an expiry one hour after this save.
        accountDB.setUsername(session.getUsername())
                .setSessionkey(session.getSesskey())
                .setPassword(this.password)
                .setLastLogin(new Date())
                .setToken(session.getToken())
                .setRefreshToken(session.getRefreshToken())
                .setTokenExpire(DateUtils.Companion.addSeconds(new Date(), session.getTokenExpireSecond()));
        AccountHelper.getInstance().saveAccount(accountDB);
        // Posting to the UI thread lets PostLoginTask touch the activity and views whichever
        // thread delivers this result.
        this.fragment.getActivity().runOnUiThread(new PostLoginTask(this));
    }
}
