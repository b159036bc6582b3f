/*
 * Tests the photo picker activity with content providers registered under the MediaStore
 * authority, so the activity's media query gets fixed rows instead of device storage. Tests grant
 * storage (and camera) permissions, start the activity with an optional maximum number of picks,
 * tap cells of its grid and read back the result; paths checks the activity finished with result
 * code 1011 and returns the EXTRA_LIST_OF_IMAGE list. One test leaves permissions ungranted to
 * follow the request path, and two follow the camera and gallery intents through receiveResult.
 */
package com.rf.library.picker.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dalrebex.android.stockphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RFImagePickerActivityTest {

    /** The device's photos as MediaStore lists them: newest (highest _ID) first. */
    public static class Photos extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores selection and sort order and returns the same three rows; the values fill the
         * projection's columns by position, and addRow throws if the projection does not have
         * exactly three columns.
         */
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Two Camera photos and one Downloads photo with ids 3, 2, 1, newest first; this gives
            // the 3 items and the Camera album of 2 the first test expects.
            Object[][] rows = {{"Camera", "/sdcard/DCIM/c3.jpg", "3"}, {"Downloads", "/sdcard/Download/d2.jpg", "2"}, {"Camera", "/sdcard/DCIM/c1.jpg", "1"}};
            for (Object[] r : rows) c.addRow(r);
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** One photo at the storage root, which has no bucket name. */
    public static class RootPhoto extends Photos {
        /**
         * A null bucket name checks that a photo outside any folder is still listed.
         */
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{null, "/sdcard/root.jpg", "4"});
            return c;
        }
    }

    @Before
    public void setUp() {
        // Each test starts with Photos installed; a test can register another provider on the same
        // authority to replace it.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // started from the manifest at app start on a device
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.dalrebex.android.stockphoto.com.squareup.picasso");
    }

    /**
     * Permissions granted on the application's shadow count as held when the activity checks them.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * A null max leaves out the EXTRA_NUMBER_OF_IMAGE extra, which the tests treat as single
     * choice where one tap finishes the activity.
     */
    private static RFImagePickerActivity start(Integer max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RFImagePickerActivity.class);
        if (max != null) intent.putExtra("EXTRA_NUMBER_OF_IMAGE", max);
        ActivityController<RFImagePickerActivity> c = Robolectric.buildActivity(RFImagePickerActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /**
     * Measuring and laying out the grid at a fixed 1080x1920 creates its view holders; without it
     * findViewHolderForAdapterPosition can return null.
     */
    private static void tap(RFImagePickerActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<String> paths(Activity a) {
        ShadowActivity s = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(1011, s.getResultCode());
        return s.getResultIntent().getStringArrayListExtra("EXTRA_LIST_OF_IMAGE");
    }

    @Test
    public void listsAlbumsAndReturnsUpToTheMaximum() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RFImagePickerActivity a = start(2);
        // The grid lists all 3 photos; the spinner has one entry ahead of its two albums, so
        // Camera sits at 1, while getAlbums starts with Camera and its 2 photos.
        assertEquals(3, a.getAdapter().getItemCount());
        Spinner albums = a.findViewById(R.id.album_list);
        assertEquals(3, albums.getAdapter().getCount());
        assertEquals("Camera", albums.getAdapter().getItem(1));
        assertEquals(2, a.getAlbums().get(0).getItems().size());

        // With a maximum of 2 the third tap is refused, so the selection keeps the first two
        // photos in tap order and the button text counts them.
        tap(a, 0);
        tap(a, 1);
        tap(a, 2); // a third pick is over the maximum and undone
        assertEquals(2, a.getSelectedPhotos().size());
        assertEquals("Select (2)", a.getSelectButton().getText().toString());
        // Select returns the picks as file: URIs in selection order.
        a.getSelectButton().performClick();
        ArrayList<String> result = paths(a);
        assertEquals(2, result.size());
        assertEquals("file:/sdcard/DCIM/c3.jpg", result.get(0));
        assertEquals("file:/sdcard/Download/d2.jpg", result.get(1));
    }

    @Test
    public void aPhotoAtTheStorageRootIsListed() {
        // Registering RootPhoto on the same authority replaces Photos for this test only.
        Robolectric.setupContentProvider(RootPhoto.class, MediaStore.AUTHORITY);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RFImagePickerActivity a = start(null);
        assertEquals(1, a.getAdapter().getItemCount());
        // With no maximum a single tap finishes at once, and the path outside any folder still
        // becomes a file: URI.
        tap(a, 0);
        assertEquals("file:/sdcard/root.jpg", paths(a).get(0));
    }

    @Test
    public void singleChoiceReturnsAtOnce() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RFImagePickerActivity a = start(null);
        // Position 2 is the oldest row, c1, because the rows come newest first.
        tap(a, 2);
        assertEquals("file:/sdcard/DCIM/c1.jpg", paths(a).get(0));
    }

    @Test
    public void asksForStorageAndLoadsOnceGranted() {
        // Without permissions nothing loads and READ_EXTERNAL_STORAGE is asked for first; after
        // granting, delivering 0 (PERMISSION_GRANTED) for both makes it load the 3 photos.
        RFImagePickerActivity a = start(1);
        assertEquals(0, a.getAllPhotos().size());
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, req.requestedPermissions[0]);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{0, 0});
        assertEquals(3, a.getAllPhotos().size());
    }

    @Test
    public void cameraReturnsTheCapturedFile() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // one external storage, as on a device (Robolectric keeps two temp folders)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // The camera button starts an image-capture intent whose output URI comes from the app's
        // file provider, and since the reply carries no intent the returned path is that same URI.
        RFImagePickerActivity a = start(1);
        a.getCameraButton().performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dalrebex.android.stockphoto.fileprovider", output.getAuthority());
        // Camera apps that wrote to EXTRA_OUTPUT answer with no data.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(output.toString(), paths(a).get(0));
    }

    @Test
    public void galleryReturnsThePickedPicture() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The gallery button starts a get-content intent with a MIME type set, and the content URI
        // it answers with is passed back unchanged.
        RFImagePickerActivity a = start(3);
        a.getGalleryButton().performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertNotNull(started.intent.getType());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        assertEquals("content://media/external/images/media/2", paths(a).get(0));
    }
}
