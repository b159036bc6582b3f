package com.dalrebex.android.stockphoto.fragment;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.AppPreferences;
import com.android.stockphoto.utility.CreditHelper;
import com.android.stockphoto.utility.LightboxManager;
import com.android.stockphoto.utility.SearchHistoryHelper;
import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.adapter.ColorPaletteAdapter;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.Profile;
import com.dalrebex.android.stockphoto.model.Session;
import com.dalrebex.android.stockphoto.webservice.RestClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.server.StandInServer;

/** Base of the tests that run the app against the stand-in server: a fresh server and singletons each test, login, blocking calls, waiting. */
public abstract class ScreenTestSupport {
    protected StandInServer server;
    /** Exceptions no thread caught: each would end the app on a device. */
    protected final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startServerAndResetSingletons() throws Exception {
        // A fresh server and fresh singletons before each test's activity.
        server = startServer();
        resetSingletons();
        // Exceptions thrown on any thread go to crashes, so a background crash fails the test
        // rather than being lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void stopServer() {
        // Cleared so that threads from later tests do not report into this list.
        Thread.setDefaultUncaughtExceptionHandler(null);
        server.stop();
    }

    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the server holds its replies (each API call waits for its lock), then lets them go. */
    protected void withRepliesHeld(Steps steps) throws Exception {
        Field api = StandInServer.class.getDeclaredField("api");
        api.setAccessible(true);
        // Each API call needs this private lock, so no reply goes out until the steps end.
        synchronized (api.get(server)) {
            steps.run();
        }
        // Run after the lock is released; inside it, the wait would only time out.
        awaitRepliesWithoutCrash();
    }

    /** Waits until every RestClient call has reached the app and what it posted has run; fails on a crash. */
    protected void awaitRepliesWithoutCrash() throws InterruptedException {
        // Thread groups list a thread from its start(), so a reply thread that starts the next call is never missed.
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        while (group.getParent() != null) group = group.getParent();
        ThreadGroup root = group;
        // The extra 100 slots leave room for threads started between activeCount() and
        // enumerate(), which drops any thread beyond the array.
        Thread[] threads = new Thread[root.activeCount() + 100];
        // A thread whose name starts with "RestClient " marks a call still in flight.
        assertTrue(waitFor(() -> Arrays.stream(threads, 0, root.enumerate(threads)).noneMatch(t -> t.getName().startsWith("RestClient "))));
        ShadowLooper.idleMainLooper();
        if (!crashes.isEmpty()) throw new AssertionError("a thread crashed", crashes.get(0));
    }

    /** Starts the stand-in server at the app's address, waiting while another run holds the port. */
    public static StandInServer startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return StandInServer.start(StandInServer.DEFAULT_PORT);
            } catch (java.net.BindException busy) {
                // 600 retries × 500 ms: about five minutes waiting for the port.
                if (i == 600) throw busy;
                Thread.sleep(500);
            }
        }
    }

    /** The app keeps lazy singletons bound to the first Application; each test has a new one. */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{AccountHelper.class, AppPreferences.class, CreditHelper.class,
                LightboxManager.class, SearchHistoryHelper.class, ColorPaletteAdapter.class}) {
            // ColorPaletteAdapter keeps its instance in sharedInstance.
            Field f = c.getDeclaredField(c == ColorPaletteAdapter.class ? "sharedInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Sends one RestClient request, sets the listener after it as the app does, and waits. */
    public static Object call(Consumer<RestClient> request) throws InterruptedException {
        final LinkedBlockingQueue<Object> reply = new LinkedBlockingQueue<>();
        RestClient client = new RestClient();
        request.accept(client);
        client.setCallBackListener(new ResultHandler() {
            public void onSuccess(Object result) {
                // A null result is queued as "null", because LinkedBlockingQueue rejects null.
                reply.add(result == null ? "null" : result);
            }

            public void onError(Err err) {
                reply.add(err);
            }
        });
        // Null when no reply comes within 20 s.
        return reply.poll(20, TimeUnit.SECONDS);
    }

    /** Logs in and stores the account row the way the login screen's callback does. */
    public static AccountDB login(String user, String password) throws InterruptedException {
        Session s = (Session) call(c -> c.userLogin(user, password, "yes"));
        AccountDB account = new AccountDB().setUsername(s.getUsername()).setSessionkey(s.getSesskey())
                .setPassword(password).setLastLogin(new Date()).setToken(s.getToken())
                .setRefreshToken(s.getRefreshToken()).setTokenExpire(new Date(System.currentTimeMillis() + 3600_000));
        AccountHelper.getInstance().saveAccount(account);
        // Returns the stored row as read back, not the object built above.
        return AccountHelper.getInstance().getAccount();
    }

    public static Profile profileOf(AccountDB account) throws InterruptedException {
        return (Profile) call(c -> c.getUserProfile(account.getUsername(), account.getSessionkey()));
    }

    /** Starts the app as its host does and waits for Home with the server's categories. */
    static MainActivity startApp() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 24 drawer entries are the server's categories.
        assertTrue(waitFor(() -> top(activity) instanceof HomeFragment && drawerCount(top(activity)) == 24));
        return activity;
    }

    /** The screen on top of the home tab (the home tab tags each of its screens "home"). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T top(MainActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag("home");
    }

    static int drawerCount(HomeFragment home) {
        return home.menuListView == null || home.menuListView.getAdapter() == null ? 0 : home.menuListView.getAdapter().getCount();
    }

    /** Runs the main looper until the condition holds or 15 s pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 300 × 50 ms = 15 s at most.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }
}
