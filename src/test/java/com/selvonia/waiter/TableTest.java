/*
 * Exercises the main screen through its subclass Main, after logIn and a wait until the 5 tables
 * and the menu have loaded. Each test taps drawer cells, icons, dialog views and popup-menu items,
 * then reads the views back. The text and rows helpers join several view texts so that one
 * assertion covers them all. select waits until the order list's adapter is replaced and then
 * advances the clock past the overlay delay. tap sends a real touch through flMainLayout, where an
 * overlay can swallow it, while click calls performClick directly and goes past any overlay. The
 * expected names and amounts come from the pos-data.json seed that PosServer loads, so they change
 * with that file.
 */
package com.selvonia.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selvonia.waiter.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen as the waiter uses it: tables, overlays, payment summary, guest dialog, options. */
@RunWith(RobolectricTestRunner.class)
public class TableTest extends PosTestBase {

    /**
     * Set by openMain, which every test calls first.
     */
    private Main act;

    /** The main screen, counting the overlay's reports of swallowed touches. */
    public static class Main extends BaseActivity {
        /**
         * Counts calls to onOverlayViewTouchEvent. A swallowed tap adds 1; taps on views the
         * overlay leaves usable must not add to it.
         */
        int overlayTouches;
        @Override public void onOverlayViewTouchEvent() { overlayTouches++; }
    }

    @Test
    public void selectingTableShowsItsOrderAndGuest() throws Exception {
        openMain();
        select(2);
        // rows gives "name quantity" for each line, joined by ", ".
        assertEquals("Paneer Tikka 2, Masala Dosa 1", rows(act.findViewById(R.id.lvOrderedItems)));
        // Table name, comment, mobile and pax, joined by spaces.
        assertEquals("T2 Asha 9800000001 3", text(R.id.tvTableNumber, R.id.tvTtcmnt, R.id.tvMobileNumber, R.id.tvPax));
        // T2 has no checkout link, so its link view is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.checkoutURL).getVisibility());

        select(4); // its lines replace T2's, and it has a checkout link
        assertEquals("Veg Soup 2", rows(act.findViewById(R.id.lvOrderedItems)));
        assertLink("https://pay.pos-service.example/checkout/1003", act.findViewById(R.id.checkoutURL));
    }

    @Test
    public void billPrintedOverlayLocksScreenButLeavesPaymentUsable() throws Exception {
        openMain();
        select(3);
        // overlayText reads child 1 of flMainLayout, the overlay laid over the screen.
        assertTrue(overlayText().toLowerCase().contains("bill printed"));
        assertFalse(act.isEnabledScrolling);
        // False means the pager neither intercepts nor handles a down event, so swiping between
        // pages is blocked.
        assertFalse(pagerTakesTouch());

        // the help icon is not among the views left usable: its tap is swallowed and reported
        int[] helpClicks = {0};
        View help = act.findViewById(R.id.ivHelp);
        help.setOnClickListener(v -> helpClicks[0]++);
        // tap goes through flMainLayout, so the overlay gets the touch first; performClick would
        // go past it.
        tap(help);
        assertEquals(0, helpClicks[0]);
        assertEquals(1, act.overlayTouches);

        // The worked bill is 450 + 30 + 160 - 10 = 630, plus 5 % tax = 661.5, shown as "661.50".
        tap(act.findViewById(R.id.ivPayment)); // pos-data.json tx 1002: (450 + 30 + 2 x 80 - 10) + 5 % tax
        waitUntil(() -> dialogWith(R.id.tvGrandTotal) != null
                && money(630 * 1.05).equals(text(dialogWith(R.id.tvGrandTotal), R.id.tvGrandTotal)));
        // Still 1: the payment icon stays usable, so its tap is not reported.
        assertEquals(1, act.overlayTouches);
        click(dialogWith(R.id.ivOrderFragment), R.id.ivOrderFragment);

        select(1);
        // Selecting the free table T1 removes the overlay, leaving flMainLayout with its single
        // child.
        assertEquals(1, ((ViewGroup) act.findViewById(R.id.flMainLayout)).getChildCount());
        assertTrue(act.isEnabledScrolling);
        assertTrue(pagerTakesTouch());
        tap(help);
        // The help icon now takes its click, and nothing new is reported.
        assertEquals(1, helpClicks[0]);
        assertEquals(1, act.overlayTouches);
    }

    @Test
    public void checkoutStartedAndPaidTablesLayTheirOwnOverlays() throws Exception {
        openMain();
        select(4);
        String checkout = overlayText();
        assertTrue(checkout, checkout.toLowerCase().contains("checkout"));
        assertFalse(pagerTakesTouch());
        select(5);
        String paid = overlayText();
        assertTrue(paid, paid.toLowerCase().matches(".*(paid|payment).*") && !paid.equals(checkout));
        // Two children after T5: the paid overlay replaced T4's checkout overlay instead of being
        // stacked on it.
        assertEquals(2, ((ViewGroup) act.findViewById(R.id.flMainLayout)).getChildCount());
        assertFalse(pagerTakesTouch());
    }

