/*
 * Holds one add-on with ID, name, price as text, quantity and a selection flag.
 */
package com.selvonia.waiter.objects;

public class AddonsDO {
	public int addonID = 0;
	public String price = "";
	public String name = "";
	public int quantity = 0;
	public boolean isSelected = false;
}
