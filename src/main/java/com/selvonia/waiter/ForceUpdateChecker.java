/*
 * Decides from the Firebase Remote Config values already active on the device whether the
 * installed build must be replaced, and passes the store link to a listener. Callers chain
 * with(context), onUpdateNeeded(listener) and check(); check() fetches nothing and runs on the
 * calling thread.
 */
package com.selvonia.waiter;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Reads from the remote config whether an update is required and which version is current; when
 * the installed version differs, the listener gets the store address.
 */
public class ForceUpdateChecker {

    /**
     * Remote Config parameter names read by check().
     */
    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    private Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    /**
     * Returns this for chaining; a second call replaces the first listener.
     */
    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            String currentVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
            String appVersion = "";
            // versionName is compared as plain text, so a remote "1.2" against an installed
            // "1.2.0" counts as a mismatch.
            try {
                appVersion = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // With no listener set, a mismatch is dropped without effect.
            if (!currentVersion.equals(appVersion) && onUpdateNeededListener != null) {
                onUpdateNeededListener.onUpdateNeeded(remoteConfig.getString(KEY_UPDATE_URL));
            }
        }
    }
}
