/*
 * Serializable value holder for a delivery address: recipient, the region as three ids and three
 * names, street, phone, postal code and the default flag. It only stores and returns values.
 * Nothing keeps the ids and names consistent, so callers must set both.
 */
package com.dalvadex.welife.model;

/** 收货地址 */
public class Address extends BaseModel {

	/**
	 * A fixed serialVersionUID lets stored serialized copies still load after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	/** 地址ID */
	private long id;
	/** 收货人 */
	private String consignee;
	/** 省ID */
	private long province_id;
	/** 市ID */
	private long city_id;
	/** 区ID */
	private long district_id;
	/** 省名 */
	private String province;
	/** 市名 */
	private String city;
	/** 区名 */
	private String district;
	/** 详细地址 */
	private String address;
	/** 手机号 */
	private String mobile;
	/** 邮编 */
	private String post_code;
	/** 是否默认地址(1是) */
	private int is_default;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public long getProvince_id() {
		return province_id;
	}

	public void setProvince_id(long province_id) {
		this.province_id = province_id;
	}

	public long getCity_id() {
		return city_id;
	}

	public void setCity_id(long city_id) {
		this.city_id = city_id;
	}

	public long getDistrict_id() {
		return district_id;
	}

	public void setDistrict_id(long district_id) {
		this.district_id = district_id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPost_code() {
		return post_code;
	}

	public void setPost_code(String post_code) {
		this.post_code = post_code;
	}

	/**
	 * Kept as an int rather than a boolean; the class does not check the value, so any int can be
	 * stored.
	 */
	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}
}
