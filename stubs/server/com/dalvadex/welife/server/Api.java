// Stand-in for the app's HTTP server (the real one can't be had): the in-memory state, seeded from
// seed.json, and the answer of each address the app calls, computed from that state and the request.
package com.dalvadex.welife.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * 会生活服务端替身的内存状态（由 seed.json 播种）与各接口的处理。
 * 记录都是 Map，键即 app 模型的字段名（另有内部键如 member_id、password、cate_id、longitude）；
 * 应答只挑出模型的键。拒绝时 status 为 0（未登录为 -1），info 为中文提示。
 */
public class Api {
	static final String[] MEMBER = { "id", "member_name", "mobile", "email", "avatar", "sex", "birth_day", "role", "invite_code", "integral_count", "bank_code", "access_token" };
	static final String[] SHOP = { "id", "merchant_name", "picture", "address", "tel", "simple_desc", "merchant_desc", "per_capita", "confirm", "is_vip", "bus_info", "advance", "atmosphere" };
	static final String[] GOODS = { "id", "goods_name", "picture", "market_price", "shop_price", "sale_num" };
	static final String[] BANNER = { "id", "title", "picture", "url" };
	static final String[] ADDRESS = { "id", "consignee", "province_id", "city_id", "district_id", "address", "mobile", "post_code", "is_default" };
	static final String[] MESSAGE = { "id", "title", "content", "add_time" };
	static final String[] CASHLOG = { "id", "money", "status", "add_time" };
	static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList("sms/sendcode", "member/login", "member/register",
			"member/getinfobycode", "member/findpwd", "member/userinvitelog", "upload/upload", "address/getregion", "address/citylist",
			"merchant/lists", "merchant/info", "merchant/categorylist", "merchant/commendindex", "banner/index", "version/index",
			"comment/lists", "integral/exchangelist"));

	final String baseUrl;
	final Map<String, Object> settings, getTypeNames;
	final List<Map<String, Object>> regions, categories, shops, banners, members, addresses, collects, comments, coupons, notices,
			integrals, cashlogs, exchanges;
	final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>(), feedbacks = new ArrayList<Map<String, Object>>();
	/** 每个手机号最近发出的短信验证码 */
	final Map<String, String> smsCodes = new HashMap<String, String>();
	/** 服务的文件（图片、上传、安装包），键为路径如 files/shop1.png */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** 支付宝签名用的 RSA 私钥（PKCS8，base64），启动时生成 */
	final String privateKey;
	final SecureRandom random = new SecureRandom();
	final Map<List<Map<String, Object>>, Long> lastIds = new IdentityHashMap<List<Map<String, Object>>, Long>();
	long orderSeq = 10000, fileSeq = 0;

	@SuppressWarnings("unchecked")
	Api(String seedText, String baseUrl) {
		this.baseUrl = baseUrl;
		Map<String, Object> seed = (Map<String, Object>) Server.Json.parse(seedText.replace("{base}", baseUrl));
		settings = (Map<String, Object>) seed.get("settings");
		getTypeNames = (Map<String, Object>) seed.get("get_types");
		regions = list(seed, "regions");
		categories = list(seed, "categories");
		shops = list(seed, "shops");
		banners = list(seed, "banners");
		members = list(seed, "members");
		addresses = list(seed, "addresses");
		collects = list(seed, "collects");
		comments = list(seed, "comments");
		coupons = list(seed, "coupons");
		notices = list(seed, "notices");
		integrals = list(seed, "integrals");
		cashlogs = list(seed, "cashlogs");
		exchanges = list(seed, "exchanges");
		Matcher fm = Pattern.compile("\\{base\\}(files/[^\"]+\\.png)").matcher(seedText);
		// 每张图一种颜色：色相依次隔开约 0.618 圈，饱和度和亮度也轮换
		for (int i = 0; fm.find(); i++) files.put(fm.group(1), png(Color.HSBtoRGB(i * 0.618f, 0.45f + 0.2f * (i % 3), 0.95f - 0.15f * (i % 2))));
		files.put(S(settings, "updateUrl").substring(baseUrl.length()), S(settings, "apk").getBytes(StandardCharsets.UTF_8));
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(1024);
			privateKey = Base64.getEncoder().encodeToString(kpg.generateKeyPair().getPrivate().getEncoded());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> seed, String key) {
		List<Map<String, Object>> l = (List<Map<String, Object>>) seed.get(key);
		return l == null ? new ArrayList<Map<String, Object>>() : l;
	}

	/** 一块单色的小图（PNG），代替真实的图片 */
	static byte[] png(int rgb) {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16 * 16; i++) image.setRGB(i % 16, i / 16, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/** GET 可取的文件 */
	synchronized byte[] file(String path) {
		return files.get(path);
	}

	/** 最近发给某手机号的验证码（测试用） */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** 按 id 取一条记录（测试可读写状态），kind 为 seed 中的列表名 */
	public synchronized Map<String, Object> record(String kind, long id) {
		try {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> l = (List<Map<String, Object>>) getClass().getDeclaredField(kind).get(this);
			return find(l, id);
		} catch (Exception e) {
			throw new IllegalArgumentException(kind);
		}
	}

	// ---------------------------------------------------------------- 分发

	synchronized Object call(String path, Map<String, String> p, Map<String, byte[]> f) {
		Map<String, Object> m = me(p);
		if (!PUBLIC.contains(path) && m == null && known(path)) return result(-1, "请先登录", null);
		switch (path) {
		case "sms/sendcode": return sendCode(p);
		case "member/login": return login(p);
		case "member/register": return register(p);
		case "member/getinfobycode": return inviter(p);
		case "member/findpwd": return findPwd(p);
		case "member/userinvitelog": return invites(find(members, L(p, "mid")), p);
		case "upload/upload": return upload(p, f);
		case "address/getregion": return regions(L(p, "parent_id"));
		case "address/citylist": return cities();
		case "merchant/lists": return shopList(p, m);
		case "merchant/info": return shopInfo(p, m);
		case "merchant/categorylist": return categories();
		case "merchant/commendindex": return commend(p, m);
		case "banner/index": return homeBanners();
		case "version/index": return version();
		case "comment/lists": return commentList(p, L(p, "merchant_id"), 0);
		case "integral/exchangelist": return exchangeList(p);
		case "member/info": return ok("", pick(m, MEMBER));
		case "member/editpwd": return editPwd(m, p);
		case "member/updateinfo": return updateInfo(m, p);
		case "member/bindemail": return bindEmail(m, p);
		case "member/unbindmobile": return unbindMobile(m, p);
		case "member/bindmobile": return bindMobile(m, p);
		case "member/updateavatar": return updateAvatar(m, p);
		case "member/invitelog": return invites(m, p);
		case "member/noticelist": return noticeList(m, p);
		case "member/clearnotice": return clearNotice(m);
		case "member/signin": return signin(m);
		case "member/addbank": return addBank(m, p);
		case "address/mylist": return addressList(m);
		case "address/add": return addressSave(m, p, null);
		case "address/edit": return addressSave(m, p, own(addresses, m, L(p, "id")));
		case "address/del": return addressDel(m, p);
		case "address/info": return addressInfo(m, p);
		case "address/setdefault": return addressDefault(m, p);
		case "collect/add": return collectAdd(m, p);
		case "collect/cancle": return collectCancel(m, p);
		case "collect/lists": return collectList(m, p);
		case "comment/mylist": return commentList(p, 0, L(m, "id"));
		case "comment/add": return commentAdd(m, p);
		case "comment/edit": return commentEdit(m, p);
		case "comment/del": return commentDel(m, p);
		case "comment/feedback": return feedback(m, p);
		case "coupon/ordercoupon": return orderCoupons(m, p);
		case "coupon/lists": return voucherList(m, p, 1);
		case "coupon/getlog": return voucherList(m, p, 2);
		case "coupon/uselog": return voucherList(m, p, 3);
		case "consume/add": return consume(m, p);
		case "consume/payintegral": return payIntegral(m, p);
		case "alipay/doalipay": return alipay(m, p);
		case "integral/integral": return integralLog(m, p);
		case "integral/exchange": return exchange(m, p);
		case "integral/recharge": return recharge(m, p);
		case "integral/cash": return cash(m, p);
		case "integral/cashlog": return cashLog(m, p);
		default: return null;
		}
	}

	private boolean known(String path) {
		return path.startsWith("member/") || path.startsWith("address/") || path.startsWith("collect/") || path.startsWith("comment/")
				|| path.startsWith("coupon/") || path.startsWith("consume/") || path.startsWith("alipay/") || path.startsWith("integral/");
	}

	// ---------------------------------------------------------------- 会员

	private Object sendCode(Map<String, String> p) {
		String mobile = str(p, "mobile");
		if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(mobile, code);
		return ok("验证码已发送", null); // 验证码只发到手机，由各请求带回核对
	}

	private boolean codeOk(String mobile, String code) {
		String sent = smsCodes.get(mobile);
		return sent != null && sent.equals(code);
	}

	private Object login(Map<String, String> p) {
		String account = str(p, "account");
		Map<String, Object> m = null;
		for (Map<String, Object> x : members) {
			if (!account.isEmpty() && (account.equals(S(x, "mobile")) || account.equals(S(x, "email")) || account.equals(S(x, "member_name")))) m = x;
		}
		if (m == null) return fail("账号不存在");
		if (!S(m, "password").equals(str(p, "password"))) return fail("密码错误");
		return ok("登录成功", obj("access_token", S(m, "access_token")));
	}

	private Object inviter(Map<String, String> p) {
		Map<String, Object> m = by(members, "invite_code", str(p, "invite_code"));
		if (m == null) return fail("邀请码不存在");
		return ok("", pick(m, "id", "member_name", "avatar", "invite_code"));
	}

	private Object register(Map<String, String> p) {
		String mobile = str(p, "mobile"), pwd = str(p, "password");
		if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
		if (!codeOk(mobile, str(p, "sms_code"))) return fail("验证码错误");
		if (pwd.isEmpty()) return fail("请输入密码");
		if (!pwd.equals(str(p, "re_password"))) return fail("两次输入的密码不一致");
		if (by(members, "mobile", mobile) != null) return fail("该手机号已注册");
		Map<String, Object> inviter = by(members, "invite_code", str(p, "invite_code"));
		if (inviter == null) return fail("邀请码不存在");
		String code;
		do {
			code = String.valueOf(100000 + random.nextInt(900000));
		} while (by(members, "invite_code", code) != null);
		Map<String, Object> m = obj("id", nextId(members), "member_name", mobile, "mobile", mobile, "password", pwd, "email", "",
				"avatar", "", "sex", 0L, "birth_day", "", "role", 1L, "invite_code", code, "inviter_id", L(inviter, "id"),
				"integral_count", 0.0, "bank_code", "", "access_token", token(), "add_time", now(),
				"province_id", L(p, "province_id"), "city_id", L(p, "city_id"), "district_id", L(p, "district_id"));
		members.add(m);
		smsCodes.remove(mobile);
		addPoints(m, D(settings, "register_point"), "会员注册");
		addPoints(inviter, D(settings, "invite_point"), "邀请注册");
		notice(m, "欢迎加入会生活", "注册成功，欢迎使用会生活！您的邀请码是" + code + "。");
		return ok("注册成功", obj("access_token", S(m, "access_token")));
	}

	private Object findPwd(Map<String, String> p) {
		String mobile = str(p, "mobile"), pwd = str(p, "password");
		Map<String, Object> m = by(members, "mobile", mobile);
		if (m == null) return fail("该手机号未注册");
		if (!codeOk(mobile, str(p, "sms_code"))) return fail("验证码错误");
		if (pwd.isEmpty()) return fail("请输入新密码");
		if (!pwd.equals(str(p, "re_password"))) return fail("两次输入的密码不一致");
		m.put("password", pwd);
		smsCodes.remove(mobile);
		return ok("密码重置成功", null);
	}

	private Object editPwd(Map<String, Object> m, Map<String, String> p) {
		String pwd = str(p, "new_password");
		if (!S(m, "password").equals(str(p, "password"))) return fail("原密码错误");
		if (pwd.isEmpty()) return fail("请输入新密码");
		if (!pwd.equals(str(p, "re_password"))) return fail("两次输入的密码不一致");
		m.put("password", pwd);
		return ok("密码修改成功", null);
	}

	private Object updateInfo(Map<String, Object> m, Map<String, String> p) {
		String name = str(p, "member_name");
		if (p.containsKey("member_name") && (name.isEmpty() || name.equals("null"))) return fail("昵称不能为空");
		if (p.containsKey("member_name")) m.put("member_name", name);
		if (p.containsKey("sex")) m.put("sex", L(p, "sex"));
		if (p.containsKey("birth_day")) m.put("birth_day", str(p, "birth_day").equals("null") ? "" : str(p, "birth_day"));
		return ok("保存成功", pick(m, MEMBER));
	}

	private Object bindEmail(Map<String, Object> m, Map<String, String> p) {
		String email = str(p, "email");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("邮箱格式不正确");
		if (!email.equals(str(p, "re_email"))) return fail("两次输入的邮箱不一致");
		Map<String, Object> other = by(members, "email", email);
		if (other != null && other != m) return fail("该邮箱已被其他账号绑定");
		m.put("email", email);
		return ok("邮箱绑定成功", null);
	}

	private Object unbindMobile(Map<String, Object> m, Map<String, String> p) {
		if (!codeOk(S(m, "mobile"), str(p, "sms_code"))) return fail("验证码错误");
		m.put("unbound", Boolean.TRUE);
		return ok("原手机验证成功", null);
	}

	private Object bindMobile(Map<String, Object> m, Map<String, String> p) {
		String mobile = str(p, "mobile");
		if (!Boolean.TRUE.equals(m.get("unbound"))) return fail("请先验证原手机");
		if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
		if (by(members, "mobile", mobile) != null) return fail("该手机号已被绑定");
		if (!codeOk(mobile, str(p, "sms_code"))) return fail("验证码错误");
		smsCodes.remove(mobile);
		smsCodes.remove(S(m, "mobile")); // 原手机的验证码到绑定成功时才用掉
		m.remove("unbound");
		m.put("mobile", mobile);
		return ok("手机绑定成功", null);
	}

	private Object upload(Map<String, String> p, Map<String, byte[]> f) {
		byte[] data = f.get("image");
		if (data == null || data.length == 0) return fail("请选择上传的文件");
		String name = str(p, "image");
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
		String type = str(p, "type").isEmpty() ? "upload" : str(p, "type");
		String path = "files/" + type + "/" + (++fileSeq) + ext;
		files.put(path, data);
		return ok("上传成功", baseUrl + path);
	}

	private Object updateAvatar(Map<String, Object> m, Map<String, String> p) {
		if (str(p, "avatar").isEmpty()) return fail("头像地址为空");
		m.put("avatar", str(p, "avatar"));
		return ok("头像修改成功", null);
	}

	/** 某会员邀请的会员，各带其自己的邀请人数 */
	private Object invites(Map<String, Object> m, Map<String, String> p) {
		if (m == null) return fail("会员不存在");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> x : sorted(where(members, "inviter_id", L(m, "id")), "add_time", true)) {
			out.add(obj("mid", L(x, "id"), "member_name", S(x, "member_name"), "avatar", S(x, "avatar"),
					"first_invite_num", (long) where(members, "inviter_id", L(x, "id")).size(), "add_time", L(x, "add_time")));
		}
		return ok("", page(out, p));
	}

	private Object noticeList(Map<String, Object> m, Map<String, String> p) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> x : sorted(where(notices, "member_id", L(m, "id")), "add_time", true)) out.add(pick(x, MESSAGE));
		return ok("", page(out, p));
	}

	private Object clearNotice(Map<String, Object> m) {
		notices.removeAll(where(notices, "member_id", L(m, "id")));
		return ok("消息已清空", null);
	}

	private Object signin(Map<String, Object> m) {
		String today = LocalDate.now().toString();
		if (today.equals(m.get("last_sign"))) return fail("今天已经签到过了");
		m.put("last_sign", today);
		double point = D(settings, "signin_point");
		addPoints(m, point, "签到");
		return ok("签到成功，积分+" + fmt(point), obj("integral_count", D(m, "integral_count")));
	}

	private Object addBank(Map<String, Object> m, Map<String, String> p) {
		if (str(p, "bank_code").isEmpty()) return fail("请输入支付宝账号");
		m.put("bank_code", str(p, "bank_code"));
		return ok("支付宝账号绑定成功", null);
	}

	// ---------------------------------------------------------------- 地区、地址

	private Object regions(long parent) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> r : where(regions, "parent_id", parent)) out.add(pick(r, "id", "region_name", "letter"));
		return ok("", out);
	}

	private Object cities() {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> r : sorted(regions, "letter", false)) {
			if (r.containsKey("letter")) out.add(pick(r, "id", "region_name", "letter"));
		}
		return ok("", out);
	}

	private String regionName(Object id) {
		Map<String, Object> r = find(regions, id == null ? 0 : ((Number) id).longValue());
		return r == null ? "" : S(r, "region_name");
	}

	private Map<String, Object> addressOut(Map<String, Object> a) {
		Map<String, Object> o = pick(a, ADDRESS);
		o.put("province", regionName(a.get("province_id")));
		o.put("city", regionName(a.get("city_id")));
		o.put("district", regionName(a.get("district_id")));
		return o;
	}

	private Object addressList(Map<String, Object> m) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> a : sorted(where(addresses, "member_id", L(m, "id")), "is_default", true)) out.add(addressOut(a));
		return ok("", out);
	}

	private Object addressSave(Map<String, Object> m, Map<String, String> p, Map<String, Object> a) {
		boolean add = a == null;
		if (!add && a.isEmpty()) return fail("地址不存在");
		if (str(p, "consignee").isEmpty()) return fail("请输入收货人");
		if (str(p, "mobile").isEmpty()) return fail("请输入手机号码");
		if (L(p, "province_id") == 0 || L(p, "city_id") == 0) return fail("请选择所在地区");
		if (str(p, "address").isEmpty()) return fail("请输入详细地址");
		if (add) {
			a = obj("id", nextId(addresses), "member_id", L(m, "id"),
					"is_default", where(addresses, "member_id", L(m, "id")).isEmpty() ? 1L : 0L);
			addresses.add(a);
		}
		for (String k : new String[] { "consignee", "address", "mobile", "post_code" }) a.put(k, str(p, k));
		for (String k : new String[] { "province_id", "city_id", "district_id" }) a.put(k, L(p, k));
		return ok(add ? "添加成功" : "修改成功", addressOut(a));
	}

	/** 会员自己的一条记录；不存在时为空 Map */
	private Map<String, Object> own(List<Map<String, Object>> l, Map<String, Object> m, long id) {
		Map<String, Object> x = find(l, id);
		return x != null && L(x, "member_id") == L(m, "id") ? x : new HashMap<String, Object>();
	}

	private Object addressDel(Map<String, Object> m, Map<String, String> p) {
		Map<String, Object> a = own(addresses, m, L(p, "id"));
		if (a.isEmpty()) return fail("地址不存在");
		addresses.remove(a);
		List<Map<String, Object>> rest = where(addresses, "member_id", L(m, "id"));
		if (L(a, "is_default") == 1 && !rest.isEmpty()) rest.get(0).put("is_default", 1L);
		return ok("删除成功", null);
	}

	private Object addressInfo(Map<String, Object> m, Map<String, String> p) {
		Map<String, Object> a = own(addresses, m, L(p, "id"));
		return a.isEmpty() ? fail("地址不存在") : ok("", addressOut(a));
	}

	private Object addressDefault(Map<String, Object> m, Map<String, String> p) {
		Map<String, Object> a = own(addresses, m, L(p, "id"));
		if (a.isEmpty()) return fail("地址不存在");
		for (Map<String, Object> x : where(addresses, "member_id", L(m, "id"))) x.put("is_default", x == a ? 1L : 0L);
		return ok("设置成功", null);
	}

	// ---------------------------------------------------------------- 商家

	/** 两点距离（米） */
	static long distance(double lng1, double lat1, double lng2, double lat2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
		return Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	private long distance(Map<String, Object> s, Map<String, String> p) {
		if (!p.containsKey("longitude") || !p.containsKey("latitude")) return 0; // 请求没带位置：距离未知
		return distance(D(p, "longitude"), D(p, "latitude"), D(s, "longitude"), D(s, "latitude"));
	}

	/** 评分：该店评论的服务、环境、口味的平均 */
	private double rating(Map<String, Object> s) {
		List<Map<String, Object>> l = where(comments, "merchant_id", L(s, "id"));
		double sum = 0;
		for (Map<String, Object> c : l) sum += (D(c, "service") + D(c, "environment") + D(c, "taste")) / 3;
		return l.isEmpty() ? 0 : sum / l.size();
	}

	private boolean collected(Map<String, Object> m, long shopId) {
		if (m == null) return false;
		for (Map<String, Object> c : where(collects, "member_id", L(m, "id"))) if (L(c, "merchant_id") == shopId) return true;
		return false;
	}

	private Map<String, Object> shopOut(Map<String, Object> s, long distance, Map<String, Object> m) {
		Map<String, Object> o = pick(s, SHOP);
		o.put("is_collect", collected(m, L(s, "id")) ? 1L : 0L);
		o.put("distance", distance);
		return o;
	}

	private boolean inRegion(Map<String, Object> s, long id) {
		return id == 0 || L(s, "province_id") == id || L(s, "city_id") == id || L(s, "district_id") == id;
	}

	private Object shopList(final Map<String, String> p, Map<String, Object> m) {
		String kw = str(p, "keyword").trim();
		long cate = L(p, "cate_id"), city = p.containsKey("cityId") ? L(p, "cityId") : L(p, "city_id");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : shops) {
			Map<String, Object> c = find(categories, L(s, "cate_id"));
			if (!kw.isEmpty() && !(S(s, "merchant_name") + S(s, "simple_desc") + S(s, "address") + (c == null ? "" : S(c, "category_name"))).contains(kw)) continue;
			if (cate != 0 && L(s, "cate_id") != cate && (c == null || L(c, "parent_id") != cate)) continue;
			if (!inRegion(s, L(p, "province_id")) || !inRegion(s, city) || !inRegion(s, L(p, "district_id"))) continue;
			l.add(s);
		}
		final int sort = (int) L(p, "sort");
		Collections.sort(l, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				switch (sort) {
				case 10: return Long.compare(distance(a, p), distance(b, p));
				case 1: return Double.compare(D(b, "hits"), D(a, "hits"));
				case 2: return Double.compare(D(b, "add_time"), D(a, "add_time"));
				case 3: return Double.compare(rating(b), rating(a));
				case 4: return Double.compare(D(b, "per_capita"), D(a, "per_capita"));
				case 5: return Double.compare(D(a, "per_capita"), D(b, "per_capita"));
				default: return Long.compare(L(a, "id"), L(b, "id"));
				}
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Object s : page(new ArrayList<Object>(l), p)) out.add(shopOut(cast(s), distance(cast(s), p), m));
		return ok("", out);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private Object shopInfo(Map<String, String> p, Map<String, Object> m) {
		final Map<String, Object> s = find(shops, L(p, "id"));
		if (s == null) return fail("商家不存在");
		s.put("hits", L(s, "hits") + 1);
		Map<String, Object> o = shopOut(s, distance(s, p), m);
		List<Object> goods = new ArrayList<Object>();
		for (Object g : (List<Object>) s.get("goods")) goods.add(pick(cast(g), GOODS));
		o.put("goods", goods);
		List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : where(shops, "city_id", L(s, "city_id"))) if (x != s) near.add(x);
		Collections.sort(near, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(between(s, a), between(s, b));
			}
		});
		List<Object> nearOut = new ArrayList<Object>();
		for (Map<String, Object> x : near.subList(0, Math.min(5, near.size()))) nearOut.add(shopOut(x, between(s, x), m));
		o.put("near", nearOut);
		List<Object> banner = new ArrayList<Object>();
		if (s.get("banner") != null) {
			for (Object b : (List<Object>) s.get("banner")) banner.add(pick(cast(b), BANNER));
		} else {
			banner.add(obj("id", L(s, "id"), "title", S(s, "merchant_name"), "picture", S(s, "picture"), "url", ""));
		}
		o.put("banner", banner);
		o.put("album", s.get("album"));
		return ok("", o);
	}

	private long between(Map<String, Object> a, Map<String, Object> b) {
		return distance(D(a, "longitude"), D(a, "latitude"), D(b, "longitude"), D(b, "latitude"));
	}

	private Object categories() {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : where(categories, "parent_id", 0)) {
			List<Object> child = new ArrayList<Object>();
			for (Map<String, Object> x : where(categories, "parent_id", L(c, "id"))) child.add(pick(x, "id", "category_name"));
			out.add(obj("id", L(c, "id"), "category_name", S(c, "category_name"), "child", child));
		}
		return ok("", out);
	}

	private Object commend(final Map<String, String> p, Map<String, Object> m) {
		List<Map<String, Object>> l = where(shops, "commend", 1);
		Collections.sort(l, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(distance(a, p), distance(b, p));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Object s : page(new ArrayList<Object>(l), p)) out.add(shopOut(cast(s), distance(cast(s), p), m));
		return ok("", out);
	}

	private Object homeBanners() {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> b : sorted(banners, "sort", false)) out.add(pick(b, BANNER));
		return ok("", out);
	}

	private Object version() {
		return ok("", obj("versionCode", (long) Server.versionCode, "versionName", Server.versionCode + ".0", "updateUrl", S(settings, "updateUrl")));
	}

	// ---------------------------------------------------------------- 收藏、评论、反馈

	private Object collectAdd(Map<String, Object> m, Map<String, String> p) {
		long id = L(p, "merchant_id");
		if (find(shops, id) == null) return fail("商家不存在");
		if (collected(m, id)) return fail("您已收藏过该商家");
		collects.add(obj("id", nextId(collects), "member_id", L(m, "id"), "merchant_id", id, "add_time", now()));
		return ok("收藏成功", null);
	}

	private Object collectCancel(Map<String, Object> m, Map<String, String> p) {
		for (Map<String, Object> c : where(collects, "member_id", L(m, "id"))) {
			if (L(c, "merchant_id") == L(p, "merchant_id")) {
				collects.remove(c);
				return ok("取消收藏成功", null);
			}
		}
		return fail("您未收藏该商家");
	}

	private Object collectList(Map<String, Object> m, Map<String, String> p) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : sorted(where(collects, "member_id", L(m, "id")), "add_time", true)) {
			Map<String, Object> s = find(shops, L(c, "merchant_id"));
			out.add(obj("id", L(c, "id"), "is_delete", 0L, "is_vip", L(s, "is_vip"), "merchant_address", S(s, "address"),
					"merchant_desc", S(s, "simple_desc"), "merchant_id", L(s, "id"), "merchant_name", S(s, "merchant_name"),
					"picture", S(s, "picture"), "distance", distance(s, p)));
		}
		return ok("", obj("shops", page(out, p)));
	}

	private Map<String, Object> commentOut(Map<String, Object> c) {
		Map<String, Object> o = pick(c, "id", "merchant_id", "order_id", "service", "environment", "taste", "content", "add_time");
		Map<String, Object> s = find(shops, L(c, "merchant_id")), m = find(members, L(c, "member_id"));
		o.put("merchant_name", s == null ? "" : S(s, "merchant_name"));
		o.put("member_name", m == null ? "" : S(m, "member_name"));
		o.put("avatar", m == null ? "" : S(m, "avatar"));
		return o;
	}

	private Object commentList(Map<String, String> p, long shopId, long memberId) {
		List<Object> out = new ArrayList<Object>();
		List<Map<String, Object>> l = shopId != 0 ? where(comments, "merchant_id", shopId) : where(comments, "member_id", memberId);
		for (Map<String, Object> c : sorted(l, "add_time", true)) out.add(commentOut(c));
		return ok("", page(out, p));
	}

	private Object commentAdd(Map<String, Object> m, Map<String, String> p) {
		if (find(shops, L(p, "merchant_id")) == null) return fail("商家不存在");
		if (str(p, "content").trim().isEmpty()) return fail("请输入评论内容");
		Map<String, Object> c = obj("id", nextId(comments), "member_id", L(m, "id"), "merchant_id", L(p, "merchant_id"),
				"order_id", L(p, "order_id"), "service", L(p, "service"), "environment", L(p, "environment"), "taste", L(p, "taste"),
				"content", str(p, "content"), "add_time", now());
		comments.add(c);
		return ok("评论成功", commentOut(c));
	}

	private Object commentEdit(Map<String, Object> m, Map<String, String> p) {
		Map<String, Object> c = own(comments, m, L(p, "id"));
		if (c.isEmpty()) return fail("评论不存在");
		if (str(p, "content").trim().isEmpty()) return fail("请输入评论内容");
		c.put("content", str(p, "content"));
		for (String k : new String[] { "service", "environment", "taste" }) if (p.containsKey(k)) c.put(k, L(p, k));
		return ok("修改成功", commentOut(c));
	}

	private Object commentDel(Map<String, Object> m, Map<String, String> p) {
		Map<String, Object> c = own(comments, m, L(p, "id"));
		if (c.isEmpty()) return fail("评论不存在");
		comments.remove(c);
		return ok("删除成功", null);
	}

	private Object feedback(Map<String, Object> m, Map<String, String> p) {
		if (str(p, "content").trim().isEmpty()) return fail("请输入反馈内容");
		feedbacks.add(obj("id", nextId(feedbacks), "member_id", L(m, "id"), "content", str(p, "content"), "add_time", now()));
		return ok("感谢您的反馈", null);
	}

	// ---------------------------------------------------------------- 抵用券、消费、支付

	private boolean usable(Map<String, Object> c, long shopId) {
		return L(c, "is_use") == 0 && L(c, "end_time") >= now() && (L(c, "merchant_id") == 0 || L(c, "merchant_id") == shopId);
	}

	private Object orderCoupons(Map<String, Object> m, Map<String, String> p) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : sorted(where(coupons, "member_id", L(m, "id")), "end_time", false)) {
			if (usable(c, L(p, "merchant_id"))) out.add(pick(c, "id", "code", "money", "end_time"));
		}
		return ok("", page(out, p));
	}

	/** kind 1 可用券（type 1 通用，2 指定商家），2 领取记录，3 使用记录 */
	private Object voucherList(Map<String, Object> m, Map<String, String> p, int kind) {
		List<Map<String, Object>> l = where(coupons, "member_id", L(m, "id"));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : sorted(l, kind == 3 ? "use_time" : "add_time", true)) {
			boolean used = L(c, "is_use") == 1, general = L(c, "merchant_id") == 0;
			if (kind == 1 && (used || L(c, "end_time") < now() || general != (L(p, "type") == 1))) continue;
			if (kind == 3 && !used) continue;
			Map<String, Object> o = pick(c, "code", "is_use", "add_time", "title", "desc", "start_time", "end_time", "merchant_id",
					"round_name", "get_type", "use_time", "where_use");
			Map<String, Object> s = find(shops, used ? L(c, "where_use") : L(c, "merchant_id"));
			o.put("merchant_name", s == null ? "全平台通用" : S(s, "merchant_name"));
			o.put("get_type_name", S(getTypeNames, String.valueOf(L(c, "get_type"))));
			o.put("status_name", used ? "已使用" : L(c, "end_time") < now() ? "已过期" : "未使用");
			o.put("money", fmt(D(c, "money")));
			o.put("coupon_id", String.valueOf(L(c, "id")));
			out.add(o);
		}
		return ok("", page(out, p));
	}

	private Object consume(Map<String, Object> m, Map<String, String> p) {
		double amount = D(p, "amount");
		long shopId = L(p, "merchant_id");
		Map<String, Object> s = find(shops, shopId);
		if (s == null) return fail("商家不存在");
		if (amount <= 0) return fail("请输入正确的消费金额");
		if (!S(m, "password").equals(str(p, "password"))) return fail("密码错误");
		List<Map<String, Object>> used = new ArrayList<Map<String, Object>>();
		double couponMoney = 0;
		for (String id : str(p, "coupon_ids").split(",")) {
			if (id.trim().isEmpty()) continue;
			Map<String, Object> c = own(coupons, m, toLong(id.trim()));
			if (c.isEmpty() || !usable(c, shopId)) return fail("抵用券不可用");
			used.add(c);
			couponMoney += D(c, "money");
		}
		for (Map<String, Object> c : used) {
			c.put("is_use", 1L);
			c.put("use_time", now());
			c.put("where_use", shopId);
		}
		double needpay = round(Math.max(0, amount - couponMoney));
		// app 在下单成功后把本地积分减去 coupon_money，服务端同样扣减
		if (couponMoney > 0) addPoints(m, -couponMoney, "抵用券抵扣");
		Map<String, Object> o = obj("id", ++orderSeq, "kind", "consume", "member_id", L(m, "id"), "merchant_id", shopId,
				"amount", amount, "coupon_money", couponMoney, "needpay", needpay, "status", needpay == 0 ? 1L : 0L, "add_time", now());
		orders.add(o);
		return ok(needpay == 0 ? "支付成功" : "订单已提交，还需支付" + fmt(needpay) + "元",
				obj("consume_id", String.valueOf(L(o, "id")), "needpay", needpay, "coupon_money", couponMoney));
	}

	private Map<String, Object> order(Map<String, Object> m, Map<String, String> p) {
		return own(orders, m, L(p, "order_id"));
	}

	private Object payIntegral(Map<String, Object> m, Map<String, String> p) {
		Map<String, Object> o = order(m, p);
		double integral = D(p, "integral_count");
		if (o.isEmpty() || !"consume".equals(o.get("kind"))) return fail("订单不存在");
		if (L(o, "status") == 1) return fail("订单已支付");
		if (!S(m, "password").equals(str(p, "password"))) return fail("密码错误");
		if (integral <= 0) return fail("请输入正确的积分");
		if (integral > D(m, "integral_count")) return fail("积分不足");
		if (integral > D(o, "needpay")) return fail("支付积分不能超过应付金额");
		addPoints(m, -integral, "积分支付");
		double needpay = round(D(o, "needpay") - integral);
		o.put("needpay", needpay);
		if (needpay == 0) o.put("status", 1L);
		return ok(needpay == 0 ? "支付成功" : "积分支付成功，还需支付" + fmt(needpay) + "元",
				obj("consume_id", String.valueOf(L(o, "id")), "needpay", needpay, "integral", D(m, "integral_count")));
	}

	private Object alipay(Map<String, Object> m, Map<String, String> p) {
		Map<String, Object> o = order(m, p);
		if (o.isEmpty()) return fail("订单不存在");
		if (L(o, "status") == 1) return fail("订单已支付");
		boolean consume = "consume".equals(o.get("kind"));
		String subject = consume ? "会生活-" + S(find(shops, L(o, "merchant_id")), "merchant_name") : "会生活积分充值";
		return ok("", obj("partner", S(settings, "partner"), "seller_id", S(settings, "seller_id"), "app_private_key", privateKey,
				"subject", subject, "body", (consume ? "消费单号" : "充值单号") + L(o, "id"),
				"total_fee", new BigDecimal(D(o, "needpay")).setScale(2, RoundingMode.HALF_UP).toPlainString()));
	}

	// ---------------------------------------------------------------- 积分

	private void addPoints(Map<String, Object> m, double point, String why) {
		if (point == 0) return;
		m.put("integral_count", round(D(m, "integral_count") + point));
		integrals.add(obj("id", nextId(integrals), "member_id", L(m, "id"), "type", point > 0 ? 1L : 2L, "integral", Math.abs(point),
				"get_type_name", why, "add_time", now()));
	}

	private void notice(Map<String, Object> m, String title, String content) {
		notices.add(obj("id", nextId(notices), "member_id", L(m, "id"), "title", title, "content", content, "add_time", now()));
	}

	private Object integralLog(Map<String, Object> m, Map<String, String> p) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> x : sorted(where(integrals, "member_id", L(m, "id")), "id", true)) {
			out.add(obj("id", L(x, "id"), "type", L(x, "type"), "integral", fmt(D(x, "integral")), "get_type_name", S(x, "get_type_name"),
					"add_time", L(x, "add_time")));
		}
		return ok("", obj("integral_count", D(m, "integral_count"), "log", page(out, p)));
	}

	private Object exchangeList(Map<String, String> p) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> x : exchanges) {
			if (L(p, "type") != 0 && L(x, "type") != L(p, "type")) continue;
			Map<String, Object> o = pick(x, "id", "name", "desc", "pics", "type");
			o.put("cost_integral", fmt(D(x, "cost_integral")));
			out.add(o);
		}
		return ok("", page(out, p));
	}

	private Object exchange(Map<String, Object> m, Map<String, String> p) {
		Map<String, Object> x = find(exchanges, L(p, "exchange_id"));
		if (x == null) return fail("兑换商品不存在");
		if (D(x, "cost_integral") > D(m, "integral_count")) return fail("积分不足");
		addPoints(m, -D(x, "cost_integral"), "积分兑换");
		if (L(x, "type") == 1) {
			long id = nextId(coupons);
			coupons.add(obj("id", id, "member_id", L(m, "id"), "merchant_id", 0L, "code", "WL" + (20250000 + id), "money", D(x, "money"),
					"title", S(x, "name"), "desc", S(x, "desc"), "round_name", "全平台通用", "get_type", 2L, "start_time", now(),
					"end_time", now() + 365L * 24 * 3600, "add_time", now(), "is_use", 0L, "use_time", 0L, "where_use", 0L));
		}
		String remark = str(p, "remark");
		notice(m, "兑换成功", "您已用" + fmt(D(x, "cost_integral")) + "积分兑换" + S(x, "name") + (remark.isEmpty() ? "" : "（" + remark + "）") + "。");
		return ok("兑换成功", obj("integral_count", D(m, "integral_count")));
	}

	private Object recharge(Map<String, Object> m, Map<String, String> p) {
		double integral = D(p, "integral");
		if (integral <= 0) return fail("请输入正确的充值积分");
		Map<String, Object> o = obj("id", ++orderSeq, "kind", "recharge", "member_id", L(m, "id"), "amount", integral,
				"needpay", integral, "status", 0L, "add_time", now());
		orders.add(o);
		return ok("充值订单已生成", String.valueOf(L(o, "id")));
	}

	private Object cash(Map<String, Object> m, Map<String, String> p) {
		double integral = D(p, "integral");
		if (integral <= 0) return fail("请输入正确的提现积分");
		if (!S(m, "password").equals(str(p, "password"))) return fail("密码错误");
		if (S(m, "bank_code").isEmpty()) return fail("请先绑定支付宝账号");
		if (integral > D(m, "integral_count")) return fail("积分不足");
		addPoints(m, -integral, "提现");
		cashlogs.add(obj("id", nextId(cashlogs), "member_id", L(m, "id"), "money", integral, "status", 0L, "add_time", now()));
		return ok("提现申请已提交", null);
	}

	private Object cashLog(Map<String, Object> m, Map<String, String> p) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> x : sorted(where(cashlogs, "member_id", L(m, "id")), "id", true)) out.add(pick(x, CASHLOG));
		return ok("", page(out, p));
	}

	// ---------------------------------------------------------------- 工具

	static Map<String, Object> result(int status, String info, Object data) {
		return obj("status", (long) status, "info", info, "data", data);
	}

	static Map<String, Object> ok(String info, Object data) {
		return result(1, info, data);
	}

	static Map<String, Object> fail(String info) {
		return result(0, info, null);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> pick(Map<String, Object> src, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : keys) if (src.containsKey(k)) m.put(k, src.get(k));
		return m;
	}

	/** 凭 access_token 找会员（app 有时多编码一次：解码到不变为止） */
	private Map<String, Object> me(Map<String, String> p) {
		String t = p.get("access_token");
		if (t == null || t.isEmpty()) return null;
		for (int i = 0; i < 5; i++) {
			String d = Server.decode(t);
			if (d.equals(t)) break;
			t = d;
		}
		return by(members, "access_token", t);
	}

	private String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/** 当前时间（秒）；不用 System.currentTimeMillis，Robolectric 会把它换成假时钟 */
	static long now() {
		return Instant.now().getEpochSecond();
	}

	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/** 数字的文字：整数不带小数点 */
	static String fmt(double d) {
		return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static String str(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	static long toLong(String s) {
		try {
			return (long) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static long L(Map<String, ?> m, String k) {
		Object v = m == null ? null : m.get(k);
		if (v instanceof Number) return ((Number) v).longValue();
		return v == null ? 0 : toLong(v.toString());
	}

	static double D(Map<String, ?> m, String k) {
		Object v = m == null ? null : m.get(k);
		if (v instanceof Number) return ((Number) v).doubleValue();
		try {
			return v == null ? 0 : Double.parseDouble(v.toString().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String S(Map<String, ?> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v.toString();
	}

	static Map<String, Object> find(List<Map<String, Object>> l, long id) {
		for (Map<String, Object> x : l) if (L(x, "id") == id) return x;
		return null;
	}

	static Map<String, Object> by(List<Map<String, Object>> l, String k, String v) {
		if (v == null || v.isEmpty()) return null;
		for (Map<String, Object> x : l) if (v.equals(S(x, k))) return x;
		return null;
	}

	static List<Map<String, Object>> where(List<Map<String, Object>> l, String k, long v) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : l) if (L(x, k) == v) out.add(x);
		return out;
	}

	/** 按某键排序（desc 为降序），同值按 id 降序/升序 */
	static List<Map<String, Object>> sorted(List<Map<String, Object>> l, final String k, final boolean desc) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(l);
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				Object x = a.get(k), y = b.get(k);
				int c = x instanceof String || y instanceof String ? S(a, k).compareTo(S(b, k)) : Double.compare(D(a, k), D(b, k));
				if (c == 0) c = Long.compare(L(a, "id"), L(b, "id"));
				return desc ? -c : c;
			}
		});
		return out;
	}

	/** 新 id：比该列表用过的都大（删除后也不重用） */
	long nextId(List<Map<String, Object>> l) {
		Long max = lastIds.get(l);
		if (max == null) max = 0L;
		for (Map<String, Object> x : l) max = Math.max(max, L(x, "id"));
		lastIds.put(l, max + 1);
		return max + 1;
	}

	/** 分页：page 从 1 起，count 默认 10 */
	static List<Object> page(List<Object> l, Map<String, String> p) {
		long page = Math.max(1, L(p, "page")), count = p.containsKey("count") ? L(p, "count") : 10;
		if (count <= 0) count = 10;
		int from = (int) Math.min(l.size(), (page - 1) * count), to = (int) Math.min(l.size(), from + count);
		return new ArrayList<Object>(l.subList(from, to));
	}
}
