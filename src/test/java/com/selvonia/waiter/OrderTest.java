/*
 * Each test logs a waiter in through the inherited logIn, builds BaseActivity and waits for its
 * menu, its tables and both the order and menu lists. It then works the screen as a user would:
 * table buttons in gvRightMenu, categories in lvLeftMenu, and the plus and minus buttons of menu
 * and order rows. Those buttons are pressed through tap, because the rows react to touch
 * listeners. Order lines are read back from the static OrdersFragment.getOrderedItems(), and
 * requests are checked in the inherited server log. Static and saved settings are reset before
 * each test.
 */
package com.selvonia.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selvonia.waiter.adapters.MenuAdapter;
import com.selvonia.waiter.fragments.OrdersFragment;
import com.selvonia.waiter.objects.OrderedMenuItemsDO;
import com.selvonia.waiter.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/** The order screen as a waiter uses it, against the POS stand-in (prices from pos-data.json). */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends PosTestBase {

    private static final String SUBMITTED = "Your order was submitted.";
    /**
     * Category positions in lvLeftMenu, in the order the menu data lists them.
     */
    private static final int MAINS = 0, STARTERS = 1, BEVERAGES = 2; // categories by position

    /**
     * Rebuilt by open for each test.
     */
    private BaseActivity activity;

    @Before
    public void resetStatics() {
        // MenuAdapter.otype_id is static and would carry a previous test's value into this one.
        // QSR stays disabled unless a test enables it.
        MenuAdapter.otype_id = 0;
        SharedPrefUtils.saveQSRconfig("disable");
    }

    @Test
    public void tableDrawerShowsWaitersTablesColouredByStateAndAllTables() throws Exception {
        open("ravi", "ravi123");
        // Only this waiter's own tables appear until loadAllTables widens the drawer.
        assertEquals(Arrays.asList("T1", "T2", "T3", "T4", "T5"), tableNames());
        int dark = color(R.color.main_bg_color_dark), white = color(R.color.white),
                medium = color(R.color.primary_text_color_medium);
        // Rows 0, 1 and 2 are a free, an occupied and a billed table in the server data.
        View free = row(activity.gvRightMenu, 0), occupied = row(activity.gvRightMenu, 1),
                billed = row(activity.gvRightMenu, 2);
        TextView freeBtn = free.findViewById(R.id.btnTblItem), occBtn = occupied.findViewById(R.id.btnTblItem),
                occNote = occupied.findViewById(R.id.tableCmnt), billNote = billed.findViewById(R.id.tableCmnt);
        // A free table shows medium text on a background that is not the dark colour. An occupied
        // table has a white-on-dark button, while its note keeps medium text off the dark colour.
        // A billed table puts both button and note on dark, with the note in white.
        assertEquals(medium, freeBtn.getCurrentTextColor());
        assertNotEquals(dark, colorOf(freeBtn.getBackground()));
        assertEquals(white, occBtn.getCurrentTextColor());
        assertEquals(dark, colorOf(occBtn.getBackground()));
        assertEquals("Asha", occNote.getText().toString());
        assertEquals(medium, occNote.getCurrentTextColor());
        assertNotEquals(dark, colorOf(occNote.getBackground()));
        assertEquals(dark, colorOf(((TextView) billed.findViewById(R.id.btnTblItem)).getBackground()));
        assertEquals(white, billNote.getCurrentTextColor());
        assertEquals(dark, colorOf(billNote.getBackground()));

        activity.loadAllTables();
        // The full list adds Counter, giving 6 rows; the adapter is filled asynchronously.
        waitUntil(() -> activity.tableAdapter.getCount() == 6);
        assertEquals(Arrays.asList("T1", "T2", "T3", "T4", "T5", "Counter"), tableNames());
        assertTrue(server.log.contains("/api/app/v1/pos/loading/get_all_tables"));
    }

    @Test
    public void menuListsCategoriesInOrderShowsTappedCategoryAndSearchesAllCategories() throws Exception {
        open("ravi", "ravi123");
        selectTable("T1");
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < activity.lvLeftMenu.getCount(); i++) {
            categories.add(((TextView) row(activity.lvLeftMenu, i)).getText().toString());
        }
        // Mains, Starters, Beverages is not alphabetical, so the list keeps the data's order.
        assertEquals(Arrays.asList("Mains", "Starters", "Beverages"), categories);

        tapCategory(STARTERS);
        assertEquals(Arrays.asList("Veg Soup", "Paneer Tikka"), menuNames());
        assertEquals("Starters", ((TextView) activity.findViewById(R.id.tvCategoryName)).getText().toString());

        SearchView search = activity.findViewById(R.id.search);
        // A query searches every category, not only the tapped one. Each item name containing o is
        // listed, in category order.
        search.setQuery("o", false);
        assertEquals(Arrays.asList("Masala Dosa", "Veg Soup", "Cold Coffee"), menuNames());
        // Clearing the query goes back to the tapped category's items.
        search.setQuery("", false);
        assertEquals(Arrays.asList("Veg Soup", "Paneer Tikka"), menuNames());
    }

    @Test
    public void buildOrderThenFinishSendsItAndCancelDropsOnlyUnsentLines() throws Exception {
        open("ravi", "ravi123");
        selectTable("T1");
        tapCategory(MAINS);
        // Masala Dosa, first on the Mains page, adds a line straight away, without the choice
        // dialog that Pizza opens.
        tap(menuRow(0).findViewById(R.id.btnRight));
        assertLines("Masala Dosa x1");
        assertEquals("1", ((TextView) orderRow(0).findViewById(R.id.tvNumItems)).getText().toString());
        tap(menuRow(0).findViewById(R.id.btnRight));
        assertLines("Masala Dosa x2");
        // The menu row shows the pending quantity in brackets after the name.
        assertEquals("Masala Dosa (2)", ((TextView) menuRow(0).findViewById(R.id.tvMenuItem)).getText().toString());
        tap(menuRow(0).findViewById(R.id.btnLeft));
        assertLines("Masala Dosa x1");
        assertEquals(View.GONE, OrdersFragment.tvEstimate.getVisibility()); // QSR is off

        // Pizza has two servings and toppings on Large: the choice dialog adds the line.
        assertFalse(addLargePizza(true).isShowing());
        assertLines("Masala Dosa x1", "Pizza x1");
        OrderedMenuItemsDO pizza = OrdersFragment.getOrderedItems().get(1);
        assertEquals("Large", pizza.serving);
        // The line's price is the Large serving's 450 alone. Olives is kept in vecAddOnItemDO, and
        // its 30 is added later by the estimate.
        assertEquals(450, pizza.price, 0);
        assertEquals("Olives", pizza.vecAddOnItemDO.get(0).name);
        // The order row shows name and serving run together with no space.
        assertEquals("PizzaLarge", ((TextView) orderRow(1).findViewById(R.id.tvItemName)).getText().toString());

        // Plus and minus on an order row change the same line as the menu row's buttons do: two up
        // and one down takes it from 2 to 3 and back to 2.
        tap(orderRow(0).findViewById(R.id.btnRight));
        tap(orderRow(0).findViewById(R.id.btnRight));
        assertLines("Masala Dosa x3", "Pizza x1");
        tap(orderRow(0).findViewById(R.id.btnLeft));
        assertLines("Masala Dosa x2", "Pizza x1");
        // The comment icon opens a dialog whose submit button stores the text on the line as
        // itemCmnt.
        tap(orderRow(0).findViewById(R.id.ivComment1));
        Dialog comment = ShadowDialog.getLatestDialog();
        assertTrue(comment.isShowing());
        ((EditText) comment.findViewById(R.id.editComment)).setText("no chilli");
        comment.findViewById(R.id.tsbmtbutton).performClick();
        assertEquals("no chilli", OrdersFragment.getOrderedItems().get(0).itemCmnt);

        // Finish sends the unsent lines; the reply is asynchronous, so wait for the submitted
        // toast.
        clickGuarded(OrdersFragment.ivFinish);
        waitUntil(() -> ShadowToast.showedToast(SUBMITTED));
        // This waiter's orders go to the POS order path and not to the bse one.
        assertTrue(server.log.contains("/api/app/v1/pos/order/create"));
        assertFalse(server.log.contains("/api/bse/v1/create_order"));
        // A non-zero kotID on every line marks the whole order as sent.
        for (OrderedMenuItemsDO line : OrdersFragment.getOrderedItems()) {
            assertNotEquals(0, line.kotID);
        }
        // With nothing unsent, Finish is hidden.
        assertEquals(View.GONE, OrdersFragment.ivFinish.getVisibility());
        addLargePizza(false); // a line added through the dialog after Finish counts on the menu page
        // Flipping to page 1 and back rebuilds the menu page, so its counts are read afresh.
        activity.mViewPager.setCurrentItem(1);
        activity.mViewPager.setCurrentItem(0);
        assertEquals("Pizza (1)", ((TextView) menuRow(1).findViewById(R.id.tvMenuItem)).getText().toString());

        selectTable("T1"); // the sent lines now come from the server; the unsent one is dropped
        assertLines("Masala Dosa x2", "Pizza x1");
        assertNotEquals(0, OrdersFragment.getOrderedItems().get(1).kotID);
        assertEquals("no chilli", OrdersFragment.getOrderedItems().get(0).itemCmnt);

        // Cancel must remove only this unsent Lassi line and leave both sent lines.
        tapCategory(BEVERAGES);
        tap(menuRow(0).findViewById(R.id.btnRight));
        assertLines("Masala Dosa x2", "Pizza x1", "Lassi x1");
        OrdersFragment.ivCancel.performClick();
        assertLines("Masala Dosa x2", "Pizza x1");
        // After Cancel no unsent lines remain, so Finish stays hidden.
        assertEquals(View.GONE, OrdersFragment.ivFinish.getVisibility());
    }

    @Test
    public void takeAwayTableOfBseWaiterIsPricedForTakeAwayAndGoesToBse() throws Exception {
        open("meena", "meena123");
        // This waiter's drawer holds only T1 and the take-away Counter table.
        assertEquals(Arrays.asList("T1", "Counter"), tableNames());
        selectTable("Counter");
        // Every item in the data has a Take Away price, so one is dropped from the loaded menu.
        activity.vecCategory.get(STARTERS).vecItemsDO.get(1).hashPriceAvailabilityDO.get("Standard").remove(2);
        // Left without a Take Away price, the second starter drops off the page.
        tapCategory(STARTERS);
        assertEquals(Arrays.asList("Veg Soup"), menuNames());
        tapCategory(BEVERAGES); // Cold Coffee's Take Away price is marked unavailable
        // Plus on an unavailable item shows a toast and adds no line.
        tap(menuRow(1).findViewById(R.id.btnRight));
        assertEquals("Currently Item is not Available", ShadowToast.getTextOfLatestToast());
        assertLines();

        tapCategory(MAINS);
        ShadowToast.reset();
        Dialog pizza = addLargePizza(false); // Regular is sold for Take Away, Large is not
        assertEquals("Currently Item is not Available", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refused add, so another serving can be picked; it is
        // closed by hand below.
        assertTrue(pizza.isShowing());
        assertLines();
        pizza.findViewById(R.id.ivCancelTopping).performClick();
        tap(menuRow(0).findViewById(R.id.btnRight));
        assertLines("Masala Dosa x1");
        // This is Masala Dosa's Take Away price, 140, against the 150 it costs at a regular table.
        assertEquals(140, OrdersFragment.getOrderedItems().get(0).price, 0);
        // The same Finish flow as at a dine-in table, but the request path checked below differs.
        clickGuarded(OrdersFragment.ivFinish);
        waitUntil(() -> ShadowToast.showedToast(SUBMITTED));
        assertTrue(server.log.contains("/api/bse/v1/create_order"));
        assertFalse(server.log.contains("/api/app/v1/pos/order/create"));
        assertNotEquals(0, OrdersFragment.getOrderedItems().get(0).kotID);
    }

    @Test
    public void estimateShowsPricedLinesPlusTax() throws Exception {
        // With QSR enabled the estimate button appears, but only once the order has lines.
        SharedPrefUtils.saveQSRconfig("enable");
        open("ravi", "ravi123");
        selectTable("T1");
        assertEquals(View.GONE, OrdersFragment.tvEstimate.getVisibility());
        tapCategory(MAINS);
        tap(menuRow(0).findViewById(R.id.btnRight)); // Masala Dosa, 150
        tapCategory(BEVERAGES);
        tap(menuRow(0).findViewById(R.id.btnRight)); // Lassi, 80
        assertEquals(View.VISIBLE, OrdersFragment.tvEstimate.getVisibility());
        clickGuarded(OrdersFragment.tvEstimate);
        // The estimate is fetched asynchronously; its text starts with Rs once the reply is in.
        waitUntil(() -> OrdersFragment.tvEstimate.getText().toString().startsWith("Rs"));
        assertEquals("Rs : 241.5/-", OrdersFragment.tvEstimate.getText().toString()); // 230 + 5 % tax
    }

    @Test
    public void estimateAndPaymentSummaryIncludeAddOnPrices() throws Exception {
        SharedPrefUtils.saveQSRconfig("enable");
        open("ravi", "ravi123");
        selectTable("T1");
        tapCategory(MAINS);
        addLargePizza(true); // 450 + 30
        clickGuarded(OrdersFragment.tvEstimate);
        waitUntil(() -> OrdersFragment.tvEstimate.getText().toString().startsWith("Rs"));
        assertEquals("Rs : 504/-", OrdersFragment.tvEstimate.getText().toString()); // 480 + 5 % tax

        // The order is sent first, and the payment dialog is then opened from ivPayment.
        clickGuarded(OrdersFragment.ivFinish);
        waitUntil(() -> ShadowToast.showedToast(SUBMITTED));
        activity.findViewById(R.id.ivPayment).performClick();
        TextView[] subtotal = new TextView[1];
        // The payment dialog and its subtotal fill in asynchronously. The loop scans the shown
        // dialogs for tvSubTotal, keeps the first one found and waits until it holds text.
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) subtotal[0] = subtotal[0] != null ? subtotal[0] : d.findViewById(R.id.tvSubTotal);
            return subtotal[0] != null && subtotal[0].length() > 0;
        });
        // The subtotal is 450 + 30 = 480 with no tax, while the estimate above added 5 % to reach
        // 504.
        assertEquals("480.00", subtotal[0].getText().toString());
    }

    @Test
    public void toppingGridFitsEveryRowAndMinusLowersOnlyTheLineWithTheChosenToppings() throws Exception {
        open("ravi", "ravi123");
        selectTable("T1");
        tapCategory(MAINS);
        ExpandableListView toppings = addLargePizza(true).findViewById(R.id.epandToppings);
        // Builds the topping group's child row afresh to read the grid's computed height.
        View grid = toppings.getExpandableListAdapter().getChildView(0, 0, true, null, toppings)
                .findViewById(R.id.gvToppingItems);
        assertEquals(2 * 260, grid.getLayoutParams().height); // three toppings, two to a row
        // A second Large Pizza without toppings becomes a separate line, not a quantity of 2 on
        // the first.
        addLargePizza(false);
        assertLines("Pizza x1", "Pizza x1");

        // Minus on the menu's Pizza row removes the plain line and leaves the Olives line.
        tap(menuRow(1).findViewById(R.id.btnLeft));
        assertLines("Pizza x1");
        assertEquals("Olives", OrdersFragment.getOrderedItems().get(0).vecAddOnItemDO.get(0).name);
    }

    @Test
    public void finishAndEstimateOfAnEmptiedOrderLeaveNoLoaderShowing() throws Exception {
        // Plus then minus leaves an empty order; neither Finish nor Estimate may then leave a
        // progress dialog on screen.
        SharedPrefUtils.saveQSRconfig("enable");
        open("ravi", "ravi123");
        selectTable("T1");
        tapCategory(MAINS);
        tap(menuRow(0).findViewById(R.id.btnRight));
        tap(menuRow(0).findViewById(R.id.btnLeft));
        assertLines();
        for (View button : new View[] { OrdersFragment.ivFinish, OrdersFragment.tvEstimate }) {
            clickGuarded(button);
            // Runs whatever the click posted before the dialogs are checked.
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d instanceof ProgressDialog && d.isShowing());
            }
        }
    }

    @Test
    public void afterMenuRefreshMenuPageShowsPendingQuantityAndMinusLowersIt() throws Exception {
        open("ravi", "ravi123");
        selectTable("T1");
        tapCategory(MAINS);
        tap(menuRow(0).findViewById(R.id.btnRight));
        tap(menuRow(0).findViewById(R.id.btnRight));
        assertLines("Masala Dosa x2");
        // Keeps the old menu reference, to tell when the refresh has replaced it.
        Object oldMenu = activity.vecCategory;
        activity.findViewById(R.id.ivRefresh).performClick();
        waitUntil(() -> activity.vecCategory != oldMenu);

        // The menu page is rebuilt from the refreshed data. It must still show the pending 2 and
        // follow the minus.
        activity.mViewPager.setCurrentItem(0);
        assertEquals("Masala Dosa (2)", ((TextView) menuRow(0).findViewById(R.id.tvMenuItem)).getText().toString());
        tap(menuRow(0).findViewById(R.id.btnLeft));
        assertLines("Masala Dosa x1");
        assertEquals("Masala Dosa (1)", ((TextView) menuRow(0).findViewById(R.id.tvMenuItem)).getText().toString());
    }

    @Test
    public void longPressOnSentLineShowsItsCommentOrSaysThereIsNone() throws Exception {
        open("ravi", "ravi123");
        // T2 already holds sent lines in the server data.
        selectTable("T2");
        assertLines("Paneer Tikka x2", "Masala Dosa x1");
        assertNotEquals(0, OrdersFragment.getOrderedItems().get(0).kotID);

        // A long press on a sent line's minus button opens its comment read-only: the text is not
        // focusable and there is no submit button.
        orderRow(0).findViewById(R.id.btnLeft).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText text = dialog.findViewById(R.id.editComment);
        assertEquals("well done", text.getText().toString());
        assertFalse(text.isFocusable());
        assertEquals(View.GONE, dialog.findViewById(R.id.tsbmtbutton).getVisibility());

        // The second line has no comment, so a long press only shows a toast.
        orderRow(1).findViewById(R.id.btnRight).performLongClick();
        assertEquals("Comment is not available for this Item!", ShadowToast.getTextOfLatestToast());
    }

    // Helpers

    /** Taps + on Pizza (second on the Mains page), picks Large (and Olives) in its dialog and adds it. */
    private Dialog addLargePizza(boolean withOlives) {
        // Pizza opens a choice dialog instead of adding a line. Returning the dialog lets callers
        // check whether it closed.
        tap(menuRow(1).findViewById(R.id.btnRight));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Pizza", ((TextView) dialog.findViewById(R.id.tvMainItemName)).getText().toString());
        ViewGroup servings = dialog.findViewById(R.id.llMainCategories);
        // Servings are children of llMainCategories; the second one is Large.
        assertEquals("Large", ((TextView) servings.getChildAt(1)).getText().toString());
        servings.getChildAt(1).performClick();
        ExpandableListView toppings = dialog.findViewById(R.id.epandToppings);
        // The toppings grid sits in the first child of the first group, and its first cell is
        // Olives.
        GridView grid = toppings.getExpandableListAdapter().getChildView(0, 0, true, null, toppings)
                .findViewById(R.id.gvToppingItems);
        if (withOlives) {
            grid.getAdapter().getView(0, null, grid).performClick();
        }
        // Adds the line and closes the dialog, unless the chosen serving is unavailable at this
        // table.
        dialog.findViewById(R.id.ivAddTopping).performClick();
        return dialog;
    }

    /** Logs in and opens the main screen, waiting for the menu, the tables and the order page. */
    private void open(String waiter, String password) throws Exception {
        logIn(waiter, password);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The pager's fragments attach after setup, so their lists are waited for along with the
        // menu and tables.
        waitUntil(() -> activity.vecCategory != null && activity.tableAdapter.getCount() > 0
                && activity.findViewById(R.id.lvOrderedItems) != null && activity.findViewById(R.id.lvMenuItems) != null);
    }

    /** Clicks the table's button in the right drawer and waits for its order to show. */
    private void selectTable(String name) throws Exception {
        ListView orders = activity.findViewById(R.id.lvOrderedItems);
        // Choosing a table installs a new adapter on the order list, so comparing identities tells
        // when the table has loaded.
        ListAdapter before = orders.getAdapter();
        // name must be in the drawer; otherwise indexOf gives -1 and there is no row to click.
        int position = tableNames().indexOf(name);
        row(activity.gvRightMenu, position).findViewById(R.id.btnTblItem).performClick();
        waitUntil(() -> orders.getAdapter() != before);
        assertEquals(name, OrdersFragment.tvTableNumber.getText().toString());
    }

    private void tapCategory(int position) {
        // The position doubles as the item id passed to the click.
        activity.lvLeftMenu.performItemClick(row(activity.lvLeftMenu, position), position, position);
    }

    private List<String> tableNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.gvRightMenu.getCount(); i++) {
            names.add(((TextView) row(activity.gvRightMenu, i).findViewById(R.id.btnTblItem)).getText().toString());
        }
        return names;
    }

    private List<String> menuNames() {
        ListView menu = activity.findViewById(R.id.lvMenuItems);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            names.add(((TextView) row(menu, i).findViewById(R.id.tvMenuItem)).getText().toString());
        }
        return names;
    }

    /** The order lines as "name xN". */
    private static void assertLines(String... expected) {
        List<String> lines = new ArrayList<>();
        Vector<OrderedMenuItemsDO> items = OrdersFragment.getOrderedItems();
        for (OrderedMenuItemsDO line : items) {
            // Read from the static OrdersFragment list, so no order view needs to be laid out.
            lines.add(line.itemName + " x" + line.quantity);
        }
        assertEquals(Arrays.asList(expected), lines);
    }

    private View menuRow(int position) {
        return row(activity.findViewById(R.id.lvMenuItems), position);
    }

    private View orderRow(int position) {
        return row(activity.findViewById(R.id.lvOrderedItems), position);
    }

    private static View row(AdapterView<?> list, int position) {
        // Builds a fresh row view with no convertView. It carries the adapter's texts and
        // listeners, but it is not the row on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** A finger press and release, for the rows' OnTouchListeners. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // Both events share one timestamp and the point (1, 1) inside the view, with no meta
            // keys.
            MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
            // dispatchTouchEvent reaches the row buttons' OnTouchListeners, which performClick
            // alone would bypass.
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Finish and Estimate ignore a press within 1 s of the last one: let 2 s pass first. */
    private static void clickGuarded(View view) {
        // Advances the main looper's clock by 2 s and runs anything that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    private static int colorOf(Drawable background) {
        // Anything other than a ColorDrawable, null included, reads as 0, which matches the dark
        // colour only if that colour is fully transparent black.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }
}
