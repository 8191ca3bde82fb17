/*
 * Builds request URLs by joining a server base and an API path; the base comes from the system
 * property welife.server, or the default when that property is unset.
 */
package com.dalvadex.welife.common;

/**
 * 配置：服务器地址
 */
public class Config {

	/** 服务器地址的设置项 */
	public static final String SERVER_PROPERTY = "welife.server";

	/** 默认服务器地址 */
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";

	/** 服务器地址 + 接口路径 */
	public static String getUrl(String path) {
		String base = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		// Trailing slashes on the base and leading slashes on the path are stripped so exactly one
		// slash joins them: base host/ and path //shop/list give host/shop/list.
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return base + "/" + path;
	}
}
