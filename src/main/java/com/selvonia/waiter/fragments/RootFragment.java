/*
 * Inflates a frame layout and puts an OrdersFragment into it through the child fragment manager.
 */
package com.selvonia.waiter.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvonia.waiter.R;

/**
 * Page 1 of the main pager: hosts OrdersFragment in its own container.
 */
public class RootFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.root_fragment, container, false);
        // replace() swaps out whatever root_frame holds, so a rebuilt view does not stack a second
        // OrdersFragment.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.root_frame, OrdersFragment.newInstance(1)).commit();
        return view;
    }
}
