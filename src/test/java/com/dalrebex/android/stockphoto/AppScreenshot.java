package com.dalrebex.android.stockphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;

import standin.server.StandInServer;

/**
 * The app's start as its host does it (README: "Start the app"): Robolectric builds RFApplication
 * and MainActivity against the stand-in server and writes what the screen shows to
 * target/screen-<name>.png. Not a test: run it by name (mvn test -Dtest=AppScreenshot).
 * It starts the stand-in server in-process when none is listening already.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppScreenshot {

    @Test
    public void start() throws Exception {
        StandInServer server = null;
        // A successful connect means a server is already listening. It is reused and left running.
        try (Socket ignored = new Socket("127.0.0.1", StandInServer.DEFAULT_PORT)) {
            System.out.println("Using the stand-in server that is running on port " + StandInServer.DEFAULT_PORT);
        } catch (Exception notRunning) {
            // Only when nothing answers is a server started here, and then stopped in finally.
            server = StandInServer.start(StandInServer.DEFAULT_PORT);
        }
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // 30 × 100 ms = 3 s for startup work on other threads to post its results, with the
            // main looper idled after each wait.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            // -Dtab=N selects tab N before the capture.
            String tab = System.getProperty("tab");
            if (tab != null) {
                controller.get().selectTab(Integer.parseInt(tab));
                ShadowLooper.idleMainLooper();
            }
            View root = controller.get().getWindow().getDecorView();
            // Sized by the config qualifiers, 411 × 891 dp at xhdpi, which is 2 px per dp.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Gives screen-home.png with no tab set, else for example screen-tab2.png.
            File out = new File("target/screen-" + (tab == null ? "home" : "tab" + tab) + ".png");
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screen written to " + out.getAbsolutePath());
        } finally {
            // Null when a server that was already running was reused, so that one is never
            // stopped.
            if (server != null) {
                server.stop();
            }
        }
    }
}
