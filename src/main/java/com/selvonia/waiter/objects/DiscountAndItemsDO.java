/*
 * Holds one order's summary: guest and contact details, order IDs and time, money totals, print
 * and checkout values, the applied discounts, the paid items, the ordered menu items and checkout
 * info.
 */
package com.selvonia.waiter.objects;

import java.util.Vector;

public class DiscountAndItemsDO {
	public String guestName = "";
	/**
	 * Money totals start at 0.0 as boxed Doubles, so they are non-null until a caller assigns
	 * null.
	 */
	public Double totalDiscounts = new Double("0.0");	
	public int billPrintStatus = 0;
	public int user_checkout = 0 ;
	public String mobile = "";
	public Double totalPrice = new Double("0.0");
	public Double finalPrice = new Double("0.0");
	public String orderType = "";
	public String orderID = "";
	public int itemID = 0;
	public String orderTime = "";
	public Double totalTax = new Double("0.0");
	public String printStatus = "";
	public String tableComment = "";
	public String address = "";
	public String txID = "";
	/**
	 * pax is kept as text and starts as "0".
	 */
	public String pax = "0";
	
	public Vector<DiscountsNewDO> vecDiscountsDO = new Vector<DiscountsNewDO>();
	public Vector<OrderedMenuItemsDO> vecPaidItemsDO = new Vector<OrderedMenuItemsDO>();
	public Vector<ItemsDO> vecOrderedMenuItemsDO = new Vector<ItemsDO>();
	public CheckOutInfoDO checkInfoDO = new CheckOutInfoDO();
}
