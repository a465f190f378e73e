package com.selvonia.waiter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.listeners.GetFullRestaurantInfoListener;
import com.selvonia.waiter.listeners.GetWaiterInfoListener;
import com.selvonia.waiter.networkoperations.GetFullRestaurantInfo;
import com.selvonia.waiter.networkoperations.GetFullWaiterInfo;
import com.selvonia.waiter.stubs.PosServer;
import com.selvonia.waiter.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

/**
 * Starts the POS stand-in for each test and points the app at it; waits for the app's background
 * work by idling the main looper.
 */
public abstract class PosTestBase {

    protected static final String EMAIL = "owner@spicegarden.example";
    protected static final String PASSWORD = "garden123";

    protected PosServer server;

    @Before
    public void startServer() {
        server = PosServer.start();
        // These fields are static, so they are set again for each test; each server gets its own
        // free port, so the URL changes every time.
        AppConstants.MAIN_SERVICE_URL = server.url();
        // Reset to their starting values so that one test's flags don't carry into the next.
        AppConstants.isKotSubmitted = false;
        AppConstants.isNewGuest = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, for at most 10 seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Running the main looper delivers callbacks posted by background work. Anything on
            // real threads advances only while this method sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The time limit is checked only after the condition fails, so a condition that
            // already holds passes even when the time has run out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Logs in through the app's own login calls: the restaurant, restaurant 1, then the waiter. */
    protected static void logIn(String waiter, String password) throws Exception {
        final String[] result = new String[1];
        new GetFullRestaurantInfo().getFullInfo(EMAIL, PASSWORD, new GetFullRestaurantInfoListener() {
            public void onOperationCompleted(String token) { result[0] = token; }
            public void OnOperationFailed(String error) { result[0] = error; }
        });
        // Either callback ends the wait, so a refused login also gets past this point. The result
        // is not checked here.
        waitUntil(() -> result[0] != null);
        // Restaurant 1 is saved by hand; it is not read from the reply to the first call.
        SharedPrefUtils.saveRestaurantId("1");
        result[0] = null;
        new GetFullWaiterInfo().getWaiterInfo(waiter, password, "1.0", new GetWaiterInfoListener() {
            public void onOperationCompleted(String waiterId) { result[0] = waiterId; }
            public void OnOperationFailed(String error) { result[0] = error; }
        });
        waitUntil(() -> result[0] != null);
        // A failed waiter login saves its error text as the waiter id.
        SharedPrefUtils.saveWaiterId(result[0]);
    }
}
