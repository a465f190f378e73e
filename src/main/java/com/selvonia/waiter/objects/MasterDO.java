/*
 * Groups the shared metadata, the selected restaurant and the order-type lists; GetFullWaiterInfo
 * writes bse_otypes into metaDataDO.
 */
package com.selvonia.waiter.objects;

import java.util.Vector;

public class MasterDO {

	public MetaDataDO metaDataDO = new MetaDataDO();
	public RestaurantsDO selectedRestDO = new RestaurantsDO();
	public Vector<OrderTypesDO> vecOrderTypesDO = new Vector<OrderTypesDO>();
	public Vector<OrderTypesDO> vecSelectedOrderTypesDO = new Vector<OrderTypesDO>();
}
