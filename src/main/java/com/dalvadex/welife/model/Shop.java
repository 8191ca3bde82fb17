/*
 * Describes one merchant: name, picture, address, phone, short description, transit info, features
 * and atmosphere, plus a verified flag, a favourite flag and a distance. Every setter stores its
 * value unchanged and every getter returns it; no field is derived from another.
 */
package com.dalvadex.welife.model;

/** 商家 */
public class Shop extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 商家ID */
	private long id;
	/** 商家名 */
	private String merchant_name;
	/** 图片 */
	private String picture;
	/** 地址 */
	private String address;
	/** 电话 */
	private String tel;
	/** 简介 */
	private String simple_desc;
	/** 是否认证(1是) */
	private int confirm;
	/** 是否已收藏(1是) */
	private int is_collect;
	/** 距离(米) */
	private int distance;
	/** 公交信息 */
	private String bus_info;
	/** 商户特色 */
	private String advance;
	/** 商户氛围 */
	private String atmosphere;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSimple_desc() {
		return simple_desc;
	}

	public void setSimple_desc(String simple_desc) {
		this.simple_desc = simple_desc;
	}

	public int getConfirm() {
		return confirm;
	}

	/**
	 * The verified flag is a plain int; per its field comment 1 means verified, and no other value
	 * is checked or normalised here.
	 */
	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}

	public int getIs_collect() {
		return is_collect;
	}

	/**
	 * The favourite flag follows the same convention: the value set is the value returned.
	 */
	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}

	public int getDistance() {
		return distance;
	}

	/**
	 * Distance is an int count of metres stored as given, so showing kilometres means dividing by
	 * 1000 outside this class.
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getBus_info() {
		return bus_info;
	}

	public void setBus_info(String bus_info) {
		this.bus_info = bus_info;
	}

	public String getAdvance() {
		return advance;
	}

	public void setAdvance(String advance) {
		this.advance = advance;
	}

	public String getAtmosphere() {
		return atmosphere;
	}

	public void setAtmosphere(String atmosphere) {
		this.atmosphere = atmosphere;
	}
}
