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

	private Vector<MenuCategoryDO> vecCaterory ;
	private Context context;

	public CategoryAdapter(Context context,Vector<MenuCategoryDO> vecCaterory) {
		this.context = context;
		this.vecCaterory = vecCaterory;
	}
	
	public void refresh(Vector<MenuCategoryDO> vecCategory){
		this.vecCaterory = vecCategory;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(vecCaterory!=null && vecCaterory.size()>0)
			return vecCaterory.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return vecCaterory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		convertView = inflater.inflate(R.layout.category_item, null);
		TextView tvCategoryItem = (TextView) convertView.findViewById(R.id.tvCategoryItem);
		tvCategoryItem.setText(vecCaterory.get(position).categoryName);
		return convertView;
	}
	
	

}
