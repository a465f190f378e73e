/*
 * Callback pair for an operation that delivers either a URLDO result or an error message.
 */
package com.selvonia.waiter.listeners;

import com.selvonia.waiter.objects.URLDO;

/**
 * CheckoutURLReceivedListener
 *
 */
public interface CheckoutURLReceivedListener {
    public void onCompleted(URLDO urldo);

    public void onError(String error);
}
