/*
 * Drives the waiter's order screen for one table: it shows the lines already on the table, lets
 * items be added or removed before sending, and submits the order, a bill estimate or guest
 * details through ServiceMethods. Almost all state is static, so onCreateView must run first; it
 * binds the views that setRefreshedData, addItem, removeItem and both dialogs then update from
 * other classes. Each line has a kotID: 0 marks an unsent line that can still be merged,
 * decremented or cancelled, and a successful submit sets every line to 1. Network callbacks arrive
 * off the UI thread, so each one posts its view changes through act.runOnUiThread.
 */
package com.selvonia.waiter.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.selvonia.waiter.BaseActivity;
import com.selvonia.waiter.PDAApplication;
import com.selvonia.waiter.R;
import com.selvonia.waiter.RestaurantLoginActivity;
import com.selvonia.waiter.adapters.OrdersAdapter;
import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.listeners.CheckoutURLReceivedListener;
import com.selvonia.waiter.listeners.GuestInformationReceivedListener;
import com.selvonia.waiter.listeners.WaiterLoginListener;
import com.selvonia.waiter.networkoperations.ServiceMethods;
import com.selvonia.waiter.objects.AddonsDO;
import com.selvonia.waiter.objects.CommentsDO;
import com.selvonia.waiter.objects.DiscountAndItemsDO;
import com.selvonia.waiter.objects.GuestAddressDO;
import com.selvonia.waiter.objects.ItemsDO;
import com.selvonia.waiter.objects.OrderedMenuItemsDO;
import com.selvonia.waiter.objects.URLDO;
import com.selvonia.waiter.utils.NetworkUtility;
import com.selvonia.waiter.utils.SharedPrefUtils;

import java.util.Vector;

/**
 * This OrdersFragment class drive the process of Orders that is
 * which items are to be orderd by the waiter during the order
 * submission.This class also communicates with the server through
 * Webservice for the order submission.
 * 
 */
@SuppressWarnings("deprecation")
public class OrdersFragment extends Fragment implements OnClickListener {
	// Initializations
	private static final String ARG_POSITION = "position";
	/**
	 * Guest dialog fields; they stay null until showUserInfoDialog first runs, which is why the
	 * submit callbacks check GuestName before reading them.
	 */
	public static EditText GuestName;
	public static EditText Gmobile;
	public static TextView tvPax;
	public static EditText NofPax;
	public static TextView checkout_url;
	public static TextView checkoutURL;
	public static TextView GuestInfoHeader;
	public static EditText Gaddress;
	public static TextView tvMobileNumber;
	public static TextView tvTtcmnt;
	public static LinearLayout llTView;
	public static TextView tvCheckoutURL;
	public static Switch switchQSR;
	public static TextView ivFinish;
	/**
	 * Activity captured in onCreateView; static dialogs and network callbacks use it as their
	 * context and for runOnUiThread.
	 */
	public static Activity act;
	public static TextView tvEstimate;
	public static TextView ivCancel;
	/**
	 * Data from the last setRefreshedData call; the finish handler reads its pax, comment and
	 * mobile, and preparePaymentSummary hangs the current lines on it.
	 */
	private static DiscountAndItemsDO discountItems;
	/**
	 * Shared adapter whose vector is the working order; it is replaced whenever setRefreshedData
	 * runs.
	 */
	private static OrdersAdapter adapter;
	/**
	 * Shared by the QSR and guest-info dialogs; opening either one overwrites the reference, so
	 * the close handlers dismiss whichever was opened last.
	 */
	private static Dialog popupDialog;
	/**
	 * Guest address, checkout link and head count are shared between the order header and the
	 * guest dialog and are sent with the order.
	 */
	private static String GuestAddress;
	private static String Checkout_URL;
	private static String Pax;
	private static ImageView ivClose;
	View layout;
	private static ListView lvOrderedItems;
	private static ImageView ivPayment;
	private static ImageView ivLogout;
	private static ImageView ivRefresh;
	private static ImageView ivHelp;
	public static TextView tvTableNumber;
	public static LinearLayout llOrderLayout;
	/**
	 * Table id and order type chosen in setRefreshedData; the finish and estimate buttons submit
	 * against these.
	 */
	public static int selectedTableNO = 0;
	public static int OTypeID = 0;
	private static String CustomerName;
	public static TextView tvNoItems;
	PaymentSummaryFragment dialog;

	/**
	 * This method creates an instance of OrdersFragment class.
	 * 
	 * @param position
	 *            value of the selected tab is passed
	 */
	public static OrdersFragment newInstance(int position) {
		// The tab position is stored as an argument so it survives fragment recreation.
		OrdersFragment f = new OrdersFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	/**
	 * This method is used to get the position value
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The position is read back but not kept in any field.
		getArguments().getInt(ARG_POSITION);
	}

	/**
	 * This method loads the corresponding layout of fragment.
	 * adapter will be called to display the available orders.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is wrapped in a FrameLayout that fills the parent.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// act must be set before any static dialog or callback runs.
		act = getActivity();
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		layout = inflater.inflate(R.layout.order_layout, null);
		initializeControls();
		// The list starts empty; setRefreshedData fills it once a table is chosen.
		Vector<OrderedMenuItemsDO> vecMenuItems = new Vector<OrderedMenuItemsDO>();
		adapter = new OrdersAdapter(getActivity(), vecMenuItems);
		lvOrderedItems.setAdapter(adapter);
		fl.addView(layout);
		return fl;
	}

	/**
	 * This initializeControls method initializes the views of the
	 * order layout and sets their click listeners
	 */
	private void initializeControls() {
		// These static view fields are overwritten on each view creation, so static callers always
		// update the most recently created screen.
		lvOrderedItems = (ListView) layout.findViewById(R.id.lvOrderedItems);
		tvTableNumber = (TextView) layout.findViewById(R.id.tvTableNumber);
		tvMobileNumber = (TextView) layout.findViewById(R.id.tvMobileNumber);
		tvCheckoutURL = (TextView) layout.findViewById(R.id.checkoutURL);
		tvNoItems = (TextView) layout.findViewById(R.id.tvNoItems);
		llOrderLayout = (LinearLayout) layout.findViewById(R.id.orderlayoutll);
		llTView =  (LinearLayout) layout.findViewById(R.id.llTView);
		tvTtcmnt = (TextView) layout.findViewById(R.id.tvTtcmnt);
		tvPax = (TextView) layout.findViewById(R.id.tvPax);
		ivRefresh = (ImageView) layout.findViewById(R.id.ivRefresh);
		ivCancel = (TextView) layout.findViewById(R.id.ivCancel);
		ivFinish = (TextView) layout.findViewById(R.id.ivFinish);
		tvEstimate = (TextView) layout.findViewById(R.id.tvEstimate);
		ivHelp = (ImageView) layout.findViewById(R.id.ivHelp);
		ivPayment = (ImageView) layout.findViewById(R.id.ivPayment);
		ivLogout = (ImageView) layout.findViewById(R.id.ivLogout);
		tvTableNumber.setOnClickListener(this);
		ivCancel.setOnClickListener(this);
		ivFinish.setOnClickListener(this);
		tvEstimate.setOnClickListener(this);
		ivPayment.setOnClickListener(this);
		ivLogout.setOnClickListener(this);
		ivHelp.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);
	}