    @Test
    public void paymentSummaryShowsTheBill() throws Exception {
        openMain();
        select(2);
        click(R.id.ivPayment);
        // pos-data.json tx 1001: 2 x 220 + 1 x 150, discount 0, tax 5 %
        double subtotal = 2 * 220 + 150, discount = 0, tax = (subtotal - discount) * 5 / 100;
        // The bill fills in after the server answers, so the test waits for a non-empty grand
        // total before reading it.
        waitUntil(() -> dialogWith(R.id.tvGrandTotal) != null
                && !text(dialogWith(R.id.tvGrandTotal), R.id.tvGrandTotal).isEmpty());
        View bill = dialogWith(R.id.tvGrandTotal);
        assertEquals(money(subtotal) + " " + money(discount) + " " + money(tax) + " " + money(subtotal - discount + tax),
                text(bill, R.id.tvSubTotal, R.id.tvDiscount, R.id.tvTaxes, R.id.tvGrandTotal));
        // endsWith allows a prefix before the table name.
        assertTrue(text(bill, R.id.tvTableNumber).endsWith("T2"));
        assertEquals("Paneer Tikka 2, Masala Dosa 1", rows(bill.findViewById(R.id.lvOrderedItems)));
    }

    @Test
    public void guestDetailsLookupLinkAndSave() throws Exception {
        openMain();
        select(2);
        click(R.id.tvTableNumber);
        View guest = dialogWith(R.id.guestName);
        // the name field holds the table comment, as the order screen shows it
        assertEquals("Asha 9800000001 3 12 Lake Road", text(guest, R.id.guestName, R.id.guestMobile, R.id.nofPax, R.id.address));

        type(guest, R.id.guestMobile, "9800000002");
        click(guest, R.id.guest_details);
        // Looking up the new mobile fills the name and the address from the server's customer
        // record.
        waitUntil(() -> text(guest, R.id.guestName).equals("Vikram Shah"));
        assertEquals("4 Hill Street", text(guest, R.id.address));

        click(guest, R.id.get_url);
        waitUntil(() -> guest.findViewById(R.id.checkout_url).getVisibility() == View.VISIBLE);
        // PosServer builds the link from its checkout base and the tx_id, here 1001 for T2.
        assertLink("https://pay.pos-service.example/checkout/1001", guest.findViewById(R.id.checkout_url));

        type(guest, R.id.nofPax, "4");
        type(guest, R.id.address, "7 Park Lane");
        click(guest, R.id.ivAddTopping);
        // Saving closes the dialog at once; the toast comes only after the server answers.
        assertNull(dialogWith(R.id.guestName));
        waitUntil(() -> "Checkout Message Sent to Guest.".equals(ShadowToast.getTextOfLatestToast()));

        select(2); // the stand-in kept what was saved
        // The comment shows "Vikram Shah" because PosServer.resend stores the posted name as
        // table_comment too.
        assertEquals("Vikram Shah 9800000002 4", text(R.id.tvTtcmnt, R.id.tvMobileNumber, R.id.tvPax));
        click(R.id.tvTableNumber);
        assertEquals("7 Park Lane", text(dialogWith(R.id.guestName), R.id.address));
        click(dialogWith(R.id.guestName), R.id.ivCancelTopping);

        // a free table's comment strip opens the dialog for a new guest, then selects the table
        click(cell(1), R.id.tableCmnt);
        View fresh = dialogWith(R.id.guestName);
        // The fields are joined with spaces, so trim makes them compare as all empty.
        assertEquals("", text(fresh, R.id.guestName, R.id.guestMobile, R.id.address).trim());
        assertEquals(View.GONE, fresh.findViewById(R.id.checkout_url).getVisibility());
        waitUntil(() -> "T1".equals(text(R.id.tvTableNumber)));
    }

    @Test
    public void refreshFromOptionsMenuAndIconReloadsMenuAndTables() throws Exception {
        openMain();
        // The options-menu item and the refresh icon run through the same check.
        for (Runnable refresh : new Runnable[] {() -> menuItem("Refresh"), () -> click(R.id.ivRefresh)}) {
            // The old objects are kept so the wait can compare identity: a reload must install new
            // lists, even with the same contents.
            Object tables = act.tableAdapter.vecTableItems, menu = act.vecCategory;
            int before = server.log.size();
            refresh.run();
            waitUntil(() -> act.tableAdapter.vecTableItems != tables && act.vecCategory != menu);
            // Only the requests sent after this refresh are searched.
            String again = server.log.subList(before, server.log.size()).toString();
            assertTrue(again, again.contains("/get_menu") && again.contains("/get_tables"));
        }
    }

