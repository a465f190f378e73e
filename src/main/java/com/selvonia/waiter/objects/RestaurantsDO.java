/*
 * Holds a restaurant's ID, name and kitchen_debug value.
 */
package com.selvonia.waiter.objects;

public class RestaurantsDO {
	public long RestID = 0;
	public String RestName = "";
	public int kitchen_debug = 0;
}
