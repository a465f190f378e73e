/*
 * Lists restaurants by name, reusing each recycled row through a ViewHolder stored in its tag. It
 * uses a cell layout with two text views: the first shows RestName and the second is hidden on
 * every bind.
 */
package com.selvonia.waiter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvonia.waiter.R;
import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.objects.RestaurantsDO;

import java.util.Vector;

public class RestaurantsAdapter extends BaseAdapter
{
    private Vector<RestaurantsDO> restList;
    private LayoutInflater layoutInflater;

    public RestaurantsAdapter(Context context, Vector<RestaurantsDO> listData) {
        this.restList = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return restList.size();
    }

    @Override
    public Object getItem(int position) {
        return restList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views looked up only when no recycled view is given; later
        // binds read the holder back from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.restro_lv_cell, null);
            holder = new ViewHolder();
            holder.restName = (TextView) convertView.findViewById(R.id.tvPrinterName);
            holder.printerIP = (TextView) convertView.findViewById(R.id.tvPrinterIP);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The width is in pixels, and setWidth fixes the name view at exactly 200 pixels.
        holder.restName.setWidth(200);
        holder.restName.setTypeface(AppConstants.type_bold);
        holder.printerIP.setTypeface(AppConstants.type_bold);
        holder.restName.setText(restList.get(position).RestName);
        // This field is hidden on every bind, so recycled rows never show it.
        holder.printerIP.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Keeps the two looked-up text views with the row, so rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView restName;
        TextView printerIP;
    }
}
