package com.selvonia.waiter.listeners;

/**
 * TableSelectedListener
 *
 */
public interface TableSelectedListener {
    /**
     * Passes the id, the name and the order type id of the chosen table.
     */
    public void onTableSelected(int tableNumber, String tableName, int otype_id);

}
