/*
 * Connects one shared Drive client to the user's Google Drive and uploads files into a folder
 * named after the app. connect() takes a token handed back by sign-in or the stored one from
 * cloud_sync, starts the sign-in for a result when neither exists, and otherwise builds a Drive
 * client that sends the token as a bearer header. Finding or creating the folder and every upload
 * run on the same single-thread executor, so an upload asked for after connect() runs after the
 * folder lookup and sees the folder id it saved in AppPreferences.
 */
package com.dalrebex.android.stockphoto.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.stockphoto.utility.AppPreferences;
import com.dalrebex.android.stockphoto.R;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.signin.SignInActivity;

/**
 * Uploads downloaded images into a folder of the user's Google Drive. The Google account signs in
 * through the sign-in activity (request code 1, which ProfileFragment answers with connect()); the
 * Drive host is the string resource gdrive_root_url.
 */
public class GoogleDriveManager {

    private static final String TAG = "GoogleDriveManager";
    private static final String SERVICE = "gdrive";
    public static final int REQUEST_CODE_RESOLUTION = 1;
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private static GoogleDriveManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Activity activity;
    private GoogleSignInOptions signInOptions;
    private Drive drive;

    public static GoogleDriveManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new GoogleDriveManager();
        }
        // Rebound on every call, so activity-dependent lookups use the latest caller.
        instance.activity = activity;
        return instance;
    }

    /** What the Google account is asked for: its email and access to the files this app creates. */
    public void setup() {
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();
    }

    /** Signs in when there is no token yet, else opens the Drive client and finds or makes the folder. */
    public void connect() {
        SharedPreferences prefs = activity.getSharedPreferences("cloud_sync", Context.MODE_PRIVATE);
        String token = SignInActivity.takeToken(SERVICE);
        if (token != null) {
            prefs.edit().putString("gdrive_token", token).apply();
        } else {
            token = prefs.getString("gdrive_token", null);
        }
        if (token == null) {
            // setup() may not have run yet, and the scopes asked for come from signInOptions.
            if (signInOptions == null) {
                setup();
            }
            // Every scope in the options, the Drive file scope among them, is passed to the
            // sign-in as its URI string.
            Scope[] scopes = signInOptions.getScopeArray();
            String[] scopeUris = new String[scopes.length];
            for (int i = 0; i < scopes.length; i++) {
                scopeUris[i] = scopes[i].getScopeUri();
            }
            activity.startActivityForResult(SignInActivity.intent(activity, SERVICE, scopeUris), REQUEST_CODE_RESOLUTION);
            return;
        }
        final String accessToken = token;
        final Drive service = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) {
                        // Set on each request this client sends; the token is the one read when
                        // connect() ran.
                        request.getHeaders().setAuthorization("Bearer " + accessToken);
                    }
                })
                .setRootUrl(activity.getString(R.string.gdrive_root_url))
                .setApplicationName(activity.getString(R.string.app_name))
                .build();
        // Set before the folder lookup finishes, so uploadFile can queue work right away.
        drive = service;
        final String folderName = activity.getString(R.string.app_name);
        final AppPreferences appPreferences = AppPreferences.getInstance(activity);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                findOrCreateFolder(service, folderName, appPreferences);
            }
        });
    }

    private void findOrCreateFolder(Drive service, String folderName, AppPreferences appPreferences) {
        try {
            // An empty id means no folder has been saved yet; getGdriveResourceId must not return
            // null, since isEmpty is called on it.
            String folderId = appPreferences.getGdriveResourceId();
            if (!folderId.isEmpty()) {
                try {
                    // Only checks that the saved folder still exists; asking for just the id keeps
                    // the reply small.
                    service.files().get(folderId).setFields("id").execute();
                    return;
                } catch (GoogleJsonResponseException e) {
                    // Only a 404 falls through to making a new folder; other errors are rethrown
                    // and end in the log below without creating one.
                    if (e.getStatusCode() != HttpStatusCodes.STATUS_CODE_NOT_FOUND) {
                        throw e;
                    }
                }
            }
            // Every call that reaches this point creates a new folder, even when one of the same
            // name already exists, since the lookup is by saved id only.
            File folder = service.files().create(new File().setName(folderName).setMimeType(FOLDER_MIME_TYPE))
                    .setFields("id").execute();
            // Drive's REST API has one id per item: it serves as both the folder and the resource id.
            appPreferences.setGdriveIds(folder.getId(), folder.getId());
        } catch (IOException e) {
            // GoogleJsonResponseException is an IOException, so rethrown HTTP errors are logged
            // here too.
            Log.e(TAG, "Drive folder", e);
        }
    }

    /** Closes the Drive client; the sign-in is kept, so connect() opens it again without asking. */
    public void disconnect() {
        // Queued uploads keep the client they captured and still run.
        drive = null;
    }

    public void uploadFile(final java.io.File file, final String name) {
        final Drive service = drive;
        if (service == null) {
            Log.w(TAG, "Drive is not connected, " + name + " is not uploaded");
            return;
        }
        final AppPreferences appPreferences = AppPreferences.getInstance(activity);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File metadata = new File().setName(name);
                    String folderId = appPreferences.getGdriveResourceId();
                    // Read when the upload runs, after any folder lookup queued before it; with no
                    // folder id the file gets no parent and Drive puts it in the root of My Drive.
                    if (!folderId.isEmpty()) {
                        metadata.setParents(Collections.singletonList(folderId));
                    }
                    // Every file is sent as image/jpeg, whatever its contents.
                    Drive.Files.Create create = service.files().create(metadata, new FileContent("image/jpeg", file));
                    // Direct upload sends the file in one request instead of a resumable session.
                    create.getMediaHttpUploader().setDirectUploadEnabled(true);
                    create.setFields("id").execute();
                } catch (IOException e) {
                    Log.e(TAG, "Drive upload of " + name, e);
                }
            }
        });
    }
}
