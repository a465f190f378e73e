/*
 * Adapts a Vector of menu categories to a list widget, showing each category's name in a
 * category_item row. refresh swaps in a new vector and tells the view to redraw.
 */
package com.selvonia.waiter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvonia.waiter.R;
import com.selvonia.waiter.objects.MenuCategoryDO;

import java.util.Vector;

public class CategoryAdapter  extends BaseAdapter{

	private Vector<MenuCategoryDO> vecCategory ;
	private Context context;

	public CategoryAdapter(Context context,Vector<MenuCategoryDO> vecCategory) {
		this.context = context;
		this.vecCategory = vecCategory;
	}
	
	public void refresh(Vector<MenuCategoryDO> vecCategory){
		this.vecCategory = vecCategory;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty vector reports zero rows, so the list requests no items from it.
		if(vecCategory!=null && vecCategory.size()>0)
			return vecCategory.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return vecCategory.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable across a refresh.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// A fresh row is inflated on every call; the convertView passed in is discarded rather
		// than reused.
		convertView = inflater.inflate(R.layout.category_item, null);
		TextView tvCategoryItem = (TextView) convertView.findViewById(R.id.tvCategoryItem);
		tvCategoryItem.setText(vecCategory.get(position).categoryName);
		return convertView;
	}
	
	

}
