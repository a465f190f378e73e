/*
 * Holds one header as a public name and value pair.
 */
package com.selvonia.waiter.utils;

public class ConHeader {
	public String name;
	public String value;

	public ConHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
