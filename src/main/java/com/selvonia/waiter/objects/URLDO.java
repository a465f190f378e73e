/*
 * Holds a single short URL string.
 */
package com.selvonia.waiter.objects;

public class URLDO {

	public String short_url = "";

}
