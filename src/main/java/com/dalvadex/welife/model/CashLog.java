/*
 * Serializable record of one cash withdrawal: id, amount, status code and request time, with plain
 * getters and setters.
 */
package com.dalvadex.welife.model;

/** 提现记录 */
public class CashLog extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 记录ID */
	private long id;
	/** 提现金额 */
	private double money;
	/** 状态(0未处理 1已处理) */
	private int status;
	/** 申请时间(秒) */
	private long add_time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The value is in seconds; multiply it by 1000L before building a Date, as MessageAdapter does
	 * for message times.
	 */
	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}
}
