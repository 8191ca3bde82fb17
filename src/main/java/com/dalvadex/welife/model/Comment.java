/*
 * Holds one review of a merchant order: who wrote it, their avatar, three integer scores for
 * service, environment and taste, the review text, and the time. Every field is a plain value
 * written and read through its setter and getter, with no checks or conversion.
 */
package com.dalvadex.welife.model;

/** 评论 */
public class Comment extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 评论ID */
	private long id;
	/** 商家ID */
	private long merchant_id;
	/** 商家名 */
	private String merchant_name;
	/** 订单ID */
	private long order_id;
	/** 评论人 */
	private String member_name;
	/** 评论人头像 */
	private String avatar;
	/** 服务评分 */
	private int service;
	/** 环境评分 */
	private int environment;
	/** 口味评分 */
	private int taste;
	/** 评论内容 */
	private String content;
	/** 评论时间(秒) */
	private long add_time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(long merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public long getOrder_id() {
		return order_id;
	}

	public void setOrder_id(long order_id) {
		this.order_id = order_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getService() {
		return service;
	}

	/**
	 * The three scores are stored as given; no range is enforced, so any int, negative values
	 * included, is kept.
	 */
	public void setService(int service) {
		this.service = service;
	}

	public int getEnvironment() {
		return environment;
	}

	public void setEnvironment(int environment) {
		this.environment = environment;
	}

	public int getTaste() {
		return taste;
	}

	public void setTaste(int taste) {
		this.taste = taste;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getAdd_time() {
		return add_time;
	}

	/**
	 * Takes the time as raw seconds and stores it unchanged; unlike the text time setters in
	 * Integral and Invite, nothing is formatted here, so turning it into display text is left to
	 * the caller.
	 */
	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}
}
