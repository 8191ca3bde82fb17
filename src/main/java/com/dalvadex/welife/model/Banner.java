/*
 * Serializable holder for an advertisement banner: id, title, picture address and link, with plain
 * getters and setters and no checks.
 */
package com.dalvadex.welife.model;

/** 广告 */
public class Banner extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 广告ID */
	private long id;
	/** 标题 */
	private String title;
	/** 图片地址 */
	private String picture;
	/** 链接 */
	private String url;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
