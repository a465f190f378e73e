/*
 * Holds one price as a double and an availability value.
 */
package com.selvonia.waiter.objects;

public class PriceAvailabilityDO {

	public double price = 0;
	public int availability = 0;
}
