/*
 * Holds an app version number, its display name and a download link, as used for update checks.
 */
package com.dalvadex.welife.model;

/** 版本 */
public class Version extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 版本号 */
	private int versionCode;
	/** 版本名 */
	private String versionName;
	/** 下载地址 */
	private String updateUrl;

	public Version() {
	}

	/**
	 * Leaves updateUrl null; the integer versionCode is the field suited to numeric comparison,
	 * while versionName is display text.
	 */
	public Version(int versionCode, String versionName) {
		this.versionCode = versionCode;
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
