/*
 * Base of the screen tests. Before each test it starts the loopback Backend once and points the
 * app at it through the tg.api.root property, turns off a sandbox flag and clears the app's
 * singletons; after each test it waits for the AsyncTask pool to go quiet. Helpers drive the app
 * as a user would: startSession fetches a token, login fills in and submits LoginActivity, and
 * dealFromHome and orderFromHome walk from the home grid to a deal page or an order form. Use
 * waitFor to wait on results, since tasks run on real threads while the main looper must be
 * pumped.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.Backend;

import cn.useche.www.R;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.baidu.location.LocationClient;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.cache.CacheManager;
import net.teldemex.tg.common.util.CacheStorage;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.function.order.SubmitOrderActivity;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.remote.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app in Robolectric against the server replacement on loopback, started once for all
 * tests. The app's singletons hold the application they were made with, so each test starts them
 * anew with its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static Backend backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = new Backend("stubs/backend/data.json", 0);
            // This runs only for the first test; later tests keep the same root because the
            // Backend is never restarted.
            System.setProperty("tg.api.root", backend.root());
        }
        // The SDK-sandbox activity check asks a package manager service Robolectric lacks when
        // LocalActivityManager starts the main screen's tab pages; the app uses no SDK sandbox.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // Reflection swaps the static FEATURE_FLAGS field, so every read through Flags sees the
        // fake with the check off.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // Drops the signed-in member and any location fix the previous test left behind.
        ServiceHolder.clear();
        LocationClient.setFix(null);
        // Each listed class keeps its singleton in a static field named instance; nulling it lets
        // the next getInstance make one with this test's application. A new singleton class must
        // be added here, and getDeclaredField throws if a field is renamed.
        for (Class<?> type : new Class<?>[] {ApiFacade.class, ApiClient.class, ApiUrls.class,
                LocationManager.class, CacheManager.class, CacheStorage.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Lets the test's background tasks end without handing their results to the screens: a list
     * screen asks for its next page on every layout while it is shown, and results handed on
     * would go on doing that into the next test. Robolectric drops what is left on the main
     * looper when the test ends.
     */
    @After
    public void endBackgroundTasks() throws InterruptedException {
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor on Android, and the cast gives
        // access to its active count and queue.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The pool counts as quiet after four checks in a row, about 100 ms, with no active task
        // and an empty queue, and any busy check resets the count. i caps the wait at 400 checks,
        // about 10 seconds, after which the test ends anyway.
        for (int quiet = 0, i = 0; quiet < 4 && i < 400; i++) {
            Thread.sleep(25);
            quiet = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() ? 0 : quiet + 1;
        }
    }

    /** A session token from the server, as the splash gets one. */
    protected void startSession() {
        // The token comes synchronously from the Backend in the reply's data. It is then given to
        // the ApiFacade for later requests and to the application, whose getToken login checks.
        String token = ApiFacade.getInstance(app()).requestToken().data;
        ApiFacade.getInstance(app()).setSessionId(token);
        app().setToken(token);
    }

    /** Logs a member in on LoginActivity as a user does (a session is started first if none). */
    protected void login(String userName, String password) throws InterruptedException {
        // A null token on the application means no session yet, so a second login in a test reuses
        // the first session.
        if (app().getToken() == null) {
            startSession();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_username)).setText(userName);
        ((TextView) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // A finishing LoginActivity is the sign the login went through. A wrong password never
        // finishes it, so waitFor throws and the helper fails.
        waitFor(login::isFinishing);
    }

    protected TeldeMexApplication app() {
        return (TeldeMexApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds; background tasks run on real threads. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 600 rounds of 25 ms, about 15 seconds. Each sleep lets background threads
        // progress, and each idle runs what they posted to the main looper, where results reach
        // the screens.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more so that one turning true on the last round still
        // passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    protected void idleFor(int seconds) {
        // Moves the paused main looper's clock ahead and runs the messages due in that time,
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens the screen the given one started, after checking it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once; if nothing was started, the null intent fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built with that very intent, so it sees the extras the first screen put
        // in.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A deal's page, opened from the home grid of Beijing as a user opens it. */
    protected DealDetailActivity dealFromHome(String id) throws InterruptedException {
        // The city must be saved before MainTabActivityb is set up, since the home grid loads that
        // city's deals.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("myCityId", "1").commit();
        MainTabActivityb main = Robolectric.buildActivity(MainTabActivityb.class).setup().get();
        // The home page runs as a tab activity under the LocalActivityManager, so the grid is
        // looked up in the activity tagged home, not in main.
        GridView grid = (GridView) main.getLocalActivityManager().getActivity("home").findViewById(R.id.gv_week_deal);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // Finds the grid position of the deal with this id; the id must be among the loaded items.
        int position = 0;
        while (!id.equals(((Deal) grid.getAdapter().getItem(position)).id)) {
            position++;
        }
        grid.performItemClick(null, position, 0);
        DealDetailActivity page = next(main, DealDetailActivity.class);
        // The helper takes loadtips being gone as the page having loaded its deal details, not
        // just being shown.
        waitFor(() -> page.findViewById(R.id.loadtips).getVisibility() == View.GONE);
        return page;
    }

    /** The order form of a deal of the home grid, opened by its page's buy button. */
    protected SubmitOrderActivity orderFromHome(String dealId) throws InterruptedException {
        DealDetailActivity page = dealFromHome(dealId);
        // The buy button starts SubmitOrderActivity, which next checks and builds.
        page.findViewById(R.id.buy).performClick();
        return next(page, SubmitOrderActivity.class);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Same as the Activity overload but looks inside a given view, such as a list row or popup.
     */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Fills in a field of the screen. */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
