/*
 * Decides on each view creation whether the user tab shows the login form or hands over to
 * ProfileFragment, and runs the login. A successful login saves the session in an AccountDB record
 * through AccountHelper, then asks MainActivity on the UI thread to rebuild its pager.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.Session;
import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.DialogUtils;
import com.dalrebex.android.stockphoto.webservice.RestClient;

import app.locale.util.DateUtils;

import java.util.Date;

/**
 * The user tab: with a stored account it puts ProfileFragment in its place (tag "user"),
 * otherwise it shows the login form, which also opens RegisterFragment.
 */
public class LoginFragment extends Fragment {

    private RestClient restClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (AccountHelper.getInstance().hasAccount()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_user, new ProfileFragment(), "user").commit();
            // No view is returned: the transaction puts ProfileFragment into the same container
            // and this fragment is replaced.
            return null;
        }
        View root = inflater.inflate(R.layout.main_user_login, container, false);
        final EditText usernameField = root.findViewById(R.id.login_et_username);
        final EditText passwordField = root.findViewById(R.id.login_et_password);
        root.findViewById(R.id.login_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed but the password is sent as typed, so spaces in a
                // password count.
                login(usernameField.getText().toString().trim(), passwordField.getText().toString());
            }
        });
        root.findViewById(R.id.login_btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container_user, new RegisterFragment(), "register")
                        .addToBackStack(null).commit();
            }
        });
        return root;
    }

    private void login(String username, final String password) {
        // Each login builds a new client that shows a loading dialog with the logging_in text; the
        // field keeps the latest one.
        restClient = new RestClient().showLoadingDialog(getContext(), R.string.logging_in);
        restClient.userLogin(username, password, "yes");
        restClient.setCallBackListener(new ResultHandler() {
            @Override
            public void onError(Err result) {
                // Shows the error's message under the login_failed title.
                DialogUtils.showDialog(getActivity(), getString(R.string.login_failed), result.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                Session session = (Session) result;
                AccountDB accountDB = new AccountDB();
                accountDB.setUsername(session.getUsername())
                        .setSessionkey(session.getSesskey())
                        .setPassword(password)
                        .setLastLogin(new Date())
                        .setToken(session.getToken())
                        .setRefreshToken(session.getRefreshToken())
                        .setTokenExpire(DateUtils.Companion.addSeconds(new Date(), session.getTokenExpireSecond()));
                // The account is saved before the pager is rebuilt.
                AccountHelper.getInstance().saveAccount(accountDB);
                // The callback may run off the main thread, so the pager is rebuilt through
                // runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) getActivity()).recreatePagerAdapter();
                    }
                });
            }
        });
    }
}
