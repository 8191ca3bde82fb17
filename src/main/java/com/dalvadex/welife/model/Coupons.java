/*
 * Describes one coupon that can be chosen at payment: id, code, amount, expiry and a selection
 * flag, with the expiry turned into day text as it is set.
 */
package com.dalvadex.welife.model;

import com.dalvadex.welife.utils.DateUtil;

/** 支付时可选的优惠券 */
public class Coupons extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 优惠券ID */
	private long id;
	/** 券码 */
	private String code;
	/** 金额 */
	private double money;
	/** 到期日期 */
	private String end_time;
	/** 是否勾选(1勾选) */
	private int isCheck;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getEnd_time() {
		return end_time;
	}

	/**
	 * Numeric seconds are formatted by DateUtil.timestamp2Str as yyyy-MM-dd in the device time
	 * zone; null stays null and non-numeric text is kept unchanged, so getEnd_time may return
	 * either form.
	 */
	public void setEnd_time(String end_time) {
		this.end_time = DateUtil.timestamp2Str(end_time, "yyyy-MM-dd");
	}

	public int getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}
}
