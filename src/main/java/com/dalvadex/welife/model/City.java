/*
 * Serializable region entry used by the region picker and the filter tabs, which show region_name;
 * letter holds the initial used for the alphabet index.
 */
package com.dalvadex.welife.model;

/** 城市/地区 */
public class City extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 地区ID */
	private long id;
	/** 地区名 */
	private String region_name;
	/** 拼音首字母(选择城市的字母索引) */
	private String letter;

	public City() {
	}

	/**
	 * Leaves letter null; call setLetter when the entry must appear in a letter index.
	 */
	public City(long id, String region_name) {
		this.id = id;
		this.region_name = region_name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
