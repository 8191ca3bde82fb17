// Stand-in for the app's HTTP server (the real one can't be had): a small working replacement on the
// JDK's com.sun.net.httpserver at 127.0.0.1, its state in memory, seeded from seed.json beside it.
package com.dalvadex.welife.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 会生活 app 的 HTTP 接口服务端的替身（真正的服务端无法获得）。
 * 用 JDK 的 com.sun.net.httpserver 在 127.0.0.1 的空闲端口上提供 app 的全部接口；
 * 状态保存在内存中，启动时由同目录的 seed.json 播种，每个应答都由该状态和请求计算得出
 * （见 Api）。应答为 {"status": 1 或其它码, "info": 提示, "data": ...}。
 * 参数来自 GET 查询串、POST 的 application/x-www-form-urlencoded 或 multipart/form-data（UTF-8）。
 * 本类：HTTP 管道、参数解析、小型 JSON 读写。
 */
public class Server {
	/** 种子数据文件（surefire 在项目根目录运行） */
	public static final String SEED = "stubs/server/com/dalvadex/welife/server/seed.json";

	/** version/index 答出的版本号（app 的 versionCode 为 1；测试改为 2 即有新版本），reset() 时回到 1 */
	public static int versionCode = 1;

	/** 测试置为 true 时每个请求都得到空应答，如同断网；reset() 时回到 false */
	public static volatile boolean offline;

	private static Server shared;

	private final HttpServer http;
	private final String baseUrl;
	private volatile Api api;

	private Server(HttpServer http) {
		this.http = http;
		this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		reset();
	}

	/** 全进程共用的一个服务（app 的各服务类在类加载时就记下了地址，端口须保持不变） */
	public static synchronized Server shared() {
		if (shared == null) shared = start();
		System.setProperty("welife.server", shared.baseUrl);
		return shared;
	}

