/*
 * Holds a merchant category with its id, name, its children as raw JSON text, and a separately
 * stored list of parsed child categories. The text and the list are independent fields: setting
 * child does not fill subClasses, which stays null until setSubClasses is called.
 */
package com.dalvadex.welife.model;

import java.util.List;

/** 商家分类(含子分类) */
public class ShopClass extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 分类ID */
	private long id;
	/** 分类名 */
	private String category_name;
	/** 子分类(JSON数组文本，由ShopClassService解析) */
	private String child;
	/** 解析后的子分类 */
	private List<ShopSubClass> subClasses;

	public ShopClass() {
	}

	/**
	 * Builds a category with id and name only; child and subClasses start as null.
	 */
	public ShopClass(long id, String category_name) {
		this.id = id;
		this.category_name = category_name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getChild() {
		return child;
	}

	public void setChild(String child) {
		this.child = child;
	}

	public List<ShopSubClass> getSubClasses() {
		return subClasses;
	}

	public void setSubClasses(List<ShopSubClass> subClasses) {
		this.subClasses = subClasses;
	}

	/** 子分类 */
	public static class ShopSubClass extends BaseModel {

		private static final long serialVersionUID = 1L;

		/** 子分类ID */
		private long id;
		/** 子分类名 */
		private String category_name;

		public ShopSubClass() {
		}

		/**
		 * Child categories carry only an id and a name, with no nested children of their own.
		 */
		public ShopSubClass(long id, String category_name) {
			this.id = id;
			this.category_name = category_name;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getCategory_name() {
			return category_name;
		}

		public void setCategory_name(String category_name) {
			this.category_name = category_name;
		}
	}
}
