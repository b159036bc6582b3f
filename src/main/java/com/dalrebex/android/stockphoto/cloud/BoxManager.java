/*
 * Keeps one shared uploader for Box. getInstance rebinds it to the latest Context, token() moves a
 * token handed back by SignInActivity into the cloud_sync preferences, and uploadFile builds a
 * BoxAPIConnection lazily and queues each upload on one background thread. A new or removed token
 * clears the cached connection so the next upload uses the current token.
 */
package com.dalrebex.android.stockphoto.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxAPIException;
import com.box.sdk.BoxFolder;
import com.dalrebex.android.stockphoto.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.signin.SignInActivity;

/**
 * Uploads downloaded images to the root folder of the user's Box. connect() starts the sign-in when
 * there is no token; the Box hosts are the string resources box_base_url and box_upload_url.
 */
public class BoxManager {

    private static final String TAG = "BoxManager";
    private static final String SERVICE = "box";

    private static BoxManager instance;

    /**
     * One thread, so uploads run one at a time in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    private BoxAPIConnection api;

    public static BoxManager getInstance(Context context) {
        if (instance == null) {
            instance = new BoxManager();
        }
        // Each call replaces the stored context, so later calls use the last caller's.
        instance.context = context;
        return instance;
    }

    /** The stored token, or the one the sign-in has just handed back. */
    private String token() {
        SharedPreferences prefs = context.getSharedPreferences("cloud_sync", Context.MODE_PRIVATE);
        String token = SignInActivity.takeToken(SERVICE);
        if (token != null) {
            prefs.edit().putString("box_token", token).apply();
            // A new token drops the cached connection, which was built with the old one.
            api = null;
            return token;
        }
        return prefs.getString("box_token", null);
    }

    public void connect() {
        if (token() == null) {
            Intent signIn = SignInActivity.intent(context, SERVICE, "root_readwrite");
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context.
            if (!(context instanceof Activity)) {
                signIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(signIn);
        }
    }

    /** Forgets the token: nothing is uploaded until the user signs in again. */
    public void disconnect() {
        context.getSharedPreferences("cloud_sync", Context.MODE_PRIVATE).edit().remove("box_token").apply();
        api = null;
    }

    public void uploadFile(final File file) {
        String token = token();
        if (token == null) {
            Log.w(TAG, "Box is not signed in, " + file.getName() + " is not uploaded");
            return;
        }
        if (api == null) {
            api = new BoxAPIConnection(token);
            api.setBaseURL(context.getString(R.string.box_base_url));
            api.setBaseUploadURL(context.getString(R.string.box_upload_url));
        }
        // Captured so a disconnect() after queuing does not stop uploads already queued.
        final BoxAPIConnection connection = api;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new FileInputStream(file)) {
                    BoxFolder.getRootFolder(connection).uploadFile(in, file.getName());
                } catch (BoxAPIException | IOException e) {
                    Log.e(TAG, "Box upload of " + file.getName(), e);
                }
            }
        });
    }
}