	/** 丢弃内存状态，重新由种子数据播种（地址不变） */
	public void reset() {
		try {
			versionCode = 1;
			offline = false;
			api = new Api(new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8), baseUrl);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 启动：空闲端口，设置 welife.server 系统属性为基地址 */
	public static Server start() {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			final Server server = new Server(http);
			http.createContext("/", ex -> server.handle(ex));
			http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			http.start();
			System.setProperty("welife.server", server.baseUrl);
			return server;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String baseUrl() {
		return baseUrl;
	}

	/** 内存状态（测试可读取、可修改设置，如 Server.versionCode 另见 Api.record、Api.smsCode） */
	public Api api() {
		return api;
	}

	public void stop() {
		http.stop(0);
		if (shared == this) shared = null;
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	public static void main(String[] args) {
		Server s = start();
		System.out.println(s.baseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		if (offline) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		}
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			String path = ex.getRequestURI().getRawPath();
			while (path.startsWith("/")) path = path.substring(1);
			while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			parseQuery(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0) {
				if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
					parseMultipart(body, ct, params, files);
				} else {
					parseQuery(new String(body, StandardCharsets.UTF_8), params);
				}
			}
			Api api = this.api;
			byte[] file = api.file(path);
			if (file != null) {
				out = file;
				type = "application/octet-stream";
			} else {
				Object answer = api.call(path.toLowerCase(), params, files);
				if (answer == null) {
					code = 404;
					answer = Api.result(404, "接口不存在", null);
				}
				out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = Json.write(Api.result(500, "服务器错误：" + e, null)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	static void parseQuery(String q, Map<String, String> params) {
		if (q == null || q.isEmpty()) return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			params.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** multipart/form-data：普通字段进 params，带 filename 的进 files（同时 params 中记下文件名） */
	static void parseMultipart(byte[] body, String ct, Map<String, String> params, Map<String, byte[]> files) {
		String boundary = null;
		for (String p : ct.split(";")) {
			p = p.trim();
			if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
		}
		if (boundary == null) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int skip = 4;
			if (headEnd < 0 || headEnd > next) {
				headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
				skip = 2;
			}
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int dataStart = headEnd + skip;
				int dataEnd = next;
				if (dataEnd - 1 >= dataStart && body[dataEnd - 1] == '\n') dataEnd--;
				if (dataEnd - 1 >= dataStart && body[dataEnd - 1] == '\r') dataEnd--;
				String name = attr(head, "name");
				String filename = attr(head, "filename");
				byte[] data = new byte[dataEnd - dataStart];
				System.arraycopy(body, dataStart, data, 0, data.length);
				if (name != null) {
					if (filename != null) {
						files.put(name, data);
						params.put(name, filename);
					} else {
						params.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** 小型 JSON：对象为 LinkedHashMap，数组为 ArrayList，整数为 Long，小数为 Double */
	public static class Json {
		public static String write(Object o) {
			StringBuilder sb = new StringBuilder();
			write(o, sb);
			return sb.toString();
		}

		@SuppressWarnings("unchecked")
		private static void write(Object o, StringBuilder sb) {
			if (o == null) {
				sb.append("null");
			} else if (o instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
					if (!first) sb.append(',');
					first = false;
					str(e.getKey(), sb);
					sb.append(':');
					write(e.getValue(), sb);
				}
				sb.append('}');
			} else if (o instanceof List) {
				sb.append('[');
				boolean first = true;
				for (Object v : (List<Object>) o) {
					if (!first) sb.append(',');
					first = false;
					write(v, sb);
				}
				sb.append(']');
			} else if (o instanceof Double || o instanceof Float) {
				double d = ((Number) o).doubleValue();
				if (d == Math.rint(d) && Math.abs(d) < 1e15) sb.append((long) d).append(".0");
				else sb.append(d);
			} else if (o instanceof Number || o instanceof Boolean) {
				sb.append(o);
			} else {
				str(o.toString(), sb);
			}
		}

		private static void str(String s, StringBuilder sb) {
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
				}
			}
			sb.append('"');
		}

		public static Object parse(String s) {
			int[] at = { 0 };
			return value(s, at);
		}

		private static void ws(String s, int[] at) {
			while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
		}

		private static Object value(String s, int[] at) {
			ws(s, at);
			char c = s.charAt(at[0]);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				at[0]++;
				ws(s, at);
				if (s.charAt(at[0]) == '}') { at[0]++; return m; }
				while (true) {
					ws(s, at);
					String k = (String) value(s, at);
					ws(s, at);
					at[0]++; // ':'
					m.put(k, value(s, at));
					ws(s, at);
					if (s.charAt(at[0]++) == '}') return m;
				}
			} else if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				at[0]++;
				ws(s, at);
				if (s.charAt(at[0]) == ']') { at[0]++; return l; }
				while (true) {
					l.add(value(s, at));
					ws(s, at);
					if (s.charAt(at[0]++) == ']') return l;
				}
			} else if (c == '"') {
				StringBuilder sb = new StringBuilder();
				at[0]++;
				while (true) {
					char ch = s.charAt(at[0]++);
					if (ch == '"') return sb.toString();
					if (ch == '\\') {
						char e = s.charAt(at[0]++);
						switch (e) {
						case 'n': sb.append('\n'); break;
						case 'r': sb.append('\r'); break;
						case 't': sb.append('\t'); break;
						case 'b': sb.append('\b'); break;
						case 'f': sb.append('\f'); break;
						case 'u': sb.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16)); at[0] += 4; break;
						default: sb.append(e);
						}
					} else {
						sb.append(ch);
					}
				}
			} else if (s.startsWith("true", at[0])) {
				at[0] += 4;
				return Boolean.TRUE;
			} else if (s.startsWith("false", at[0])) {
				at[0] += 5;
				return Boolean.FALSE;
			} else if (s.startsWith("null", at[0])) {
				at[0] += 4;
				return null;
			} else {
				int st = at[0];
				while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0) at[0]++;
				String n = s.substring(st, at[0]);
				if (n.indexOf('.') >= 0 || n.indexOf('e') >= 0 || n.indexOf('E') >= 0) return Double.valueOf(n);
				return Long.valueOf(n);
			}
		}
	}
}
