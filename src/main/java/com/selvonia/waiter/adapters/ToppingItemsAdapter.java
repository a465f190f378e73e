/*
 * Shows a category's add-ons in a grid, each with a checked or unchecked image, and turns taps
 * into changes of the isSelected flag on the AddonsDO objects themselves, so whoever holds the
 * same vector reads the selections from it. A cap limits how many may be selected at once: a tap
 * that would select past it is refused with a toast, while deselecting is always allowed.
 */
package com.selvonia.waiter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvonia.waiter.R;
import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.objects.AddonsDO;

import java.util.Vector;

public class ToppingItemsAdapter extends BaseAdapter {

    private Context context;
    private Vector<AddonsDO> vecItems;
    /**
     * Cap on selected items; 0 means no limit, because checkMaxSelection returns true for it
     * before comparing counts.
     */
    private int maxselection = 0;
    Toast toast;

    public ToppingItemsAdapter(Context context, Vector<AddonsDO> vecItems, int maxselection) {
        this.context = context;
        this.vecItems = vecItems;
        this.maxselection = maxselection;
    }

    @Override
    public int getCount() {
        return (vecItems != null && vecItems.size() > 0) ? (vecItems.size()) : 0;
    }

    @Override
    public AddonsDO getItem(int position) {
        return vecItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final AddonsDO item = vecItems.get(position);
        // A new row is inflated on each call; the item is put in the view's tag so the click
        // listener reads the item bound to the view it was tapped on.
        view = LayoutInflater.from(context).inflate(R.layout.topping_grid_item, null);
        TextView tv = (TextView) view.findViewById(R.id.tvItem);
        final ImageView checkBox = (ImageView) view.findViewById(R.id.checkBox);
        tv.setText(item.name);
        tv.setTypeface(AppConstants.type);
        if (item.isSelected) {
            checkBox.setImageResource(R.drawable.checked);
        } else
            checkBox.setImageResource(R.drawable.unchecked);
        view.setTag(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddonsDO itemDo = (AddonsDO) v.getTag();

                // An already selected item falls through to deselection whatever the count; a new
                // selection needs room under the cap.
                if (checkMaxSelection() || itemDo.isSelected) {
                    if (itemDo.isSelected) {
                        itemDo.isSelected = false;
                        checkBox.setImageResource(R.drawable.unchecked);
                    } else {
                        itemDo.isSelected = true;
                        // Selecting resets the add-on's quantity to 1; the image is swapped in
                        // place without notifying the adapter.
                        itemDo.quantity = 1;
                        checkBox.setImageResource(R.drawable.checked);
                    }
                } else {
                    Toast.makeText(context, "You can't select more than " + maxselection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Counts the selected items across the whole vector on each tap, e.g. with a cap of 2 and two
     * selected the count 2 is not below 2, so it returns false and the toast is shown.
     */
    private boolean checkMaxSelection() {
        int count = 0;

        for (AddonsDO items : vecItems) {
            if (items.isSelected) {
                count++;
            }
        }

        if (maxselection == 0) {
            return true;
        }

        if (count < maxselection) {
            return true;
        } else {
            return false;
        }
    }
}
