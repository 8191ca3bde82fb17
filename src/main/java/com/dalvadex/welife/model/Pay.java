/*
 * Carries the parameters for one payment request: partner and seller ids, a private key, the item
 * name and detail, and the amount, all as text passed through unchanged.
 */
package com.dalvadex.welife.model;

/** 支付宝支付参数 */
public class Pay extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 合作者身份ID */
	private String partner;
	/** 卖家支付宝账号 */
	private String seller_id;
	/** 商户私钥 */
	private String app_private_key;
	/** 商品名称 */
	private String subject;
	/** 商品详情 */
	private String body;
	/** 金额 */
	private String total_fee;

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public String getApp_private_key() {
		return app_private_key;
	}

	public void setApp_private_key(String app_private_key) {
		this.app_private_key = app_private_key;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	/**
	 * The amount is kept as a string, so its number format is whatever the caller supplies; no
	 * parsing or rounding happens here.
	 */
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
}
