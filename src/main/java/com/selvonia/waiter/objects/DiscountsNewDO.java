/*
 * Holds one discount entry: a tax profile ID, a name and its text.
 */
package com.selvonia.waiter.objects;

public class DiscountsNewDO {
	public int  taxProfileID = 0;
	public String discountName = "";
	public String DiscountString = "";
}
