/*
 * Every public call follows one path: build a URL from AppConstants.MAIN_SERVICE_URL, an endpoint
 * constant and a query carrying the saved restaurant id, send it through request(), map the JSON
 * reply onto the app's DO objects, then notify the listener. SharedPrefUtils is the shared state:
 * it supplies the restaurant and waiter ids and the tokens, and receives the transaction id, the
 * bill estimate and refreshed tokens. request() calls getOauthTokenFromRefreshToken when the
 * service answers 419, so the refresh happens inside whichever call first sees it. Listeners are
 * called on the worker thread, so any that touch views have to move to the main thread themselves.
 */
package com.selvonia.waiter.networkoperations;

import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.listeners.CheckoutURLReceivedListener;
import com.selvonia.waiter.listeners.GetAllTablesListener;
import com.selvonia.waiter.listeners.GetCategoriesInfoListener;
import com.selvonia.waiter.listeners.GuestInformationReceivedListener;
import com.selvonia.waiter.listeners.TableInformationReceivedListener;
import com.selvonia.waiter.listeners.WaiterLoginListener;
import com.selvonia.waiter.objects.AddonCategoryDO;
import com.selvonia.waiter.objects.AddonsDO;
import com.selvonia.waiter.objects.CommentsDO;
import com.selvonia.waiter.objects.DiscountAndItemsDO;
import com.selvonia.waiter.objects.GuestAddressDO;
import com.selvonia.waiter.objects.ItemsDO;
import com.selvonia.waiter.objects.MenuCategoryDO;
import com.selvonia.waiter.objects.OrderedMenuItemsDO;
import com.selvonia.waiter.objects.PriceAvailabilityDO;
import com.selvonia.waiter.objects.TablesDONew;
import com.selvonia.waiter.objects.URLDO;
import com.selvonia.waiter.utils.SharedPrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

/**
 * Client of the restaurant's POS service. Each call runs on a plain background thread and reports
 * to its listener from that thread, exactly once: onCompleted/onSuccess with the parsed reply, or
 * onError/onFailure when there is no answer, a bad status or an unreadable reply. An expired token
 * (HTTP 419) is refreshed once and the request sent once more.
 */
public class ServiceMethods {

	/**
	 * Non-standard status the service uses for an expired oauth token; request() reacts to it with
	 * one refresh and one resend.
	 */
	static final int HTTP_TOKEN_EXPIRED = 419;

	/**
	 * Loads the menu: categories sorted by position, each with its items sorted by position, and
	 * all items in that same order.
	 */
	public static void getAllMenuItems(final GetCategoriesInfoListener listener) {
		// A new thread per call: two calls in flight may finish in either order.
		new Thread(new Runnable() {
			public void run() {
				Vector<MenuCategoryDO> vecCategories = new Vector<MenuCategoryDO>();
				Vector<ItemsDO> vecAllItems = new Vector<ItemsDO>();
				try {
					JSONObject reply = request("GET", AppConstants.MAIN_SERVICE_URL + AppConstants.CHECK_UPDATES_URL
							+ "rest_id=" + enc(SharedPrefUtils.getRestaurantId()), null, true);
					// getJSONArray throws when "categories" is missing, which ends in onError; the
					// per-field opt calls instead fall back to empty strings or 0.
					JSONArray categories = reply.getJSONArray("categories");
					for (int i = 0; i < categories.length(); i++) {
						JSONObject jsonCategory = categories.getJSONObject(i);
						MenuCategoryDO category = new MenuCategoryDO();
						category.categoryID = jsonCategory.optString("category_id", "");
						category.categoryName = jsonCategory.optString("category_name", "");
						category.kitchenID = jsonCategory.optString("kitchen_id", "");
						category.positionID = jsonCategory.optLong("position_id", 0);
						JSONArray items = jsonCategory.optJSONArray("items");
						// A category without an items array is kept with an empty item list.
						for (int j = 0; items != null && j < items.length(); j++) {
							category.vecItemsDO.add(parseMenuItem(items.getJSONObject(j)));
						}
						// Sorting relies on the compareTo of ItemsDO and MenuCategoryDO.
						Collections.sort(category.vecItemsDO);
						vecCategories.add(category);
					}
					Collections.sort(vecCategories);
					// The flat list is built only after both sorts, so it follows category order,
					// then item order within each category. Example: category B (position 1) with
					// items y, z and category A (position 2) with item x give y, z, x.
					for (MenuCategoryDO category : vecCategories) {
						vecAllItems.addAll(category.vecItemsDO);
					}
				} catch (Exception e) {
					// Any failure, including a parse error halfway, discards the partly filled
					// vectors; the return keeps onCompleted from also running.
					listener.onError(message(e));
					return;
				}
				// onCompleted sits outside the try, so an exception thrown by the listener is not
				// turned into an onError call.
				listener.onCompleted(vecCategories, vecAllItems);
			}
		}).start();
	}

