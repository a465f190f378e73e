/*
 * Callback pair signalling success or failure with no data passed.
 */
package com.selvonia.waiter.listeners;

/**
 * WaiterLoginListener
 *
 */
public interface WaiterLoginListener {
    public void onSuccess();

    public void onFailure();
}
