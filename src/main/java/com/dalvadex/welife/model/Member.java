/*
 * Holds a member's profile, login token and the password and SMS-code fields used on forms, plus
 * two helpers that turn the numeric sex and role codes into display labels. Apart from those
 * helpers every accessor stores and returns its value unchanged; role has a setter but is read
 * only through getRoleLabel.
 */
package com.dalvadex.welife.model;

/** 会员 */
public class Member extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 会员ID */
	private long id;
	/** 昵称 */
	private String member_name;
	/** 手机号 */
	private String mobile;
	/** 邮箱 */
	private String email;
	/** 头像 */
	private String avatar;
	/** 性别(1男 2女) */
	private int sex;
	/** 生日 */
	private String birth_day;
	/** 身份(2商家，其他普通会员) */
	private int role;
	/** 邀请码 */
	private String invite_code;
	/** 积分 */
	private double integral_count;
	/** 支付宝账号 */
	private String bank_code;
	/** 登录凭证 */
	private String access_token;
	/** 密码 */
	private String password;
	/** 确认密码 */
	private String re_password;
	/** 短信验证码 */
	private String sms_code;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirth_day() {
		return birth_day;
	}

	public void setBirth_day(String birth_day) {
		this.birth_day = birth_day;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public double getIntegral_count() {
		return integral_count;
	}

	/**
	 * Points are kept as a double, so a fractional count set here is preserved.
	 */
	public void setIntegral_count(double integral_count) {
		this.integral_count = integral_count;
	}

	public String getBank_code() {
		return bank_code;
	}

	public void setBank_code(String bank_code) {
		this.bank_code = bank_code;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRe_password() {
		return re_password;
	}

	/**
	 * re_password is a separate field; nothing in this class compares it with password.
	 */
	public void setRe_password(String re_password) {
		this.re_password = re_password;
	}

	public String getSms_code() {
		return sms_code;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	/** 性别显示 */
	public String getSexLabel() {
		// Code 1 maps to male and 2 to female; any other value, including the default 0 of a
		// member whose sex was never set, falls through to the undisclosed label.
		if (sex == 1) {
			return "男";
		} else if (sex == 2) {
			return "女";
		}
		return "保密";
	}

	/** 身份显示 */
	public String getRoleLabel() {
		// Only 2 marks a merchant; every other value, including the unset 0, shows as an ordinary
		// member.
		return role == 2 ? "商家" : "普通会员";
	}
}
