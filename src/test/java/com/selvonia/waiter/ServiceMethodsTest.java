/*
 * Runs ServiceMethods and BaseActivity against the PosServer that PosTestBase starts for each
 * test, logged in as waiter ravi. It checks three things. A stale oauth token is renewed through
 * the refresh endpoint and the loads it spoiled are sent again. Each refused or unreachable
 * request ends in exactly one listener call on the error path, which the Calls helper records.
 * With no active network, tapping a table only shows a toast and sends nothing.
 */
package com.selvonia.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.listeners.GetAllTablesListener;
import com.selvonia.waiter.listeners.GuestInformationReceivedListener;
import com.selvonia.waiter.listeners.TableInformationReceivedListener;
import com.selvonia.waiter.listeners.WaiterLoginListener;
import com.selvonia.waiter.networkoperations.ServiceMethods;
import com.selvonia.waiter.objects.DiscountAndItemsDO;
import com.selvonia.waiter.objects.GuestAddressDO;
import com.selvonia.waiter.objects.TablesDONew;
import com.selvonia.waiter.stubs.PosServer;
import com.selvonia.waiter.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The network rules: an expired token is renewed, every refusal reaches the listener's error path,
 * and offline the app says so instead of sending.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceMethodsTest extends PosTestBase {

    @Test
    public void expiredTokenIsRenewedAndTheRequestSentAgain() throws Exception {
        logIn("ravi", "ravi123");
        // Overwriting the token saved by logIn makes the activity's first requests carry a token
        // PosServer never issued, which its route answers with HTTP 419.
        SharedPrefUtils.saveOauthToken("stale");
        // opening the main screen loads the menu and the waiter's tables with the stale token
        BaseActivity act = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The tables and the menu load separately, so the test waits for both; 5 is the number of
        // tables listed for ravi.
        waitUntil(() -> act.tableAdapter.getCount() == 5 && act.vecCategory != null);
        assertEquals("T1", act.tableAdapter.vecTableItems.get(0).name);
        assertEquals(3, act.vecCategory.size());
        String token = SharedPrefUtils.getOauthToken();
        // The token must have been replaced by a new one, neither empty nor the stale value.
        assertFalse(token, token.isEmpty() || token.equals("stale"));
        assertTrue(server.log.toString(), server.log.contains("/api/app/v1/refresh"));
        // the load that met the stale token was sent again after the renewal
        assertTrue(server.log.toString(), Collections.frequency(server.log, "/api/app/v1/waiter_app/get_tables")
                + Collections.frequency(server.log, "/api/app/v1/pos/loading/get_menu") >= 3);
    }

    @Test
    public void refusedRequestsReachTheErrorPathOnce() throws Exception {
        logIn("ravi", "ravi123");

        Calls guest = new Calls();
        // No customer has this mobile number, so PosServer.customer refuses with 404 and the
        // reason text.
        ServiceMethods.getGuestDetails("9000000000", new GuestInformationReceivedListener() {
            public void onCompleted(GuestAddressDO g) { guest.done("completed"); }
            public void onError(String msg) { guest.done("error " + msg); }
        });
        // The exact text shows the error format the listener receives: "HTTP", the status, a
        // colon, then the server's status reason.
        guest.assertOnly("error HTTP 404: no guest with this mobile number");

        Calls resend = new Calls();
        // The test expects the server to refuse this resend, so only onFailure may run, and only
        // once.
        ServiceMethods.resendSMS("9999", "9800000001", "Asha", "2", "", new WaiterLoginListener() {
            public void onSuccess() { resend.done("success"); }
            public void onFailure() { resend.done("failure"); }
        });
        resend.assertOnly("failure");

        // an expired token whose refresh token is refused: the 419 comes back as the error
        SharedPrefUtils.saveOauthToken("stale");
        // PosServer.refresh never issued this refresh token and answers 403, so the renewal fails
        // and the original 419 is what reaches the listener.
        SharedPrefUtils.saveRefreshToken("unknown");
        Calls tables = new Calls();
        ServiceMethods.getTables(new GetAllTablesListener() {
            public void onCompleted(Vector<TablesDONew> t) { tables.done("completed"); }
            public void onError(String msg) { tables.done("error " + msg); }
        });
        tables.assertOnly("error HTTP 419: oauth token expired");
        // Exactly one refresh in the whole log, so a refused renewal is not retried.
        assertEquals(1, Collections.frequency(server.log, "/api/app/v1/refresh"));

        // the service is gone
        PosServer gone = PosServer.start();
        gone.stop();
        AppConstants.MAIN_SERVICE_URL = gone.url();
        Calls details = new Calls();
        ServiceMethods.getItemsByTableNumber(2, new TableInformationReceivedListener() {
            public void onCompleted(DiscountAndItemsDO d) { details.done("completed"); }
            public void onError(String msg) { details.done("error"); }
        });
        // Only the path taken is checked, not the message.
        details.assertOnly("error");
    }

    /** Records the listener calls of one request. */
    @Test
    public void offlineTableSelectionSaysNoNetworkAndSendsNothing() throws Exception {
        logIn("ravi", "ravi123");
        BaseActivity act = Robolectric.buildActivity(BaseActivity.class).setup().get();
        waitUntil(() -> act.tableAdapter.getCount() == 5);
        // Robolectric reports no active network from now on, so the app's connectivity check sees
        // the device as offline.
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The log size before the tap; comparing it afterwards shows no request reached the
        // server.
        int requests = server.log.size();
        View t2 = ((GridView) act.findViewById(R.id.right_drawer)).getChildAt(1);
        assertEquals("T2", ((TextView) t2.findViewById(R.id.btnTblItem)).getText().toString());
        t2.findViewById(R.id.btnTblItem).performClick();
        // The sleep gives any background work time to start before the looper is idled, so a
        // request or toast posted from another thread would still be seen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Network connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.log.size());
        // The table number stays empty because no table was selected.
        assertEquals("", ((TextView) act.findViewById(R.id.tvTableNumber)).getText().toString());
    }

    /**
     * Collects every listener call of one request. The latch opens on the first call, and the list
     * keeps any later duplicates.
     */
    private static class Calls {
        final Vector<String> calls = new Vector<>();
        final CountDownLatch first = new CountDownLatch(1);

        void done(String call) {
            calls.add(call);
            first.countDown();
        }

        void assertOnly(String expected) throws InterruptedException {
            // Waits up to 20 s for the first call, then 200 ms more, so that a second call would
            // make the list comparison fail.
            assertTrue("listener never called", first.await(20, TimeUnit.SECONDS));
            Thread.sleep(200);
            assertEquals(Collections.singletonList(expected), calls);
        }
    }
}
