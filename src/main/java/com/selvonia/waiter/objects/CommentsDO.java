/*
 * Holds one selectable comment with an ID; it is Serializable with a fixed serialVersionUID.
 */
package com.selvonia.waiter.objects;

import java.io.Serializable;

public class CommentsDO implements Serializable{


	private static final long serialVersionUID = 1143L;
	public int id = 0;
	public String comment = "";
	public boolean isSelected = false;
}