	/**
	 * Loads the tables assigned to the logged-in waiter.
	 */
	public static void getTables(final GetAllTablesListener listener) {
		loadTables(AppConstants.GET_TABLES, true, listener);
	}

	/**
	 * Loads every table of the restaurant.
	 */
	public static void getAllTables(final GetAllTablesListener listener) {
		loadTables(AppConstants.ACTION_GET_ALL_TABLES, false, listener);
	}

	/**
	 * Shared by getTables and getAllTables; waitersOnly adds the saved waiter id as a filter.
	 * Example query: rest_id=12&waiter_id=7 versus just rest_id=12.
	 */
	private static void loadTables(final String endpoint, final boolean waitersOnly, final GetAllTablesListener listener) {
		new Thread(new Runnable() {
			public void run() {
				Vector<TablesDONew> vecTables = new Vector<TablesDONew>();
				try {
					String query = "rest_id=" + enc(SharedPrefUtils.getRestaurantId());
					if (waitersOnly) {
						query += "&waiter_id=" + enc(SharedPrefUtils.getWaiterId());
					}
					JSONObject reply = request("GET", AppConstants.MAIN_SERVICE_URL + endpoint + query, null, true);
					JSONArray tables = reply.getJSONArray("tables");
					for (int i = 0; i < tables.length(); i++) {
						JSONObject jsonTable = tables.getJSONObject(i);
						TablesDONew table = new TablesDONew();
						// A table missing a field is still listed, with 0 or an empty string in
						// its place.
						table.tableID = jsonTable.optInt("table_id", 0);
						table.name = jsonTable.optString("name", "");
						table.isActive = jsonTable.optInt("is_active", 0);
						table.bill_print = jsonTable.optInt("bill_print", 0);
						table.oTypeID = jsonTable.optInt("otype_id", 0);
						table.oTypeName = jsonTable.optString("otype_name", "");
						table.tableComment = jsonTable.optString("table_comment", "");
						vecTables.add(table);
					}
				} catch (Exception e) {
					listener.onError(message(e));
					return;
				}
				listener.onCompleted(vecTables);
			}
		}).start();
	}

