/*
 * Holds one order type with name, ID, description and selection flag.
 */
package com.selvonia.waiter.objects;

public class OrderTypesDO {
	
	public String oTypeName = "";
	public String oTypeID = "";
	public String desc = "";
	public boolean isSelected  = false;
	
}
