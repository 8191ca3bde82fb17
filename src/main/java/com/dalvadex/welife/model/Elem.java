/*
 * Pairs a resource id with a name; each constructor sets either the String name or the int
 * elemName, leaving the other null or 0.
 */
package com.dalvadex.welife.model;

public class Elem {
	public int resId;
	
	public String name;
	
	public int elemName;
	
	public Elem(int resId, int elemName) {
		this.resId = resId;
		this.elemName = elemName;
	}
	public Elem(int resId, String name) {
		this.resId = resId;
		this.name = name;
	}
}
