/*
 * Sort options as id and label pairs, held in a static list that is filled once, at class load, in
 * display order. Each entry's id and label can be read and changed through getters and setters.
 */
package com.dalvadex.welife.model;

import java.util.ArrayList;
import java.util.List;

public class Sort {
	/**
	 * Ids do not follow list order: the fifth entry has id 5 and the sixth has id 4, so look
	 * entries up by id, not by index.
	 */
	public static List<Sort> sorts = new ArrayList<Sort>();
	static {
		sorts.add(new Sort(10, "离我最近"));
		sorts.add(new Sort(1, "最热门"));
		sorts.add(new Sort(2, "最新发布"));
		sorts.add(new Sort(3, "评分最高"));
		sorts.add(new Sort(5, "人均最低"));
		sorts.add(new Sort(4, "人均最高"));
	}
	
	private int id;
	private String sortWay;
	
	public Sort(int id, String sortWay) {
		this.id = id;
		this.sortWay = sortWay;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSortWay() {
		return sortWay;
	}

	public void setSortWay(String sortWay) {
		this.sortWay = sortWay;
	}
	
	
}