	/**
	 * Shows the guest details and the already ordered items of the
	 * selected table
	 */
	public static void setRefreshedData(Context context, int tablenum,
			String tableName, int otype_id, DiscountAndItemsDO discountsAndItems) {
		// Opening a table starts an unsent session; ivCancel and a successful submit set this flag
		// back to true.
		AppConstants.isKotSubmitted = false;
		discountItems = discountsAndItems;
		Vector<OrderedMenuItemsDO> vecEmptyOrders = new Vector<OrderedMenuItemsDO>();
		// A fresh adapter drops any lines left over from the previous table.
		adapter = new OrdersAdapter(context, vecEmptyOrders);
		lvOrderedItems.setAdapter(adapter);
		String TableComment = discountsAndItems.tableComment;
		String guestMobile = discountsAndItems.mobile;
		GuestAddress = discountsAndItems.address;
		Checkout_URL = discountsAndItems.checkInfoDO.checkout_url;
		// The head count is trimmed before parsing; 0 is shown as a blank field.
		Pax = discountsAndItems.pax.trim();
		tvTtcmnt.setText(TableComment); 
		if(Integer.parseInt(Pax)!=0){
		tvPax.setText(Pax);
		}else{
		tvPax.setText("");
		}
		tvMobileNumber.setText(guestMobile);
		// The checkout link is shown only when a non-empty URL exists; a null or empty URL hides
		// the view.
		if(Checkout_URL != null){
			if (Checkout_URL.equalsIgnoreCase("")) {
				tvCheckoutURL.setVisibility(View.GONE);
			}else{
				tvCheckoutURL.setVisibility(View.VISIBLE);
		} 
		}else{
	tvCheckoutURL.setVisibility(View.GONE);
		}
		String text;
		// URLs longer than 22 characters show the words Guest feedback as the link text; shorter
		// ones show the URL itself. For example, a 30 character URL reads Guest feedback.
		if (Checkout_URL != null && Checkout_URL.length() > 22) {
			text = "<a href='" + Checkout_URL
					+ "'> Guest feedback </a>";
		} else {
			text = "<a href='" + Checkout_URL
					+ "'> " + Checkout_URL + " </a>";
		}
		tvCheckoutURL.setText(Html.fromHtml(text));
		tvCheckoutURL.setTextColor(ContextCompat.getColor(context,
				 R.color.primary_text_color_medium));
		// LinkMovementMethod makes the anchor from Html.fromHtml clickable.
		tvCheckoutURL.setMovementMethod(LinkMovementMethod.getInstance());
		tvEstimate.setText("Estimate");
		// The stored estimate and its label are reset so that an estimate from another table is
		// not shown.
		SharedPrefUtils.saveEstimateAmount("Estimate");
		// The view starts in its sent state: only the payment button is visible until an item is
		// added.
		ivFinish.setVisibility(View.GONE);
		tvEstimate.setVisibility(View.GONE);
		ivCancel.setVisibility(View.GONE);
		ivPayment.setVisibility(View.VISIBLE);
		// Server items are converted to list lines before the table number and type are recorded.
		Vector<OrderedMenuItemsDO> vecOrders = prepareOrderItems(discountsAndItems.vecOrderedMenuItemsDO);
		tvTableNumber.setText("" + tableName);
		selectedTableNO = tablenum;
		OTypeID = otype_id;
			// An empty table shows the no-items text instead of the list.
			if (vecOrders.size() > 0) {
				lvOrderedItems.setVisibility(View.VISIBLE);
				tvNoItems.setVisibility(View.GONE);
				adapter.refresh(vecOrders);
			}  else{
				lvOrderedItems.setVisibility(View.GONE);
				tvNoItems.setVisibility(View.VISIBLE);
			}
	}

	/**
	 * Builds one list line per server item, copying id, name, price, KOT id, quantity and
	 * comments; serving and add-ons are not set here, and the comments vector is shared, not
	 * copied.
	 */
	public static Vector<OrderedMenuItemsDO> prepareOrderItems(
			Vector<ItemsDO> vecMenuItems) {
		Vector<OrderedMenuItemsDO> vecOrders = new Vector<OrderedMenuItemsDO>();
		OrderedMenuItemsDO order;
		/**
		 * Items collected in the order are prepared for loading to
		 * the list view
		 */
		for (ItemsDO menu : vecMenuItems) {
			order = new OrderedMenuItemsDO();
			order.itemId = menu.itemID;
			order.itemName = menu.name;
			order.price = menu.price;
			order.kotID = menu.kot;
			order.quantity = menu.quantity;
			order.itemCmnt = menu.itemComments;
			order.vecComments = menu.vecComments;
			vecOrders.add(order);
		}
		return vecOrders;
	}

