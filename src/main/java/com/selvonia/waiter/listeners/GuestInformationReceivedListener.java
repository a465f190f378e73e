/*
 * Callback pair delivering a GuestAddressDO on completion or an error string.
 */
package com.selvonia.waiter.listeners;

import com.selvonia.waiter.objects.GuestAddressDO;

/**
 * GuestInformationReceivedListener
 */
public interface GuestInformationReceivedListener {
    public void onCompleted(GuestAddressDO guestAddressDO);

    public void onError(String error);
}
