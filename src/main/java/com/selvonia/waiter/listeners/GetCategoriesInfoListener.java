/*
 * Callback pair for an operation that delivers the menu categories and the items as two separate
 * Vectors, or an error string.
 */
package com.selvonia.waiter.listeners;

import com.selvonia.waiter.objects.ItemsDO;
import com.selvonia.waiter.objects.MenuCategoryDO;

import java.util.Vector;

/**
 * GetCategoriesInfoListener
 */
public interface GetCategoriesInfoListener {
    public void onCompleted(Vector<MenuCategoryDO> menuCategoryDOs, Vector<ItemsDO> itemsDOs);

    public void onError(String error);
}
