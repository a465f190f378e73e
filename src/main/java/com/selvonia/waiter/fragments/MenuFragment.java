/*
 * Shows one menu category as a list with a search box above it. Data comes in through the static
 * setMenusItems, which stores the category items, the full menu and an order type id in static
 * fields shared by all instances; the adapter and category TextView are static too, so updates go
 * to the views of the fragment whose onCreateView ran last. Category items are narrowed to those
 * priced for the order type before display. A non-empty query instead searches the full menu by
 * name, and clearing it restores the narrowed category list.
 */
package com.selvonia.waiter.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selvonia.waiter.R;
import com.selvonia.waiter.adapters.MenuAdapter;
import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.objects.ItemsDO;

import java.util.Set;
import java.util.Vector;

public class MenuFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private int position;
    ListView lvMenuList;
    View layout;
    static MenuAdapter adapter;
    /**
     * Static so that a view created later shows the last category name set by setMenusItems.
     */
    private static String categoryName = "";
    private SearchView search;

    private static TextView tvCategoryName;


    /**
     * Category items exactly as passed in, before narrowing by order type.
     */
    static Vector<ItemsDO> vecMenuItemsDOs;
    /**
     * Whole menu, searched by name when a query is typed.
     */
    static Vector<ItemsDO> vecAllMenuItems;

    /**
     * Narrowed list that the adapter shows for the category.
     */
    static Vector<ItemsDO> vecMenuItems;
    /**
     * Order type id used as the key for price lookups and passed to the adapter on refresh.
     */
    public static int otype_id = 0;

    public static MenuFragment newInstance(int position) {
        MenuFragment f = new MenuFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the bundle set by newInstance; getArguments gives null otherwise.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);
        layout = inflater.inflate(R.layout.menu_layout, null);
        lvMenuList = (ListView) layout.findViewById(R.id.lvMenuItems);
        tvCategoryName = (TextView) layout.findViewById(R.id.tvCategoryName);
        search = (SearchView) layout.findViewById(R.id.search);
        search.setQueryHint("Search");
        // The search field and icon are found through platform ids looked up by name, then
        // recoloured and given the bold typeface.
        int id = search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) search.findViewById(id);
        textView.setTextColor(Color.WHITE);
        textView.setHintTextColor(Color.WHITE);
        textView.setTypeface(AppConstants.type_bold);

        int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView v = (ImageView) search.findViewById(searchImgId);
        v.setImageResource(android.R.drawable.ic_menu_search);

        // Starts empty; content arrives when setMenusItems is called after this view exists.
        adapter = new MenuAdapter(getActivity(), new Vector<ItemsDO>());
        lvMenuList.setAdapter(adapter);
        tvCategoryName.setText(categoryName);
        fl.addView(layout);

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Vector<ItemsDO> vecMenuItemsTemp = new Vector<ItemsDO>();
                // Case-insensitive substring match over the whole menu, not only the category,
                // e.g. "pan" matches "Paneer Tikka"; results are not narrowed by order type.
                if (!newText.equalsIgnoreCase("") && vecAllMenuItems != null) {
                    for (int i = 0; i < vecAllMenuItems.size(); i++)
                        if (vecAllMenuItems.get(i).name.toLowerCase().contains(newText.toLowerCase())) {
                            vecMenuItemsTemp.add(vecAllMenuItems.get(i));
                        }
                    if (adapter != null) {
                        adapter.refreshList(vecMenuItemsTemp, otype_id);
                    }
                } else {
                    // An empty query rebuilds the narrowed category list from the stored items
                    // with the current order type and hides the keyboard.
                    if (vecMenuItemsDOs != null && vecMenuItemsDOs.size() > 0) {
                        filterItemsInMenuAdapter();
                        adapter.refreshList(vecMenuItems, otype_id);
                        hideKeyboard(search);
                    }
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        return fl;
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The data is stored even before any view exists, but the list and title change only when the
     * adapter is present and the category has items; an empty category leaves the previous list on
     * screen.
     */
    public static void setMenusItems(String CategoryName, Vector<ItemsDO> vecMenuItemsDO, Vector<ItemsDO> vecAllMenuItems, int otype_id) {
        MenuFragment.vecMenuItemsDOs = vecMenuItemsDO;
        MenuFragment.vecAllMenuItems = vecAllMenuItems;
        MenuFragment.otype_id = otype_id;
        if (adapter != null && vecMenuItemsDOs != null && vecMenuItemsDOs.size() > 0) {
            categoryName = CategoryName;
            // tvCategoryName is set here only when adapter is non-null, which happens in
            // onCreateView together with it.
            tvCategoryName.setText(categoryName);
            vecMenuItems = (Vector<ItemsDO>) MenuFragment.vecMenuItemsDOs.clone();
            filterItemsInMenuAdapter();
            adapter.refreshList(vecMenuItems, otype_id);
        }
    }

    // Keeps only the items that have a price for the current order type
    private static void filterItemsInMenuAdapter() {
        Vector<ItemsDO> vecItems = new Vector<ItemsDO>();
        int size = MenuFragment.vecMenuItemsDOs.size();
        for (int i = 0; i < size; i++) {
            ItemsDO item = MenuFragment.vecMenuItemsDOs.get(i);
            // Each value in the price map is looked up by order type id; the item is kept when any
            // entry has a price for it, and the break adds it only once.
            Set<String> keys = item.hashPriceAvailabilityDO.keySet();
            for (String key : keys) {
                if (item.hashPriceAvailabilityDO != null && item.hashPriceAvailabilityDO.get(key).get(otype_id) != null) {
                    vecItems.add(item);
                    break;
                }
            }
        }
        // Replaces the shown list with the new vector rather than changing the old one.
        vecMenuItems = vecItems;
    }

}
