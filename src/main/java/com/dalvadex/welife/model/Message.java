/*
 * Holds one message: id, title, content and a time in seconds, all stored as given.
 */
package com.dalvadex.welife.model;

/** 消息 */
public class Message extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 消息ID */
	private long id;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 时间(秒) */
	private long add_time;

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
	 * The time stays as raw seconds; no formatting is applied in this setter.
	 */
	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}
}
