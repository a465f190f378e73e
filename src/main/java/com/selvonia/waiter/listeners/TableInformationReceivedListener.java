/*
 * Callback pair delivering a DiscountAndItemsDO on completion or an error string.
 */
package com.selvonia.waiter.listeners;

import com.selvonia.waiter.objects.DiscountAndItemsDO;

/**
 * TableInformationReceivedListener
 *
 */
public interface TableInformationReceivedListener {
    public void onCompleted(DiscountAndItemsDO discountAndItemsDO);

    public void onError(String error);
}
