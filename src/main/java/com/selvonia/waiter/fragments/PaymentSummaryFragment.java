/*
 * Dialog showing the bill summary for one table. Table number and name come from the fragment
 * arguments; once the view is built it asks ServiceMethods for the table's order when a network is
 * available, showing a progress dialog meanwhile. The listener's callbacks are posted to the UI
 * thread, where the result fills the subtotal, discount, tax and grand total fields and the list
 * of paid items before the loader is hidden. A tap on the root layout or the close image dismisses
 * the dialog. The progress dialog lives in one field that showLoader creates or retitles and
 * hideLoader dismisses and clears.
 */
package com.selvonia.waiter.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvonia.waiter.R;
import com.selvonia.waiter.adapters.OrdersAdapter;
import com.selvonia.waiter.listeners.TableInformationReceivedListener;
import com.selvonia.waiter.networkoperations.ServiceMethods;
import com.selvonia.waiter.objects.DiscountAndItemsDO;
import com.selvonia.waiter.objects.OrderedMenuItemsDO;
import com.selvonia.waiter.utils.NetworkUtility;

import java.text.DecimalFormat;
import java.util.Vector;

public class PaymentSummaryFragment extends DialogFragment {
    private static final String ARG_POSITION = "position";
    ImageView ivOrderFragment;
    private int tableNumber;
    private String tableName = "";
    View layout;
    private ListView lvOrderedItems;
    private OrdersAdapter adapter;
    /**
     * Replaced by the result's list when data is bound.
     */
    public Vector<OrderedMenuItemsDO> vecPaidItemsDOs = new Vector<>();
    private ProgressDialog progressDialog;
    /**
     * Activity used to post back to the UI thread from network callbacks; set by newInstance and
     * again in onCreate, for a dialog that is recreated with its activity.
     */
    private Activity mContext;
    private LinearLayout paymntsmry;

    private TextView tvTableNumber, tvDiscount, tvTaxes, tvSubTotal, tvGrandTotal;

    /**
     * Sets no arguments; the caller must supply a bundle with "tableNumber" and "tableName" before
     * the dialog is created, since onCreate reads them from getArguments.
     */
    public static PaymentSummaryFragment newInstance(Activity context) {
        PaymentSummaryFragment f = new PaymentSummaryFragment();
        f.mContext = context;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        getArguments().getInt(ARG_POSITION);
        // A missing key yields 0 for the number and null for the name.
        tableNumber = getArguments().getInt("tableNumber");
        tableName = getArguments().getString("tableName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);

        layout = inflater.inflate(R.layout.payment_summary_layout, null);

        initializeControlls();
        fl.addView(layout);

        // Runs after initializeControlls so the views bindData writes to are already bound.
        onTableSelected(tableNumber);
        // Sets the enter and exit animation style on the dialog's window.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        paymntsmry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ivOrderFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return fl;
    }


    /**
     * Needs the layout inflated first, as every lookup goes through it.
     */
    private void initializeControlls() {
        lvOrderedItems = layout.findViewById(R.id.lvOrderedItems);
        tvTaxes = layout.findViewById(R.id.tvTaxes);
        tvGrandTotal = layout.findViewById(R.id.tvGrandTotal);
        tvDiscount = layout.findViewById(R.id.tvDiscount);
        tvSubTotal = layout.findViewById(R.id.tvSubTotal);
        tvTableNumber = layout.findViewById(R.id.tvTableNumber);
        ivOrderFragment = layout.findViewById(R.id.ivOrderFragment);
        paymntsmry = layout.findViewById(R.id.paymntsmry);
    }

    private void bindData(DiscountAndItemsDO discountItems) {
        // A null result leaves the totals and list as they were.
        if (discountItems != null) {
            // Always two decimals, e.g. 5 becomes "5.00" and 3.1 becomes "3.10"; with "##" no
            // integer digit is required, so 0.5 becomes ".50".
            DecimalFormat decim = new DecimalFormat("##.##");
            decim.setMaximumFractionDigits(2);
            decim.setMinimumFractionDigits(2);
            vecPaidItemsDOs = discountItems.vecPaidItemsDO;
            tvGrandTotal.setText("" + decim.format(discountItems.finalPrice));
            tvSubTotal.setText("" + decim.format(discountItems.totalPrice));
            tvDiscount.setText("" + decim.format(discountItems.totalDiscounts));
            tvTaxes.setText("" + decim.format(discountItems.totalTax));
            // The header shows the table name from the arguments, not the number.
            tvTableNumber.setText("Bill Summary -  " + tableName);

            // A new adapter is built over the result's items on each bind.
            adapter = new OrdersAdapter(getActivity(), vecPaidItemsDOs);
            lvOrderedItems.setAdapter(adapter);
        }
    }

    public void onTableSelected(int tableNumber) {
        // Without a network only a toast is shown; no loader starts and the fields stay empty.
        if (NetworkUtility.isNetworkConnectionAvailable(getActivity())) {
            showLoader();
            ServiceMethods.getItemsByTableNumber(tableNumber, new TableInformationReceivedListener() {
                @Override
                public void onError(String msg) {
                    // Callbacks may arrive off the UI thread, so toasts and view updates are
                    // posted through mContext.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            hideLoader();
                        }
                    });
                }

                @Override
                public void onCompleted(final DiscountAndItemsDO discountItems) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Data is bound before the loader is hidden, both on the UI thread.
                            bindData(discountItems);
                            hideLoader();
                        }
                    });
                }
            });
        } else {
            Toast.makeText(getActivity(), "No Network connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Retitles the dialog when one exists and is showing; otherwise, null or not showing, it opens
     * a new one and keeps it in progressDialog.
     */
    class RunShowLoader implements Runnable {
        private String strMsg;

        public RunShowLoader(String strMsg) {
            this.strMsg = strMsg;
        }

        @Override
        public void run() {
            try {
                if (progressDialog != null && (progressDialog == null || progressDialog.isShowing())) {
                    if (progressDialog == null || (progressDialog != null && progressDialog.isShowing())) {
                        progressDialog.setMessage(strMsg);
                    }
                } else {
                    progressDialog = ProgressDialog.show(getActivity(), "", strMsg);
                }
            } catch (Exception e) {
                // On failure the field is cleared so the next call tries to open a fresh dialog.
                progressDialog = null;
            }
        }
    }

    public void showLoader() {
        // Posts through getActivity(), while hideLoader posts through mContext.
        getActivity().runOnUiThread(new RunShowLoader("Loading..."));
    }

    public void showLoader(String msg) {
        getActivity().runOnUiThread(new RunShowLoader(msg));
    }

    /**
     * Clears the field after dismissing so the next showLoader opens a new dialog instead of
     * retitling an old one.
     */
    public void hideLoader() {
        mContext.runOnUiThread(new Runnable() {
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
