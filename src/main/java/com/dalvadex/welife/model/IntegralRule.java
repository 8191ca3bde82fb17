/*
 * Pairs one points rule's description with its points value, both kept as text exactly as set.
 */
package com.dalvadex.welife.model;

/** 积分规则 */
public class IntegralRule extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 规则 */
	private String state;
	/** 积分 */
	private String count;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
