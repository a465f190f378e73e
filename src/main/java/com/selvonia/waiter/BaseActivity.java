/*
 * Runs the waiter's main screen: a two-page pager (a menu fragment at 0, a root fragment at 1)
 * inside a drawer layout whose left drawer lists menu categories and whose right drawer shows a
 * grid of tables. On creation it requests the menu and the tables through ServiceMethods, and each
 * callback does its UI work through runOnUiThread. Tapping a table calls onTableSelected, which
 * loads that table's order into OrdersFragment and, depending on the checkout, payment and
 * bill-print flags, locks the pager and the category drawer and lays an overlay over the header
 * controls. The pager listener decides which drawer may open, and the shared vecCategory is filled
 * by loadMenuItems and read by displayQuantity, the category click handler and the page listener.
 */
package com.selvonia.waiter;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvonia.waiter.adapters.CategoryAdapter;
import com.selvonia.waiter.adapters.TableAdapter;
import com.selvonia.waiter.adapters.ToppingsMainAdapter;
import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.fragments.MenuFragment;
import com.selvonia.waiter.fragments.OrdersFragment;
import com.selvonia.waiter.fragments.RootFragment;
import com.selvonia.waiter.listeners.GetAllTablesListener;
import com.selvonia.waiter.listeners.GetCategoriesInfoListener;
import com.selvonia.waiter.listeners.TableInformationReceivedListener;
import com.selvonia.waiter.listeners.TableSelectedListener;
import com.selvonia.waiter.networkoperations.ServiceMethods;
import com.selvonia.waiter.objects.AddonCategoryDO;
import com.selvonia.waiter.objects.AddonsDO;
import com.selvonia.waiter.objects.DiscountAndItemsDO;
import com.selvonia.waiter.objects.ItemsDO;
import com.selvonia.waiter.objects.MenuCategoryDO;
import com.selvonia.waiter.objects.OrderedMenuItemsDO;
import com.selvonia.waiter.objects.TablesDONew;
import com.selvonia.waiter.utils.LockableViewPager;
import com.selvonia.waiter.utils.NetworkUtility;
import com.selvonia.waiter.utils.OverlayMsg;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Acts as the TableSelectedListener whose onTableSelected reloads a table's order, and as the
 * OverlayMsg event receiver, whose touch callback does nothing here.
 */
