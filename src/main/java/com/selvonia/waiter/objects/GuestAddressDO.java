/*
 * Holds one guest's name and address as strings.
 */
package com.selvonia.waiter.objects;

public class GuestAddressDO {
public String address="";
public String name="";
}
