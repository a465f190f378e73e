/*
 * Stores and reads app settings and session values, such as the restaurant id, order types, QSR
 * status, tokens, waiter login and a transaction id, in the default SharedPreferences of
 * PDAApplication.context. Most save methods fetch the preferences, open an editor, write one key
 * and commit it. Each getter fetches the preferences again and returns the stored value, or a
 * default when the key is absent. PDAApplication.context must be set before any method that
 * touches preferences runs. The host URL is the exception: it is kept only in static fields.
 */
package com.selvonia.waiter.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selvonia.waiter.PDAApplication;

public class SharedPrefUtils {

	/**
	 * Every save method reassigns this before use, so no method relies on a value left by an
	 * earlier call.
	 */
	static SharedPreferences.Editor editor;
	static SharedPreferences pref;

	/**
	 * Set only by saveHostUrl and kept in memory, not in preferences, so it returns to the empty
	 * string when the process restarts.
	 */
	private static String HOST_URL = "";
	private static String ONLINE_HOST_URL = "";

	public static void saveRestaurantId(String RestaurantId) {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		editor = pref.edit();
		editor.putString("RestaurantId", RestaurantId);
		// commit writes synchronously and returns a success flag, which is discarded here.
		editor.commit();
	}

	public static String getRestaurantId() {

		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);

		// Returns the empty string when no id has been saved yet.
		return pref.getString("RestaurantId", "");
	}

	public static void saveBSEOTypes(String BSE_OTypes) {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		editor = pref.edit();
		editor.putString("BSE_OTypes", BSE_OTypes);
		editor.commit();

	}

	public static String getBSEOTypes() {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		return pref.getString("BSE_OTypes", "");
	}

	public static void saveQSRconfig(String Status) {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		editor = pref.edit();
		editor.putString("Status", Status);
		// Unlike the other savers, apply updates memory at once and writes to disk in the
		// background, so getQSRconfig sees the new value immediately.
		editor.apply();

	}

	public static String getQSRconfig() {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		return pref.getString("Status", "");
	}

	public static void saveLoginName(String loginName) {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		editor = pref.edit();
		editor.putString("LoginName", loginName);
		editor.commit();

	}

	public static void saveOauthToken(String OauthToken) {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		editor = pref.edit();
		editor.putString("oauth_token", OauthToken);
		editor.commit();

	}

	public static String getOauthToken() {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		return pref.getString("oauth_token", "");
	}

	public static void saveRefreshToken(String RefreshToken) {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		editor = pref.edit();
		editor.putString("RefreshToken", RefreshToken);
		editor.commit();

	}

	public static String getRefreshToken() {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		return pref.getString("RefreshToken", "");
	}

	public static void saveWaiterId(String getWaiterId) {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		editor = pref.edit();
		// The key is the literal string getWaiterId, and the getter below must read it back with
		// that exact spelling.
		editor.putString("getWaiterId", getWaiterId);
		editor.commit();

	}

	public static String getWaiterId() {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		return pref.getString("getWaiterId", "");
	}

	public static void saveWaiterUsername(String username) {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		editor = pref.edit();
		editor.putString("username", username);
		editor.commit();

	}

	public static String getWaiterUsername() {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		return pref.getString("username", "");
	}

	public static void saveWaiterPassword(String Password) {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		editor = pref.edit();
		editor.putString("Password", Password);
		editor.commit();

	}

	public static String getWaiterPassword() {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		return pref.getString("Password", "");
	}

	public static void saveTransactID(long TransactID) {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		editor = pref.edit();
		editor.putLong("TransactID", TransactID);
		editor.commit();
	}

	public static long getTransactID() {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		// Returns 0 when nothing has been saved, so callers cannot tell that case from a stored 0.
		return pref.getLong("TransactID", 0);
	}

	public static void saveEstimateAmount(String Amount) {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		editor = pref.edit();
		// Written under the key Amount, which getEstimateAmount reads back.
		editor.putString("Amount", Amount);
		editor.commit();
	}

	public static String getEstimateAmount() {
		pref = PreferenceManager.getDefaultSharedPreferences(PDAApplication.context);
		return pref.getString("Amount", "");
	}

	public static void saveHostUrl(String hostUrl) {
		// Both fields get the same value, and nothing here writes it to SharedPreferences.
		HOST_URL = hostUrl;
		ONLINE_HOST_URL = hostUrl;

	}

}
