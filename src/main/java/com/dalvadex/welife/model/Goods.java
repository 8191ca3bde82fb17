/*
 * Holds one product record: id, name, picture, market price, shop price and sales count, each
 * stored by its setter exactly as given and returned unchanged by its getter.
 */
package com.dalvadex.welife.model;

/** 商品 */
public class Goods extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 商品ID */
	private long id;
	/** 商品名 */
	private String goods_name;
	/** 图片 */
	private String picture;
	/** 市场价 */
	private double market_price;
	/** 本店价 */
	private double shop_price;
	/** 销量 */
	private int sale_num;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public double getMarket_price() {
		return market_price;
	}

	/**
	 * Both prices are independent doubles; nothing here requires the shop price to be below the
	 * market price or either to be positive.
	 */
	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getShop_price() {
		return shop_price;
	}

	public void setShop_price(double shop_price) {
		this.shop_price = shop_price;
	}

	public int getSale_num() {
		return sale_num;
	}

	public void setSale_num(int sale_num) {
		this.sale_num = sale_num;
	}
}
