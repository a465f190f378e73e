package com.selvonia.waiter.listeners;

/**
 * TableSelectedListener
 *
 */
public interface TableSelectedListener {
    /**
     * Passes the panel, the status string and the table id of the chosen table.
     */
    public void onTableSelected(int panel, String status, int tableId);

}
