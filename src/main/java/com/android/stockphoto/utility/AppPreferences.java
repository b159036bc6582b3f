/*
 * Wraps the app's private "my_preferences" SharedPreferences file with typed setters and getters,
 * shared through one instance. Each setter commits synchronously and returns whether the write
 * succeeded.
 */
package com.android.stockphoto.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static AppPreferences instance;
    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Only the first context is used to open the file; later calls return the same instance.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public boolean setCountry(String value) {
        return preferences.edit().putString("country", value).commit();
    }

    public String getCountry() {
        // Returns "US" until a country is stored.
        return preferences.getString("country", "US");
    }

    public boolean setSyncLocal(boolean value) {
        return preferences.edit().putBoolean("sync_local", value).commit();
    }

    public boolean setSyncBox(boolean value) {
        return preferences.edit().putBoolean("sync_box", value).commit();
    }

    public boolean setFirstTime(boolean value) {
        return preferences.edit().putBoolean("first_time", value).commit();
    }

    /**
     * Both ids go in one commit, so they are saved together or not at all.
     */
    public boolean setGdriveIds(String folderId, String resourceId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("gdrive_folder_id", folderId);
        editor.putString("gdrive_resource_id", resourceId);
        return editor.commit();
    }

    public boolean setSyncDropbox(boolean value) {
        return preferences.edit().putBoolean("sync_dropbox", value).commit();
    }

    /**
     * Gives raw access for reading the sync and first-time flags, which have setters only in this
     * class.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getGdriveResourceId() {
        return preferences.getString("gdrive_resource_id", "");
    }

    /**
     * Static, so it works without an instance. Android keeps one SharedPreferences object per file
     * name, so the shared instance also sees the cleared values.
     */
    public static boolean clearPreferences(Context context) {
        return context.getSharedPreferences("my_preferences", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