	/**
	 * Adds one unit of an item to the working order. An unsent line with the same trimmed name
	 * (case ignored), the same serving and the same add-ons in the same order has its quantity
	 * raised; otherwise a new line is appended. Adding switches the buttons to edit mode, and the
	 * estimate button appears only when the stored QSR config is enable.
	 */
	public static void addItem(ItemsDO itemsDO, int otype_id) {
		ivPayment.setVisibility(View.GONE);
		ivCancel.setVisibility(View.VISIBLE);
		ivFinish.setVisibility(View.VISIBLE);
		if (SharedPrefUtils.getQSRconfig().equalsIgnoreCase("enable")){
		tvEstimate.setVisibility(View.VISIBLE);
		}
		// The guest summary row is hidden while the order is being edited; a successful submit
		// shows it again.
		llTView.setVisibility(View.GONE);
		Vector<OrderedMenuItemsDO> vecOrderItems = adapter.getOrderedItems();
		if (vecOrderItems != null) {
			boolean isfound = false;
			OrderedMenuItemsDO order;
			for (OrderedMenuItemsDO menu : vecOrderItems) {
				if (menu.itemName.trim().equalsIgnoreCase(itemsDO.name.trim())) {
					if (menu.serving.trim().equalsIgnoreCase(
							itemsDO.servingName.trim())) {
						if (compareAddons(menu.vecAddOnItemDO,
								itemsDO.selectedAddonsDO)) {
							// Lines already sent (kotID not 0) are never merged, so a repeat after
							// a submit becomes a new unsent line.
							if (menu.kotID == 0) {
								isfound = true;
								menu.quantity++;
								itemsDO.quantityTemp++;
							}
						}
					}
				}
			}
			/**
			 * checks for Items is present or not in the list view,
			 * if item found only that quantity will be increased
			 */
			if (!isfound) {
				// quantityTemp restarts at 1 for a new line and is raised along with each merge
				// above.
				itemsDO.quantityTemp = 1;
				order = new OrderedMenuItemsDO();
				order.itemId = itemsDO.itemID;
				order.itemName = itemsDO.name;
				// The price is looked up first by serving name and then by order type, so the same
				// dish can be priced per serving and per order type.
				order.price = itemsDO.hashPriceAvailabilityDO
						.get(itemsDO.servingName).get(otype_id).price;
				order.kotID = itemsDO.kot;
				// The new line takes the item's own quantity, not a fixed 1.
				order.quantity = itemsDO.quantity;
				order.itemCmnt = itemsDO.itemComments;
				order.serving = itemsDO.servingName;
				// The add-on vector is stored by reference, while comments are deep-copied through
				// copyCommentsVector.
				order.vecAddOnItemDO = itemsDO.selectedAddonsDO;
				order.vecComments = copyCommentsVector(itemsDO.vecComments);
				vecOrderItems.add(order);
			}
		}
		tvNoItems.setVisibility(View.GONE);
		lvOrderedItems.setVisibility(View.VISIBLE);
		// The vector passed in is the one the adapter already holds, so refresh redraws the
		// modified lines.
		adapter.refresh(vecOrderItems);
	}

	/**
	 * This method removeItem removes the menu items
	 */
	public static void removeItem(ItemsDO itemsDO, Context context) {
		// Mirrors addItem: it switches to edit mode and lowers the matching unsent line by one.
		ivPayment.setVisibility(View.GONE);
		ivCancel.setVisibility(View.VISIBLE);
		ivFinish.setVisibility(View.VISIBLE);
		if (SharedPrefUtils.getQSRconfig().equalsIgnoreCase("enable")){
			tvEstimate.setVisibility(View.VISIBLE);
			}
		llTView.setVisibility(View.GONE);
		Vector<OrderedMenuItemsDO> vecOrderItems = adapter.getOrderedItems();
		// Lines whose quantity reaches zero are filtered into this new vector; if the adapter has
		// no vector, the list is refreshed with this empty one.
		Vector<OrderedMenuItemsDO> vecOrderAfterDel = new Vector<OrderedMenuItemsDO>();
		if (vecOrderItems != null) {
			boolean isfound = false;
			for (OrderedMenuItemsDO menu : vecOrderItems) {
				if (menu.itemName.trim().equalsIgnoreCase(itemsDO.name.trim())) {
					if (menu.serving.trim().equalsIgnoreCase(
							itemsDO.servingName.trim()) && compareAddons(menu.vecAddOnItemDO,
							itemsDO.selectedAddonsDO)) {
						// The line with the item's add-ons, as addItem matches it; lines already
						// sent (kotID not 0) are never reduced.
						if (menu.kotID == 0) {
							// The quantity is lowered only while positive, so it never goes below
							// zero.
							if (menu.quantity > 0) {
								isfound = true;
								menu.quantity--;
							}
						}
					}
				}
			}
			/**
			 * This adapter reloads new list items after removing from current list
			 */
			vecOrderAfterDel = new Vector<OrderedMenuItemsDO>();
			// For example, a line at quantity 1 drops to 0 above and is left out here, which
			// removes it from the list.
			for (OrderedMenuItemsDO order : vecOrderItems) {
				if (order.quantity != 0)
					vecOrderAfterDel.add(order);
			}
		}
		tvNoItems.setVisibility(View.GONE);
		lvOrderedItems.setVisibility(View.VISIBLE);
		adapter.refresh(vecOrderAfterDel);
	}

	/**
	 * Returns the adapter's live vector; changes made through it show after the next refresh.
	 */
	public static Vector<OrderedMenuItemsDO> getOrderedItems() {
		return adapter.getOrderedItems();
	}

