/*
 * Holds one menu category with its ID, name, kitchenID and items; categories sort ascending by
 * positionID.
 */
package com.selvonia.waiter.objects;

import java.util.Vector;

public class MenuCategoryDO implements Cloneable, Comparable<MenuCategoryDO>{
	public long positionID = 0;
	public String categoryID = "";
	public String categoryName = "";
	public String kitchenID = "";
	
	public Vector<ItemsDO> vecItemsDO = new Vector<ItemsDO>();
	

	 /**
	  * Shallow copy, so vecItemsDO stays shared with the original; the catch branch would return
	  * categoryID instead of a copy.
	  */
	 public Object clone() {
	        Object o = null;
	        try {
	            o = super.clone();
	        } catch(CloneNotSupportedException e) {
	            e.printStackTrace();
	            return categoryID;
	        }
	        return o;
	    }

	@Override
	public int compareTo(MenuCategoryDO o) 
	{
		return (this.positionID>o.positionID ? 1 : (this.positionID==o.positionID ? 0 : -1));
	}

}
