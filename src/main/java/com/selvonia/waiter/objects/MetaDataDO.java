/*
 * Holds the restaurant ID, the bse_otypes string set at login, and the restaurant list.
 */
package com.selvonia.waiter.objects;

import java.util.Vector;

public class MetaDataDO {
	
	public String rest_id = "";
	public String bse_otypes="";
	public Vector<RestaurantsDO> vecRestaurantsDo = new Vector<RestaurantsDO>();
}
