/*
 * Robolectric tests that run DropboxManager, BoxManager and GoogleDriveManager against a
 * StandInServer, which writes uploads into a temporary directory with one subfolder per service.
 * Each test first disconnects and then connects, so it begins without a stored session. It then
 * completes sign-in by creating the SignInActivity that the manager started, uploads a file
 * written to the cache directory, and polls the folder for it. After disconnect(), a second upload
 * must not appear within one second. setUp and tearDown start and stop the server on
 * StandInServer.DEFAULT_PORT around each test.
 */
package com.dalrebex.android.stockphoto.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.server.StandInServer;
import standin.signin.SignInActivity;

/**
 * Each cloud manager signs in through the sign-in stand-in, uploads a downloaded image through its
 * service's SDK to the stand-in server (which stores it under the service's name), and uploads
 * nothing after disconnect().
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSyncTest {

    private StandInServer server;
    private Path storage;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A new temporary directory per test means files from one test cannot satisfy another
        // test's stored() check.
        storage = Files.createTempDirectory("cloud-sync-test");
        server = StandInServer.start(StandInServer.DEFAULT_PORT, storage);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server frees the port for the next test; the temporary directory is left on
        // disk.
        server.stop();
    }

    /**
     * The content differs by name, so a byte comparison can tell files apart.
     */
    private File image(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), ("jpeg bytes of " + name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Polls every 50 ms until the deadline and counts a file only when it exists and is non-empty,
     * so an empty file does not pass. Returns false on timeout, which is how the checks after
     * disconnect pass.
     */
    private boolean stored(String service, String name, long waitMillis) throws Exception {
        Path file = storage.resolve(service).resolve(name);
        for (long end = System.currentTimeMillis() + waitMillis; System.currentTimeMillis() < end; ) {
            if (Files.exists(file) && Files.size(file) > 0) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Checks that the manager launched SignInActivity, then only creates it: RESULT_OK right after
     * create shows that the result is set during onCreate.
     */
    private void signIn(Intent signInIntent) {
        assertEquals(SignInActivity.class.getName(), signInIntent.getComponent().getClassName());
        ActivityController<SignInActivity> signInActivity = Robolectric.buildActivity(SignInActivity.class, signInIntent).create();
        assertEquals(Activity.RESULT_OK, shadowOf(signInActivity.get()).getResultCode());
    }

    @Test
    public void dropboxUploadIsStoredAndDisconnectStopsIt() throws Exception {
        DropboxManager dropbox = DropboxManager.getInstance(activity);
        dropbox.disconnect();
        dropbox.connect();
        // connect() started sign-in from the test activity, and getNextStartedActivity takes that
        // intent.
        signIn(shadowOf(activity).getNextStartedActivity());
        // resumeSession() is called after sign-in and before any upload.
        dropbox.resumeSession();

        File file = image("dropbox-1.jpg");
        // A second getInstance call must reach the signed-in state, or the file would not be
        // stored.
        DropboxManager.getInstance(activity).uploadFile(file);
        assertTrue(stored("dropbox", "dropbox-1.jpg", 10000));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(storage.resolve("dropbox/dropbox-1.jpg")));

        dropbox.disconnect();
        DropboxManager.getInstance(activity).uploadFile(image("dropbox-2.jpg"));
        // A shorter wait is used here because this check passes by timing out.
        assertFalse(stored("dropbox", "dropbox-2.jpg", 1000));
    }

    @Test
    public void boxUploadIsStoredAndDisconnectStopsIt() throws Exception {
        BoxManager box = BoxManager.getInstance(activity);
        box.disconnect();
        box.connect();
        signIn(shadowOf(activity).getNextStartedActivity());

        BoxManager.getInstance(activity).uploadFile(image("box-1.jpg"));
        assertTrue(stored("box", "box-1.jpg", 10000));

        box.disconnect();
        BoxManager.getInstance(activity).uploadFile(image("box-2.jpg"));
        assertFalse(stored("box", "box-2.jpg", 1000));
    }

    @Test
    public void driveUploadIsStoredAfterSignInAndDisconnectStopsIt() throws Exception {
        GoogleDriveManager drive = GoogleDriveManager.getInstance(activity);
        drive.disconnect();
        // setup() comes before connect().
        drive.setup();
        drive.connect();
        // Request code 1, which ProfileFragment answers with connect().
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, signIn.requestCode);
        signIn(signIn.intent);
        // connect() is called again after sign-in, as the answer to request code 1 would do.
        drive.connect();

        // The Drive upload takes the remote file name as a separate argument.
        GoogleDriveManager.getInstance(activity).uploadFile(image("drive-1.jpg"), "drive-1.jpg");
        // Drive uploads are stored under the folder "gdrive".
        assertTrue(stored("gdrive", "drive-1.jpg", 10000));

        drive.disconnect();
        GoogleDriveManager.getInstance(activity).uploadFile(image("drive-2.jpg"), "drive-2.jpg");
        assertFalse(stored("gdrive", "drive-2.jpg", 1000));
    }
}
