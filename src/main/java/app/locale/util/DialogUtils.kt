/*
 * Builds simple alert dialogs that have one button, which dismisses them. Error dialogs have no
 * title and show the API error's message followed by its code in parentheses.
 */
package app.locale.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.core.library.model.ApiError;

final class DialogUtils {
    companion object {
        fun showError(activity: Activity, error: ApiError) {
            showDialog(activity, "", "${error.message} (${error.code})", "OK")
        }

        fun showDialog(activity: Activity, title: String, message: String, buttonTitle: String) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setNegativeButton(buttonTitle,
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    })

            // Creation and showing are posted to the UI thread, so callers on other threads never
            // touch the dialog's views directly.
            activity.runOnUiThread { builder.create().show() }
        }
    }
}
