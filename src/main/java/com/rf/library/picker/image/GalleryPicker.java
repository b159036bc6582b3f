package com.rf.library.picker.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class GalleryPicker {

    /**
     * Holds instance-style accessors that forward to GalleryPicker's static state.
     */
    public static final class Companion {
        /**
         * @return returns request id
         * */
        public final int getRequestCode() {
            return GalleryPicker.getRequestCode();
        }

        /**
         * Start gallery picker
         * */
        public final void startPicker(Activity activity) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            activity.startActivityForResult(i, GalleryPicker.Companion.getRequestCode());
        }

        /**
         * Handle activity result
         * @return returns the picked uri, or null
         * */
        public final Uri handleResult(int requestCode, int resultCode, Intent data) {
            // requestCode is not checked, so callers must compare it with getRequestCode() first.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The result is a content URI from the picker app, which may be null even when
                // data is present.
                return data.getData();
            } else {
                return null;
            }
        }

        private Companion() {
        }
    }

    /**
     * This must stay different from CameraPicker's 3010 so that results from the two pickers are
     * not mixed up.
     */
    private static int requestCode = 2010;

    public static final GalleryPicker.Companion Companion = new Companion();

    public static final int getRequestCode() {
        return requestCode;
    }

    // Kotlin callers reach the Companion class, not the field, so they call these.
    public static void openGallery(Activity a) { Companion.startPicker(a); }

    public static Uri getImageUri(int requestCode, int resultCode, Intent data) { return Companion.handleResult(requestCode, resultCode, data); }
}
