/*
 * Callback pair for an operation that delivers a Vector of TablesDONew on completion or an error
 * string.
 */
package com.selvonia.waiter.listeners;

import com.selvonia.waiter.objects.TablesDONew;

import java.util.Vector;

/**
 * GetAllTablesListener
 */
public interface GetAllTablesListener {
    public void onCompleted(Vector<TablesDONew> tablesDONews);

    public void onError(String error);
}
