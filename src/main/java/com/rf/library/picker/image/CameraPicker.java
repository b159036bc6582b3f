package com.rf.library.picker.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public final class CameraPicker {

    /**
     * Holds instance-style accessors that all forward to CameraPicker's static state.
     */
    public static final class Companion {
        /**
         * @return returns request id
         * */
        public final int getRequestCode() {
            return CameraPicker.getRequestCode();
        }

        /**
         * @return takePicture uri
         * */
        public final Uri getCapturedUri() {
            return CameraPicker.getCapturedUri();
        }

        public final void setCapturedUri(Uri uri) {
            CameraPicker.setCapturedUri(uri);
        }

        /**
         * start camera app with output uri
         * */
        public final void startCapture(Activity a) {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Every capture writes to the same file, so a new capture overwrites the last one.
            File myFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "temp.jpg");

            Log.d("yy", "application id " + a.getPackageName());
            // The manifest must declare a FileProvider with authority "<package>.fileprovider"
            // that covers this path, or getUriForFile throws.
            setCapturedUri(FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", myFile));
            i.putExtra(MediaStore.EXTRA_OUTPUT, getCapturedUri());
            // Read permission lets the camera app open the URI, but writing the output may also
            // need FLAG_GRANT_WRITE_URI_PERMISSION.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            a.startActivityForResult(i, CameraPicker.Companion.getRequestCode());
        }

        /**
         * Handle activity result
         * @return returns the captured uri, or null
         * */
        public final Uri handleResult(int requestCode, int resultCode, Intent data) {
            // requestCode is not checked, so callers must match it before calling. Camera apps
            // that write to EXTRA_OUTPUT may return null data, so only the result code counts.
            if (resultCode == Activity.RESULT_OK) {
                return getCapturedUri();
            } else {
                return null;
            }
        }

        private Companion() {
        }
    }

    private static int requestCode = 3010;
    /**
     * Static state is lost if the process dies while the camera app is open.
     */
    private static Uri capturedUri;

    public static final CameraPicker.Companion Companion = new Companion();

    public static final int getRequestCode() {
        return requestCode;
    }

    public static final Uri getCapturedUri() {
        return capturedUri;
    }

    public static final void setCapturedUri(Uri uri) {
        capturedUri = uri;
    }

    // Kotlin callers reach the Companion class, not the field, so they call these.
    public static void openCamera(Activity a) { Companion.startCapture(a); }

    public static Uri getImageUri(int requestCode, int resultCode, Intent data) { return Companion.handleResult(requestCode, resultCode, data); }
}
