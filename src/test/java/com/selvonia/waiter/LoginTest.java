/*
 * Each test builds RestaurantLoginActivity or WaiterLoginActivity with Robolectric, fills the
 * shared edtUserName and edtPassword fields and clicks btnLogin. It then checks toasts, dialogs,
 * started intents, saved preferences and the request paths in the inherited server log. Replies
 * arrive asynchronously, so any check that follows a request first waits through waitUntil. Remote
 * config defaults are emptied around every test, and the waiter tests first get a restaurant token
 * from logInRestaurant.
 */
package com.selvonia.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selvonia.waiter.listeners.GetFullRestaurantInfoListener;
import com.selvonia.waiter.networkoperations.GetFullRestaurantInfo;
import com.selvonia.waiter.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The restaurant and waiter logins, driven through their screens against the POS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PosTestBase {

    /**
     * Update URL handed to remote config; the update dialog's positive button must open exactly
     * this address.
     */
    private static final String STORE = "https://store.example/waiter";

    /**
     * Runs both before and after each test, so remote config defaults set by one test never reach
     * another.
     */
    @Before
    @After
    public void resetRemoteConfig() {
        FirebaseRemoteConfig.getInstance().setDefaults(new HashMap<String, Object>());
    }

    @Test
    public void restaurantLoginRefusesBadInputThenListsRestaurantsAndSavesThePickedOne() throws Exception {
        Activity activity = Robolectric.buildActivity(RestaurantLoginActivity.class).setup().get();

        EditText email = activity.findViewById(R.id.edtUserName);
        // With both fields empty, the click must stop at validation: an error appears on the user
        // field and no request reaches the server log.
        activity.findViewById(R.id.btnLogin).performClick();
        assertNotNull(email.getError());
        assertTrue(server.log.isEmpty());

        logInOn(activity, EMAIL, "wrong");
        // The reply is asynchronous, so wait for the toast before reading it.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("invalid username/password, login denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        logInOn(activity, EMAIL, PASSWORD);
        // ProgressDialog is itself an AlertDialog, so wait until the latest dialog is something
        // else, namely the restaurant picker.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Restaurant", shadowOf(dialog).getTitle().toString());
        ListView list = dialog.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each name is read from a freshly built row view through its tvPrinterName id.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvPrinterName))
                    .getText().toString());
        }
        assertEquals(List.of("Spice Garden", "Spice Garden Express"), names);

        // Picking the second row stores its id "2", starts the waiter login and finishes this
        // screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("2", SharedPrefUtils.getRestaurantId());
        assertStarted(activity, WaiterLoginActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedRestaurantAndTokenGoStraightToWaiterLogin() {
        // With a restaurant id and a token already saved, the screen forwards during setup without
        // any input.
        SharedPrefUtils.saveRestaurantId("1");
        SharedPrefUtils.saveOauthToken("stored-token");
        Activity activity = Robolectric.buildActivity(RestaurantLoginActivity.class).setup().get();
        assertStarted(activity, WaiterLoginActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void waiterLoginStartShowsPlayServicesDialogAndUpdateDialogOnlyForAnotherVersion() {
        Map<String, Object> remote = new HashMap<>();
        remote.put(ForceUpdateChecker.KEY_UPDATE_REQUIRED, true);
        remote.put(ForceUpdateChecker.KEY_CURRENT_VERSION, "1.0");
        remote.put(ForceUpdateChecker.KEY_UPDATE_URL, STORE);
        FirebaseRemoteConfig.getInstance().setDefaults(remote);
        Robolectric.buildActivity(WaiterLoginActivity.class).setup();
        // With remote version 1.0 the launch shows only the Play services dialog and no update
        // prompt.
        assertEquals(List.of("Get Google Play services"), shownTitles());

        // Clears the shown-dialog list, so the next assertion covers only the second launch;
        // version 2.0 then adds the update dialog.
        ShadowDialog.reset();
        remote.put(ForceUpdateChecker.KEY_CURRENT_VERSION, "2.0");
        FirebaseRemoteConfig.getInstance().setDefaults(remote);
        Activity activity = Robolectric.buildActivity(WaiterLoginActivity.class).setup().get();
        assertEquals(List.of("Get Google Play services", "New version available"), shownTitles());

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The store intent is a plain ACTION_VIEW on the configured URL.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    @Test
    public void waiterLoginRefusesBadInputThenOpensBaseActivityAndRemembersTheLogin() throws Exception {
        // Gets a restaurant token from the server and saves restaurant id 1 before the waiter
        // screen opens.
        logInRestaurant();
        Activity activity = Robolectric.buildActivity(WaiterLoginActivity.class).setup().get();

        // Empty fields must fail validation before the waiter login path is called.
        activity.findViewById(R.id.btnLogin).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.edtUserName)).getError());
        assertFalse(server.log.contains("/api/app/v1/waiter_app/login"));

        logInOn(activity, "meena", "wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("invalid waiter username or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((CheckBox) activity.findViewById(R.id.saveLoginCheckBox)).setChecked(true);
        // With save ticked, a successful login stores the credentials that the fresh screen below
        // prefills.
        logInOn(activity, "meena", "meena123");
        // Success finishes this screen, so waiting for finishing waits for the whole round trip.
        waitUntil(() -> activity.isFinishing());
        assertStarted(activity, BaseActivity.class);
        assertEquals("12", SharedPrefUtils.getWaiterId());
        // The waiter id and BSEOTypes come from the server's reply for this waiter.
        assertEquals("2", SharedPrefUtils.getBSEOTypes());

        Activity again = Robolectric.buildActivity(WaiterLoginActivity.class).setup().get();
        assertEquals("meena", ((EditText) again.findViewById(R.id.edtUserName)).getText().toString());
        assertEquals("meena123", ((EditText) again.findViewById(R.id.edtPassword)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.saveLoginCheckBox)).isChecked());
    }

    @Test
    public void waiterLoginSendsReservedCharactersAndReportsExpiredSessionAndUnreachableServer() throws Exception {
        logInRestaurant();
        Activity activity = Robolectric.buildActivity(WaiterLoginActivity.class).setup().get();
        // The password holds &, a reserved character; the login succeeding shows it reached the
        // server unchanged.
        logInOn(activity, "kiran", "kiran&123");
        waitUntil(() -> activity.isFinishing());
        assertEquals("13", SharedPrefUtils.getWaiterId());

        // Both tokens are set to a value the server rejects, so the login must surface its
        // expired-token message.
        SharedPrefUtils.saveOauthToken("expired");
        SharedPrefUtils.saveRefreshToken("expired");
        Activity again = Robolectric.buildActivity(WaiterLoginActivity.class).setup().get();
        logInOn(again, "kiran", "kiran&123");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("oauth token expired", ShadowToast.getTextOfLatestToast());

        // With the server down, each screen's request fails to connect and its toast ends with the
        // refused message.
        server.stop();
        SharedPrefUtils.saveOauthToken(""); // else the restaurant login goes straight on
        for (Class<? extends Activity> screen : List.of(RestaurantLoginActivity.class, WaiterLoginActivity.class)) {
            ShadowToast.reset();
            logInOn(Robolectric.buildActivity(screen).setup().get(), EMAIL, PASSWORD);
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // The toast text doubles as the failure message, to show what came back instead.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("refused"));
        }
    }

    @Test
    public void loginWithoutNetworkSaysNoNetworkOnBothScreens() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both screens must refuse before sending. The toast is
        // synchronous, so no waitUntil is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : List.of(RestaurantLoginActivity.class, WaiterLoginActivity.class)) {
            ShadowToast.reset();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            logInOn(activity, "meena", "meena123");
            assertEquals(screen.getSimpleName(), "No Network connection.", ShadowToast.getTextOfLatestToast());
        }
        // Neither screen reached the server.
        assertTrue(server.log.isEmpty());
    }

    /**
     * Both login screens use the same field and button ids, so one helper drives either screen.
     */
    private static void logInOn(Activity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    private static void assertStarted(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so a later call sees the next
        // intent or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every shown dialog is cast to AlertDialog; String.valueOf turns a missing title into
            // the text null.
            titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        }
        return titles;
    }

    private static void logInRestaurant() throws Exception {
        // A one-element array lets the anonymous listener set the result that the waiting lambda
        // reads.
        final String[] token = new String[1];
        new GetFullRestaurantInfo().getFullInfo(EMAIL, PASSWORD, new GetFullRestaurantInfoListener() {
            public void onOperationCompleted(String result) { token[0] = result; }
            // A failure is stored with a prefix, so the assertion below fails with the error in
            // its message.
            public void OnOperationFailed(String error) { token[0] = "failed: " + error; }
        });
        waitUntil(() -> token[0] != null);
        // A restaurant token from the server starts with oat-.
        assertTrue(token[0], token[0].startsWith("oat-"));
        // Restaurant 1 is chosen directly instead of through the picker dialog.
        SharedPrefUtils.saveRestaurantId("1");
    }
}
