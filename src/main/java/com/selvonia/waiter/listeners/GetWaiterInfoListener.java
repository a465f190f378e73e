/*
 * Callback pair reporting a string result on success or an error string on failure.
 */
package com.selvonia.waiter.listeners;

/**
 * GetWaiterInfoListener
 */
public interface GetWaiterInfoListener {
    public void onOperationCompleted(String result);

    public void OnOperationFailed(String error);
}