    @Test
    public void qsrSwitchIsSavedAndLogOutClearsTheLogin() throws Exception {
        openMain();
        menuItem("QSR");
        View qsr = dialogWith(R.id.switchQSR).findViewById(R.id.switchQSR);
        // Each click toggles the switch and saves the new state as "enable" or "disable".
        qsr.performClick();
        assertEquals("enable", SharedPrefUtils.getQSRconfig());
        qsr.performClick();
        assertEquals("disable", SharedPrefUtils.getQSRconfig());
        click(dialogWith(R.id.ivClose), R.id.ivClose);

        menuItem("Log Out");
        // The concatenation is empty only when all three values are empty strings.
        assertEquals("", SharedPrefUtils.getRestaurantId() + SharedPrefUtils.getOauthToken() + SharedPrefUtils.getWaiterId());
        assertEquals(RestaurantLoginActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    /**
     * Every test starts here: it logs in, builds Main and waits for the tables and the menu.
     */
    private void openMain() throws Exception {
        logIn("ravi", "ravi123");
        act = Robolectric.buildActivity(Main.class).setup().get();
        waitUntil(() -> act.tableAdapter.getCount() == 5 && act.vecCategory != null);
    }

    /** The cell of table Tn in the right drawer, where ravi's tables T1..T5 are listed in order. */
    private View cell(int n) {
        // getChildAt gives only cells the GridView has laid out; the label check catches a change
        // in order.
        View cell = ((GridView) act.findViewById(R.id.right_drawer)).getChildAt(n - 1);
        assertEquals("T" + n, text(cell, R.id.btnTblItem));
        return cell;
    }

    /** Taps table Tn in the drawer; waits for its details and for an overlay's 500 ms delay. */
    private void select(int table) throws Exception {
        ListView lines = act.findViewById(R.id.lvOrderedItems);
        // A new adapter on the order list signals that the chosen table's details have arrived.
        Object shown = lines.getAdapter();
        click(cell(table), R.id.btnTblItem);
        waitUntil(() -> lines.getAdapter() != shown);
        // 600 ms moves the looper clock past the overlay's 500 ms delay, with some margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void menuItem(String title) {
        click(R.id.ivLogout);
        // The popup is opened through ivLogout. An item is fired by calling its listener directly;
        // if no title matches, nothing happens and later assertions fail.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
    }

    /** A finger's tap at the middle of the view, sent to flMainLayout. */
    private void tap(View view) {
        View main = act.findViewById(R.id.flMainLayout);
        int[] at = new int[2], mainAt = new int[2];
        view.getLocationInWindow(at);
        main.getLocationInWindow(mainAt);
        // Coordinates are relative to flMainLayout. For example, a 40x40 view at (300, 100) inside
        // main at (0, 50) gives x = 320, y = 70.
        float x = at[0] - mainAt[0] + view.getWidth() / 2f, y = at[1] - mainAt[1] + view.getHeight() / 2f;
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point 50 ms apart make a tap.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean pagerTakesTouch() {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Both methods are tried because the pager can take a gesture either by intercepting it or
        // by handling it.
        return act.mViewPager.onInterceptTouchEvent(down) || act.mViewPager.onTouchEvent(down);
    }

    private String overlayText() {
        // Expects an overlay as child 1; without one, getChildAt returns null and the call fails.
        return ((TextView) ((ViewGroup) act.findViewById(R.id.flMainLayout)).getChildAt(1)).getText().toString();
    }

    /** The content of the showing dialog that holds a view with that id, or null. */
    private static View dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Returns the first matching dialog in getShownDialogs order, as its decor view, so
            // that findViewById searches the whole dialog.
            if (d.isShowing() && d.findViewById(id) != null) return d.getWindow().getDecorView();
        }
        return null;
    }

    private void click(int id) { act.findViewById(id).performClick(); }

    private static void click(View root, int id) { root.findViewById(id).performClick(); }

    private String text(int... ids) { return text(act.getWindow().getDecorView(), ids); }

    /** The texts of the views, joined by spaces. */
    private static String text(View root, int... ids) {
        String text = "";
        // Each id must name a TextView, which includes EditText.
        for (int i = 0; i < ids.length; i++) text += (i > 0 ? " " : "") + ((TextView) root.findViewById(ids[i])).getText();
        return text;
    }

    private static void type(View root, int id, String text) { ((EditText) root.findViewById(id)).setText(text); }

    /** "name quantity" of each line the list's adapter shows. */
    private static String rows(ListView list) {
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time.
            View row = list.getAdapter().getView(i, null, list);
            rows += (i > 0 ? ", " : "") + text(row, R.id.tvItemName, R.id.tvNumItems);
        }
        return rows;
    }

    private static void assertLink(String url, TextView view) {
        assertEquals(View.VISIBLE, view.getVisibility());
        URLSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
        // When there is not exactly one link, the number of links is compared instead, so the
        // failure shows it.
        assertEquals(url, spans.length == 1 ? spans[0].getURL() : spans.length + " links");
    }

    /**
     * Locale.US fixes the '.' separator and two decimals, for example 29.5 gives "29.50".
     */
    private static String money(double value) { return String.format(java.util.Locale.US, "%.2f", value); }
}
