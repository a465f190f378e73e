/*
 * Holds one item of a placed order with its ID, name, serving, quantity, orderItemID, kotID,
 * comments and add-ons.
 */
package com.selvonia.waiter.objects;

import java.util.Vector;

public class OrderedMenuItemsDO {
	/**
	 * price is a double here, while ItemsDO keeps an int price.
	 */
	public double price = 0;
	public String itemCmnt = "";
	public int itemId = 0;
	public String itemName = "";
	public String serving = "";
	public int orderItemID = 0;
	public int kotID = 0;
	public int quantity = 0;

	
	public Vector<AddonsDO> vecAddOnItemDO = new Vector<AddonsDO>();
	public Vector<CommentsDO> vecComments = new Vector<CommentsDO>();
	

}
