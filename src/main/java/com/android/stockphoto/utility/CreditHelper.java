/*
 * Fetches the signed-in user's profile and remaining download slots from the web service and
 * caches both. start stores the listener and fires both requests, and refresh fires them again
 * with whatever listener is set. Each reply is stored in its own field and reported through its
 * own listener callback, so either may arrive first, and hasData turns true once one has. Both
 * requests read the account through AccountHelper and are skipped when none is stored.
 */
package com.android.stockphoto.utility;

import android.util.Log;

import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.ActionListener;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.Profile;
import com.dalrebex.android.stockphoto.webservice.RestClient;

public class CreditHelper {

    private ActionListener listener;

    private static CreditHelper instance;

    private String downloadSlot;

    private Profile profile;

    /**
     * Holds only the most recently created request client; fetchAll overwrites the profile client
     * with the slot client.
     */
    private RestClient client;

    public static CreditHelper getInstance() {
        if (instance == null) {
            instance = new CreditHelper();
        }

        return instance;
    }

    private void fetchProfile() {

        Log.d("getCredits", "getCredits");
        AccountDB account = AccountHelper.getInstance().getAccount();
        // Without a stored account no request is sent and no callback follows.
        if (account == null) return;
        client = new RestClient();
        client.getUserProfile(account.getUsername(), account.getSessionkey());
        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                profile = (Profile) result;
                Log.d("successs", profile.toString());

                // A profile result triggers onCreditInfoUpdated, and a slot result triggers
                // onDownloadInfoUpdated. The order depends on which reply comes first; refresh()
                // may run before any listener is set.
                if (listener != null) listener.onCreditInfoUpdated();

            }

            @Override
            public void onError(Err errors) {
                // Errors are only logged, and the previously cached profile stays in place.
                Log.d("faill", "faill " + errors.toString());
            }
        });
    }

    private void fetchDownloadSlot() {

        Log.d("getDownloadPack", "download");


        AccountDB account = AccountHelper.getInstance().getAccount();
        if (account == null) return;
        client = new RestClient();
        client.getRemainingSlot(account.getUsername());
        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                downloadSlot = (String) result;
                Log.d("yy", "get download slot " + downloadSlot);

                if (listener != null) listener.onDownloadInfoUpdated();
            }

            @Override
            public void onError(Err errors) {
                Logs.info("err", errors.getMessage());
            }
        });

    }

    private void fetchAll() {
        fetchProfile();
        fetchDownloadSlot();
    }

    public boolean hasData() {
        // True once either reply has arrived, so one of the getters may still return null.
        return downloadSlot != null || profile != null;
    }

    public void refresh() {
        fetchAll();
    }

    public Profile getProfile() {
        return profile;
    }

    public String getDownloadSlot() {
        return downloadSlot;
    }

    /**
     * Replaces the shared instance only if one exists, which drops the cached data and the
     * listener. This object itself is unchanged, so callers must fetch the new one through
     * getInstance.
     */
    public void reset() {
        if (instance != null) {
            instance = new CreditHelper();
        }
    }

    public void start(ActionListener listener) {
        this.listener = listener;
        fetchAll();
    }
}
