/*
 * Backs a list of menu items where each row shows the item name and its pending quantity, plus two
 * touch buttons: the left one removes one unit from the order and the right one adds one. The
 * right button opens a full-screen dialog instead when the item has several servings or add-on
 * categories. In that dialog, serving labels pick the serving, an expandable list shows that
 * serving's add-on categories, and confirming copies the selected add-ons onto the item before
 * handing it to OrdersFragment.addItem. The order type lives in a static field shared by every
 * instance, and every order change clears AppConstants.isKotSubmitted.
 */
package com.selvonia.waiter.adapters;

import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvonia.waiter.R;
import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.fragments.OrdersFragment;
import com.selvonia.waiter.objects.AddonCategoryDO;
import com.selvonia.waiter.objects.AddonsDO;
import com.selvonia.waiter.objects.ItemsDO;
import com.selvonia.waiter.objects.PriceAvailabilityDO;

import java.util.HashMap;
import java.util.Vector;

public class MenuAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Rows index this vector directly by position; refreshList replaces it as a whole.
	 */
	Vector<ItemsDO> vecItemsDO;
	/**
	 * Order type id used as the inner key of each serving's price and availability map. It is
	 * static, so all adapters share it, and it stays 0 until refreshList receives a non-zero
	 * value.
	 */
	public static int otype_id = 0;
	/**
	 * Holds the dialog from the latest showToppingsDialog call, so cancel and confirm dismiss only
	 * that one.
	 */
	Dialog popupDialog;
	ExpandableListView epandToppings;
	LinearLayout llMainCategories;
	/**
	 * Add-on adapter of the open dialog; showToppingsDialog builds it for the first serving and
	 * serving label clicks reuse or rebuild it.
	 */
	private ToppingsMainAdapter toppingsMainAdapter;
	ImageView ivAddTopping, ivCancelTopping;
	TextView tvMainItemName;
	private Activity activity;
	/**
	 * Set only when the selected serving has a non-zero availability for otype_id.
	 */
	private boolean isAvailable = false;

	/**
	 * Static so code outside this adapter can reach the message view of the most recently opened
	 * dialog.
	 */
	public static TextView tvToast;

	public MenuAdapter(Activity a, Vector<ItemsDO> vecItemsDO) {
		this.context = a;
		this.vecItemsDO = vecItemsDO;
		activity = a;

	}

	@Override
	public int getCount() {

		// A null vector counts as empty, so the list shows no rows instead of failing.
		return ((vecItemsDO != null && vecItemsDO.size() > 0) ? vecItemsDO
				.size() : 0);
	}

	@Override
	public ItemsDO getItem(int position) {
		return vecItemsDO.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever refreshList supplies a different
		// vector.
		return position;
	}

	@Override
	public View getView(final int position, View recycledView, ViewGroup parent) {
		// A new row is inflated on every call and recycledView is ignored; the touch listeners
		// below capture this row's views and position.
		final View convertView = LayoutInflater.from(context).inflate(R.layout.menu_item,
				null);

		final TextView tvMenuItem = (TextView) convertView
				.findViewById(R.id.tvMenuItem);
		Button btnLeft = (Button) convertView.findViewById(R.id.btnLeft);
		Button btnRight = (Button) convertView.findViewById(R.id.btnRight);

		// An isGAvailable of 0 greys the row before any touch.
		if (vecItemsDO.get(position).isGAvailable == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.menu_item_not_available));
			tvMenuItem.setTextColor(context.getResources().getColor(
					R.color.menu_item_not_available_text_color));
		}

		// The listener returns false, so the button's own touch handling still runs after this
		// one.
		btnLeft.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					convertView.setBackgroundResource(R.drawable.left_click);
					break;
				case MotionEvent.ACTION_UP:
					if (vecItemsDO.get(position).isGAvailable == 0) {
						Toast.makeText(context,
								"Currently Item is not Available",
								Toast.LENGTH_SHORT).show();
						convertView.setBackgroundColor(context.getResources()
								.getColor(R.color.menu_item_not_available));
						tvMenuItem.setTextColor(context
								.getResources()
								.getColor(
										R.color.menu_item_not_available_text_color));

					} else {
						// Decrements only while the quantity is positive: 2 becomes 1 and the row
						// then reads "Name (1)", while at 0 nothing is removed.
						if (vecItemsDO.get(position).quantityTemp > 0) {
							// This is the same object that is decremented next, so removeItem sees
							// the lowered quantity.
							ItemsDO menuItemsDO = vecItemsDO.get(position);
							vecItemsDO.get(position).quantityTemp = vecItemsDO
									.get(position).quantityTemp - 1;
							// Passes the current static otype_id back, so this call only redraws
							// the rows.
							refreshList(vecItemsDO, otype_id);
							OrdersFragment.removeItem(menuItemsDO, context);
							AppConstants.isKotSubmitted = false;
						}

						convertView.setBackgroundResource(R.drawable.background);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					convertView.setBackgroundResource(R.drawable.background);
					break;
				case MotionEvent.ACTION_HOVER_EXIT:
					convertView.setBackgroundResource(R.drawable.background);
					break;
				}
				return false;
			}
		});

		btnRight.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					convertView.setBackgroundResource(R.drawable.right_click);
					break;
				case MotionEvent.ACTION_UP:
					ItemsDO menuItemsDO = vecItemsDO.get(position);
					// Reset on every release because the field is shared by all rows of this
					// adapter.
					isAvailable = false;
					if (menuItemsDO.isGAvailable == 0) {
						Toast.makeText(context,
								"Currently Item is not Available",
								Toast.LENGTH_SHORT).show();
						convertView.setBackgroundColor(context.getResources()
								.getColor(R.color.menu_item_not_available));
						tvMenuItem.setTextColor(context
								.getResources()
								.getColor(
										R.color.menu_item_not_available_text_color));
						break;
					}
					// The first serving becomes the selected serving unless it is blank, in which
					// case the earlier servingName is kept.
					if (menuItemsDO != null
							&& !(menuItemsDO.serving.get(0)
									.equalsIgnoreCase(""))) {
						menuItemsDO.servingName = menuItemsDO.serving.get(0);
					}
					// Lookup runs serving name, then order type, then PriceAvailabilityDO. A
					// missing entry at either level counts as unavailable, as does availability 0;
					// for example, serving "Large" with otype_id 2 and availability 0 shows the
					// toast.
					HashMap<Integer, PriceAvailabilityDO> hmTempPriceAvailability = menuItemsDO.hashPriceAvailabilityDO
							.get(menuItemsDO.servingName);
					if (hmTempPriceAvailability != null) {
						PriceAvailabilityDO tempPriceAvailability = hmTempPriceAvailability
								.get(otype_id);
						if (tempPriceAvailability != null
								&& tempPriceAvailability.availability != 0) {
							isAvailable = true;
						}
					}

					// Only an isGAvailable of exactly 1 passes here, so other non-zero values are
					// rejected too.
					if (menuItemsDO.isGAvailable != 1 || !isAvailable) {
						Toast.makeText(context,
								"Currently Item is not Available",
								Toast.LENGTH_SHORT).show();
						convertView.setBackgroundColor(context.getResources()
								.getColor(R.color.menu_item_not_available));
						tvMenuItem.setTextColor(context
								.getResources()
								.getColor(
										R.color.menu_item_not_available_text_color));
						break;
					}
					// The dialog is opened only when there is a choice to make: more than one
					// serving, or any add-on category entry. Otherwise the item is added straight
					// away with no add-ons.
					if (((menuItemsDO.serving != null && menuItemsDO.serving
							.size() > 1) || (menuItemsDO.hashVecAddonCategoryDO != null && menuItemsDO.hashVecAddonCategoryDO
							.size() > 0))) {
						showToppingsDialog(menuItemsDO, activity);
					} else {
						refreshList(vecItemsDO, otype_id);
						OrdersFragment.addItem(menuItemsDO, otype_id);
						AppConstants.isKotSubmitted = false;
					}

					convertView.setBackgroundResource(R.drawable.background);
					break;
				case MotionEvent.ACTION_CANCEL:
					convertView.setBackgroundResource(R.drawable.background);
					break;
				// Only the right button resets its pressed look when the finger moves.
				case MotionEvent.ACTION_MOVE:
					convertView.setBackgroundResource(R.drawable.background);
					break;
				case MotionEvent.ACTION_HOVER_EXIT:
					convertView.setBackgroundResource(R.drawable.background);
					break;
				}
				return false;
			}
		});

		// Shows the pending quantity in parentheses, for example "Soup (3)", and the bare name at
		// 0.
		if (vecItemsDO.get(position).quantityTemp > 0) {
			tvMenuItem.setText(vecItemsDO.get(position).name + " ("
					+ vecItemsDO.get(position).quantityTemp + ")");
		} else {
			tvMenuItem.setText(vecItemsDO.get(position).name);
		}

		return convertView;
	}

	/**
	 * A zero order type keeps the previous static value, so callers can refresh without knowing
	 * the current type.
	 */
	public void refreshList(Vector<ItemsDO> vecMenuItemsTemp, int otype_id) {
		if (otype_id != 0)
			MenuAdapter.otype_id = otype_id;
		this.vecItemsDO = vecMenuItemsTemp;
		notifyDataSetChanged();
	}

	public void showToppingsDialog(final ItemsDO menuItemDO,
			final Activity context) {
		// The dialog is not cancelable, so only the cancel and add icons close it.
		popupDialog = new Dialog(context,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setCancelable(false);
		popupDialog.setCanceledOnTouchOutside(false);

		LinearLayout llPopup = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.toppings_layout, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupDialog.addContentView(llPopup, layoutParams);
		popupDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		popupDialog.show();

		tvMainItemName = (TextView) llPopup.findViewById(R.id.tvMainItemName);
		tvMainItemName.setTypeface(AppConstants.type_bold);
		tvMainItemName.setText(menuItemDO.name);

		epandToppings = (ExpandableListView) llPopup
				.findViewById(R.id.epandToppings);

		llMainCategories = (LinearLayout) llPopup
				.findViewById(R.id.llMainCategories);
		ivAddTopping = (ImageView) llPopup.findViewById(R.id.ivAddTopping);
		ivCancelTopping = (ImageView) llPopup
				.findViewById(R.id.ivCancelTopping);
		tvToast = (TextView) llPopup.findViewById(R.id.tvToast);

		// Consuming every group click keeps the groups expanded.
		epandToppings.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// do nothing, prevent the group collapse.
				return true;
			}
		});

		if (menuItemDO.hashVecAddonCategoryDO != null
				&& !menuItemDO.hashVecAddonCategoryDO.isEmpty()
				|| (menuItemDO.serving != null && menuItemDO.serving.size() > 1)) {
			// Labels are built first; addCattoLayout also clears earlier selections for every
			// serving, so the dialog opens with no add-ons chosen.
			addCattoLayout(llMainCategories, menuItemDO.hashVecAddonCategoryDO,
					menuItemDO, context);

			if (!(menuItemDO.serving.get(0).equalsIgnoreCase(""))) {
				menuItemDO.servingName = menuItemDO.serving.get(0);
			}

			// The initial add-on list belongs to the first serving and matches the bold,
			// underlined first label. If that serving has no category entry, the adapter receives
			// null.
			toppingsMainAdapter = new ToppingsMainAdapter(activity,
					menuItemDO.hashVecAddonCategoryDO
							.get(menuItemDO.serving.get(0)));
			epandToppings.setAdapter(toppingsMainAdapter);

			if (toppingsMainAdapter != null
					&& toppingsMainAdapter.getGroupCount() > 0) {
				for (int i = 0; i < toppingsMainAdapter.getGroupCount(); i++) {
					epandToppings.expandGroup(i);
				}
			}
		}

		ivCancelTopping.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupDialog != null) {
					popupDialog.dismiss();
				}
			}
		});

		ivAddTopping.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The chosen serving must be available for the order type too; the right button
				// checked only the first one.
				HashMap<Integer, PriceAvailabilityDO> hmServingAvailability = menuItemDO.hashPriceAvailabilityDO
						.get(menuItemDO.servingName);
				// The dialog stays open when this check fails, so another serving can be picked.
				if (hmServingAvailability == null || hmServingAvailability.get(otype_id) == null
						|| hmServingAvailability.get(otype_id).availability == 0) {
					Toast.makeText(context, "Currently Item is not Available",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// If no add-on adapter exists, nothing is added, but the list still refreshes and
				// the dialog closes.
				if (toppingsMainAdapter != null) {
					// A fresh vector replaces any selection left from an earlier confirm.
					menuItemDO.selectedAddonsDO = new Vector<AddonsDO>();
					// Walks every category the adapter reports and keeps the add-ons flagged
					// isSelected.
					Vector<AddonCategoryDO> vecAdaptToppings = toppingsMainAdapter
							.getAllToppings();

					if (vecAdaptToppings != null && vecAdaptToppings.size() > 0) {
						for (AddonCategoryDO topDO : vecAdaptToppings) {
							if (topDO.vecAddOnItemDO != null
									&& topDO.vecAddOnItemDO.size() > 0) {
								for (AddonsDO item : topDO.vecAddOnItemDO) {
									if (item.isSelected) {
										menuItemDO.selectedAddonsDO.add(item);
									}
								}
							}
						}
						OrdersFragment.addItem(menuItemDO, otype_id);
					} else {
						// With no categories, the item is still added, with an empty add-on
						// selection.
						OrdersFragment.addItem(menuItemDO, otype_id);
					}
					AppConstants.isKotSubmitted = false;
				}

				refreshList(vecItemsDO, otype_id);
				if (popupDialog != null) {
					popupDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Adds one label per serving to llMainCategories. Each label's tag holds that serving's
	 * category vector, which may be null. A blank serving still gets an unstyled, empty label, so
	 * child indexes stay aligned with the serving list.
	 */
	private void addCattoLayout(final LinearLayout llMainCategories,
			HashMap<String, Vector<AddonCategoryDO>> hashVecAddonCategoryDO,
			final ItemsDO menuItemDO, final Activity context) {
		for (int i = 0; i < menuItemDO.serving.size(); i++) {
			final TextView textView = new TextView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			if (!(menuItemDO.serving.get(i).trim().equalsIgnoreCase(""))) {
				textView.setText(menuItemDO.serving.get(i));
				textView.setTag(hashVecAddonCategoryDO.get(menuItemDO.serving
						.get(i)));
				textView.setTextColor(activity.getResources().getColor(
						R.color.topping_items_text_color));
				textView.setTypeface(AppConstants.type);
				textView.setTextSize(18);
				textView.setPadding(10, 5, 10, 5);
				layoutParams.setMargins(30, 20, 30, 20);
			}

			// The first label starts bold and underlined to match the add-on list shown first.
			if (i == 0) {
				textView.setTypeface(AppConstants.type_bold);
				textView.setPaintFlags(textView.getPaintFlags()
						| Paint.UNDERLINE_TEXT_FLAG);
			}
			llMainCategories.addView(textView, layoutParams);

			// Only non-empty category vectors are cleared, because clearAllSelectedToppings
			// iterates its argument without a null check.
			if (hashVecAddonCategoryDO.get(menuItemDO.serving.get(i)) != null
					&& hashVecAddonCategoryDO.get(menuItemDO.serving.get(i))
							.size() > 0) {
				clearAllSelectedToppings(hashVecAddonCategoryDO.get(menuItemDO.serving
						.get(i)));
			}

			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The label text is the serving string itself, so it works directly as the key
					// into hashPriceAvailabilityDO at confirm.
					menuItemDO.servingName = textView.getText().toString();

					// Every label is reset first; setPaintFlags(0) clears all paint flags,
					// including the underline set on the previous choice.
					for (int i = 0; i < llMainCategories.getChildCount(); i++) {
						TextView textView = (TextView) llMainCategories
								.getChildAt(i);
						textView.setTypeface(AppConstants.type);
						textView.setPaintFlags(0);
					}

					textView.setTypeface(AppConstants.type_bold);
					textView.setPaintFlags(textView.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);

					// The tag was set in the loop above to this label's category vector, or to
					// null.
					Vector<AddonCategoryDO> multipleToppingsDO = (Vector<AddonCategoryDO>) view
							.getTag();
					if (multipleToppingsDO != null
							&& multipleToppingsDO.size() > 0) {
						// Selections are cleared before the switch, so moving between servings
						// never carries add-ons across.
						if (toppingsMainAdapter != null) {

							for (AddonCategoryDO topDO : multipleToppingsDO) {
								if (topDO.vecAddOnItemDO != null
										&& topDO.vecAddOnItemDO.size() > 0) {
									for (AddonsDO item : topDO.vecAddOnItemDO) {
										item.isSelected = false;
									}
								}
							}

							// The existing adapter takes the new serving's categories instead of a
							// new adapter being built.
							toppingsMainAdapter
									.refreshExpands(multipleToppingsDO);
						} else {
							for (AddonCategoryDO topDO : multipleToppingsDO) {
								if (topDO.vecAddOnItemDO != null
										&& topDO.vecAddOnItemDO.size() > 0) {
									for (AddonsDO item : topDO.vecAddOnItemDO) {
										item.isSelected = false;
									}
								}
							}
							toppingsMainAdapter = new ToppingsMainAdapter(
									context, multipleToppingsDO);
							epandToppings.setAdapter(toppingsMainAdapter);
						}

						// Groups are expanded again because the new categories arrive collapsed.
						if (toppingsMainAdapter != null
								&& toppingsMainAdapter.getGroupCount() > 0) {
							for (int i = 0; i < toppingsMainAdapter
									.getGroupCount(); i++) {
								epandToppings.expandGroup(i);
							}
						}
					} else {
						// A serving without categories leaves the add-on list empty through a null
						// list.
						if (toppingsMainAdapter != null) {
							toppingsMainAdapter.refreshExpands(null);
						} else {
							toppingsMainAdapter = new ToppingsMainAdapter(
									context, null);
							epandToppings.setAdapter(toppingsMainAdapter);
						}
					}
				}
			});

		}
	}

	/**
	 * Sets isSelected to false on every add-on of every category, skipping categories whose item
	 * vector is null or empty. Callers pass only non-null vectors.
	 */
	public void clearAllSelectedToppings(Vector<AddonCategoryDO> multipleToppingsDO) {
		for (AddonCategoryDO topDO : multipleToppingsDO) {
			if (topDO.vecAddOnItemDO != null
					&& topDO.vecAddOnItemDO.size() > 0) {
				for (AddonsDO item : topDO.vecAddOnItemDO) {
					item.isSelected = false;
				}
			}
		}
	}

}
