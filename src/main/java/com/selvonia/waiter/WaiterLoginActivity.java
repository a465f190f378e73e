/*
 * Drives the waiter sign-in screen. On creation it asks Google Play services to update the
 * security provider, builds the layout, prefills any saved credentials and starts a version check
 * whose callback may offer an update dialog. A login tap checks connectivity, stores or clears the
 * remembered credentials according to the checkbox, reads the installed version name and validates
 * the fields. It then sends username, password and version to the server. A positive waiter id is
 * saved and opens BaseActivity, while a single progressDialog field is shared by showLoader and
 * hideLoader, both of which post their work to the UI thread.
 */
package com.selvonia.waiter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvonia.waiter.listeners.GetWaiterInfoListener;
import com.selvonia.waiter.networkoperations.GetFullWaiterInfo;
import com.selvonia.waiter.utils.LogUtils;
import com.selvonia.waiter.utils.NetworkUtility;
import com.selvonia.waiter.utils.SharedPrefUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

public class WaiterLoginActivity extends Activity implements
        ForceUpdateChecker.OnUpdateNeededListener {

    /**
     * Shared by showLoader and hideLoader; null means no dialog is known to be open, and it is
     * reset to null after dismissal or after a failed show.
     */
    private ProgressDialog progressDialog;
    private EditText edtUserName, edtPassword;
    private Button btnLogin;
    private TextView webURL;
    /**
     * Read once from preferences in initializeControls; true means stored credentials exist and
     * should be filled into the fields.
     */
    private Boolean saveWaiterLogin;
    CheckBox saveWaiterLoginCheckBox;
    /**
     * The preferences file WaiterloginPrefs and one editor taken from it, reused for every commit
     * in the login handler.
     */
    private SharedPreferences WaiterloginPreferences;
    private SharedPreferences.Editor WaiterloginPrefsEditor;
    TextView tvLoginScreenTitle;
    /**
     * Refreshed from the package manager on each login tap; if the lookup fails it keeps its
     * earlier value, null on the first tap, and is still sent to the server.
     */
    String ExistingVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called first, before the layout is inflated; ProviderInstaller.installIfNeeded blocks
        // until the provider check finishes.
        updateAndroidSecurityProvider(this);
        setContentView(R.layout.login_layout);
        // Must run before the lines below, which use webURL and btnLogin as bound here.
        initializeControls();

        // Registers this activity as the listener, so onUpdateNeeded may be called with a store
        // URL.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        webURL.setClickable(true);
        webURL.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "<a href='http://restaurant-app.example'> www.restaurant-app.example </a>";
        // The LinkMovementMethod set above is what lets the anchor produced by Html.fromHtml
        // respond to taps.
        webURL.setText(Html.fromHtml(text));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again in getDataFromServer; here a missing connection
                // only shows a toast and skips validation.
                if(NetworkUtility.isNetworkConnectionAvailable(WaiterLoginActivity.this)) {
                    final String waiter_username = edtUserName.getText().toString().trim();
                    final String waiter_password = edtPassword.getText().toString().trim();

                    //Checking if checkbox is checked or not. If checked put login to shared preference so the fields are filled in next time
                    if (saveWaiterLoginCheckBox.isChecked()) {
                        WaiterloginPrefsEditor.putBoolean("saveWaiterLogin", true);
                        WaiterloginPrefsEditor.putString("waiter_username", waiter_username);
                        WaiterloginPrefsEditor.putString("waiter_password", waiter_password);
                        WaiterloginPrefsEditor.commit();
                    } else {
                        // Clearing wipes the whole preference file, including the saveWaiterLogin
                        // flag, so the next launch shows empty fields and an unchecked box.
                        WaiterloginPrefsEditor.clear();
                        WaiterloginPrefsEditor.commit();
                    }

                    //Getting current version
                    try {
                        // The version name of the installed package travels to the server along
                        // with the credentials.
                        ExistingVersionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                        Log.e("getApplicationContext()", ExistingVersionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The preference write above happens before this check, so input rejected here
                    // may already be remembered. Inner spaces reject the username, for example
                    // "john doe", because trim only removed the leading and trailing ones.
                    if (waiter_username.equalsIgnoreCase("") || waiter_username.contains(" ")) {
                        edtUserName.setError("Enter Username");
                    } else {
                        if (waiter_password.equalsIgnoreCase("")) {
                            edtPassword.setError("Enter Password");
                        } else {
                            getDataFromServer(waiter_username, waiter_password, ExistingVersionName);
                        }
                    }
                }else{
                    Toast.makeText(WaiterLoginActivity.this,"No Network connection.",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * On a repairable error, Play services' own error dialog is shown when one is returned for the
     * status code. An unavailable-services error is only logged, and the activity carries on in
     * both cases.
     */
    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            // Show dialog to allow users to install, update, or otherwise enable Google Play services.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0);
            if (errorDialog != null) {
                errorDialog.show();
            }
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    /**
     * Binds the views, opens the preferences, prefills saved credentials and wires the keyboard
     * Done action on the password field to the login button.
     */
    private void initializeControls() {
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        webURL = (TextView) findViewById(R.id.webURL);
        edtUserName.setHint("Waiter Username");
        edtPassword.setHint("Waiter Password");
        saveWaiterLoginCheckBox = (CheckBox) findViewById(R.id.saveLoginCheckBox);
        WaiterloginPreferences = getSharedPreferences("WaiterloginPrefs",
                MODE_PRIVATE);
        WaiterloginPrefsEditor = WaiterloginPreferences.edit();

        //Getting boolean preference if true--set the username and password in edittext
        saveWaiterLogin = WaiterloginPreferences.getBoolean("saveWaiterLogin", false);
        // When the flag is set, both fields and the checkbox are restored from the values the
        // login handler stored.
        if (saveWaiterLogin == true) {
            edtUserName.setText(WaiterloginPreferences.getString("waiter_username", ""));
            edtPassword.setText(WaiterloginPreferences.getString  ("waiter_password", ""));
            saveWaiterLoginCheckBox.setChecked(true);
        }

        //Move cursor to end position of text
        edtUserName.setSelection(edtUserName.getText().length());
        edtPassword.setSelection(edtPassword.getText().length());
        tvLoginScreenTitle = (TextView) findViewById(R.id.tvLoginScreenTitle);
        tvLoginScreenTitle.setText("Waiter Login");
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the Done action is consumed by returning true, and it runs the same click
                // handler as the button; other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnLogin.performClick();
                    flag = true;
                }
                return flag;
            }
        });
    }




    /**
     * Shows the loader and sends the request, and the listener hides it on both outcomes. The
     * ExistingVersionName parameter shadows the field of the same name.
     */
    private void getDataFromServer(final String username, final String password, String ExistingVersionName) {
        GetFullWaiterInfo waiterInfo = new GetFullWaiterInfo();
        if(NetworkUtility.isNetworkConnectionAvailable(WaiterLoginActivity.this)){
            showLoader("Please wait...");
            waiterInfo.getWaiterInfo(username, password, ExistingVersionName, new GetWaiterInfoListener() {
                @Override
                public void onOperationCompleted(String WaiterId) {
                    // Only a positive id is stored with the credentials; an id of 0 or less leaves
                    // the user on this screen with the loader hidden and no message.
                    if(Integer.parseInt(WaiterId)>0){
                        SharedPrefUtils.saveWaiterId(WaiterId);
                        SharedPrefUtils.saveWaiterUsername(username);
                        SharedPrefUtils.saveWaiterPassword(password);
                        startActivity(new Intent(WaiterLoginActivity.this,BaseActivity.class));
                        // Calling finish after starting BaseActivity removes this screen, so back
                        // navigation does not return to it.
                        finish();

                        LogUtils.debug("Waiter login successful",
                                " Waiter Name : "+SharedPrefUtils.getWaiterUsername());

                    }
                    hideLoader();
                }

                @Override
                public void OnOperationFailed(final String msg) {
                    // Posting through runOnUiThread shows the toast on the UI thread whichever
                    // thread calls this, and hideLoader does its own posting.
                    WaiterLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WaiterLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    hideLoader();
                }

            });

        }else{
            // No request is made in this branch; hideLoader checks for null, so calling it without
            // a shown loader does nothing.
            hideLoader();
        }
    }

    /**
     * Shows a new progress dialog when none is showing, otherwise only replaces the message of the
     * visible one. An exception during show resets the field to null, so the next call creates a
     * fresh dialog.
     */
    class RunShowLoader implements Runnable {
        private String strMsg;
        public RunShowLoader(String strMsg) {
            this.strMsg = strMsg;
        }
        @Override
        public void run() {
            try {
                if (progressDialog == null
                        || (progressDialog != null && !progressDialog
                        .isShowing())) {
                    progressDialog = ProgressDialog.show(WaiterLoginActivity.this,
                            "", strMsg);
                } else if (progressDialog == null
                        || (progressDialog != null && progressDialog
                        .isShowing())) {
                    progressDialog.setMessage(strMsg);
                }
            } catch (Exception e) {
                progressDialog = null;
            }
        }
    }

    /**
     * May be called from any thread, because the work is posted to the UI thread.
     */
    public void showLoader(String msg) {
        runOnUiThread(new RunShowLoader(msg));
    }

    /**
     * Called by ForceUpdateChecker with a store URL. Update opens that URL, while "No, thanks"
     * just dismisses the dialog and leaves login usable.
     */
    @Override
    public void onUpdateNeeded(final String updateUrl) {

        AlertDialog dialog = new AlertDialog.Builder(WaiterLoginActivity.this)
                .setTitle("New version available")
                .setMessage("Please, update app to new version to continue reposting.")
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                redirectStore(updateUrl);
                            }
                        }).setNegativeButton("No, thanks",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    private void redirectStore(String updaterUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updaterUrl));
        // NEW_TASK starts the viewer for the URL in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The empty body consumes the Back press, so the back key cannot leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Dismisses the shared dialog on the UI thread, then sets the field to null, so the next
     * showLoader builds a new dialog.
     */
    public void hideLoader() {
        WaiterLoginActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