	/**
	 * This clearKotItems method clears the items on cross icon
	 */
	private void clearKotItems() {
		// Cancel keeps only sent lines (kotID not 0) and drops every unsent one.
		if (adapter != null && adapter.getOrderedItems() != null) {
			Vector<OrderedMenuItemsDO> vecOrderAfterDel = new Vector<OrderedMenuItemsDO>();
			Vector<OrderedMenuItemsDO> vecOrderItems = adapter
					.getOrderedItems();
			for (OrderedMenuItemsDO order : vecOrderItems) {
				if (order.kotID != 0) {
					vecOrderAfterDel.add(order);
				}
			}
			if (vecOrderAfterDel.size() > 0) {
				tvNoItems.setVisibility(View.GONE);
				lvOrderedItems.setVisibility(View.VISIBLE);
				// The adapter's own vector is cleared only after the sent lines were copied into a
				// separate vector, so the kept lines survive the clear.
				adapter.getOrderedItems().clear();
				adapter.refresh(vecOrderAfterDel);
			} else {
				adapter.getOrderedItems().clear();
				tvNoItems.setVisibility(View.VISIBLE);
				lvOrderedItems.setVisibility(View.GONE);
			}
		}
		// The estimate and the buttons return to the sent state: payment shown, finish, estimate
		// and cancel hidden.
		SharedPrefUtils.saveEstimateAmount("Estimate");
		tvEstimate.setText("Estimate");
		ivCancel.setVisibility(View.GONE);
		ivFinish.setVisibility(View.GONE);
		tvEstimate.setVisibility(View.GONE);
		ivPayment.setVisibility(View.VISIBLE);
	}
	/**
	 * Time of the last accepted finish or estimate click; both buttons share it, so a click on
	 * either within one second of the other is ignored.
	 */
	private long mLastClickTime = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTableNumber:
			// The current transaction id decides whether the guest dialog offers the checkout link
			// and an SMS resend; "0" means no transaction.
			showUserInfoDialog(""+SharedPrefUtils.getTransactID());
			break;
		case R.id.ivRefresh:
			((BaseActivity) getActivity()).showLoader();
			((BaseActivity) getActivity()).loadMenuItems();
			((BaseActivity) getActivity()).loadTables();
			break;
		// Cancel discards unsent lines and marks the session as having nothing pending.
		case R.id.ivCancel:
			clearKotItems();
			AppConstants.isKotSubmitted = true;
			break;
		case R.id.ivFinish:
			
