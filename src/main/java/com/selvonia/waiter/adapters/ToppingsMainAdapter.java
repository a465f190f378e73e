/*
 * Expandable list in which each group is an add-on category whose header shows its name, maximum
 * and minimum, and whose one child row is a grid of all that category's add-ons. Each grid gets a
 * ToppingItemsAdapter over the category's own add-on vector, with the category maximum as its
 * selection cap, so taps in the grid change the AddonsDO objects held inside the categories.
 * getAllToppings hands back that same vector, so it carries the current selections; refreshExpands
 * swaps the whole vector and redraws.
 */
package com.selvonia.waiter.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvonia.waiter.R;
import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.objects.AddonCategoryDO;

import java.util.Vector;

public class ToppingsMainAdapter extends BaseExpandableListAdapter {

    Context context;
    Vector<AddonCategoryDO> vecToppings;

    public ToppingsMainAdapter(Context context, Vector<AddonCategoryDO> vecToppings) {
        this.context = context;
        this.vecToppings = vecToppings;
    }

    public Vector<AddonCategoryDO> getAllToppings() {
        return vecToppings;

    }

    /**
     * Keeps the passed vector itself as the new data; later changes to it show up on the next
     * redraw.
     */
    public void refreshExpands(Vector<AddonCategoryDO> temp) {
        vecToppings = temp;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return (vecToppings != null && vecToppings.size() > 0) ? (vecToppings.size()) : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group has at most one child, since all its add-ons go into a single grid; a null or
        // empty add-on list gives no child, so the group has nothing to expand.
        return (vecToppings.get(groupPosition).vecAddOnItemDO != null && vecToppings.get(groupPosition).vecAddOnItemDO.size() > 0) ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return vecToppings.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The whole add-on vector is the child, whatever childPosition is.
        return vecToppings.get(groupPosition).vecAddOnItemDO;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group the id is the same for every child.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(R.layout.topping_category, null);
        TextView tvTopingCategoryName = view.findViewById(R.id.tvTopingCategoryName);
        TextView tvMaxCategories = view.findViewById(R.id.tvMaxCategories);
        TextView tvMinCategories = view.findViewById(R.id.tvMinCategories);

        tvTopingCategoryName.setText(vecToppings.get(groupPosition).addOncat);
        // The numbers are concatenated into strings because TextView.setText(int) would read an
        // int as a resource id.
        tvMaxCategories.setText("" + vecToppings.get(groupPosition).maximum);
        tvMinCategories.setText("" + vecToppings.get(groupPosition).minimum);


        tvTopingCategoryName.setTypeface(AppConstants.type_bold);
        tvMaxCategories.setTypeface(AppConstants.type);


        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // Inflated anew for every call, so a new grid and adapter are built each time a group is
        // drawn.
        view = LayoutInflater.from(context).inflate(R.layout.topping_grid_child, null);
        GridView gvToppingItems = view.findViewById(R.id.gvToppingItems);

        if (vecToppings.get(groupPosition) != null && vecToppings.get(groupPosition).vecAddOnItemDO != null) {

            // Grid height grows with the number of rows (two items per row)
            int height;
            // Rows of two items, a last single item making a row, e.g. 5 items give 3 rows and a
            // height of 780 pixels; both branches compute the same value.
            float val = (float) Math.ceil(vecToppings.get(groupPosition).vecAddOnItemDO.size() / 2f);
            if (val % 2 == 0) {
                height = (int) (val * 260);
            } else {
                height = (int) (val * 260);
            }

            // The computed height is set on the grid so its rows take their space inside the list
            // row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.CENTER_VERTICAL;

            gvToppingItems.setLayoutParams(params);
            // The category maximum becomes the grid's cap; a maximum of 0 leaves selection
            // unlimited.
            ToppingItemsAdapter toppingItemsAdapter = new ToppingItemsAdapter(context, vecToppings.get(groupPosition).vecAddOnItemDO, vecToppings.get(groupPosition).maximum);


            gvToppingItems.setAdapter(toppingItemsAdapter);

        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as rows; taps are handled by the listeners on each grid
        // item.
        return false;
    }
}
