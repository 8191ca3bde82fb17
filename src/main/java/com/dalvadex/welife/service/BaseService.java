/*
 * Sends HTTP requests with HttpURLConnection and turns the server's JSON replies into result maps
 * or entity objects. The GET, form POST and multipart upload methods each open a connection
 * through openConnection, write their body, read the reply through readResponse and disconnect in
 * finally. Any exception in them is logged and becomes an empty string. baseMethod builds on the
 * POST path: it starts from initResult's failure map and overwrites errCode and errMsg from the
 * reply's status and info. json2Object creates a new instance and fills it key by key through
 * setValue, isSupported and convert.
 */
package com.dalvadex.welife.service;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 服务基类：HTTP请求（GET、POST、上传）和JSON解析
 * 
 * 服务器返回 {"status": 1成功/其他错误码, "info": 信息, "data": 数据}
 */
public class BaseService {
	private final static String TAG = BaseService.class.getSimpleName();

	/** 请求方式：GET */
	public final static int METHOD_GET = 0;
	/** 请求方式：POST */
	public final static int METHOD_POST = 1;

	/** 请求失败的错误码 */
	public final static int ERR_CODE_NET = -1;

	private final static String CHARSET = "UTF-8";
	/**
	 * Timeouts are in milliseconds: 10 seconds to connect, 30 seconds between reads.
	 */
	private final static int CONNECT_TIMEOUT = 10000;
	private final static int READ_TIMEOUT = 30000;

	/** GET请求，无参数 */
	public String getServiceData(String uri) {
		return getServiceData(uri, null, METHOD_GET);
	}

	/** GET请求，参数放在地址后 */
	public String getServiceData(String uri, Map<String, Object> params) {
		return getServiceData(uri, params, METHOD_GET);
	}

