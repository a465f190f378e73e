package com.selvonia.waiter.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for the restaurant's POS service, for runs and tests; it is not the real service.
 *
 * It serves the endpoints the waiter app calls on 127.0.0.1 at a free port, with its state in
 * memory, seeded from pos-data.json on the classpath. It does the work itself: logins check
 * passwords and issue tokens (an unknown token gets HTTP 419, a known refresh token is traded for
 * new ones), orders go onto the table's open transaction under a new KOT number (opening one when
 * the table is free), and table details, estimates and checkout links are worked out from that
 * state. Every request is answered with JSON; a refusal has a 4xx status and {"status": reason}.
 */
public class PosServer {

	private static final String CHECKOUT_BASE = "https://pay.pos-service.example/checkout/";

	/** Paths (without query) of the requests received, in order; tests read it. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer http;
	private final JSONObject data;
	private final Map<String, JSONObject> oauthTokens = new HashMap<>();
	private final Map<String, JSONObject> refreshTokens = new HashMap<>();

	/** A refusal: HTTP status and the reason sent back as {"status": reason}. */
	private static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		Refusal(int status, String reason) {
			super(reason);
			this.status = status;
		}
	}

	private PosServer(JSONObject data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server seeded from pos-data.json on a free port of 127.0.0.1. */
	public static PosServer start() {
		try (InputStream in = PosServer.class.getResourceAsStream("/pos-data.json")) {
			if (in == null) {
				throw new IllegalStateException("pos-data.json is not on the classpath");
			}
			return new PosServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("pos-data.json is not valid JSON", e);
		}
	}

	/** "http://127.0.0.1:PORT", the value for AppConstants.MAIN_SERVICE_URL. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		log.add(path);
		int status = 200;
		String reply;
		try {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
			reply = route(path, query, body, exchange.getRequestHeaders().getFirst("oauth_token")).toString();
		} catch (Refusal r) {
			status = r.status;
			reply = statusReply(r.getMessage());
		} catch (JSONException e) {
			status = 400;
			reply = statusReply("bad request: " + e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			reply = statusReply("server error: " + e);
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject route(String path, Map<String, String> query, JSONObject body, String token)
			throws Refusal, JSONException {
		switch (path) {
		case "/api/app/v1/login":
			return login(body);
		case "/api/app/v1/refresh":
			return refresh(body);
		default:
			break;
		}
		JSONObject user = token == null ? null : oauthTokens.get(token);
		if (user == null) {
			throw new Refusal(419, "oauth token expired");
		}
		if (path.equals("/api/app/v1/waiter_app/login")) {
			return waiterLogin(user, query);
		}
		JSONObject rest = restaurant(user, query);
		switch (path) {
		case "/api/app/v1/waiter_app/get_tables":
			return tables(rest, waiter(rest, query));
		case "/api/app/v1/pos/loading/get_all_tables":
			return tables(rest, null);
		case "/api/app/v1/pos/loading/get_menu":
			return new JSONObject().put("categories", rest.getJSONArray("menu"));
		case "/api/app/v1/pos/order/get_details":
			return tableDetails(rest, query);
		case "/api/app/v1/pos/crm/get_customer_info":
			return customer(rest, query);
		case "/api/app/v1/pos/order/create":
			return createOrder(rest, query, body, false);
		case "/api/bse/v1/create_order":
			return createOrder(rest, query, body, true);
		case "/api/app/v1/pos/bill_estimate":
			return estimate(rest, body);
		case "/api/app/v1/pos/checkout_sms/resend":
			return resend(rest, query, body);
		case "/api/app/v1/pos/order/get_checkout_url":
			return checkoutUrl(rest, query);
		default:
			throw new Refusal(404, "no such endpoint: " + path);
		}
	}

	// Logins and tokens

	private JSONObject login(JSONObject body) throws Refusal, JSONException {
		JSONObject user = find(data.getJSONArray("users"), "email", body.optString("email"));
		if (user == null || !user.getString("password").equals(body.optString("password"))) {
			throw new Refusal(403, "invalid username/password, login denied");
		}
		JSONArray restaurants = new JSONArray();
		JSONArray ids = user.getJSONArray("restaurants");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject rest = find(data.getJSONArray("restaurants"), "rest_id", ids.getLong(i));
			restaurants.put(new JSONObject().put("rest_id", rest.getLong("rest_id")).put("name", rest.getString("name"))
					.put("waiter_debug", rest.optInt("waiter_debug")));
		}
		return issueTokens(user).put("user_id", user.getLong("user_id")).put("restaurants", restaurants);
	}

	private JSONObject refresh(JSONObject body) throws Refusal, JSONException {
		JSONObject user = refreshTokens.remove(body.optString("refresh_token"));
		if (user == null) {
			throw new Refusal(403, "invalid refresh token");
		}
		return issueTokens(user);
	}

	private JSONObject issueTokens(JSONObject user) throws JSONException {
		String oauthToken = "oat-" + UUID.randomUUID();
		String refreshToken = "rft-" + UUID.randomUUID();
		oauthTokens.put(oauthToken, user);
		refreshTokens.put(refreshToken, user);
		return new JSONObject().put("oauth_token", oauthToken).put("refresh_token", refreshToken);
	}

	private JSONObject waiterLogin(JSONObject user, Map<String, String> query) throws Refusal, JSONException {
		JSONArray ids = user.getJSONArray("restaurants");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject rest = find(data.getJSONArray("restaurants"), "rest_id", ids.getLong(i));
			JSONObject waiter = find(rest.getJSONArray("waiters"), "username", query.get("username"));
			if (waiter != null && waiter.getString("password").equals(query.get("password"))) {
				return new JSONObject().put("waiter_id", "" + waiter.getLong("waiter_id"))
						.put("bse_otypes", waiter.optString("bse_otypes"));
			}
		}
		throw new Refusal(403, "invalid waiter username or password");
	}

	// Tables and orders

	private JSONObject tables(JSONObject rest, JSONObject waiter) throws JSONException {
		JSONArray tables = new JSONArray();
		JSONArray all = rest.getJSONArray("tables");
		for (int i = 0; i < all.length(); i++) {
			JSONObject table = all.getJSONObject(i);
			if (waiter == null || contains(waiter.getJSONArray("tables"), table.getLong("table_id"))) {
				tables.put(tableSummary(rest, table));
			}
		}
		return new JSONObject().put("tables", tables);
	}

	private JSONObject tableSummary(JSONObject rest, JSONObject table) throws JSONException {
		JSONObject tx = openTransaction(rest, table.getLong("table_id"));
		JSONObject orderType = find(rest.getJSONArray("order_types"), "otype_id", table.getLong("otype_id"));
		return new JSONObject().put("table_id", table.getLong("table_id")).put("name", table.getString("name"))
				.put("is_active", tx == null ? 0 : 1).put("bill_print", tx == null ? 0 : tx.optInt("bill_print"))
				.put("otype_id", table.getLong("otype_id"))
				.put("otype_name", orderType == null ? "" : orderType.getString("otype_name"))
				.put("table_comment", tx == null ? "" : tx.optString("table_comment"));
	}

	private JSONObject tableDetails(JSONObject rest, Map<String, String> query) throws Refusal, JSONException {
		JSONObject table = find(rest.getJSONArray("tables"), "table_id", number(query, "table_id"));
		if (table == null) {
			throw new Refusal(404, "no such table");
		}
		JSONObject details = tableSummary(rest, table);
		JSONObject tx = openTransaction(rest, table.getLong("table_id"));
		if (tx == null) {
			tx = new JSONObject().put("tx_id", 0).put("lines", new JSONArray());
		}
		details.put("tx_id", tx.getLong("tx_id")).put("order_id", tx.getLong("tx_id") == 0 ? "" : "ORD-" + tx.getLong("tx_id"))
				.put("guest_name", tx.optString("guest_name")).put("mobile", tx.optString("mobile"))
				.put("address", tx.optString("address")).put("pax", "" + tx.optInt("pax"))
				.put("user_checkout", tx.optInt("user_checkout")).put("payment", tx.optInt("payment"))
				.put("checkout_url", tx.optString("checkout_url"));
		JSONArray items = new JSONArray();
		double subtotal = 0;
		JSONArray lines = tx.getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject menuItem = menuItem(rest, line.getLong("item_id"));
			JSONArray comments = new JSONArray();
			JSONArray commentIds = line.getJSONArray("comments");
			for (int j = 0; j < commentIds.length(); j++) {
				JSONObject comment = find(menuItem.getJSONArray("comments"), "id", commentIds.getLong(j));
				if (comment != null) {
					comments.put(comment);
				}
			}
			items.put(new JSONObject().put("item_id", line.getLong("item_id")).put("name", menuItem.getString("name"))
					.put("serving", line.getString("serving")).put("price", linePrice(rest, line))
					.put("quantity", line.getInt("quantity")).put("kot", line.getInt("kot"))
					.put("item_comments", line.optString("comment")).put("comments", comments));
			subtotal += linePrice(rest, line) * line.getInt("quantity");
		}
		return totals(details, rest, subtotal, tx.optDouble("discount", 0)).put("items", items);
	}

	private JSONObject createOrder(JSONObject rest, Map<String, String> query, JSONObject body, boolean bse)
			throws Refusal, JSONException {
		long tableId = number(query, "table_id");
		if (find(rest.getJSONArray("tables"), "table_id", tableId) == null) {
			throw new Refusal(404, "no such table");
		}
		JSONObject waiter = waiter(rest, query);
		if (bse && find(rest.getJSONArray("order_types"), "otype_id", body.optLong("otype_id")) == null) {
			throw new Refusal(400, "unknown order type");
		}
		JSONArray items = body.optJSONArray("items");
		if (items == null || items.length() == 0) {
			throw new Refusal(400, "no items");
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject menuItem = menuItem(rest, item.optLong("item_id"));
			if (menuItem == null) {
				throw new Refusal(400, "unknown item " + item.optLong("item_id"));
			}
			if (menuItem.optInt("is_available") == 0) {
				throw new Refusal(409, menuItem.getString("name") + " is not available");
			}
			if (item.optInt("quantity") <= 0) {
				throw new Refusal(400, "quantity must be positive");
			}
		}

		JSONObject tx = openTransaction(rest, tableId);
		long sentTxId = body.optLong("tx_id", 0);
		if (sentTxId != 0 && (tx == null || tx.getLong("tx_id") != sentTxId)) {
			throw new Refusal(409, "transaction " + sentTxId + " is not open on this table");
		}
		if (tx != null && tx.optInt("payment") == 1) {
			throw new Refusal(409, "the bill of this table is already paid");
		}
		if (tx == null) {
			tx = new JSONObject().put("tx_id", nextTransactionId()).put("table_id", tableId)
					.put("waiter_id", waiter.getLong("waiter_id")).put("guest_name", "").put("mobile", "").put("address", "")
					.put("pax", 0).put("table_comment", "").put("discount", 0).put("bill_print", 0).put("user_checkout", 0)
					.put("payment", 0).put("checkout_url", "").put("lines", new JSONArray());
			rest.getJSONArray("transactions").put(tx);
		}
		if (body.optInt("pax") > 0) {
			tx.put("pax", body.optInt("pax"));
		}
		for (String key : new String[] { "table_comment", "address", "mobile" }) {
			if (!body.optString(key).isEmpty()) {
				tx.put(key, body.optString(key));
			}
		}
		int kot = nextKot(rest);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject line = new JSONObject().put("item_id", item.getLong("item_id"))
					.put("serving", item.optString("serving", "Standard")).put("price", item.optDouble("price", 0))
					.put("quantity", item.getInt("quantity")).put("kot", kot).put("comment", item.optString("comment"))
					.put("addons", item.optJSONArray("addons") == null ? new JSONArray() : item.getJSONArray("addons"))
					.put("comments", item.optJSONArray("comments") == null ? new JSONArray() : item.getJSONArray("comments"));
			if (bse) {
				line.put("otype_id", body.getLong("otype_id"));
			}
			tx.getJSONArray("lines").put(line);
		}
		return new JSONObject().put("status", "ok").put("tx_id", tx.getLong("tx_id"))
				.put("order_id", "ORD-" + tx.getLong("tx_id")).put("kot", kot);
	}

	private JSONObject estimate(JSONObject rest, JSONObject body) throws JSONException {
		double subtotal = 0;
		JSONArray items = body.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			subtotal += linePrice(rest, item) * item.optInt("quantity");
		}
		return totals(new JSONObject(), rest, subtotal, 0);
	}

	// Guests and checkout

	private JSONObject customer(JSONObject rest, Map<String, String> query) throws Refusal, JSONException {
		JSONObject customer = find(rest.getJSONArray("customers"), "mobile", query.get("mobile"));
		if (customer == null) {
			throw new Refusal(404, "no guest with this mobile number");
		}
		return new JSONObject(customer.toString());
	}

	private JSONObject resend(JSONObject rest, Map<String, String> query, JSONObject body) throws Refusal, JSONException {
		JSONObject tx = transaction(rest, query);
		String mobile = body.optString("mobile").trim();
		if (mobile.isEmpty()) {
			throw new Refusal(400, "mobile number required");
		}
		tx.put("mobile", mobile).put("guest_name", body.optString("name")).put("address", body.optString("address"))
				.put("table_comment", body.optString("name"));
		try {
			tx.put("pax", Integer.parseInt(body.optString("pax").trim()));
		} catch (NumberFormatException e) {
			// no usable pax: the stored one stays
		}
		JSONObject customer = find(rest.getJSONArray("customers"), "mobile", mobile);
		if (customer == null) {
			customer = new JSONObject().put("mobile", mobile);
			rest.getJSONArray("customers").put(customer);
		}
		customer.put("name", body.optString("name")).put("address", body.optString("address"));
		return new JSONObject().put("status", "checkout message sent").put("mobile", mobile);
	}

	private JSONObject checkoutUrl(JSONObject rest, Map<String, String> query) throws Refusal, JSONException {
		JSONObject tx = transaction(rest, query);
		String url = CHECKOUT_BASE + tx.getLong("tx_id");
		tx.put("checkout_url", url);
		return new JSONObject().put("short_url", url);
	}

	// Lookups

	private JSONObject restaurant(JSONObject user, Map<String, String> query) throws Refusal, JSONException {
		long restId = number(query, "rest_id");
		if (!contains(user.getJSONArray("restaurants"), restId)) {
			throw new Refusal(403, "restaurant " + restId + " is not yours");
		}
		return find(data.getJSONArray("restaurants"), "rest_id", restId);
	}

	private JSONObject waiter(JSONObject rest, Map<String, String> query) throws Refusal, JSONException {
		JSONObject waiter = find(rest.getJSONArray("waiters"), "waiter_id", number(query, "waiter_id"));
		if (waiter == null) {
			throw new Refusal(404, "no such waiter");
		}
		return waiter;
	}

	private JSONObject transaction(JSONObject rest, Map<String, String> query) throws Refusal, JSONException {
		JSONObject tx = find(rest.getJSONArray("transactions"), "tx_id", number(query, "tx_id"));
		if (tx == null) {
			throw new Refusal(404, "no such transaction");
		}
		return tx;
	}

	/** A table's transaction; this service never closes one, so every transaction is open. */
	private static JSONObject openTransaction(JSONObject rest, long tableId) throws JSONException {
		return find(rest.getJSONArray("transactions"), "table_id", tableId);
	}

	private static JSONObject menuItem(JSONObject rest, long itemId) throws JSONException {
		JSONArray categories = rest.getJSONArray("menu");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject item = find(categories.getJSONObject(i).getJSONArray("items"), "item_id", itemId);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	/** A line's price plus the prices of its add-ons, looked up in the menu for its item and serving. */
	private static double linePrice(JSONObject rest, JSONObject line) throws JSONException {
		double price = line.optDouble("price", 0);
		JSONObject menuItem = menuItem(rest, line.optLong("item_id"));
		JSONObject serving = menuItem == null ? null : find(menuItem.getJSONArray("servings"), "serving", line.optString("serving"));
		JSONArray categories = serving == null ? null : serving.optJSONArray("addon_categories");
		JSONArray addons = line.optJSONArray("addons");
		for (int i = 0; categories != null && addons != null && i < addons.length(); i++) {
			for (int j = 0; j < categories.length(); j++) {
				JSONObject addon = find(categories.getJSONObject(j).getJSONArray("addons"), "addon_id", addons.getLong(i));
				price += addon == null ? 0 : addon.getDouble("price");
			}
		}
		return price;
	}

	private long nextTransactionId() throws JSONException {
		long max = 1000;
		JSONArray restaurants = data.getJSONArray("restaurants");
		for (int i = 0; i < restaurants.length(); i++) {
			JSONArray txs = restaurants.getJSONObject(i).getJSONArray("transactions");
			for (int j = 0; j < txs.length(); j++) {
				max = Math.max(max, txs.getJSONObject(j).getLong("tx_id"));
			}
		}
		return max + 1;
	}

	private static int nextKot(JSONObject rest) throws JSONException {
		int max = 0;
		JSONArray txs = rest.getJSONArray("transactions");
		for (int i = 0; i < txs.length(); i++) {
			JSONArray lines = txs.getJSONObject(i).getJSONArray("lines");
			for (int j = 0; j < lines.length(); j++) {
				max = Math.max(max, lines.getJSONObject(j).getInt("kot"));
			}
		}
		return max + 1;
	}

	/** Puts subtotal, discount, tax (the restaurant's rate on what is left after discount) and total. */
	private static JSONObject totals(JSONObject target, JSONObject rest, double subtotal, double discount)
			throws JSONException {
		double tax = round2((subtotal - discount) * rest.getDouble("tax_rate") / 100);
		return target.put("subtotal", round2(subtotal)).put("discount", round2(discount)).put("tax", tax)
				.put("total", round2(subtotal - discount + tax));
	}

	// Helpers

	private static JSONObject find(JSONArray array, String key, Object value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			if (value instanceof Long ? object.has(key) && object.getLong(key) == (Long) value
					: value != null && value.equals(object.optString(key, null))) {
				return object;
			}
		}
		return null;
	}

	private static boolean contains(JSONArray array, long value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getLong(i) == value) {
				return true;
			}
		}
		return false;
	}

	private static long number(Map<String, String> query, String key) throws Refusal {
		try {
			return Long.parseLong(query.get(key).trim());
		} catch (RuntimeException e) {
			throw new Refusal(400, key + " missing or not a number");
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static double round2(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static String statusReply(String reason) {
		try {
			return new JSONObject().put("status", reason).toString();
		} catch (JSONException e) {
			return "{\"status\": \"error\"}";
		}
	}
}
