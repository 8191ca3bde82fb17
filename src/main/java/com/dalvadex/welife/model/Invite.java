/*
 * Describes one invited member: id, nickname, avatar, how many people that member has invited in
 * turn, and the registration time, which is formatted as it is set.
 */
package com.dalvadex.welife.model;

import com.dalvadex.welife.utils.DateUtil;

/** 邀请记录 */
public class Invite extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 被邀请会员ID */
	private long mid;
	/** 昵称 */
	private String member_name;
	/** 头像 */
	private String avatar;
	/** 其邀请人数 */
	private int first_invite_num;
	/** 注册时间 */
	private String add_time;

	public long getMid() {
		return mid;
	}

	public void setMid(long mid) {
		this.mid = mid;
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

	public int getFirst_invite_num() {
		return first_invite_num;
	}

	public void setFirst_invite_num(int first_invite_num) {
		this.first_invite_num = first_invite_num;
	}

	public String getAdd_time() {
		return add_time;
	}

	/**
	 * Goes through DateUtil.timestamp2Str, so a numeric seconds string becomes yyyy-MM-dd HH:mm
	 * text, while null or non-numeric input is kept as given.
	 */
	public void setAdd_time(String add_time) {
		this.add_time = DateUtil.timestamp2Str(add_time, "yyyy-MM-dd HH:mm");
	}
}
