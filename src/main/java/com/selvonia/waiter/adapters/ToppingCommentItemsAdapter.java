/*
 * Shows a grid of comment options, each with a checked or unchecked image taken from the item's
 * isSelected. A tap toggles isSelected on the CommentsDO itself and swaps the image, so the
 * selection lives in the shared objects rather than in the adapter. OrdersAdapter builds a new one
 * over an item's vecComments each time the comment dialog opens.
 */
package com.selvonia.waiter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvonia.waiter.R;
import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.objects.CommentsDO;

import java.util.Vector;

public class ToppingCommentItemsAdapter extends BaseAdapter {
    private Context context;
    private Vector<CommentsDO> vecItems;
    public ToppingCommentItemsAdapter(Context context,Vector<CommentsDO> vecCategories) {
        this.context = context;
        this.vecItems = vecCategories;
    }
    @Override
    public int getCount() {
        // A null or empty list gives an empty grid.
        return vecItems != null && vecItems.size() > 0 ? vecItems.size() : 0;
    }

    @Override
    public CommentsDO getItem(int position) {
        return vecItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommentsDO item=vecItems.get(position);
        // Inflated fresh on every bind; the image always reflects the current isSelected value.
        View itemView = LayoutInflater.from(context).inflate(R.layout.topping_grid_item, null);
        final TextView tv=(TextView)itemView.findViewById(R.id.tvItem);
        final ImageView checkBox=(ImageView)itemView.findViewById(R.id.checkBox);

        tv.setText(item.comment);
        tv.setTypeface(AppConstants.type);

        if(item.isSelected){
            checkBox.setImageResource(R.drawable.checked);
        }
        else
        {
            checkBox.setImageResource(R.drawable.unchecked);
        }
        itemView.setTag(item);
        // Toggle the selection on tap
        itemView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Flips the flag on the shared object and updates only this cell's image, without
                // notifyDataSetChanged; a new adapter over the same list starts with the same
                // selections.
                if(item.isSelected){
                    item.isSelected=false;
                    checkBox.setImageResource(R.drawable.unchecked);
                }
                else{
                    item.isSelected=true;
                    checkBox.setImageResource(R.drawable.checked);
                }
            }
        });



        return itemView;
    }
}
