/*
 * Public fields for one collected merchant, with delete and VIP flags held as ints.
 */
package com.dalvadex.welife.model;

public class Collect {
	public Long id;
	public int is_delete;
	public int is_vip;
	public String merchant_address;
	public String merchant_desc;
	public Long merchant_id;
	public String merchant_name;
	public String picture;
	public int distance;
	
	
}
