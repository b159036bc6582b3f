/*
 * Shows a simple alert with a title, a message and one Ok button, posted to the activity's UI
 * thread so it can be called from any thread.
 */
package com.android.stockphoto.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class DialogUtils {

    public static void showDialog(final Activity context, final String title, final String message) {
        // A null activity is only logged and nothing is shown.
        if (context == null) {
            Log.e("yy", "Activity is null to present dialog");
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);
                // Not cancelable, so back and outside touches don't dismiss it and only Ok closes
                // it.
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
}
