/*
 * Holds one menu item: IDs, descriptions, price-and-availability maps, comments, servings and
 * add-on categories, plus the quantity, comment, serving and add-ons chosen for an order.
 */
package com.selvonia.waiter.objects;

import java.util.HashMap;
import java.util.Vector;

public class ItemsDO implements Cloneable, Comparable<ItemsDO>{
	public int kitchenID = 0;
	public String name = "";
	public int itemID = 0;
	public int isGAvailable = 0;
	public String shortDesc = "";
	public String longDesc = "";
	public long positionID = 0;
	public HashMap<String,HashMap<Integer,PriceAvailabilityDO>> hashPriceAvailabilityDO = new HashMap<String,HashMap<Integer,PriceAvailabilityDO>>();
	public Vector<CommentsDO> vecComments = new Vector<CommentsDO>();
	public Vector<String> serving = new Vector<String>();
	//adding addoncategories to here...
	public HashMap<String,Vector<AddonCategoryDO>> hashVecAddonCategoryDO = new HashMap<String,Vector<AddonCategoryDO>>();

	public int price = 0;
	public int kot = 0;
	/**
	 * quantity starts at 1, while the other counters start at 0.
	 */
	public int quantity = 1;
	public int quantityTemp = 0;
	public String itemComments = "";
	public String servingName = "";
	public Vector<AddonsDO> selectedAddonsDO = new Vector<AddonsDO>();

	 /**
	  * Object.clone makes a shallow copy, so the maps and vectors stay shared with the original;
	  * the catch branch, which implementing Cloneable keeps from running, would return the boxed
	  * itemID instead.
	  */
	 public Object clone() {
	        Object o = null;
	        try {
	            o = super.clone();
	        } catch(CloneNotSupportedException e) {
	            e.printStackTrace();
	            return itemID;
	        }
	        return o;
	    }

	@Override
	public int compareTo(ItemsDO o) 
	{
		// Uses comparisons rather than subtraction, so long values cannot overflow; e.g. positions
		// 3 and 7 give -1, which sorts ascending.
		return (this.positionID>o.positionID ? 1 : (this.positionID==o.positionID ? 0 : -1));
	}

}