	/**
	 * 请求数据
	 * 
	 * @param method 0 - GET（参数放在地址后），1 - POST（表单）
	 * @return 服务器返回的内容，失败返回""
	 */
	public String getServiceData(String uri, Map<String, Object> params, int method) {
		// Any method value other than METHOD_POST is sent as GET.
		if (method == METHOD_POST) {
			return getDataByPost(uri, params);
		}
		String query = encodeParams(params);
		String url = uri;
		if (!TextUtils.isEmpty(query)) {
			// The query joins with & when the address already has a ?, so a?x=1 plus p=2 gives
			// a?x=1&p=2. An empty query leaves the address unchanged.
			url += (uri.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setRequestMethod("GET");
			return readResponse(conn);
		} catch (Exception e) {
			Log.e(TAG, "getServiceData(" + uri + ") --> " + e.toString());
			// Only a thrown exception gives an empty string here; an HTTP error status still
			// returns the error body through readResponse.
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** POST请求，参数为表单（application/x-www-form-urlencoded） */
	public String getDataByPost(String uri, Map<String, Object> params) {
		HttpURLConnection conn = null;
		try {
			// The body is encoded first so that its UTF-8 byte count, not its character count, can
			// be declared to setFixedLengthStreamingMode. A null map sends an empty body.
			byte[] body = encodeParams(params).getBytes(CHARSET);
			conn = openConnection(uri);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.flush();
			out.close();
			return readResponse(conn);
		} catch (Exception e) {
			Log.e(TAG, "getDataByPost(" + uri + ") --> " + e.toString());
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 上传文件（multipart/form-data）
	 * 
	 * @param fileKey 参数中为本地文件路径的键，作为文件上传，其他参数作为表单字段
	 */
	public String uploadFile(String uri, Map<String, Object> params, String fileKey) {
		// A random boundary makes it unlikely that the separator also appears inside a field value
		// or the file bytes.
		String boundary = "----welife" + UUID.randomUUID().toString().replace("-", "");
		String end = "\r\n";
		HttpURLConnection conn = null;
		try {
			conn = openConnection(uri);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Chunked mode is used because the total size of the parts is not known before they
			// are written.
			conn.setChunkedStreamingMode(0);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// params must not be null, since a null map throws inside the try and the method
			// returns an empty string. Each non-null entry becomes one part: the boundary line,
			// headers, a blank line, the content and a closing CRLF.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				String key = entry.getKey();
				String value = entry.getValue().toString();
				out.writeBytes("--" + boundary + end);
				if (key.equals(fileKey)) {
					// 文件
					File file = new File(value);
					// The content type is guessed from the file name, with
					// application/octet-stream as the fallback.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					if (type == null) {
						type = "application/octet-stream";
					}
					// Headers that carry the key or the file name go through getBytes(UTF-8),
					// because writeBytes keeps only the low byte of each char and is used just for
					// ASCII text.
					out.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\""
							+ file.getName() + "\"" + end).getBytes(CHARSET));
					out.writeBytes("Content-Type: " + type + end + end);
					try (InputStream in = new FileInputStream(file)) {
						byte[] buf = new byte[4096];
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
					}
				} else {
					// 普通字段
					out.write(("Content-Disposition: form-data; name=\"" + key + "\"" + end + end).getBytes(CHARSET));
					out.write(value.getBytes(CHARSET));
				}
				out.writeBytes(end);
			}
			// The boundary with a trailing -- ends the multipart body.
			out.writeBytes("--" + boundary + "--" + end);
			out.flush();
			out.close();
			return readResponse(conn);
		} catch (Exception e) {
			Log.e(TAG, "uploadFile(" + uri + ") --> " + e.toString());
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POST请求并解析结果
	 * 
	 * @return errCode - 状态码（Integer），errMsg - 服务器信息
	 */
	public Map<String, Object> baseMethod(Map<String, Object> params, String uri) {
		String json = getDataByPost(uri, params);
		Map<String, Object> map = initResult();

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				// getInt throws when status is missing or not numeric, which leaves the -1 code
				// and network message from initResult. A missing info becomes an empty string.
				map.put("errCode", obj.getInt("status"));
				map.put("errMsg", obj.optString("info"));
			} catch (Exception e) {
				Log.e(TAG, "baseMethod(" + uri + ") --> " + e.toString());
			}
		}
		return map;
	}

	/** 初始结果：请求失败 */
	public Map<String, Object> initResult() {
		// A new map is built on each call, so callers can add their own keys without affecting
		// other results.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("errCode", ERR_CODE_NET);
		map.put("errMsg", "网络异常，请稍后重试");
		return map;
	}

	/**
	 * JSON对象转为实体：每个键调用set+键名（首字母大写）的方法，值转为方法参数的类型；
	 * 没有这个方法时设置同名的public属性
	 * 
	 * @return 实体，解析失败返回null
	 */
	public <T> T json2Object(String json, Class<T> clazz) {
		T obj = null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			// The class needs a no-argument constructor of any visibility; without one the whole
			// call returns null.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			obj = constructor.newInstance();

			Iterator<String> keys = jsonObj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Empty keys are skipped because setValue reads key.charAt(0).
				if (TextUtils.isEmpty(key)) {
					continue;
				}
				Object value = jsonObj.get(key);
				// Each key is set separately, so one bad value is logged and skipped while the
				// other keys still fill the object.
				try {
					setValue(obj, clazz, key, value);
				} catch (Exception e) {
					Log.e(TAG, "json2Object " + clazz.getSimpleName() + "." + key + " --> " + e.toString());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "json2Object " + clazz.getSimpleName() + " --> " + e.toString());
			return null;
		}
		return obj;
	}

