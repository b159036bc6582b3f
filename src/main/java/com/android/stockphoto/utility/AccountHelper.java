/*
 * Keeps the signed-in account as a cached row of the local account table and keeps its credentials
 * fresh against the web service. getAccount loads the newest row once and then, on every call,
 * runs checkSession, which logs in again with the stored credentials once the last login is four
 * hours old. ensureValidToken passes on the stored access token until its expiry and otherwise
 * calls refreshToken. Both network replies update the cached account and save it, while
 * clearAccount and resetAccountTable empty the table and drop the cache.
 */
package com.android.stockphoto.utility;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.RFApplication;
import com.dalrebex.android.stockphoto.database.DatabaseHelper;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.database.dao.SearchHistoryDB;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.Session;
import com.dalrebex.android.stockphoto.model.Token;
import com.dalrebex.android.stockphoto.webservice.RestClient;

import app.locale.util.DateUtils;

import java.sql.SQLException;
import java.util.Date;

/**
 * A helper which is responsible for managing account
 */
public class AccountHelper extends DatabaseHelper {
    private static AccountHelper instance;
    RestClient client;
    /**
     * Cached row read by every method here; null until getAccount finds one, and null again after
     * clearAccount or resetAccountTable.
     */
    private AccountDB account;

    public AccountHelper(Context context) {
        super(context);
    }

    public static AccountHelper getInstance() {
        if (instance == null) {
            instance = new AccountHelper(RFApplication.getAppContext());
        }

        return instance;
    }

    public AccountDB getAccount() {
        if (account == null) {
            QueryBuilder<AccountDB, Integer> queryBuilder = getAccountDao().queryBuilder();
            // Descending _id makes queryForFirst return the newest row when the table holds
            // several.
            queryBuilder.orderBy("_id", false);
            try {
                account = queryBuilder.queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Runs even when the account is already cached, so merely reading the account can start a
        // re-login request.
        checkSession();
        return account;
    }

    /**
     * Requires a cached account with a last-login date. A login 3 h 59 min ago gives 14,340,000
     * ms, which is under the 14,400,000 limit, so the result is true; at four hours or more it is
     * false.
     */
    public boolean isLoginRecent() {
        long last = account.getLastLogin().getTime();
        long now = new Date().getTime();

        // a login stays recent for four hours
        if (now - last < 14400000L) {
            return true;
        }

        return false;
    }

    public boolean hasAccount() {
        return getAccount() != null;
    }

    public void refreshSession() {
        if (account == null) return;

        client = new RestClient();
        client.userLogin(account.getUsername(), account.getPassword(), "yes");
        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                Session session = (Session) result;
                // This reads the account at the time of the callback, not at the time of the
                // request; an account cleared meanwhile (logout) is not brought back.
                AccountDB account = AccountHelper.this.account;
                if (account == null) return;
                // Expiry is the callback time plus the reply's seconds, so 3600 gives one hour. An
                // unparsable lifetime yields 0, so ensureValidToken refreshes on its next call.
                account.setSessionkey(session.getSesskey()).setLastLogin(new Date())
                        .setToken(session.getToken()).setRefreshToken(session.getRefreshToken())
                        .setTokenExpire(DateUtils.Companion.addSeconds(new Date(), session.getTokenExpireSecond()));
                AccountHelper.getInstance().saveAccount(account);
            }

            @Override
            public void onError(Err error) {
                // The login time is not updated on failure, so the next getAccount call tries to
                // log in again.
                Log.e("AccountHelper", error.getCode());
            }
        });
    }

    /**
     * Drops the account table and recreates it empty, then clears the cache. Unlike clearAccount,
     * it leaves search history alone.
     */
    public void resetAccountTable() {
        try {
            TableUtils.dropTable(getConnectionSource(), AccountDB.class, true);
            TableUtils.createTable(getConnectionSource(), AccountDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        account = null;
    }

    public void checkSession() {
        if (account == null) return;

        if (!isLoginRecent()) {
            refreshSession();
        }
    }

    /**
     * Inserts or updates the row by id; the cached account is not replaced by the argument.
     */
    public void saveAccount(AccountDB account) {
        getAccountDao().createOrUpdate(account);
    }

    /**
     * Deletes all account and search-history rows but keeps the tables; the cache is cleared even
     * if a delete fails.
     */
    public void clearAccount() {
        try {
            TableUtils.clearTable(getConnectionSource(), AccountDB.class);
            TableUtils.clearTable(getConnectionSource(), SearchHistoryDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        account = null;
    }

    /**
     * Receives a valid access token, or null when none is available.
     */
    public interface TokenCallback {
        void onTokenReady(String token);
    }

    /**
     * Show error and logout
     *
     * @param host Activity to show toast
     */
    public void showErrorAndLogout(final Activity host) {
        // The toast and the pager rebuild run on the UI thread; host must be a MainActivity for
        // the final cast to succeed.
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(host, host.getString(R.string.error), Toast.LENGTH_LONG).show();
                AccountHelper.getInstance().clearAccount();
                AppPreferences.clearPreferences(host);
                ((MainActivity) host).recreatePagerAdapter();
            }
        });
    }

    /**
     * A method to make sure token is valid and in callback, the token will be return with non-expired
     * If it is expired, this will refresh token automatically
     *
     * @param callback receives the valid token, or null
     */
    public void ensureValidToken(final TokenCallback callback) {
        // Requires a cached account; without a stored token or expiry the callback gets null at
        // once.
        if (account.getTokenExpire() == null || account.getToken() == null) {
            if (callback != null) callback.onTokenReady(null);
            return;
        }

        Date now = new Date();

        // The token counts as valid only while now is strictly before its expiry: with expiry at
        // 10:00, a call at 09:59 gets the stored token and a call at 10:00 refreshes it. This
        // branch calls the callback without a null check, so the callback must not be null.
        if (now.compareTo(account.getTokenExpire()) < 0) {
            // now < expired
            Log.d("yy", "Token still valid " + account.getTokenExpire().toString());
            String t = account.getToken();
            callback.onTokenReady(t);
        } else {
            Log.d("yy", "Token not valid, refresh token " + account.getTokenExpire().toString());
            refreshToken(callback);
        }
    }


    /**
     * Requires a cached account and sends its token and refresh token. On success it stores the
     * new tokens with an expiry of now plus the reply's seconds, saves the account, then passes on
     * the new access token; errors deliver null.
     */
    public void refreshToken(final TokenCallback callback) {
        final RestClient client = new RestClient();
        client.refreshToken(account.getToken(), account.getRefreshToken());
        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                Token t = (Token) result;
                // Logged out meanwhile: there is no account to hold the new token.
                if (account == null) {
                    if (callback != null) callback.onTokenReady(null);
                    return;
                }
                Date now = new Date();
                account.setToken(t.accessToken).
                        setRefreshToken(t.refreshToken).
                        setTokenExpire(DateUtils.Companion.addSeconds(now, t.expireInSecond));
                AccountHelper.getInstance().saveAccount(account);
                if (callback != null) {
                    callback.onTokenReady(t.accessToken);
                }
            }

            @Override
            public void onError(Err error) {
                Log.d("yy", "Error");
                if (callback != null) callback.onTokenReady(null);
            }
        });
    }
}
