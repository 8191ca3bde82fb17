package com.dalvadex.welife.model;

public class Exchange {
  public Long id;
	public String name;
	/**
	 * cost_integral is held as text, not as a number.
	 */
	public String cost_integral;
	public String desc;
	public String pics; // images of exchange goods
	public int type;
}
