/*
 * Records one points change: its id, a type code, the points as text, how they were earned, and
 * when, with the time formatted as it is set.
 */
package com.dalvadex.welife.model;

import com.dalvadex.welife.utils.DateUtil;

/** 积分记录 */
public class Integral extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 记录ID */
	private long id;
	/** 类型(1获得 2消费) */
	private int type;
	/** 积分数 */
	private String integral;
	/** 获取方式 */
	private String get_type_name;
	/** 时间 */
	private String add_time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getGet_type_name() {
		return get_type_name;
	}

	public void setGet_type_name(String get_type_name) {
		this.get_type_name = get_type_name;
	}

	public String getAdd_time() {
		return add_time;
	}

	/**
	 * A numeric seconds value becomes minute-precision text in the pattern yyyy-MM-dd HH:mm, in
	 * the device time zone; null stays null and non-numeric text is stored unchanged.
	 */
	public void setAdd_time(String add_time) {
		this.add_time = DateUtil.timestamp2Str(add_time, "yyyy-MM-dd HH:mm");
	}
}