public class BaseActivity extends FragmentActivity implements
		TableSelectedListener, OverlayMsg.OverlayEvent {

	public DrawerLayout mDrawerlayout;
	public LinearLayout llCategories;
	public ListView lvLeftMenu;
	private Activity activity;
	public LinearLayout llRightMenu;
	public GridView gvRightMenu;
	public TextView tvTablesHeader;

	/**
	 * Never created in this class; onDestroy shuts it down only if other code has assigned it.
	 */
	public ScheduledExecutorService scheduleTaskExecutor;

	/**
	 * Null until the loadMenuItems callback replaces it with the server's categories; the items
	 * inside are mutated in place (quantityTemp, servingName) by displayQuantity and
	 * resetMenuItems.
	 */
	public Vector<MenuCategoryDO> vecCategory;
	/**
	 * Flat list of every menu item, passed to MenuFragment.setMenusItems alongside whichever
	 * category is chosen.
	 */
	public Vector<ItemsDO> vecAllMenuItems;

	public TableAdapter tableAdapter;
	public CategoryAdapter categoryAdapter;

	/* Toppings Dialog Controls */

	TextView tvMainItemName;
	ExpandableListView epandToppings;
	LinearLayout llMainCategories;
	ImageView ivAddTopping;
	ImageView ivCancelTopping;

	public Dialog popupDialog;

	private ProgressDialog progressDialog;
	private ToppingsMainAdapter toppingsMainAdapter;
	/**
	 * Static, so it holds the toast view of the most recently built tables dialog.
	 */
	public static TextView tvToast;

	private OverlayMsg ovm;
	/**
	 * Taken from the last onTableSelected call and forwarded to MenuFragment on each category
	 * change; 0 until a table is chosen.
	 */
	public int otype_id = 0;
	/**
	 * False while a checkout, payment or bill overlay is shown; the page listener then keeps the
	 * category drawer locked closed on every page.
	 */
	public boolean isEnabledScrolling = true;
	/**
	 * Records whether ovm currently has overlays applied, so onTableSelected removes them before
	 * applying a new set.
	 */
	private boolean isOverLayApplied = false;

	public LockableViewPager mViewPager;
	PagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		mDrawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		llCategories = (LinearLayout) findViewById(R.id.left_drawer);
		lvLeftMenu = (ListView) findViewById(R.id.lvCategories);
		// vecCategory is still null here; the list gets its categories when the loadMenuItems
		// callback passes the loaded vector to refresh.
		categoryAdapter = new CategoryAdapter(this, vecCategory);
		lvLeftMenu.setAdapter(categoryAdapter);
		llRightMenu = (LinearLayout) findViewById(R.id.llRightMenu);
		gvRightMenu = (GridView) findViewById(R.id.right_drawer);
		tvTablesHeader = (TextView) findViewById(R.id.tvTablesHeader);
		// Starts with an empty vector; loadTables and loadAllTables fill it through refreshTables.
		tableAdapter = new TableAdapter(this, new Vector<TablesDONew>(), this);
		gvRightMenu.setAdapter(tableAdapter);

		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mViewPager = (LockableViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(pagerAdapter);
		// Opens on page 1 (RootFragment) rather than the menu page.
		mViewPager.setCurrentItem(1, true);

		// Drawer locks match page 1: the category drawer cannot open and the table drawer is held
		// open, so tables are the first thing shown.
		mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				llCategories);
		mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN,
				llRightMenu);

		// Only onDrawerOpened acts: each opening of the table drawer refetches the tables.
		mDrawerlayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (drawerView == llRightMenu) {
					loadTables();
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});

		lvLeftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Runs before setMenusItems so the items MenuFragment receives already carry the
				// pending order's quantities and servings.
				displayQuantity(position);
				MenuFragment.setMenusItems(vecCategory.get(position).categoryName, vecCategory
						.get(position).vecItemsDO, vecAllMenuItems,otype_id);
				mDrawerlayout.closeDrawers();
			}
		});
		// Created before any table can be selected, because the onTableSelected callbacks use it.
		ovm = new OverlayMsg(this);
		// Both requests start together and their callbacks may finish in either order; each calls
		// hideLoader on its own.
		loadMenuItems();
		loadTables();
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// With scrolling enabled, page 0 opens up the category drawer and locks the table
				// drawer, and page 1 does the reverse; with an overlay shown, the else branch
				// applies the page-1 locks whatever page is selected.
				if (isEnabledScrolling) {
					if (position == 0) {
						mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
								llRightMenu);
						mDrawerlayout.setDrawerLockMode(
								DrawerLayout.LOCK_MODE_UNLOCKED, llCategories);

						if ((vecCategory != null && vecCategory.size() > 0)) {
							// Only once the menu has loaded, as displayQuantity walks its categories.
							displayQuantity(0);
							// When a KOT has been submitted, every item in the first category has
							// its temporary quantity cleared, including items displayQuantity left
							// untouched.
							for (int i = 0; i < vecCategory.get(0).vecItemsDO.size(); i++) {
								if (AppConstants.isKotSubmitted) {
									vecCategory.get(0).vecItemsDO.get(i).quantityTemp = 0;
								}
							}
							if (vecCategory != null) {
								MenuFragment.setMenusItems(vecCategory.get(0).categoryName,
										vecCategory.get(0).vecItemsDO,
										vecAllMenuItems,otype_id);
							}
						}
					} else if (position == 1) {
						mDrawerlayout.setDrawerLockMode(
								DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
								llCategories);
						mDrawerlayout.setDrawerLockMode(
								DrawerLayout.LOCK_MODE_UNLOCKED, llRightMenu);
					}
				} else {
					mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
							llCategories);
					mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
							llRightMenu);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Left empty without calling super, so the back key does not finish this activity.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Page count comes from AppConstants.NUMBER_OF_PAGES, but getItem builds fragments only for
	 * positions 0 and 1 and returns null for any other.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// No page titles are shown.
			return null;
		}

		@Override
		public int getCount() {
			return AppConstants.NUMBER_OF_PAGES;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment for that position exists
			// yet in the manager, so each page is normally built once.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = MenuFragment.newInstance(position);
				break;
			case 1:
				fragment = new RootFragment();
				break;
			}
			return fragment;
		}
	}

	/**
	 * Copies the pending order quantities and servings from OrdersFragment into the items of category
	 * `position`. With no ordered items at all, every item is reset instead. Throws if vecCategory
	 * is null or position is out of range.
	 */
	protected void displayQuantity(int position) {
		 // Only ordered items with a positive quantity and kotID 0 (not yet tied to a KOT) are
		 // copied below.
		 Vector<OrderedMenuItemsDO> vecOrderedItemsDO =OrdersFragment.getOrderedItems();
		if (vecOrderedItemsDO != null && vecOrderedItemsDO.size() > 0) {
			boolean isKotFound = false;
			// Example: an ordered "Tea" with quantity 2, serving "Large" and kotID 0, while
			// isKotSubmitted is false, sets quantityTemp 2 and servingName "Large" on the
			// category's item named "Tea"; category items absent from the order keep whatever
			// values they had.
			for (int i = 0; i < vecOrderedItemsDO.size(); i++) {

				if (vecOrderedItemsDO.get(i).quantity > 0
						&& vecOrderedItemsDO.get(i).kotID == 0) {
					isKotFound = true;
					// The category is scanned once per qualifying ordered item, so cost is ordered
					// items times category items.
					for (int j = 0; j < vecCategory.get(position).vecItemsDO
							.size(); j++) {

						// Names are compared by their text; the quantity copies across only while
						// AppConstants.isKotSubmitted is false.
						if (vecOrderedItemsDO.get(i).itemName.equals(vecCategory
								.get(position).vecItemsDO.get(j).name)
								&& !AppConstants.isKotSubmitted) {
							vecCategory.get(position).vecItemsDO.get(j).quantityTemp = vecOrderedItemsDO
									.get(i).quantity;
							vecCategory.get(position).vecItemsDO.get(j).servingName = vecOrderedItemsDO.get(i).serving;
						} else if (AppConstants.isKotSubmitted) {
							vecCategory.get(position).vecItemsDO.get(j).quantityTemp = 0;
						}
					}
				}
			}
			// When every ordered item already has a KOT or a zero quantity, all categories are
			// reset, not only the one at position.
			if (!isKotFound)
				resetMenuItems();
		} else {
			resetMenuItems();
		}
	}

	public void loadMenuItems() {
		if (NetworkUtility.isNetworkConnectionAvailable(this)) {
			// The callback parameter vecAllMenuItems shadows the field, which is why the field is
			// assigned through BaseActivity.this.
			ServiceMethods.getAllMenuItems(new GetCategoriesInfoListener() {
				@Override
				public void onError(String msg) {
					// On error the cached menu is kept unchanged and the error is shown.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(BaseActivity.this, msg,
									Toast.LENGTH_LONG).show();
						}

					});
					hideLoader();
				}

				@Override
				public void onCompleted(
						final Vector<MenuCategoryDO> vecCategories,
						final Vector<ItemsDO> vecAllMenuItems) {

					// Both vectors are assigned in one UI-thread runnable, so the click and page
					// listeners, which also run on the UI thread, see them updated together.
					runOnUiThread(new Runnable() {
						public void run() {
							vecCategory = vecCategories;
							BaseActivity.this.vecAllMenuItems = vecAllMenuItems;

							if (categoryAdapter != null)
								categoryAdapter.refresh(vecCategory);
						}

					});
					// hideLoader posts its own runnable, so it can be called here outside
					// runOnUiThread.
					hideLoader();
				}
			});
		} else {
			// Without a connection nothing is requested and vecCategory keeps its current value.
			Toast.makeText(BaseActivity.this, "No Network connection.",
					Toast.LENGTH_LONG).show();
		}
	}

	private void showTablesDialog(Vector<TablesDONew> vecTableItems,
			final Activity context) {
		// Reuses the toppings layout as a full-screen, non-cancelable dialog, retitled as a table
		// prompt.
		popupDialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setCancelable(false);

		popupDialog.setCanceledOnTouchOutside(false);
		LinearLayout llPopup = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.toppings_layout, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		popupDialog.addContentView(llPopup, layoutParams);
		popupDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		popupDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The views below are looked up after show; they belong to llPopup, which was already
		// inflated and added.
		popupDialog.show();

		tvMainItemName = (TextView) llPopup.findViewById(R.id.tvMainItemName);
		tvMainItemName.setTypeface(AppConstants.type_bold);
		tvMainItemName.setText("Please Select The Tables");
		epandToppings = (ExpandableListView) llPopup
				.findViewById(R.id.epandToppings);
		llMainCategories = (LinearLayout) llPopup
				.findViewById(R.id.llMainCategories);
		ivAddTopping = (ImageView) llPopup.findViewById(R.id.ivAddTopping);
		ivCancelTopping = (ImageView) llPopup
				.findViewById(R.id.ivCancelTopping);
		tvToast = (TextView) llPopup.findViewById(R.id.tvToast);
		epandToppings.setVerticalScrollBarEnabled(true);

		epandToppings
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the group click, so groups never collapse or
						// expand by tapping.
						return true;
					}
				});
		// Both the cancel and add buttons only dismiss the dialog.
		ivCancelTopping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (popupDialog != null)
					popupDialog.dismiss();
			}
		});

		ivAddTopping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupDialog != null)
					popupDialog.dismiss();

			}
		});
	}

	/**
	 * Builds one tappable label per serving name; each label's tag holds that serving's addon
	 * categories from the map, and tapping it selects the serving and shows its toppings in
	 * epandToppings.
	 */
	private void addCattoLayout(final LinearLayout llMainCategories,
			HashMap<String, Vector<AddonCategoryDO>> hashVecAddonCategoryDO,
			final ItemsDO menuItemDO, final Activity context) {
		for (int i = 0; i < menuItemDO.serving.size(); i++) {
			final TextView textView = new TextView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Blank serving names still get a TextView added, but with no text, tag or styling and
			// default margins.
			if (!menuItemDO.serving.get(i).trim().equalsIgnoreCase("")) {
				textView.setText(menuItemDO.serving.get(i));
				textView.setTag(hashVecAddonCategoryDO
						.get(menuItemDO.serving.get(i)));
				textView.setTextColor(activity.getResources().getColor(
						R.color.topping_items_text_color));
				textView.setTypeface(AppConstants.type);
				textView.setTextSize(18);
				textView.setPadding(10, 5, 10, 5);
				layoutParams.setMargins(30, 20, 30, 20);
			}
			// The first serving is styled as selected (bold, underlined) by default, even though
			// servingName is set only on a tap.
			if (i == 0) {
				textView.setTypeface(AppConstants.type_bold);
				textView.setPaintFlags(textView.getPaintFlags()
						| Paint.UNDERLINE_TEXT_FLAG);
			}
			llMainCategories.addView(textView, layoutParams);

			// Every serving's toppings start with no selections, since this runs for each serving
			// while the labels are built.
			if (hashVecAddonCategoryDO.get(menuItemDO.serving.get(i)) != null
					&& hashVecAddonCategoryDO.get(menuItemDO.serving.get(i))
							.size() > 0) {
				clearAllSelectedToppings(hashVecAddonCategoryDO
						.get(menuItemDO.serving.get(i)));
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(View v) {
					menuItemDO.servingName = textView.getText().toString();
					// The cast requires every child of llMainCategories to be a TextView, as this
					// method is what adds them.
					for (int i = 0; i < llMainCategories.getChildCount(); i++) {
						TextView textView = (TextView) llMainCategories
								.getChildAt(i);
						textView.setTypeface(AppConstants.type);
						// Setting the flags to 0 clears the underline along with every other paint
						// flag on the label.
						textView.setPaintFlags(0);
					}

					textView.setTypeface(AppConstants.type_bold);
					textView.setPaintFlags(textView.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
					// The tag is the addon vector stored when the label was created; it is null
					// when the map had no entry for the serving.
					Vector<AddonCategoryDO> multipleToppingsDO = (Vector<AddonCategoryDO>) v
							.getTag();
					if (multipleToppingsDO != null
							&& multipleToppingsDO.size() > 0) {
						// The adapter is created on the first tap with toppings and refreshed on
						// later taps; both paths clear the selections first, as
						// clearAllSelectedToppings does.
						if (toppingsMainAdapter != null) {
							for (AddonCategoryDO topDO : multipleToppingsDO) {
								if (topDO.vecAddOnItemDO != null
										&& topDO.vecAddOnItemDO.size() > 0) {
									for (AddonsDO item : topDO.vecAddOnItemDO) {
										item.isSelected = false;
									}
								}
							}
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
						// Every group is expanded because group clicks are consumed, leaving no
						// other way to open them.
						if (toppingsMainAdapter != null
								&& toppingsMainAdapter.getGroupCount() > 0) {
							for (int i = 0; i < toppingsMainAdapter
									.getGroupCount(); i++) {
								epandToppings.expandGroup(i);
							}
						}
					} else {
						// A serving without toppings passes null to the adapter, in place of an
						// empty list.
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
	 * Throws if the vector itself is null; categories whose item list is null or empty are
	 * skipped.
	 */
	public void clearAllSelectedToppings(
			Vector<AddonCategoryDO> multipleToppingsDO) {
		for (AddonCategoryDO topDO : multipleToppingsDO) {
			if (topDO.vecAddOnItemDO != null && topDO.vecAddOnItemDO.size() > 0) {
				for (AddonsDO item : topDO.vecAddOnItemDO) {
					item.isSelected = false;
				}
			}
		}
	}

	/**
	 * Zeroes quantityTemp and blanks servingName for every item in every category; does nothing
	 * before the menu has loaded.
	 */
	public void resetMenuItems() {
		if (vecCategory != null && vecCategory.size() > 0) {
			for (MenuCategoryDO category : vecCategory) {
				Vector<ItemsDO> vecMenu = category.vecItemsDO;
				for (ItemsDO itemsDO : vecMenu) {
					itemsDO.quantityTemp = 0;
					itemsDO.servingName = "";
				}
			}
		}
	}

	/* Display Tables */
	public void loadTables() {

		// Unlike loadAllTables, this calls getTables and also closes the table drawer when the
		// request fails.
		if (NetworkUtility.isNetworkConnectionAvailable(this)) {
			ServiceMethods.getTables(new GetAllTablesListener() {

				@Override
				public void onError(final String msg) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(BaseActivity.this, msg,
									Toast.LENGTH_LONG).show();
							hideLoader();
							mDrawerlayout.closeDrawer(llRightMenu);
						}

					});
				}

				@Override
				public void onCompleted(final Vector<TablesDONew> vecTables) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (tableAdapter != null) {
								// The adapter's data is replaced by the returned tables.
								tableAdapter.refreshTables(vecTables);
							}
							hideLoader();
						}
					});

				}
			});
		} else {
			Toast.makeText(BaseActivity.this, "No Network connection.",
					Toast.LENGTH_LONG).show();
		}
	}

	/* Display All Tables */
	public void loadAllTables() {

		// Same flow as loadTables but calls getAllTables, and an error leaves the drawer as it is.
		if (NetworkUtility.isNetworkConnectionAvailable(this)) {
			ServiceMethods.getAllTables(new GetAllTablesListener() {

				@Override
				public void onError(final String msg) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(BaseActivity.this, msg,
									Toast.LENGTH_LONG).show();
							hideLoader();
						}

					});
				}

				@Override
				public void onCompleted(final Vector<TablesDONew> vecTables) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (tableAdapter != null) {
								tableAdapter.refreshTables(vecTables);
							}
							hideLoader();
						}
					});

				}
			});
		} else {
			Toast.makeText(BaseActivity.this, "No Network connection.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both showLoader variants post a RunShowLoader, so they can be called from any thread.
	 */
	public void showLoader() {
		runOnUiThread(new RunShowLoader("Loading..."));
	}

	public void showLoader(String strMsg) {
		runOnUiThread(new RunShowLoader(strMsg));
	}

	/**
	 * The reference is dropped even when the dialog was not showing, so the next showLoader
	 * creates a new one; any exception is printed and swallowed.
	 */
	public void hideLoader() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (progressDialog != null)
						if (progressDialog.isShowing()) {
							{
								progressDialog.dismiss();
							}

						}
					progressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Creates a dialog when none is showing and otherwise only updates the message, so repeated
	 * showLoader calls (onTableSelected makes two) leave a single dialog on screen.
	 */
	class RunShowLoader implements Runnable {

		private String strMsg;

		public RunShowLoader(String strMsg) {
			this.strMsg = strMsg;
		}

		public void run() {
			try {

				if (progressDialog == null
						|| (progressDialog != null && !progressDialog
								.isShowing()))
					progressDialog = ProgressDialog.show(
							BaseActivity.this, "", strMsg);
				else if (progressDialog == null
						|| (progressDialog != null && progressDialog
								.isShowing())) {
					progressDialog.setMessage(strMsg);
				}

			} catch (Exception e) {
				// On failure the reference is cleared so the next call starts again from a new
				// dialog.
				progressDialog = null;
			}
		}
	}

	@Override
	public void onTableSelected(final int tableNumber, final String tableName,
			final int otype_id) {
		// The table drawer closes and is unlocked so it can be swiped open again while the menu or
		// order is in use.
		mDrawerlayout.closeDrawer(llRightMenu);
		mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
				llRightMenu);
		this.otype_id=otype_id;
		showLoader();
		if (NetworkUtility.isNetworkConnectionAvailable(this)) {
			showLoader();
			ServiceMethods.getItemsByTableNumber(tableNumber,
					new TableInformationReceivedListener() {
						// On failure OrdersFragment still receives the chosen table, with an empty
						// DiscountAndItemsDO in place of the server data.
						@Override
						public void onError(String msg) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(BaseActivity.this, msg,
											Toast.LENGTH_LONG).show();
									OrdersFragment.setRefreshedData(BaseActivity.this,
											tableNumber, tableName, otype_id,
											new DiscountAndItemsDO());
									if (categoryAdapter != null)
										categoryAdapter.refresh(vecCategory);
								}

							});
							hideLoader();
						}

						@Override
						public void onCompleted(
								final DiscountAndItemsDO discountsAndItems) {

							runOnUiThread(new Runnable() {
								public void run() {
									OrdersFragment.setRefreshedData(BaseActivity.this,
											tableNumber, tableName, otype_id,
											discountsAndItems);
									// Branch order sets precedence: checkout requested and unpaid
									// gives the initiate-checkout overlay; otherwise payment 1
									// gives the payment-done overlay; otherwise a printed bill
									// with no checkout and no payment gives the generic overlay;
									// anything else removes overlays. Example: user_checkout 0,
									// payment 1, billPrintStatus 1 takes the payment-done branch.
									if (discountsAndItems.user_checkout == 1
											&& discountsAndItems.checkInfoDO.payment == 0) {
										// Any overlay already applied is removed first, which also
										// clears the flag so the following block always applies
										// the new one.
										if (isOverLayApplied) {
											ovm.removeOverlays(BaseActivity.this);
											isOverLayApplied = false;
											isEnabledScrolling = true;
											mViewPager.setSwipeable(true);
											mDrawerlayout
													.setDrawerLockMode(
															DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
															Gravity.LEFT);
										}
										if (!isOverLayApplied) {
											isEnabledScrolling = false;
											mViewPager.setSwipeable(false);
											isOverLayApplied = true;
											mDrawerlayout
													.setDrawerLockMode(
															DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
															Gravity.LEFT);
											// The Handler is created inside the UI-thread
											// runnable, so the overlay is applied on the UI thread
											// 500 ms later.
											Handler h = new Handler();
											h.postDelayed(new Runnable() {
												@Override
												public void run() {
													// Each overlay branch passes the same four header
													// view ids and the same int array, with flMainLayout
													// as the root view.
													ovm.applyInitiateCheckoutOverLays(
															new int[] {
																	R.id.tvTableNumber,
																	R.id.ivLogout,
																	R.id.ivPayment,
																	R.id.ivRefresh },
															new int[] { 2, 0,
																	0, 0 },
															findViewById(R.id.flMainLayout),
															BaseActivity.this);
												}
											}, 500);
										}
									} else if (discountsAndItems.checkInfoDO.payment == 1) {
										if (isOverLayApplied) {
											ovm.removeOverlays(BaseActivity.this);
											isOverLayApplied = false;
											isEnabledScrolling = true;
											mViewPager.setSwipeable(true);
											mDrawerlayout
													.setDrawerLockMode(
															DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
															Gravity.LEFT);
										}
										if (!isOverLayApplied) {
											isEnabledScrolling = false;
											mViewPager.setSwipeable(false);
											isOverLayApplied = true;
											mDrawerlayout
													.setDrawerLockMode(
															DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
															Gravity.LEFT);
											Handler h = new Handler();
											h.postDelayed(new Runnable() {
												@Override
												public void run() {
													ovm.applyPaymentDoneOverLays(
															new int[] {
																	R.id.tvTableNumber,
																	R.id.ivLogout,
																	R.id.ivPayment,
																	R.id.ivRefresh },
															new int[] { 2, 0,
																	0, 0 },
															findViewById(R.id.flMainLayout),
															BaseActivity.this);
												}
											}, 500);
										}
									} else if (discountsAndItems.billPrintStatus == 1
											&& discountsAndItems.user_checkout == 0
											&& discountsAndItems.checkInfoDO.payment == 0) {
										if (isOverLayApplied) {
											ovm.removeOverlays(BaseActivity.this);
											isOverLayApplied = false;
											isEnabledScrolling = true;
											mViewPager.setSwipeable(true);
											mDrawerlayout
													.setDrawerLockMode(
															DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
															Gravity.LEFT);
										}
										if (!isOverLayApplied) {
											isEnabledScrolling = false;
											mViewPager.setSwipeable(false);
											isOverLayApplied = true;
											mDrawerlayout
													.setDrawerLockMode(
															DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
															Gravity.LEFT);
											Handler h = new Handler();
											h.postDelayed(new Runnable() {
												@Override
												public void run() {
													ovm.applyOverLays(
															new int[] {
																	R.id.tvTableNumber,
																	R.id.ivLogout,
																	R.id.ivPayment,
																	R.id.ivRefresh },
															new int[] { 2, 0,
																	0, 0 },
															findViewById(R.id.flMainLayout),
															BaseActivity.this);
												}
											}, 500);
										}
									} else {
										// Overlays are removed and swiping restored here even when
										// none had been applied.
										ovm.removeOverlays(BaseActivity.this);
										isOverLayApplied = false;
										isEnabledScrolling = true;
										mViewPager.setSwipeable(true);
										mDrawerlayout
												.setDrawerLockMode(
														DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
														Gravity.LEFT);

									}
									// Refreshes the category list after every successful load,
									// whatever overlay was chosen.
									if (categoryAdapter != null)
										categoryAdapter.refresh(vecCategory);
									hideLoader();
								}
							});

						}
					});
		} else {
			Toast.makeText(this, "No Network connection.", Toast.LENGTH_SHORT)
					.show();
			// The loader shown above is hidden again, and the table details are logged.
			hideLoader();
			Log.e("table", tableNumber + "," + tableName + ";" + otype_id);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// shutdownNow interrupts any running scheduled task and drops queued ones.
		if (scheduleTaskExecutor != null)
			scheduleTaskExecutor.shutdownNow();
	}

	/**
	 * Overlay touches trigger nothing; in this class overlays are removed only when
	 * onTableSelected loads a table's data again.
	 */
	@Override
	public void onOverlayViewTouchEvent() {
	}
}
