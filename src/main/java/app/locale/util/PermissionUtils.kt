/*
 * Checks and requests storage and camera runtime permissions using fixed request codes, which the
 * caller matches in its permission-result handler. Each request method returns true when the
 * permission is already granted. Otherwise it prompts through the activity and returns false, so
 * the caller must wait for the result and check it with isGranted.
 */
package app.locale.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

class PermissionUtils {
    companion object {
        private var storageRequestCode = 1010
        private var cameraRequestCode = 1011

        fun requestStoragePermission(c: Context): Boolean {
            // Both read and write must already be granted to skip the prompt, and the prompt asks
            // for both.
            if (hasPermission(c, Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return true
            }
            requestPermissions(c, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), storageRequestCode)
            return false
        }

        fun requestCameraPermission(c: Context): Boolean {
            if (hasPermission(c, Manifest.permission.CAMERA)) {
                return true
            }
            requestPermissions(c, arrayOf(Manifest.permission.CAMERA), cameraRequestCode)
            return false
        }

        fun hasPermission(c: Context, permission: String): Boolean {
            // Below Android 6.0 (API 23), permissions are granted at install, so this returns true
            // without checking.
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || c.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
        }

        fun requestPermissions(c: Context, permissions: Array<String>, requestCode: Int) {
            // The context must be an Activity; any other context fails the cast.
            ActivityCompat.requestPermissions(c as Activity, permissions, requestCode)
        }

        fun isGranted(c: Context, grantResults: IntArray): Boolean {
            // Only the first result is checked, so for the two-permission storage request only the
            // read permission counts.
            return (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }

        fun getStorageRequestCode(): Int {
            return storageRequestCode
        }

        fun getCameraRequestCode(): Int {
            return cameraRequestCode
        }
    }
}
