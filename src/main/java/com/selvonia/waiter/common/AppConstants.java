/*
 * Holds process-wide static state: the typefaces used by adapters and fragments, the service host
 * and endpoint paths, the current MasterDO, two flags, a page count, a fragment slot and HTTP
 * timeouts. Every field is static, so a value set on one screen is seen by every other. The object
 * from getInstance keeps nothing of its own; its setter and getter go to the static masterDO
 * field.
 */
package com.selvonia.waiter.common;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;

import com.selvonia.waiter.objects.MasterDO;

public class AppConstants {

    /**
     * Must be assigned before any view using them is built for the custom font to appear.
     */
    public static Typeface type;
    public static Typeface type_bold;

    public static String MAIN_SERVICE_URL = "https://pos-service.example";
    public static final String BSE_HOST_URL = "https://pos-service.example";
    public static String BACKUP_HOST = "https://backup.pos-service.example/backup";
    /**
     * Paths are relative to the host; most end in "?" so callers append query parameters directly.
     */
    public static String GET_RESTAURANT_INFO_URL = "/api/app/v1/login?";
    public static String CHECK_UPDATES_URL = "/api/app/v1/pos/loading/get_menu?";
    /**
     * Ends in "table_id=" so the table id is appended straight after it.
     */
    public static String GET_TABLE_DATA_BY_TABLE_NUMBER = "/api/app/v1/pos/order/get_details?table_id=";
    public static String GET_GUEST_DETAILS = "/api/app/v1/pos/crm/get_customer_info?";
    public static String GET_TABLES = "/api/app/v1/waiter_app/get_tables?";
    public static String WAITER_LOGIN = "/api/app/v1/waiter_app/login?";
    public static String POST_ORDERS_TO_SERVER = "/api/app/v1/pos/order/create?";
    public static String ACTION_BILL_ESTIMATE = "/api/app/v1/pos/bill_estimate?";
    public static String RESEND_SMS = "/api/app/v1/pos/checkout_sms/resend?";
    public static String ACTION_REFRESH_TOKEN = "/api/app/v1/refresh?";
    public static String ACTION_GET_ALL_TABLES = "/api/app/v1/pos/loading/get_all_tables?";
    public static String ACTION_UPDATE_SELECTED_TABLES = "/api/app/v1/waiter_app/update_tables?";
    public static String ACTION_GET_MENU_STUFF = "/api/app/v1/pos/loading/get_menu_stuff?";
    public static String ACTION_CREATE_BSE_ORDERS = "/api/bse/v1/create_order?";
    public static String ACTION_CREATE_CHECKOUT_URL = "/api/app/v1/pos/order/get_checkout_url?";
    public static String ACTION_SPINOV_ASSOC = "/api/app/v1/pos/assoc_ext_user?";

    public static MasterDO masterDO;
    public static int NUMBER_OF_PAGES = 2;
    public static Fragment fragment = null;
    public static AppConstants appconstants;
    public static boolean isKotSubmitted = false;
    public static boolean isNewGuest = true;
    /**
     * Both timeouts are in milliseconds, 15000 being 15 seconds.
     */
    public static int TIMEOUT_CONNECT_MILLIS = 15000;
    public static int TIMEOUT_READ_MILLIS = 15000;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static AppConstants getInstance() {
        if (appconstants == null) {
            appconstants = new AppConstants();
        }
        return appconstants;
    }

    /**
     * Writes the static field, so the value is read the same through any instance or
     * AppConstants.masterDO.
     */
    public void setMasterDO(MasterDO masterDO) {
        AppConstants.masterDO = masterDO;
    }

    public MasterDO getMasterDO() {
        return masterDO;
    }

}
