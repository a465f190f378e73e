/*
 * Holds one add-on category with its ID, name, description, serving, maximum and minimum counts,
 * and its add-on items.
 */
package com.selvonia.waiter.objects;

import java.util.Vector;

public class AddonCategoryDO {
	
	public String serving = "";

	public int maximum = 0;
	public int minimum = 0;

	public String addOncat = "";
	public String description = "";
	public String addOnCatID = "";

	public Vector<AddonsDO> vecAddOnItemDO = new Vector<AddonsDO>();

}
