/*
 * A voucher record with a getter and setter for each field; it extends BaseModel and declares a
 * serialVersionUID for Java serialization. The setters for add_time, start_time and end_time do
 * not keep the value they are given: they pass it through DateUtil.timestamp2Str with the pattern
 * yyyy-MM-dd and store the result, so those getters return that formatted string. Every other
 * setter stores its argument unchanged.
 */
package com.dalvadex.welife.model;

import com.dalvadex.welife.utils.DateUtil;

public class Voucher extends BaseModel {

	/**
	 * Changing this value makes instances serialized earlier incompatible with this class.
	 */
	private static final long serialVersionUID = 78311013719999854L;
	private String merchant_name;
    /** 券码 */
    private String code;
    private int is_use;
    /** 领取日期 */
    private String add_time;
    /** 标题 */
    private String title;
    /** 描述 */
    private String desc;
    private String start_time;
    private String end_time;

    /** 来自某个商家的优惠券 */
    private long merchant_id;

	private String round_name; // 优惠券类型名称(第一次优惠券...)
	private String get_type_name; // 优惠券获取方式(免费领取优惠券...)
	private String status_name; // 优惠券状态(已使用、未使用、已过期)
	private String money; // 优惠券金额
	
	// 优惠券ID
	private String coupon_id;
	// 优惠券获取方式(免费领取优惠券...)
	private int get_type;
	
	// 优惠券使用时间
	private Long use_time;
	// 优惠券使用地点
	private long where_use;
	public String getCoupon_id() {
		return coupon_id;
	}
	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}
	public int getGet_type() {
		return get_type;
	}
	public void setGet_type(int get_type) {
		this.get_type = get_type;
	}
	public String getGet_type_name() {
		return get_type_name;
	}
	public void setGet_type_name(String get_type_name) {
		this.get_type_name = get_type_name;
	}
	/**
	 * use_time is a boxed Long and is null until set; unboxing it into a long while it is null
	 * throws a NullPointerException.
	 */
	public Long getUse_time() {
		return use_time;
	}
	public void setUse_time(Long use_time) {
		this.use_time = use_time;
	}
	/**
	 * where_use is a primitive long, so an unset value reads as 0.
	 */
	public long getWhere_use() {
		return where_use;
	}
	public void setWhere_use(long where_use) {
		this.where_use = where_use;
	}
	
	public String getMerchant_name() {
		return merchant_name;
	}
	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * is_use is an int flag; an unset value reads as 0.
	 */
	public int getIs_use() {
		return is_use;
	}
	public void setIs_use(int is_use) {
		this.is_use = is_use;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		// Stores the converted string, so passing getAdd_time's result back into this setter sends
		// it through timestamp2Str a second time.
		this.add_time = DateUtil.timestamp2Str(add_time, "yyyy-MM-dd");
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		// Same conversion as setAdd_time; getStart_time returns the formatted text.
		this.start_time = DateUtil.timestamp2Str(start_time, "yyyy-MM-dd");
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		// Same conversion as setAdd_time; getEnd_time returns the formatted text.
		this.end_time = DateUtil.timestamp2Str(end_time, "yyyy-MM-dd");
	}
	public long getMerchant_id() {
		return merchant_id;
	}
	/**
	 * merchant_id is a primitive long, so an unset value reads as 0.
	 */
	public void setMerchant_id(long merchant_id) {
		this.merchant_id = merchant_id;
	}
	public String getRound_name() {
		return round_name;
	}
	public void setRound_name(String round_name) {
		this.round_name = round_name;
	}
	public String getStatus_name() {
		return status_name;
	}
	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
}
