/*
 * Common Serializable parent, so that models such as Address and City can be Java-serialized.
 */
package com.dalvadex.welife.model;

import java.io.Serializable;

/** 实体基类 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

}
