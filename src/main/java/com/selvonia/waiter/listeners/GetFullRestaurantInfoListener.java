/*
 * Callbacks used by GetFullRestaurantInfo: success receives the oauth_token, failure a status or
 * error message.
 */
package com.selvonia.waiter.listeners;

/**
 * GetFullRestaurantInfoListener
 *
 */
public interface GetFullRestaurantInfoListener {
    public void onOperationCompleted(String result);

    public void OnOperationFailed(String error);
}
