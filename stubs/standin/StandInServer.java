/*
 * Stands in for the SDK's servers (accounts at auth.union-sdk.example, the Xiaomi sign-in check,
 * config, ads, stats, orders and pay type) and for the game's own token server (/oauth/token):
 * one in-process HTTP server on 127.0.0.1 at a free port. It keeps its state in memory (accounts,
 * sms codes, single-use authorize codes, tokens, orders, stats events, config, pay type) and
 * answers from what it is sent. The HTTP client stand-in sends every request here (system property
 * standin.server) keeping path and query, so it routes on the path alone. JSON answers carry
 * ret 1 on success, else ret 0 with msg. Only the JDK and org.json are used.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	private static class Account {
		String name, password, tel, realName, realId;
		int uid;
	}

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();   // phone -> last code sent
	private final Map<String, String> authCodes = new HashMap<>();  // authorize code -> user name, until used
	private final Map<String, String> tokens = new HashMap<>();     // access token -> user name
	private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
	private final List<Map<String, String>> events = new ArrayList<>();
	private final JSONObject config = json("bulletin_board", "<h3>公告</h3><p>欢迎来到游戏，祝您游戏愉快！</p>",
			"a_conf", new JSONArray(Arrays.asList("a", "w")), "wx_aid", "wxstandin0000001",
			"a_wp_is_h5", "1", "a_is_lp", "1");
	private String payType = "0";
	private String lastOrder;
	private int nextUid = 10001;
	private final Random random = new Random();
	private final byte[] adPng = png(120, 60, 0xE67E22);
	private HttpServer server;
	private String base;

	/** Starts the server; returns its base URL "http://127.0.0.1:PORT" (the value for standin.server). */
	public synchronized String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		if (!config.has("h5_url")) {
			setConfig("h5_url", base + "/game/index.html");
		}
		return base;
	}

	public synchronized void stop() {
		server.stop(0);
	}

	/** Sets a field of the /api/getConfig content (h5_url, a_conf, a_wp_is_h5, a_is_lp, wx_aid, bulletin_board; open_real for /user/info). */
	public synchronized void setConfig(String key, Object value) {
		try {
			config.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The pay type /YsdkApi/getPayType answers ("0" hands the order to Xiaomi pay). */
	public synchronized void setPayType(String pay) {
		payType = pay;
	}

	/** The stats events received so far, each with the fields it was sent. */
	public synchronized List<Map<String, String>> events() {
		List<Map<String, String>> copy = new ArrayList<>();
		for (Map<String, String> e : events) {
			copy.add(new LinkedHashMap<>(e));
		}
		return copy;
	}

	/** The latest order (order_sn, type, state, user_name and the order's own fields), or null. */
	public synchronized Map<String, String> lastOrder() {
		return lastOrder == null ? null : new LinkedHashMap<>(orders.get(lastOrder));
	}

	/** Marks an order paid: the order check answers "2" from then on. */
	public synchronized void markPaid(String orderSn) {
		if (!orders.containsKey(orderSn)) {
			throw new IllegalArgumentException("no order " + orderSn);
		}
		orders.get(orderSn).put("state", "2");
	}

	/** The last sms code sent to a phone, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Creates an account (phone may be null) and returns an access token for it, as /oauth/token would. */
	public synchronized String createAccount(String name, String password, String phone) {
		if (find(name) != null) {
			throw new IllegalArgumentException("taken: " + name);
		}
		return newToken(newAccount(name, password, phone));
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Object answer;
		int status = 200;
		try {
			Map<String, String> p = params(ex);
			synchronized (this) {
				answer = route(path, p);
			}
			if (answer == null) {
				status = 404;
				answer = ret(0, "no such path: " + path, null);
			}
		} catch (RuntimeException e) {
			status = 500;
			answer = ret(0, String.valueOf(e), null);
		}
		byte[] out;
		if (answer instanceof byte[]) {
			out = (byte[]) answer;
			ex.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			out = answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", (answer instanceof String ? "text/html" : "application/json") + "; charset=utf-8");
		}
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** The answer for a path: JSONObject, String (HTML), byte[] (PNG), or null for an unknown path. */
	private Object route(String path, Map<String, String> p) {
		if (path.startsWith("/pay/order/")) {
			return order(path.substring("/pay/order/".length()), p);
		}
		String tel = p.get("tel_num");
		Account a;
		switch (path) {
		// ---- accounts ----
		case "/user/getRegInfo": {
			String name;
			do {
				name = "sd" + (10000000 + random.nextInt(90000000));
			} while (find(name) != null);
			return ret(1, "获取成功", name + "|" + randomText(8));
		}
		case "/user/userRegV3":
		case "/user/userRegV3/slave": {
			String name = p.get("user_name");
			if (name == null || !name.matches(path.endsWith("slave") ? "[0-9a-zA-Z.]{6,16}" : "[0-9a-zA-Z]{6,16}")) {
				return ret(0, "用户名须为6~16位字母或数字", null);
			}
			if (empty(p.get("password"))) {
				return ret(0, "密码不能为空", null);
			}
			if (find(name) != null) {
				return ret(0, "用户名已被注册", null);
			}
			newAccount(name, p.get("password"), null);
			return ret(1, "注册成功", null);
		}
		case "/oauth/authorize":
			a = find(p.get("user_name"));
			if (a == null) {
				return ret(0, "账号不存在", null);
			}
			return a.password.equals(p.get("password")) ? ret(1, "登录成功", newCode(a)) : ret(0, "密码错误", null);
		case "/oauth/tokenAuthorize":
			a = byToken(p.get("access_token"));
			return a == null ? ret(0, "登录凭证已过期，请重新登录", null) : ret(1, "登录成功", newCode(a));
		case "/user/sendCode": {
			String type = String.valueOf(p.get("type"));
			if (tel == null || !tel.matches("1\\d{10}")) {
				return ret(0, "手机号格式不正确", null);
			}
			if (!Arrays.asList("bind", "unbind", "reset", "smslogin", "smsreg").contains(type)) {
				return ret(0, "验证码类型错误", null);
			}
			if ((type.equals("reset") || type.equals("unbind")) && telOwner(tel) == null) {
				return ret(0, "该手机号未绑定账号", null);
			}
			if ((type.equals("bind") || type.equals("smsreg")) && telOwner(tel) != null) {
				return ret(0, type.equals("bind") ? "该手机号已绑定其他账号" : "该手机号已注册", null);
			}
			String code = String.valueOf(100000 + random.nextInt(900000));
			smsCodes.put(tel, code);
			return ret(1, "发送成功", code);
		}
		case "/user/checkCode":
			return codeRight(p) ? ret(1, "验证成功", null) : ret(0, "验证码错误", null);
		case "/user/changeUserInfo":
			a = telOwner(tel);
			if (!codeRight(p)) {
				return ret(0, "验证码错误", null);
			}
			if (a == null || empty(p.get("password"))) {
				return ret(0, a == null ? "该手机号未绑定账号" : "密码不能为空", null);
			}
			smsCodes.remove(tel);
			a.password = p.get("password");
			return ret(1, "重置密码成功", null);
		case "/oauth/smsAuthorize":
		case "/user/smsReg":
			if (!codeRight(p)) {
				return ret(0, "验证码错误", null);
			}
			a = telOwner(tel);
			if (a != null && path.equals("/user/smsReg")) {
				return ret(0, "该手机号已注册", null);
			}
			if (a == null) {
				a = newAccount(tel, null, tel);
			}
			smsCodes.remove(tel);
			return ret(1, path.equals("/user/smsReg") ? "注册成功" : "登录成功", json("user_name", a.name, "authorize_code", newCode(a)));
		case "/user/bindTel":
			a = accounts.get(p.get("user_name"));
			if (a == null) {
				return ret(0, "账号不存在", null);
			}
			if (!codeRight(p)) {
				return ret(0, "验证码错误", null);
			}
			if (telOwner(tel) != null && telOwner(tel) != a) {
				return ret(0, "该手机号已绑定其他账号", null);
			}
			smsCodes.remove(tel);
			a.tel = tel;
			return ret(1, "绑定成功", null);
		case "/user/unbindTel":
			a = byToken(p.get("access_token"));
			if (a == null || tel == null || !tel.equals(a.tel)) {
				return ret(0, a == null ? "登录凭证已过期，请重新登录" : "该手机号未绑定此账号", null);
			}
			if (!codeRight(p)) {
				return ret(0, "验证码错误", null);
			}
			smsCodes.remove(tel);
			a.tel = null;
			return ret(1, "解绑成功", null);
		case "/user/checkBindTel":
			a = find(p.get("user_name"));
			if (a == null) {
				return ret(0, "账号不存在", null);
			}
			return ret(1, a.tel != null ? "账号已绑定" : "账号未绑定但刚注册", null);
		case "/user/userChangePwd":
			if (!md5("cur_password=" + p.get("cur_password") + "&new_password=" + p.get("new_password") + "&time=" + p.get("time")
					+ "&user_name=" + p.get("user_name")).equals(p.get("sign"))) {
				return ret(0, "签名错误", null);
			}
			a = find(p.get("user_name"));
			if (a == null || !a.password.equals(p.get("cur_password"))) {
				return ret(0, a == null ? "账号不存在" : "原密码错误", null);
			}
			if (empty(p.get("new_password"))) {
				return ret(0, "新密码不能为空", null);
			}
			a.password = p.get("new_password");
			return ret(1, "修改密码成功", "修改密码成功");
		case "/user/bindReal":
			a = find(p.get("username"));
			if (a == null || !a.password.equals(p.get("password"))) {
				return ret(0, a == null ? "账号不存在" : "密码错误", null);
			}
			if (empty(p.get("name")) || p.get("id") == null || !p.get("id").matches("\\d{17}[\\dXx]")) {
				return ret(0, "姓名或身份证号有误", null);
			}
			a.realName = p.get("name");
			a.realId = p.get("id");
			return ret(1, "实名认证成功", null);
		case "/user/info":
			a = find(p.get("username"));
			if (a == null) {
				return ret(0, "账号不存在", null);
			}
			return ret(1, "查询成功", json("user_name", a.name, "tel", a.tel == null ? "" : a.tel,
					"real", a.realName == null ? null : json("name", a.realName, "id", a.realId),
					"open_real", config.optBoolean("open_real", true)));
		case "/User/MiLogin": {
			String uid = p.get("userId");
			if (empty(uid) || empty(p.get("session"))) {
				return json("ret", 0, "msg", "小米登录验证失败", "content", json("msg", "小米登录验证失败"));
			}
			a = accounts.get("mi_" + uid);
			if (a == null) {
				a = newAccount("mi_" + uid, null, null);
			}
			return ret(1, "登录成功", json("user_name", a.name, "password", a.password, "code", newCode(a)));
		}
		case "/oauth/token": {
			String name = authCodes.remove(String.valueOf(p.get("authorize_code")));
			if (name == null) {
				return json("ret", 0, "ret_code", 0, "msg", "authorize_code 无效或已使用");
			}
			a = accounts.get(name);
			return json("ret", 1, "ret_code", 1, "msg", "成功", "content",
					json("access_token", newToken(a), "user_id", String.valueOf(a.uid), "user_name", a.name));
		}
		// ---- config, ads, stats ----
		case "/api/getConfig":
			return empty(p.get("appid")) ? ret(0, "缺少 appid", null) : ret(1, "成功", config);
		case "/":
			if (!"ad.load".equals(p.get("method"))) {
				return null;
			}
			if (empty(p.get("game"))) {
				return json("state", 0, "code", 400, "msg", "缺少 game");
			}
			return json("state", 1, "code", 200, "msg", "成功", "data", json("pic", base + "/ad.png",
					"link", base + "/ad?game=" + enc(p.get("game")) + "&tag=" + enc(String.valueOf(p.get("tag")))));
		case "/ad.png":
			return adPng;
		case "/ad":
			return page("活动", "<p>" + esc(p.get("tag")) + "</p>");
		case "/game/index.html":
			return page("游戏", "<h3>游戏</h3>");
		case "/api/": {
			if (empty(p.get("appid")) || !Arrays.asList("START", "GAME", "ROLEUPDATE", "DUR").contains(p.get("event"))) {
				return ret(0, "事件无效", null);
			}
			events.add(new LinkedHashMap<>(p));
			return ret(1, "成功", null);
		}
		// ---- orders ----
		case "/YsdkApi/getPayType":
			if (empty(p.get("app_id")) || empty(p.get("uid"))) {
				return json("ret", 0, "msg", "缺少参数", "content", new JSONObject());
			}
			return ret(1, "成功", json("pay", payType));
		case "/pay/checkOrder": {
			Map<String, String> o = orders.get(p.get("order_sn"));
			return o == null ? ret(0, "订单不存在", null) : ret(1, "查询成功", o.get("state"));
		}
		case "/pay/page": {
			Map<String, String> o = orders.get(p.get("order_sn"));
			if (o == null) {
				return null;
			}
			String jump = o.get("type").equals("35") ? "<script>location.href='weixin://wap/pay?prepayid=" + o.get("order_sn") + "';</script>" : "";
			return page("收银台", "<p>" + esc(o.get("product")) + " ¥" + yuan(o) + "</p>" + jump);
		}
		default:
			return null;
		}
	}

	/** /pay/order/TYPE: an order per request, answered as the type's pay flow reads it. */
	private JSONObject order(String type, Map<String, String> p) {
		if (!type.matches("\\d+")) {
			return ret(0, "支付类型错误", null);
		}
		Map<String, String> o = new LinkedHashMap<>();
		try {
			// order_data is a JSON object whose values are URL-encoded
			JSONObject data = new JSONObject(String.valueOf(p.get("order_data")));
			for (Iterator<String> it = data.keys(); it.hasNext();) {
				String k = it.next();
				o.put(k, URLDecoder.decode(data.getString(k), StandardCharsets.UTF_8));
			}
		} catch (JSONException | IllegalArgumentException e) {
			return ret(0, "订单数据有误", null);
		}
		Account a = byToken(o.get("access_token"));
		if (a == null) {
			return ret(0, "用户 Token 无效，请重新登陆", null);
		}
		if (o.get("total_fee") == null || !o.get("total_fee").matches("[1-9]\\d*")) {
			return ret(0, "订单金额有误", null);
		}
		String sn = "SD" + System.currentTimeMillis() + (orders.size() + 1);
		o.put("order_sn", sn);
		o.put("type", type);
		o.put("state", "1");
		o.put("user_name", a.name);
		orders.put(sn, o);
		lastOrder = sn;
		switch (type) {
		case "1":
			return ret(1, "下单成功", "partner=\"standin\"&out_trade_no=\"" + sn + "\"&subject=\"" + o.get("product")
					+ "\"&body=\"" + o.get("body") + "\"&total_fee=\"" + yuan(o) + "\"");
		case "34": {
			String appid = String.valueOf(p.get("wx_app_id")), nonce = randomText(16), time = String.valueOf(System.currentTimeMillis() / 1000);
			return json("ret", 1, "msg", "下单成功", "appid", appid, "partnerid", "sdmch0001", "prepayid", sn,
					"noncestr", nonce, "timestamp", time, "package", "Sign=WXPay",
					"sign", md5(appid + "sdmch0001" + sn + nonce + time + "Sign=WXPay"));
		}
		case "36":
			return ret(1, "下单成功", json("jh_order_sn", sn, "jh_notify_url", base + "/pay/notify/36"));
		default: {
			String url = base + "/pay/page?order_sn=" + sn;
			return json("ret", 1, "msg", "下单成功", "url", url, "jh_trade_no", sn, "content", url);
		}
		}
	}

	private Account newAccount(String name, String password, String tel) {
		Account a = new Account();
		a.name = name;
		a.password = password != null ? password : randomText(12);
		a.tel = tel;
		a.uid = nextUid++;
		accounts.put(name, a);
		return a;
	}

	/** The account of a user name, or of a phone bound to an account. */
	private Account find(String nameOrTel) {
		Account a = accounts.get(nameOrTel);
		return a != null ? a : telOwner(nameOrTel);
	}

	private Account telOwner(String tel) {
		for (Account a : accounts.values()) {
			if (a.tel != null && a.tel.equals(tel)) {
				return a;
			}
		}
		return null;
	}

	private Account byToken(String token) {
		String name = tokens.get(token);
		return name == null ? null : accounts.get(name);
	}

	private String newCode(Account a) {
		String code = randomText(24);
		authCodes.put(code, a.name);
		return code;
	}

	private String newToken(Account a) {
		String token = randomText(32);
		tokens.put(token, a.name);
		return token;
	}

	private boolean codeRight(Map<String, String> p) {
		String code = p.get("code");
		return code != null && code.equals(smsCodes.get(p.get("tel_num")));
	}

	private String randomText(int length) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static String yuan(Map<String, String> o) {
		return String.format("%.2f", Integer.parseInt(o.get("total_fee")) / 100.0);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JSONObject ret(int ret, String msg, Object content) {
		return json("ret", ret, "msg", msg, "content", content);
	}

	/** A JSON object of key, value pairs (a null value leaves the key out). */
	private static JSONObject json(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The query's and the form body's fields (both UTF-8, URL-encoded). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : new String[] { ex.getRequestURI().getRawQuery(), body }) {
			if (s == null || s.isEmpty()) {
				continue;
			}
			for (String field : s.split("&")) {
				int i = field.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? field : field.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(field.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** A solid-colour RGB PNG, written by hand: signature, IHDR, one IDAT, IEND. */
	private static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			zipped.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(name);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