	/**
	 * Loads a table's open transaction: guest, state, totals and the lines already sent. The
	 * transaction id (0 when the table is free) is saved with SharedPrefUtils.saveTransactID.
	 */
	public static void getItemsByTableNumber(final int tableNumber, final TableInformationReceivedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				DiscountAndItemsDO details = new DiscountAndItemsDO();
				try {
					JSONObject reply = request("GET", AppConstants.MAIN_SERVICE_URL + AppConstants.GET_TABLE_DATA_BY_TABLE_NUMBER
							+ tableNumber + "&rest_id=" + enc(SharedPrefUtils.getRestaurantId()), null, true);
					// Read as a long; the same number is stored as text in details and as a long
					// in preferences at the end.
					long txId = reply.optLong("tx_id", 0);
					details.txID = "" + txId;
					details.orderID = reply.optString("order_id", "");
					details.guestName = reply.optString("guest_name", "");
					details.mobile = reply.optString("mobile", "");
					details.address = reply.optString("address", "");
					details.pax = "" + reply.optInt("pax", 0);
					details.tableComment = reply.optString("table_comment", "");
					details.billPrintStatus = reply.optInt("bill_print", 0);
					details.user_checkout = reply.optInt("user_checkout", 0);
					details.checkInfoDO.payment = reply.optInt("payment", 0);
					details.checkInfoDO.checkout_url = reply.optString("checkout_url", "");
					details.totalPrice = reply.optDouble("subtotal", 0);
					details.totalDiscounts = reply.optDouble("discount", 0);
					details.totalTax = reply.optDouble("tax", 0);
					details.finalPrice = reply.optDouble("total", 0);
					JSONArray lines = reply.getJSONArray("items");
					for (int i = 0; i < lines.length(); i++) {
						JSONObject line = lines.getJSONObject(i);
						// Parsed once and shared: the ItemsDO and OrderedMenuItemsDO of this line
						// hold the same vector, so changing a comment through one shows in the
						// other. These comments are marked selected.
						Vector<CommentsDO> vecComments = parseComments(line.optJSONArray("comments"), true);

						ItemsDO item = new ItemsDO();
						item.itemID = line.optInt("item_id", 0);
						item.name = line.optString("name", "");
						item.servingName = line.optString("serving", "");
						// ItemsDO keeps a rounded whole price (12.5 becomes 13, 12.49 becomes 12)
						// while the OrderedMenuItemsDO below keeps the exact value.
						item.price = (int) Math.round(line.optDouble("price", 0));
						item.kot = line.optInt("kot", 0);
						item.quantity = line.optInt("quantity", 0);
						item.itemComments = line.optString("item_comments", "");
						item.vecComments = vecComments;
						details.vecOrderedMenuItemsDO.add(item);

						OrderedMenuItemsDO paid = new OrderedMenuItemsDO();
						paid.itemId = item.itemID;
						paid.itemName = item.name;
						paid.serving = item.servingName;
						paid.price = line.optDouble("price", 0);
						paid.quantity = item.quantity;
						paid.kotID = item.kot;
						paid.itemCmnt = item.itemComments;
						paid.vecComments = vecComments;
						details.vecPaidItemsDO.add(paid);
					}
					// Saved only after every line parsed; on any failure the previously saved
					// transaction id stays as it was.
					SharedPrefUtils.saveTransactID(txId);
				} catch (Exception e) {
					listener.onError(message(e));
					return;
				}
				listener.onCompleted(details);
			}
		}).start();
	}

	/**
	 * Looks up a known guest by mobile number.
	 */
	public static void getGuestDetails(final String mobile, final GuestInformationReceivedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				GuestAddressDO guest = new GuestAddressDO();
				try {
					JSONObject reply = request("GET", AppConstants.MAIN_SERVICE_URL + AppConstants.GET_GUEST_DETAILS
							+ "rest_id=" + enc(SharedPrefUtils.getRestaurantId()) + "&mobile=" + enc(mobile), null, true);
					// getString makes the name required: a reply without it goes to onError;
					// address is optional.
					guest.name = reply.getString("name");
					guest.address = reply.optString("address", "");
				} catch (Exception e) {
					listener.onError(message(e));
					return;
				}
				listener.onCompleted(guest);
			}
		}).start();
	}

	/**
	 * Asks for the guest's checkout link of a transaction.
	 */
	public static void getCheckoutURL(final String transactionID, final CheckoutURLReceivedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				URLDO url = new URLDO();
				try {
					JSONObject reply = request("GET", AppConstants.MAIN_SERVICE_URL + AppConstants.ACTION_CREATE_CHECKOUT_URL
							+ "rest_id=" + enc(SharedPrefUtils.getRestaurantId()) + "&tx_id=" + enc(transactionID), null, true);
					// short_url is required; its absence is reported through onError.
					url.short_url = reply.getString("short_url");
				} catch (Exception e) {
					listener.onError(message(e));
					return;
				}
				listener.onCompleted(url);
			}
		}).start();
	}

	/**
	 * Stores the guest details on the transaction and sends the checkout message again.
	 */
	public static void resendSMS(final String transactionID, final String mobile, final String name, final String pax,
			final String address, final WaiterLoginListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject body = new JSONObject();
					body.put("mobile", mobile);
					body.put("name", name);
					body.put("pax", pax);
					body.put("address", address);
					// The reply body is ignored; any 2xx answer counts as success. onFailure
					// carries no reason, so the cause is lost to the caller.
					request("POST", AppConstants.MAIN_SERVICE_URL + AppConstants.RESEND_SMS
							+ "rest_id=" + enc(SharedPrefUtils.getRestaurantId()) + "&tx_id=" + enc(transactionID), body, true);
				} catch (Exception e) {
					listener.onFailure();
					return;
				}
				listener.onSuccess();
			}
		}).start();
	}

	/**
	 * Sends the unsent lines (kot 0) as a new KOT. The query already holds table_id and waiter_id.
	 */
	public static void postOrderToServer(final String query, final int pax, final String tableComment, final String address,
			final String mobile, final long transactionID, final Vector<OrderedMenuItemsDO> vecOrderItems,
			final WaiterLoginListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The body is built inside the try, so a JSON error while building it also
					// ends in onFailure.
					JSONObject body = orderBody(pax, tableComment, address, mobile, transactionID, vecOrderItems);
					// The caller's query comes right after the endpoint, and rest_id is appended
					// with '&', so query must already be a complete parameter list such as
					// table_id=4&waiter_id=7.
					request("POST", AppConstants.MAIN_SERVICE_URL + AppConstants.POST_ORDERS_TO_SERVER + query
							+ "&rest_id=" + enc(SharedPrefUtils.getRestaurantId()), body, true);
				} catch (Exception e) {
					listener.onFailure();
					return;
				}
				listener.onSuccess();
			}
		}).start();
	}

	/**
	 * Same as postOrderToServer, for order types handled by BSE; the body also carries otype_id.
	 */
	public static void postOrderToBSEServer(final String query, final int oTypeID, final int pax, final String tableComment,
			final String address, final String mobile, final long transactionID,
			final Vector<OrderedMenuItemsDO> vecOrderItems, final WaiterLoginListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject body = orderBody(pax, tableComment, address, mobile, transactionID, vecOrderItems);
					// Added to the shared body after orderBody, which does not set otype_id
					// itself.
					body.put("otype_id", oTypeID);
					request("POST", AppConstants.MAIN_SERVICE_URL + AppConstants.ACTION_CREATE_BSE_ORDERS + query
							+ "&rest_id=" + enc(SharedPrefUtils.getRestaurantId()), body, true);
				} catch (Exception e) {
					listener.onFailure();
					return;
				}
				listener.onSuccess();
			}
		}).start();
	}

	/**
	 * Prices the unsent lines (tax included) and saves the total with
	 * SharedPrefUtils.saveEstimateAmount as a plain number, e.g. "450" or "472.5".
	 */
	public static void prepareBillEstimate(final int oTypeID, final Vector<OrderedMenuItemsDO> vecOrderItems,
			final WaiterLoginListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONArray items = new JSONArray();
					for (OrderedMenuItemsDO order : vecOrderItems) {
						// Same selection as orderBody: only lines not yet on a KOT with a positive
						// quantity. Comments and the item comment are not sent for an estimate.
						if (order.quantity > 0 && order.kotID == 0) {
							JSONObject line = new JSONObject();
							line.put("item_id", order.itemId);
							line.put("serving", order.serving);
							line.put("price", order.price);
							line.put("quantity", order.quantity);
							JSONArray addons = new JSONArray();
							for (AddonsDO addon : order.vecAddOnItemDO) {
								addons.put(addon.addonID);
							}
							line.put("addons", addons);
							items.put(line);
						}
					}
					JSONObject body = new JSONObject();
					body.put("otype_id", oTypeID);
					body.put("items", items);
					JSONObject reply = request("POST", AppConstants.MAIN_SERVICE_URL + AppConstants.ACTION_BILL_ESTIMATE
							+ "rest_id=" + enc(SharedPrefUtils.getRestaurantId()), body, true);
					double total = reply.getDouble("total");
					// stripTrailingZeros alone would turn 450.0 into 4.5E+2; toPlainString writes
					// it back as "450", and 472.50 becomes "472.5".
					SharedPrefUtils.saveEstimateAmount(BigDecimal.valueOf(total).stripTrailingZeros().toPlainString());
				} catch (Exception e) {
					listener.onFailure();
					return;
				}
				listener.onSuccess();
			}
		}).start();
	}

	/**
	 * Trades the saved refresh token for a new oauth token and refresh token and saves both. Runs
	 * on the calling thread; returns false when the service refuses or cannot be reached.
	 */
	public static synchronized boolean getOauthTokenFromRefreshToken() {
		try {
			JSONObject body = new JSONObject();
			body.put("refresh_token", SharedPrefUtils.getRefreshToken());
			// refreshOn419 is false here, so a 419 from the refresh endpoint cannot start another
			// refresh; this call is sent once.
			JSONObject reply = request("POST", AppConstants.MAIN_SERVICE_URL + AppConstants.ACTION_REFRESH_TOKEN, body, false);
			String oauthToken = reply.getString("oauth_token");
			String refreshToken = reply.getString("refresh_token");
			SharedPrefUtils.saveOauthToken(oauthToken);
			SharedPrefUtils.saveRefreshToken(refreshToken);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends one request with the oauth_token header and returns the JSON reply of a 2xx answer;
	 * anything else throws. On HTTP 419 the token is refreshed and the request sent once more when
	 * refreshOn419 is set.
	 */
	private static JSONObject request(String method, String url, JSONObject body, boolean refreshOn419)
			throws IOException, JSONException {
		// Runs at most twice: a continue is reached only while refreshOn419 is true, and it is
		// cleared first.
		while (true) {
			// Both timeouts come from AppConstants; hitting either throws SocketTimeoutException,
			// an IOException, which the caller reports as a failure.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(AppConstants.TIMEOUT_CONNECT_MILLIS);
				conn.setReadTimeout(AppConstants.TIMEOUT_READ_MILLIS);
				conn.setRequestMethod(method);
				// Read on every pass, so the resend after a refresh carries the new token.
				conn.setRequestProperty("oauth_token", SharedPrefUtils.getOauthToken());
				conn.setRequestProperty("Accept", "application/json");
				if (body != null) {
					byte[] bytes = body.toString().getBytes("UTF-8");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					// The body is written and the stream closed before getResponseCode, which
					// sends the request and waits for the status.
					OutputStream os = conn.getOutputStream();
					os.write(bytes);
					os.close();
				}
				int status = conn.getResponseCode();
				// If the refresh fails, control falls through and the 419 is reported as an
				// ordinary error, e.g. "HTTP 419".
				if (status == HTTP_TOKEN_EXPIRED && refreshOn419) {
					refreshOn419 = false;
					if (getOauthTokenFromRefreshToken()) {
						// continue leaves through the finally block, so the first connection is
						// disconnected before the retry opens a new one.
						continue;
					}
				}
				// Codes from 400 up have their body on the error stream, which may be null; then
				// the reply text is empty.
				InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				if (in != null) {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						text.write(buffer, 0, n);
					}
					in.close();
				}
				String reply = text.toString("UTF-8");
				// Anything outside 200 to 299 throws. A 500 with body {"status":"closed"} gives
				// "HTTP 500: closed"; an HTML body gives just "HTTP 500".
				if (status < 200 || status > 299) {
					String reason = "";
					try {
						reason = new JSONObject(reply).optString("status", "");
					} catch (JSONException e) {
						// not JSON: the status code alone is reported
					}
					throw new IOException("HTTP " + status + (reason.equals("") ? "" : ": " + reason));
				}
				// A 2xx reply that is not a JSON object, an empty body included, throws
				// JSONException to the caller.
				return new JSONObject(reply);
			} finally {
				conn.disconnect();
			}
		}
	}

	/**
	 * Builds one menu item: each serving adds its name to item.serving, a price map keyed by
	 * serving then otype_id, and its addon categories. A serving without a name is called
	 * "Standard".
	 */
	private static ItemsDO parseMenuItem(JSONObject jsonItem) throws JSONException {
		ItemsDO item = new ItemsDO();
		item.itemID = jsonItem.optInt("item_id", 0);
		item.name = jsonItem.optString("name", "");
		item.kitchenID = jsonItem.optInt("kitchen_id", 0);
		item.positionID = jsonItem.optLong("position_id", 0);
		item.isGAvailable = jsonItem.optInt("is_available", 0);
		JSONArray servings = jsonItem.optJSONArray("servings");
		for (int i = 0; servings != null && i < servings.length(); i++) {
			JSONObject jsonServing = servings.getJSONObject(i);
			String serving = jsonServing.optString("serving", "Standard");
			item.serving.add(serving);

			HashMap<Integer, PriceAvailabilityDO> hashPrices = new HashMap<Integer, PriceAvailabilityDO>();
			JSONArray prices = jsonServing.optJSONArray("prices");
			for (int j = 0; prices != null && j < prices.length(); j++) {
				JSONObject jsonPrice = prices.getJSONObject(j);
				PriceAvailabilityDO priceAvailability = new PriceAvailabilityDO();
				priceAvailability.price = jsonPrice.optDouble("price", 0);
				priceAvailability.availability = jsonPrice.optInt("is_available", 0);
				// A repeated otype_id within one serving keeps the last price listed.
				hashPrices.put(jsonPrice.optInt("otype_id", 0), priceAvailability);
			}
			// A repeated serving name appears twice in item.serving, while this put keeps only the
			// later price map.
			item.hashPriceAvailabilityDO.put(serving, hashPrices);

			Vector<AddonCategoryDO> vecAddonCategories = new Vector<AddonCategoryDO>();
			JSONArray addonCategories = jsonServing.optJSONArray("addon_categories");
			for (int j = 0; addonCategories != null && j < addonCategories.length(); j++) {
				JSONObject jsonCategory = addonCategories.getJSONObject(j);
				AddonCategoryDO addonCategory = new AddonCategoryDO();
				addonCategory.serving = serving;
				addonCategory.addOnCatID = jsonCategory.optString("addon_cat_id", "");
				addonCategory.addOncat = jsonCategory.optString("name", "");
				addonCategory.description = jsonCategory.optString("description", "");
				addonCategory.minimum = jsonCategory.optInt("minimum", 0);
				addonCategory.maximum = jsonCategory.optInt("maximum", 0);
				JSONArray addons = jsonCategory.optJSONArray("addons");
				for (int k = 0; addons != null && k < addons.length(); k++) {
					JSONObject jsonAddon = addons.getJSONObject(k);
					AddonsDO addon = new AddonsDO();
					addon.addonID = jsonAddon.optInt("addon_id", 0);
					addon.name = jsonAddon.optString("name", "");
					addon.price = jsonAddon.optString("price", "");
					addonCategory.vecAddOnItemDO.add(addon);
				}
				vecAddonCategories.add(addonCategory);
			}
			// Only servings that have addon categories get a key: a non-empty map opens the
			// choice dialog.
			if (vecAddonCategories.size() > 0) {
				item.hashVecAddonCategoryDO.put(serving, vecAddonCategories);
			}
		}
		// An item with no servings still gets one "Standard" serving, without any price map or
		// addon entry.
		if (item.serving.size() == 0) {
			item.serving.add("Standard");
		}
		// Menu comments start unselected; orderBody sends only comments with isSelected set.
		item.vecComments = parseComments(jsonItem.optJSONArray("comments"), false);
		return item;
	}

	/**
	 * The selected flag is applied to every comment: false for menu items, true for lines already
	 * on a table's order.
	 */
	private static Vector<CommentsDO> parseComments(JSONArray comments, boolean selected) throws JSONException {
		Vector<CommentsDO> vecComments = new Vector<CommentsDO>();
		for (int i = 0; comments != null && i < comments.length(); i++) {
			JSONObject jsonComment = comments.getJSONObject(i);
			CommentsDO comment = new CommentsDO();
			comment.id = jsonComment.optInt("id", 0);
			comment.comment = jsonComment.optString("comment", "");
			comment.isSelected = selected;
			vecComments.add(comment);
		}
		return vecComments;
	}

	private static JSONObject orderBody(int pax, String tableComment, String address, String mobile, long transactionID,
			Vector<OrderedMenuItemsDO> vecOrderItems) throws JSONException {
		JSONArray items = new JSONArray();
		for (OrderedMenuItemsDO order : vecOrderItems) {
			// Lines with a kot are already on the bill; only the new ones are sent.
			if (order.kotID != 0 || order.quantity <= 0) {
				continue;
			}
			JSONArray addons = new JSONArray();
			for (AddonsDO addon : order.vecAddOnItemDO) {
				addons.put(addon.addonID);
			}
			JSONArray comments = new JSONArray();
			// Only selected comments are sent, by id; line.comment carries the free-text item
			// comment separately.
			for (CommentsDO comment : order.vecComments) {
				if (comment.isSelected) {
					comments.put(comment.id);
				}
			}
			JSONObject line = new JSONObject();
			line.put("item_id", order.itemId);
			line.put("serving", order.serving);
			line.put("price", order.price);
			line.put("quantity", order.quantity);
			line.put("comment", order.itemCmnt);
			line.put("addons", addons);
			line.put("comments", comments);
			items.put(line);
		}
		JSONObject body = new JSONObject();
		body.put("pax", pax);
		body.put("table_comment", tableComment);
		body.put("address", address);
		body.put("mobile", mobile);
		body.put("tx_id", transactionID);
		body.put("items", items);
		return body;
	}

	/**
	 * A null value is sent as an empty parameter; UTF-8 is a charset every Java platform must
	 * support, so the catch is not expected to run.
	 */
	private static String enc(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Some exceptions, such as a bare NullPointerException, have no message; toString then gives
	 * at least the class name.
	 */
	private static String message(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}
}