	/** 给实体的一个属性赋值 */
	private void setValue(Object obj, Class<?> clazz, String key, Object value) throws Exception {
		// For the key merchant_id the setter looked up is setMerchant_id; only the first letter is
		// uppercased.
		String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		// getMethods lists public methods, inherited ones included. The first one-argument match
		// with a supported type wins, and overloads with other parameter types are passed over.
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
				Class<?> type = method.getParameterTypes()[0];
				if (isSupported(type)) {
					// A JSON null cannot go into a primitive, so that property keeps its default
					// value.
					if (value == JSONObject.NULL && type.isPrimitive()) {
						return;
					}
					method.invoke(obj, convert(value, type));
					return;
				}
			}
		}
		// When no usable setter exists, a public, non-static, non-final field with the same name
		// is tried. A missing field is ignored.
		Field field;
		try {
			field = clazz.getField(key);
		} catch (NoSuchFieldException e) {
			return;
		}
		if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
				|| !isSupported(field.getType())) {
			return;
		}
		if (value == JSONObject.NULL && field.getType().isPrimitive()) {
			return;
		}
		field.set(obj, convert(value, field.getType()));
	}

	/**
	 * Only String and the primitive or boxed forms of int, long, double, float and boolean can be
	 * filled.
	 */
	private boolean isSupported(Class<?> type) {
		return type == String.class || type == int.class || type == Integer.class
				|| type == long.class || type == Long.class || type == double.class
				|| type == Double.class || type == float.class || type == Float.class
				|| type == boolean.class || type == Boolean.class;
	}

	/** JSON值转为指定类型 */
	private Object convert(Object value, Class<?> type) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			// Nested arrays and objects are stored as their JSON text.
			if (value instanceof JSONArray || value instanceof JSONObject) {
				return value.toString();
			}
			return String.valueOf(value);
		}
		if (type == boolean.class || type == Boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			// A number counts as true when it is nonzero after truncation to int, so 0.5 gives
			// false. Strings are true only for true in any case or for 1.
			if (value instanceof Number) {
				return ((Number) value).intValue() != 0;
			}
			String s = value.toString().trim();
			return "true".equalsIgnoreCase(s) || "1".equals(s);
		}
		Number number;
		if (value instanceof Number) {
			number = (Number) value;
		} else {
			String s = value.toString().trim();
			if (s.length() == 0) {
				// A blank string gives 0 for a primitive, through convert(0, type), and null for a
				// boxed type.
				return type.isPrimitive() ? convert(0, type) : null;
			}
			if (type == long.class || type == Long.class || type == int.class || type == Integer.class) {
				// Integer targets try an exact long parse first and fall back to a double, so 3.7
				// becomes 3 after intValue. Text that is not a number throws NumberFormatException
				// to the caller.
				try {
					number = Long.parseLong(s);
				} catch (NumberFormatException e) {
					number = Double.parseDouble(s);
				}
			} else {
				number = Double.parseDouble(s);
			}
		}
		if (type == int.class || type == Integer.class) {
			return number.intValue();
		}
		if (type == long.class || type == Long.class) {
			return number.longValue();
		}
		if (type == float.class || type == Float.class) {
			return number.floatValue();
		}
		// Only double and Double remain at this point.
		return number.doubleValue();
	}

	/** 参数编码为 key=value&key=value（UTF-8），值为null的参数不发送 */
	private String encodeParams(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Null values are left out entirely rather than sent as empty strings. The pairs
				// follow the map's iteration order.
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue().toString(), CHARSET));
			}
		} catch (Exception e) {
			// An encoding failure keeps the pairs built so far.
			Log.e(TAG, "encodeParams --> " + e.toString());
		}
		return sb.toString();
	}

	private HttpURLConnection openConnection(String url) throws Exception {
		// The cast fails for addresses that are not HTTP or HTTPS; the request methods log that
		// failure and return an empty string.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", CHARSET);
		return conn;
	}

	/** 读取返回内容（错误状态时读错误内容） */
	private String readResponse(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// Statuses of 400 and above are read from the error stream, which can be null when the
		// reply has no body.
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		// The whole body is buffered before it is decoded as UTF-8, so multibyte characters split
		// across reads stay intact.
		return out.toString(CHARSET);
	}
}
