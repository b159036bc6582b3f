/*
 * Keeps one shared Dropbox uploader bound to the latest Activity. The token lives in the
 * cloud_sync preferences: connect() only looks there, so resumeSession() has to store the token
 * returned by sign-in before connect() stops asking again. client() builds a DbxClientV2 on first
 * use whose requests are redirected to dropbox_base_url, and uploadFile queues each upload on a
 * single background thread; storing or removing a token clears the client so it is rebuilt with
 * the current one.
 */
package com.dalrebex.android.stockphoto.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalrebex.android.stockphoto.R;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.signin.SignInActivity;

/**
 * Uploads downloaded images to the root of the user's Dropbox. connect() starts the sign-in when
 * there is no token; resumeSession() keeps the token the sign-in handed back. The Dropbox hosts are
 * the string resource dropbox_base_url.
 */
public class DropboxManager {

    private static final String TAG = "DropboxManager";
    private static final String SERVICE = "dropbox";

    private static DropboxManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Activity activity;
    private DbxClientV2 client;

    public static DropboxManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new DropboxManager();
        }
        // Rebinding to each caller's Activity means preferences and strings are read through the
        // most recent one.
        instance.activity = activity;
        return instance;
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("cloud_sync", Context.MODE_PRIVATE);
    }

    public void connect() {
        if (preferences().getString("dropbox_token", null) == null) {
            activity.startActivity(SignInActivity.intent(activity, SERVICE, "files.content.write"));
        }
    }

    public void resumeSession() {
        String token = SignInActivity.takeToken(SERVICE);
        if (token != null) {
            preferences().edit().putString("dropbox_token", token).apply();
            // The cached client carries the old token, so it is dropped.
            client = null;
        }
    }

    /** Forgets the token: nothing is uploaded until the user signs in again. */
    public void disconnect() {
        preferences().edit().remove("dropbox_token").apply();
        client = null;
    }

    public void uploadFile(final File file) {
        // Resolved on the calling thread, so a later disconnect() does not affect uploads already
        // queued.
        final DbxClientV2 dropbox = client();
        if (dropbox == null) {
            Log.w(TAG, "Dropbox is not signed in, " + file.getName() + " is not uploaded");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new FileInputStream(file)) {
                    // The file goes to the root as /name, and OVERWRITE replaces a file of the
                    // same name there.
                    dropbox.files().uploadBuilder("/" + file.getName()).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
                } catch (DbxException | IOException e) {
                    Log.e(TAG, "Dropbox upload of " + file.getName(), e);
                }
            }
        });
    }

    private DbxClientV2 client() {
        String token = preferences().getString("dropbox_token", null);
        if (token == null) {
            return null;
        }
        if (client == null) {
            // The SDK writes every address as https://<host>/<path>; they are sent to the same path
            // under dropbox_base_url instead.
            final HttpUrl base = HttpUrl.get(activity.getString(R.string.dropbox_base_url));
            OkHttpClient http = OkHttp3Requestor.defaultOkHttpClientBuilder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // The new URL is the base plus the request's path without its leading
                            // slash, with the query kept; for example a request to /2/files/upload
                            // under a base whose path is /dbx goes to /dbx/2/files/upload on the
                            // base's scheme, host and port.
                            HttpUrl url = base.newBuilder()
                                    .addEncodedPathSegments(request.url().encodedPath().substring(1))
                                    .encodedQuery(request.url().encodedQuery())
                                    .build();
                            return chain.proceed(request.newBuilder().url(url).build());
                        }
                    })
                    .build();
            // The app name serves as the SDK's client identifier.
            DbxRequestConfig config = DbxRequestConfig.newBuilder(activity.getString(R.string.app_name))
                    .withHttpRequestor(new OkHttp3Requestor(http))
                    .build();
            // All four host roles point at the base host; the interceptor replaces the scheme,
            // host, port and path prefix of every request anyway.
            String host = base.host();
            client = new DbxClientV2(config, token, new DbxHost(host, host, host, host));
        }
        return client;
    }
}