			// Debounce: with the last accepted click at 5000 ms of elapsedRealtime, a click at
			// 5600 ms gives 600, which is below 1000, so it returns without submitting.
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				return;
			}
			mLastClickTime = SystemClock.elapsedRealtime();
			
			// Submission needs a network connection and at least one line.
			if (NetworkUtility.isNetworkConnectionAvailable(getActivity())) {
				Vector<OrderedMenuItemsDO> vecOrderItems = adapter
						.getOrderedItems();
				if (vecOrderItems != null && vecOrderItems.size() > 0) {
					((BaseActivity) getActivity()).showLoader();
					// An empty head count is turned into "0" so that the parseInt calls below
					// receive a number.
					if(discountItems.pax.equalsIgnoreCase("")){
						discountItems.pax = "0";
					}

					if(Pax.equalsIgnoreCase("")){
						Pax = "0";
					}
					String TableComment = discountItems.tableComment;
					String pax = discountItems.pax;
					String mobile = discountItems.mobile;
					 // The guest name, mobile and head count sent come from the header views and
					 // the shared Pax, which the guest dialog may have edited, not from the server
					 // copy in discountItems.
					 postOrderToServer(selectedTableNO, OTypeID,
				SharedPrefUtils.getWaiterId(),Integer.parseInt(Pax),
				tvTtcmnt.getText().toString(), GuestAddress,tvMobileNumber.getText().toString(),
				SharedPrefUtils.getTransactID(), vecOrderItems); 
					// Right after the asynchronous post starts, the header falls back to the
					// server copy; the success callback later overwrites it with the dialog values
					// if the dialog was opened.
					tvTtcmnt.setText(TableComment);
					Log.e("postOrderToServer",""+selectedTableNO+GuestAddress+SharedPrefUtils.getWaiterId()
							+Integer.parseInt(Pax)+SharedPrefUtils.getTransactID()+vecOrderItems);
					// The head count is written back only when it is not 0, so a blank field stays
					// blank.
					if(Integer.parseInt(pax)!=0){
					tvPax.setText(pax);
					}
					tvMobileNumber.setText(mobile);

					// The estimate label is reset once an order is sent.
					SharedPrefUtils.saveEstimateAmount("Estimate");
					tvEstimate.setText("Estimate");
				}
			} else {
				Toast.makeText(getActivity(), "No Network connection.",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tvEstimate:
			// Shares the one-second debounce with the finish button.
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				return;
			}
			mLastClickTime = SystemClock.elapsedRealtime();
			if (NetworkUtility.isNetworkConnectionAvailable(getActivity())) {
				Vector<OrderedMenuItemsDO> vecOrderItems = adapter
						.getOrderedItems();
				if (vecOrderItems != null && vecOrderItems.size() > 0) {
					((BaseActivity) getActivity()).showLoader();
					// The returned amount is shown on the button label by postBillEstimate.
					postBillEstimate(OTypeID, vecOrderItems);
				}
			} else {
				Toast.makeText(getActivity(), "No Network connection.",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ivPayment:
			// The current lines are attached to discountItems before the summary opens.
			preparePaymentSummary();
			// A second tap while the summary is visible does nothing.
			if (dialog != null && dialog.isVisible()) {
				
			}else{
				dialog = PaymentSummaryFragment.newInstance(getActivity());
				Bundle bundle = new Bundle();
				// The summary receives the table id and the displayed table name as arguments.
				bundle.putInt("tableNumber", getTableNumber());
				bundle.putString("tableName",
						tvTableNumber.getText().toString());
				dialog.setArguments(bundle);
				dialog.show(getFragmentManager(), "");
				dialog.setStyle(DialogFragment.STYLE_NORMAL,
						android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			}
			break;

		case R.id.ivLogout:
			// The menu actions are matched by title text, so the titles in options_popup must be
			// exactly Refresh, QSR and Log Out.
			PopupMenu popup = new PopupMenu(getActivity(), ivLogout);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.options_popup, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (item.getTitle().equals("Refresh")) {
						((BaseActivity) getActivity()).showLoader();
						((BaseActivity) getActivity()).loadMenuItems();
						((BaseActivity) getActivity()).loadTables();
					} else if (item.getTitle().equals("QSR")) {
						showQSRDialog();
					}

					else if (item.getTitle().equals("Log Out")) {

						// Log Out clears the stored restaurant, token and waiter credentials,
						// stores the literal text null for the BSE order types, opens the login
						// screen and finishes this activity.
						SharedPrefUtils.saveRestaurantId("");
						SharedPrefUtils.saveOauthToken("");
						SharedPrefUtils.saveWaiterId("");
						SharedPrefUtils.saveLoginName("");
						SharedPrefUtils.saveWaiterPassword("");
						SharedPrefUtils.saveWaiterUsername("");
						SharedPrefUtils.saveBSEOTypes("null");

						startActivity(new Intent(getActivity(),
								RestaurantLoginActivity.class));
						getActivity().finish();

					}
					return true;
				}
			});

			popup.show();
			break;

		}
	}

	public int getTableNumber() {
		return selectedTableNO;
	}

	/**
	 * The paid items are the adapter's live vector, not a copy.
	 */
	private void preparePaymentSummary() {
		if (discountItems != null)
			discountItems.vecPaidItemsDO = adapter.getOrderedItems();
	}

	/**
	 * Opens a full-screen dialog whose switch reads and writes the QSR config; that config decides
	 * whether addItem and removeItem show the estimate button.
	 */
	public static void showQSRDialog() {
		popupDialog = new Dialog(act,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setCancelable(true);
		popupDialog.setCanceledOnTouchOutside(true);
		LinearLayout llPopup = (LinearLayout) LayoutInflater.from(act).inflate(
				R.layout.help_activity, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		popupDialog.addContentView(llPopup, layoutParams);
		popupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupDialog.show();

		switchQSR = (Switch) llPopup.findViewById(R.id.switchQSR);
		ivClose = (ImageView) llPopup.findViewById(R.id.ivClose);
		switchQSR.setTypeface(AppConstants.type_bold);
		switchQSR.setSwitchTextAppearance(PDAApplication.context,
				R.style.SwitchTextWhite);
		// Thumb text padding is only set on Jelly Bean or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			switchQSR.setThumbTextPadding(5);
		}

		// The switch is set before the listener is attached, so opening the dialog does not raise
		// a toast or save anything.
		if (SharedPrefUtils.getQSRconfig().equalsIgnoreCase("enable")) {
			switchQSR.setTextOn("Enable");
			switchQSR.setChecked(true);
		}else{
			switchQSR.setTextOff("Disable");
			switchQSR.setChecked(false);
		}

		switchQSR
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean bChecked) {
						if (bChecked) {
							switchQSR.setTextOn("Enable");
							switchQSR.setTextColor(ContextCompat
									.getColor(PDAApplication.context,
											R.color.white));
							// Toggling stores enable or disable at once and confirms with a toast.
							SharedPrefUtils.saveQSRconfig("enable");
							Toast.makeText(act, "QSR Mode Enabled",
									Toast.LENGTH_LONG).show();
						} else {
							switchQSR.setTextOff("Disable");
							switchQSR.setTextColor(ContextCompat
									.getColor(PDAApplication.context,
											R.color.white));
							SharedPrefUtils.saveQSRconfig("disable");
							Toast.makeText(act, "QSR Mode Disabled",
									Toast.LENGTH_LONG).show();
						}
					}
				});

		// The current state is written back on open; any stored value other than enable (case
		// ignored) is saved as disable.
		if(switchQSR.isChecked()){
			SharedPrefUtils.saveQSRconfig("enable");
		}else{
			SharedPrefUtils.saveQSRconfig("disable");
		}

		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared dialog reference is checked for null before it is dismissed.
				if (popupDialog != null) {
					popupDialog.dismiss();
				}
			}
		});

	}
	
		/**
		 * Opens a full-screen guest-details dialog for the given transaction id. A non-"0" id
		 * marks the guest as known, prefills the fields from the order header and allows fetching
		 * a checkout URL and resending the checkout SMS. Saving, by Enter or Done on the address
		 * field or by the add button, copies the fields into the header and the shared Pax and
		 * GuestAddress.
		 */
		public static void showUserInfoDialog(String transactionID) {
			popupDialog = new Dialog(act,
					android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			popupDialog.setCancelable(true);
			popupDialog.setCanceledOnTouchOutside(true);
			LinearLayout llPopup = (LinearLayout) LayoutInflater.from(act).inflate(
					R.layout.user_info_layout, null);
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			popupDialog.addContentView(llPopup, layoutParams);
			popupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupDialog.show();
			
			GuestInfoHeader = (TextView) llPopup.findViewById(R.id.guestInfo);
			GuestName = (EditText) llPopup.findViewById(R.id.guestName);
			Gmobile = (EditText) llPopup.findViewById(R.id.guestMobile);
			NofPax = (EditText) llPopup.findViewById(R.id.nofPax);
			Gaddress = (EditText) llPopup.findViewById(R.id.address);
			checkout_url = (TextView) llPopup.findViewById(R.id.checkout_url);
			ImageView get_url = (ImageView) llPopup.findViewById(R.id.get_url);
			ImageView ivAddTopping = (ImageView) llPopup.findViewById(R.id.ivAddTopping);
			ImageView ivCancelTopping = (ImageView) llPopup.findViewById(R.id.ivCancelTopping);
			ImageView guest_details = (ImageView) llPopup.findViewById(R.id.guest_details);
			// When the name field gains focus the keyboard stays shown and the window resizes
			// around it.
			GuestName.setOnFocusChangeListener(new OnFocusChangeListener() {
		        @Override
		        public void onFocusChange(View v, boolean hasFocus) {
		            if(hasFocus){
		            	popupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
		            			| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		            }
		        }
		    });
			Gmobile.requestFocus();
			GuestName.setFocusable(true);
			GuestInfoHeader.setTypeface(AppConstants.type_bold);
			GuestName.setTypeface(AppConstants.type);
			Gmobile.setTypeface(AppConstants.type);
			NofPax.setTypeface(AppConstants.type);
			Gaddress.setTypeface(AppConstants.type);
			checkout_url.setTypeface(AppConstants.type);
			Gaddress.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// The character filter applies to name, mobile and head count, but not to the address.
			GuestName.setFilters(new InputFilter[] { filter });
			Gmobile.setFilters(new InputFilter[] { filter });
			NofPax.setFilters(new InputFilter[] { filter });
			if(Checkout_URL != null){
				// The link is hidden when there is no URL or no transaction ("0").
				if (Checkout_URL.equalsIgnoreCase("") || transactionID.equalsIgnoreCase("0")) {
					checkout_url.setVisibility(View.GONE);
				}else{
					checkout_url.setVisibility(View.VISIBLE);
			} 
			}else{
		checkout_url.setVisibility(View.GONE);
			}
			String checkOutUrl;
			if (Checkout_URL != null && Checkout_URL.length() > 22) {
				checkOutUrl = "<a href='" + Checkout_URL
						+ "'> Guest feedback </a>";
			} else {
				checkOutUrl = "<a href='" + Checkout_URL
						+ "'> " + Checkout_URL + " </a>";
			}
			checkout_url.setText(Html.fromHtml(checkOutUrl));
			checkout_url.setTextColor(ContextCompat.getColor(PDAApplication.context,
					R.color.primary_text_color_medium));
			checkout_url
					.setMovementMethod(LinkMovementMethod.getInstance());
			// An existing transaction means the guest is already known, which turns on the prefill
			// below.
			if(!transactionID.equalsIgnoreCase("0")){
				AppConstants.isNewGuest = false;	
			}
			
			if (!AppConstants.isNewGuest) {
				// Prefill comes from the header views, so whatever was last saved, or what
				// setRefreshedData loaded, appears again.
				GuestName.setText(tvTtcmnt.getText().toString());
				Gmobile.setText(tvMobileNumber.getText().toString());
				NofPax.setText(tvPax.getText().toString());
				Gaddress.setText(GuestAddress);
				if (Checkout_URL != null && Checkout_URL.length() > 22) {
					checkOutUrl = "<a href='" + Checkout_URL
							+ "'> Guest feedback </a>";
				} else {
					checkOutUrl = "<a href='" + Checkout_URL
							+ "'> " + Checkout_URL + " </a>";
				}
				checkout_url.setText(Html.fromHtml(checkOutUrl));
				checkout_url.setTextColor(ContextCompat.getColor(PDAApplication.context,
						R.color.primary_text_color_medium));
				checkout_url.setMovementMethod(LinkMovementMethod.getInstance());
				
			}

			// The cursor is placed at the end of each prefilled field.
			GuestName.setSelection(GuestName.getText().length());
			Gmobile.setSelection(Gmobile.getText().length());
			NofPax.setSelection(NofPax.getText().length());
			Gaddress.setSelection(Gaddress.getText().length());
			Gaddress.setOnEditorActionListener(new OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					
					// Both a hardware Enter and the keyboard Done button save the details.
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
						String TableComment = GuestName.getText().toString();
						String Mobile = Gmobile.getText().toString();
						// Saving updates the shared Pax and GuestAddress that the next submit
						// sends.
						Pax = NofPax.getText().toString();
						GuestAddress = Gaddress.getText().toString();
						tvTtcmnt.setText(TableComment);
						tvMobileNumber.setText(Mobile);
						tvPax.setText(Pax);
						if (popupDialog != null) {
							popupDialog.dismiss();
						}
						// With a transaction the checkout SMS is resent with the new details;
						// without one the values are only stored locally.
						if(!transactionID.equalsIgnoreCase("0")){
							ServiceMethods.resendSMS(transactionID, Gmobile
									.getText().toString(), GuestName.getText()
									.toString(), Pax, Gaddress.getText()
									.toString(), new WaiterLoginListener() {
								@Override
								public void onSuccess() {
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((BaseActivity) act)
													.hideLoader();
											Toast.makeText(
													act,
													"Checkout Message Sent to Guest.",
													Toast.LENGTH_LONG).show();
										}
									});

								}

								@Override
								public void onFailure() {
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((BaseActivity) act)
													.hideLoader();
											Toast.makeText(
													act,
													"Message Sending failed",
													Toast.LENGTH_LONG).show();
										}
									});

								}
								
							});
						}else{
							String TableComments = GuestName.getText().toString();
							String Mobiles = Gmobile.getText().toString();
							Pax = NofPax.getText().toString();
							GuestAddress = Gaddress.getText().toString();
							tvTtcmnt.setText(TableComments);
							tvMobileNumber.setText(Mobiles);
							tvPax.setText(Pax);
							Gaddress.setText(GuestAddress);
						}
						AppConstants.isNewGuest = false;
					}
					// Returning false leaves the key event to the default handling.
					return false;
				}
			});
			
			// A tap on the dialog background closes it without saving.
			llPopup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupDialog.dismiss();
				}
			});

			guest_details.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Looks up a guest by the typed mobile number and fills the name and address
					// from the reply.
					ServiceMethods.getGuestDetails(Gmobile.getText().toString(),
							new GuestInformationReceivedListener() {
								@Override
								public void onCompleted(
										final GuestAddressDO guestAddressDO) {
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The lookup reply also updates the shared
											// GuestAddress, so it is sent even if the dialog is
											// closed without saving.
											CustomerName = guestAddressDO.name.toString();
											GuestName.setText(CustomerName);
											GuestAddress = guestAddressDO.address.toString();
											Gaddress.setText(guestAddressDO.address.toString());
											Gmobile.setText(Gmobile.getText().toString());
											AppConstants.isNewGuest = false;
											((BaseActivity) act).hideLoader();
										}
									});
								}

								@Override
								public void onError(String msg) {
									((BaseActivity) act).hideLoader();

								}
							});

				}
			});

			get_url.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Fetches the checkout short URL for this transaction and shows it in both the
					// dialog and the order header.
					ServiceMethods.getCheckoutURL(transactionID,
							new CheckoutURLReceivedListener() {
								@Override
								public void onCompleted(final URLDO urlDO) {
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											checkout_url.setVisibility(View.VISIBLE);
											tvCheckoutURL.setVisibility(View.VISIBLE);
											// The fetched URL replaces the shared Checkout_URL, so
											// later dialogs and header refreshes link to it.
											Checkout_URL = urlDO.short_url;
											String checkOutUrl;
											// The same 22-character rule as setRefreshedData picks
											// the link text.
											if (Checkout_URL != null && Checkout_URL
													.length() > 22) {
												checkOutUrl = "<a href='" + Checkout_URL
														+ "'> Guest feedback </a>";
											} else {
												checkOutUrl = "<a href='" + Checkout_URL
														+ "'> " + Checkout_URL + " </a>";
											}
											checkout_url.setText(Html.fromHtml(checkOutUrl));
											checkout_url.setTextColor(ContextCompat.getColor(PDAApplication.context,
													R.color.primary_text_color_medium));
											checkout_url
													.setMovementMethod(LinkMovementMethod.getInstance());
											tvCheckoutURL.setText(Html.fromHtml(checkOutUrl));
											tvCheckoutURL.setTextColor(ContextCompat.getColor(PDAApplication.context,
													R.color.primary_text_color_medium));
											tvCheckoutURL
													.setMovementMethod(LinkMovementMethod.getInstance());
											((BaseActivity) act).hideLoader();
										}
									});
								}

								@Override
								public void onError(String msg) {
									((BaseActivity) act).hideLoader();

								}
							});

				}
			});

			// Cancel closes the dialog without copying any field back.
			ivCancelTopping.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (popupDialog != null) {
						popupDialog.dismiss();

					}
				}
			});
			
			// Saves the same way as Enter or Done on the address field, and also resends the SMS
			// when a transaction exists.
			ivAddTopping.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {	
					String TableComment = GuestName.getText().toString();
					String Mobile = Gmobile.getText().toString();
					Pax = NofPax.getText().toString();
					GuestAddress = Gaddress.getText().toString();
					tvTtcmnt.setText(TableComment);
					tvMobileNumber.setText(Mobile);
					tvPax.setText(Pax);
					Gaddress.setText(GuestAddress);
					if (popupDialog != null) {
						popupDialog.dismiss();
					}
					if(!transactionID.equalsIgnoreCase("0")){
						ServiceMethods.resendSMS(transactionID, Gmobile
								.getText().toString(), GuestName.getText()
								.toString(), Pax, Gaddress.getText()
								.toString(), new WaiterLoginListener() {
							@Override
							public void onSuccess() {
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((BaseActivity) act)
												.hideLoader();
										Toast.makeText(
												act,
												"Checkout Message Sent to Guest.",
												Toast.LENGTH_LONG).show();
									}
								});

							}

							@Override
							public void onFailure() {
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((BaseActivity) act)
												.hideLoader();
										Toast.makeText(
												act,
												"Message Sending failed",
												Toast.LENGTH_LONG).show();
									}
								});

							}
							
						});
					}else{
						TableComment = GuestName.getText().toString();
						Mobile = Gmobile.getText().toString();
						Pax = NofPax.getText().toString();
						GuestAddress = Gaddress.getText().toString();
						tvTtcmnt.setText(TableComment);
						tvMobileNumber.setText(Mobile);
						tvPax.setText(Pax);
					}
					AppConstants.isNewGuest = false;	
				}
			});

		}

		/**
		 * Sends the order for one table. The query carries the table id and the waiter id read
		 * from shared preferences; for example, table 12 and waiter 7 give
		 * table_id=12&waiter_id=7. On success every line is marked sent, the header takes the
		 * dialog values and the screen returns to the sent state; on failure only a toast appears
		 * and the lines stay unsent.
		 */
		private void postOrderToServer(int table_no, int OTypeID, String WID, int pax,
		String tableCmnt, String address, final String guestMobile, final long tx_id,
		Vector<OrderedMenuItemsDO> vecOrderItems) {
		StringBuilder query = new StringBuilder();
		query.append("table_id=").append(table_no).append("&waiter_id=")
		.append(SharedPrefUtils.getWaiterId());
		if (NetworkUtility.isNetworkConnectionAvailable(getActivity())) {
		((BaseActivity) getActivity()).showLoader();
		// The stored BSE order types are a comma-separated list of order type ids; an empty value
		// sends everything to the regular endpoint.
		if (!SharedPrefUtils.getBSEOTypes().equals("")) {
		String[] BSE_OTArray = SharedPrefUtils.getBSEOTypes().split(",");
		// the order is submitted once, to the BSE server when its order type is listed
		boolean isBSEOType = false;
		for (String BSE_OT : BSE_OTArray) {
		// For example, with stored types 2,5 and OTypeID 5 the loop stops at 5 and the BSE
		// endpoint is used; with OTypeID 3 the regular one is.
		if (OTypeID == Integer.parseInt(BSE_OT)) {
		isBSEOType = true;
		break;
		}
		}
		if (isBSEOType) {
		// The BSE call also receives the order type id, which the regular post does not.
		ServiceMethods.postOrderToBSEServer(query.toString(), OTypeID,
		pax, tableCmnt, address, guestMobile, tx_id, vecOrderItems,
		new WaiterLoginListener() {
		@Override
		public void onSuccess() {
		act.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		((BaseActivity) act).hideLoader();
		ivPayment.setVisibility(View.VISIBLE);
		ivFinish.setVisibility(View.GONE);
		tvEstimate.setVisibility(View.GONE);
		ivCancel.setVisibility(View.GONE);
		llTView.setVisibility(View.VISIBLE);
		// The guest fields exist only after the guest dialog has been opened once, so the header
		// is updated from them only then.
		if(GuestName!=null){
		String TableComment = GuestName.getText().toString();
		tvTtcmnt.setText(TableComment);
		String Mobile = Gmobile.getText().toString();
		Pax = NofPax.getText().toString();
		GuestAddress = Gaddress.getText().toString();
		tvMobileNumber.setText(Mobile);
		tvPax.setText(Pax);
		}
		Toast.makeText(act,
		"Your order was submitted.",
		Toast.LENGTH_LONG).show();
		AppConstants.isKotSubmitted = true;
		Vector<OrderedMenuItemsDO> vecOrderItems = adapter
		.getOrderedItems();
		// Setting kotID to 1 marks every line as sent, so addItem and removeItem leave these lines
		// alone and cancel keeps them.
		for (int i = 0; i < vecOrderItems.size(); i++) {
		vecOrderItems.get(i).kotID = 1;
		}
		adapter.refreshAdapter(vecOrderItems);
		((BaseActivity) act).hideLoader();
		}
		});

		}

		@Override
		public void onFailure() {
		act.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		((BaseActivity) act).hideLoader();
		Toast.makeText(act,
		"Unable to submit orders",
		Toast.LENGTH_LONG).show();
		}
		});
		}
		});
		} else {
		// Same success and failure handling as the BSE branch, sent to the regular endpoint.
		ServiceMethods.postOrderToServer(query.toString(), pax,
		tableCmnt, address, guestMobile, tx_id, vecOrderItems,
		new WaiterLoginListener() {
		@Override
		public void onSuccess() {
		act.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		((BaseActivity) act).hideLoader();
		ivPayment.setVisibility(View.VISIBLE);
		ivFinish.setVisibility(View.GONE);
		tvEstimate.setVisibility(View.GONE);
		ivCancel.setVisibility(View.GONE);
		llTView.setVisibility(View.VISIBLE);
		if(GuestName!=null){
		String TableComment = GuestName.getText().toString();
		tvTtcmnt.setText(TableComment);
		String Mobile = Gmobile.getText().toString();
		Pax = NofPax.getText().toString();
		GuestAddress = Gaddress.getText().toString();
		tvMobileNumber.setText(Mobile);
		tvPax.setText(Pax);
		}
		Toast.makeText(act,
		"Your order was submitted.",
		Toast.LENGTH_LONG).show();
		AppConstants.isKotSubmitted = true;
		Vector<OrderedMenuItemsDO> vecOrderItems = adapter
		.getOrderedItems();
		for (int i = 0; i < vecOrderItems.size(); i++) {
		vecOrderItems.get(i).kotID = 1;
		}
		adapter.refreshAdapter(vecOrderItems);
		((BaseActivity) act).hideLoader();
		}
		});

		}

		@Override
		public void onFailure() {
		act.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		((BaseActivity) act).hideLoader();
		Toast.makeText(act,
		"Unable to submit orders",
		Toast.LENGTH_LONG).show();
		}
		});
		}
		});
		}
		} else {
		// Regular submission used when no BSE order types are stored.
		ServiceMethods.postOrderToServer(query.toString(), pax, tableCmnt,
		address, guestMobile, tx_id, vecOrderItems,
		new WaiterLoginListener() {
		@Override
		public void onSuccess() {
		act.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		((BaseActivity) act).hideLoader();
		ivPayment.setVisibility(View.VISIBLE);
		ivFinish.setVisibility(View.GONE);
		tvEstimate.setVisibility(View.GONE);
		ivCancel.setVisibility(View.GONE);
		llTView.setVisibility(View.VISIBLE);
		if(GuestName!=null){
		String TableComment = GuestName.getText().toString();
		tvTtcmnt.setText(TableComment);
		String Mobile = Gmobile.getText().toString();
		Pax = NofPax.getText().toString();
		GuestAddress = Gaddress.getText().toString();
		tvMobileNumber.setText(Mobile);
		tvPax.setText(Pax);
		}
		Toast.makeText(act,"Your order was submitted.",
		Toast.LENGTH_LONG).show();
		AppConstants.isKotSubmitted = true;
		Vector<OrderedMenuItemsDO> vecOrderItems = adapter.getOrderedItems();
		for (int i = 0; i < vecOrderItems.size(); i++) {
		vecOrderItems.get(i).kotID = 1;
		}
		adapter.refreshAdapter(vecOrderItems);
		((BaseActivity) act).hideLoader();
		}
		});

		}

		@Override
		public void onFailure() {
		act.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		((BaseActivity) act).hideLoader();
		Toast.makeText(act,"Unable to submit orders",
		Toast.LENGTH_LONG).show();
		}
		});
		}
		});
		}
		} else {
		Toast.makeText(getActivity(), "No Network connection.",
		Toast.LENGTH_SHORT).show();
		}
		}
	/**
	 * This postBillEstimate method send a bill estimate request to the server
	 */
	private void postBillEstimate(int OTypeID,
			Vector<OrderedMenuItemsDO> vecOrderItems) {
		// Requests a bill estimate for the current lines and order type; on success the amount is
		// read back from shared preferences.
		if (NetworkUtility.isNetworkConnectionAvailable(getActivity())) {
			((BaseActivity) getActivity()).showLoader();
			ServiceMethods.prepareBillEstimate(OTypeID, vecOrderItems,
					new WaiterLoginListener() {
						@Override
						public void onSuccess() {
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((BaseActivity) act).hideLoader();
									// For example, a stored amount of 250 shows Rs : 250/- on the
									// button.
									tvEstimate.setText("Rs : " + SharedPrefUtils.getEstimateAmount()+"/-");
									Toast.makeText(
											act,
											"Estimated Amount : "
													+ SharedPrefUtils
															.getEstimateAmount(),
											Toast.LENGTH_LONG).show();
									((BaseActivity) act).hideLoader();
								}
							});
						}

						@Override
						public void onFailure() {
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((BaseActivity) act).hideLoader();
									// On failure the button label keeps its previous text.
									Toast.makeText(act,
											"Unable to Estimate",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					});

		}
	}

	/**
	 * Add-ons match only when both vectors have the same size and the same addonID at each
	 * position, so order matters: ids 3,5 against 5,3 give false, and two empty vectors give true.
	 */
	private static boolean compareAddons(Vector<AddonsDO> orderAddons,
			Vector<AddonsDO> itemAddons) {
		if (orderAddons.size() == itemAddons.size()) {
			for (int j = 0; j < itemAddons.size(); j++) {
				if (orderAddons.get(j).addonID != itemAddons.get(j).addonID) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * Shared input filter for the guest name, mobile and head count fields.
	 */
	public static InputFilter filter = new InputFilter() { 
		 
        @Override 
        public CharSequence filter(CharSequence source, int start, int end, 
           Spanned dest, int dstart, int dend) { 
         String blockCharacterSet = "~#^|$%*!@/()-'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪:-);-):-D:-(:'(:O";
         // The whole inserted text is checked as one substring of the block set: a single typed
         // character found in the set is rejected by returning an empty replacement, a pasted run
         // is rejected only if it appears in the set exactly as typed, and null keeps the input
         // unchanged.
         if (source != null && blockCharacterSet.contains(("" + source))) { 
          return ""; 
         } 
         return null; 
        } 

    }; 
   
    /**
     * Deep-copies comment entries, copying id and text into new CommentsDO objects, so editing an
     * order line's comments does not change the menu item's comments.
     */
    public static Vector<CommentsDO> copyCommentsVector(
			Vector<CommentsDO> from_comment) {
		Vector<CommentsDO> commentVector = new Vector<CommentsDO>();
		for (int i = 0; i < from_comment.size(); i++) {
			CommentsDO temp = new CommentsDO();
			temp.id = from_comment.get(i).id;
			temp.comment = from_comment.get(i).comment;
			commentVector.add(temp);
		}
		return commentVector;
	}

}
