/*
 * Entry screen for the restaurant owner. It validates email and password, fetches the account's
 * restaurants through GetFullRestaurantInfo, and lets the owner pick one from a dialog. The chosen
 * restaurant id is written to SharedPrefUtils and the waiter login is opened; on later starts, a
 * saved restaurant id and oauth token send the user straight there.
 */
package com.selvonia.waiter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.selvonia.waiter.adapters.RestaurantsAdapter;
import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.listeners.GetFullRestaurantInfoListener;
import com.selvonia.waiter.networkoperations.GetFullRestaurantInfo;
import com.selvonia.waiter.objects.RestaurantsDO;
import com.selvonia.waiter.utils.NetworkUtility;
import com.selvonia.waiter.utils.SharedPrefUtils;

import java.util.Vector;

/**
 * The launcher: the restaurant owner's login. On success the restaurants are listed; the one
 * picked is saved and the waiter login opens. A stored restaurant and token skip this screen.
 */
public class RestaurantLoginActivity extends Activity {

    private ProgressDialog progressDialog;
    private EditText edtUserName, edtPassword;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values must be non-empty to skip; returning before setContentView means no views
        // are built and the fields stay null.
        if (!SharedPrefUtils.getRestaurantId().equals("") && !SharedPrefUtils.getOauthToken().equals("")) {
            openWaiterLogin();
            return;
        }
        setContentView(R.layout.login_layout);
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        ((CheckBox) findViewById(R.id.saveLoginCheckBox)).setVisibility(View.GONE);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so with no network the fields are not validated
                // at all.
                if (NetworkUtility.isNetworkConnectionAvailable(RestaurantLoginActivity.this)) {
                    String email = edtUserName.getText().toString().trim();
                    String password = edtPassword.getText().toString().trim();
                    // Only the first empty field gets an error; a blank password is flagged only
                    // once the email is filled. Values are trimmed, so all-space input counts as
                    // empty.
                    if (email.equalsIgnoreCase("")) {
                        edtUserName.setError("Enter Email");
                    } else if (password.equalsIgnoreCase("")) {
                        edtPassword.setError("Enter Password");
                    } else {
                        getDataFromServer(email, password);
                    }
                } else {
                    Toast.makeText(RestaurantLoginActivity.this, "No Network connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getDataFromServer(String email, String password) {
        // Blocks the screen until one of the two callbacks dismisses it.
        progressDialog = ProgressDialog.show(this, "", "Please wait...");
        new GetFullRestaurantInfo().getFullInfo(email, password, new GetFullRestaurantInfoListener() {
            @Override
            public void onOperationCompleted(String result) {
                progressDialog.dismiss();
                // The result string is not read; the restaurants come from the MasterDO held by
                // AppConstants, which PDAApplication creates at start.
                showRestaurants(AppConstants.getInstance().getMasterDO().metaDataDO.vecRestaurantsDo);
            }

            @Override
            public void OnOperationFailed(String error) {
                progressDialog.dismiss();
                Toast.makeText(RestaurantLoginActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showRestaurants(final Vector<RestaurantsDO> vecRestaurants) {
        new AlertDialog.Builder(this)
                .setTitle("Select Restaurant")
                .setAdapter(new RestaurantsAdapter(this, vecRestaurants), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, indexed into the same vector the adapter was
                        // built from; the id is stored as text.
                        SharedPrefUtils.saveRestaurantId("" + vecRestaurants.get(which).RestID);
                        openWaiterLogin();
                    }
                }).show();
    }

    private void openWaiterLogin() {
        startActivity(new Intent(this, WaiterLoginActivity.class));
        // Finishing removes this screen from the back stack, so Back from the waiter login does
        // not return here.
        finish();
    }
}
