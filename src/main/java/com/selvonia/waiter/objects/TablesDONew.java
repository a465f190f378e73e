/*
 * Holds one table: ID, name, active and bill_print values, order type and comment, plus add-on
 * categories keyed by string.
 */
package com.selvonia.waiter.objects;

import java.util.HashMap;
import java.util.Vector;

public class TablesDONew {

	public int tableID = 0;
	public int bill_print = 0;
	public String name = "";
	public int isActive = 0;
	public int oTypeID = 0;
	public String oTypeName = "";
	public String tableComment = "";

	//adding addoncategories to here...
	public HashMap<String,Vector<AddonCategoryDO>> hashVecAddonCategoryDO = new HashMap<String,Vector<AddonCategoryDO>>();


}
