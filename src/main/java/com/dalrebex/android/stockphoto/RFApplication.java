/*
 * Sets up process-wide services once per app process and exposes the application context and the
 * device ANDROID_ID through static fields. attachBaseContext installs MultiDex. onCreate then
 * starts the card checkout SDK, Facebook, the image loader, preferences and the database, in that
 * order, before it reads the ID, stores the context, and sets the language code in GlobalData.
 */
package com.dalrebex.android.stockphoto;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.dalrebex.android.stockphoto.database.DatabaseHelper;
import com.dalrebex.android.stockphoto.model.GlobalData;
import com.android.stockphoto.utility.AppPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class RFApplication extends Application {

    /**
     * Read from Settings.Secure in onCreate, so it is null until then.
     */
    public static String androidId;

    /**
     * Assigned only after the library and database setup in onCreate, so getAppContext returns
     * null to any code that runs before that point.
     */
    public static Context appContext;

    public static Context getAppContext() {

        return appContext;
    }

    private void initFacebook() {

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // Installed here, before onCreate, so that classes in secondary dex files can be loaded by
        // the initialization that follows.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {

        super.onCreate();
        adyen.com.adyenuisdk.CardCheckout.init(getApplicationContext());
        initFacebook();
        initImageLoader(getApplicationContext());
        // The return value is discarded; this call only creates the preferences instance with the
        // application context.
        AppPreferences.getInstance(getApplicationContext());
        DatabaseHelper.initDatabase(getApplicationContext());
        loadAndroidId(getApplicationContext());
        appContext = getApplicationContext();
        // This must come after appContext is assigned, because that context is passed in.
        GlobalData.getGlobalInstance().setLanguageCode(appContext);
    }

    private void loadAndroidId(Context applicationContext) {

        androidId = Settings.Secure.getString(applicationContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private void initImageLoader(Context context) {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY);
        // Keeps only one decoded size of each image in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MiB disk cache.
        config.diskCacheSize(52428800);
        // The most recently queued image loads run first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
    }

}
