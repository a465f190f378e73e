/*
 * Shows tables as buttons, each with a comment strip, coloured by occupancy and bill state. Both
 * the button and the strip report the table's ID, name and oTypeID to the TableSelectedListener.
 * Touching the strip of a free table first marks a new guest and opens the guest-info dialog in
 * OrdersFragment.
 */
package com.selvonia.waiter.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selvonia.waiter.R;
import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.fragments.OrdersFragment;
import com.selvonia.waiter.listeners.TableSelectedListener;
import com.selvonia.waiter.objects.TablesDONew;

import java.util.Vector;

public class TableAdapter extends BaseAdapter {
    private Context context;
    public Vector<TablesDONew> vecTableItems;
    /**
     * Receives every table selection from both views of a row.
     */
    TableSelectedListener listener;


    public TableAdapter(Context context, Vector<TablesDONew> itemList, TableSelectedListener listener) {
        this.context = context;
        vecTableItems = itemList;
        this.listener = listener;

    }

    @Override
    public int getCount() {

        return vecTableItems != null && vecTableItems.size() > 0 ? vecTableItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return vecTableItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refreshTables(Vector<TablesDONew> vec) {
        vecTableItems = vec;
        notifyDataSetChanged();

    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every bind; convertView is not reused.
        View tblView = LayoutInflater.from(context).inflate(R.layout.table_item, null);
        final TextView tableCmnt = (TextView) tblView.findViewById(R.id.tableCmnt);
        final Button btnTblItem = (Button) tblView.findViewById(R.id.btnTblItem);
        btnTblItem.setText("" + vecTableItems.get(position).name);
        tableCmnt.setText("" + vecTableItems.get(position).tableComment);

        // Only isActive equal to 1 counts as occupied; any other value gets the free-table
        // colours.
        if (vecTableItems.get(position).isActive == 1) {//table is occupied
            // bill_print 0 keeps the comment strip in medium text colour; any other value turns
            // the strip dark with white text.
            if (vecTableItems.get(position).bill_print == 0) {//bill print not issued
                btnTblItem.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color_dark));
                btnTblItem.setTextColor(context.getResources().getColor(R.color.white));
                tableCmnt.setTextColor(context.getResources().getColor(R.color.primary_text_color_medium));
            } else {

                btnTblItem.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color_dark));
                btnTblItem.setTextColor(context.getResources().getColor(R.color.white));
                tableCmnt.setTextColor(context.getResources().getColor(R.color.white));
                tableCmnt.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color_dark));
            }
        } else//table is free
        {
            // Free tables change only text colours, so both views keep their layout backgrounds.
            tableCmnt.setTextColor(context.getResources().getColor(R.color.primary_text_color_medium));
            btnTblItem.setTextColor(context.getResources().getColor(R.color.primary_text_color_medium));
        }

        tableCmnt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {


                    // Only isActive exactly 0 takes the new-guest path. The flag and dialog are
                    // set before the listener runs, and both branches then notify the listener
                    // with the same arguments.
                    if (vecTableItems.get(position).isActive == 0) {
                        AppConstants.isNewGuest = true;
                        OrdersFragment.showUserInfoDialog("0");
                        listener.onTableSelected(vecTableItems.get(position).tableID, vecTableItems.get(position).name, vecTableItems.get(position).oTypeID);
                    } else {
                        listener.onTableSelected(vecTableItems.get(position).tableID, vecTableItems.get(position).name, vecTableItems.get(position).oTypeID);
                    }


                } catch (Exception e) {

                    // Any exception from the dialog or the listener is printed and the tap is
                    // dropped.
                    e.printStackTrace();
                }
            }
        });

        btnTblItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // The button skips the guest-dialog step and only notifies the listener.
                    listener.onTableSelected(vecTableItems.get(position).tableID, vecTableItems.get(position).name, vecTableItems.get(position).oTypeID);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        return tblView;



    }
}
