/*
 * Stand-in for the app's backend, which can't be had: a small working replacement of it on loopback
 * (JDK com.sun.net.httpserver + Gson). It keeps its state in memory, checks every sign and computes each
 * answer from that state; seed content comes from stubs/server/seed.json. The SMS gateway inside it is a
 * stand-in too: it "sends" a 6-digit code by printing it and keeping it in smsCodes.
 * Requests for the app's own hosts arrive through the JVM proxy properties with an absolute URI; the
 * URI's path picks the answer.
 */
package com.sylelor.news.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Serves the app's HTTP calls from a loopback server that keeps its state in memory: handle sends
 * /version, the apk download, multipart /upload and form posts under /open/ to their answers, and
 * unknown paths get a 404 text reply. call answers keepline and auth directly. For other calls it
 * looks up the spec in CALLS and builds the sign text from the lead field and the listed fields.
 * timed checks the sign as SHA-1 over that text, any second within WINDOW of now(), then the
 * token. The token is then mapped to a user before answer reads or changes users, tokens,
 * smsCodes, claims and seed. clockOffset shifts now().
 */
public class ApiServer {
	/** seconds a sign or a hashed password may be off the server clock */
	private static final int WINDOW = 5;
	/** what one sign-in credits */
	public static final String SIGN_REWARD = "0.10";
	/** the "apk" served at /download/news.apk */
	public static final byte[] APK = new byte[4096];
	static {
		for (int i = 0; i < APK.length; i++) {
			APK[i] = (byte) i;
		}
	}
	/** call -> "lead|prestr fields in order", a third part "|login" when the token needs a logged-in user */
	private static final Map<String, String> CALLS = new HashMap<String, String>();
	static {
		String[] calls = { "sendsms=mobile|mobile,token", "reg=mob|mob,pwd,yzm,pid,token",
				"login=mob|mob,pwd,yzm,ua,token", "forgetpwd=mobile|mobile,newpwd,renewpwd,yzm,token",
				"forgetpwd/modify=newpwd|newpwd,renewpwd,yzm,token|login", "bindBank=name|name,bank,token|login",
				"redbags=token|token|login", "redbagslog=id|id,token|login", "feedback=type|type,content,token",
				"editInfo/gender=gender|gender,token|login", "editInfo/nickname=nickname|nickname,token|login",
				"getInvitee=p|p,token|login", "notice=token|token|login", "paytop=token|token|login",
				"userinfo=token|token|login", "loginout=token|token", "getcate=token|token",
				"getarticle=cateid|cateid,p,token", "getcashlog=p|p,token|login", "incomelog=p|p,type,token|login",
				"signlog=type|type,date,token|login", "sign=type|type,token|login", "pay=money|money,pwd,token|login" };
		for (String c : calls) {
			CALLS.put(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1));
		}
	}

	public final Map<String, User> users = Collections.synchronizedMap(new LinkedHashMap<String, User>());
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	public final List<String[]> feedbacks = Collections.synchronizedList(new ArrayList<String[]>());
	public volatile byte[] lastUpload;
	public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
	public final Version version = new Version();
	public volatile long clockOffset;
	/** keepline's config: reg_type "0" native register, "1" web register at reg_link */
	public volatile String regType = "0", regLink, downLink, shareType = "1";

	private final Map<String, Long> smsTimes = new ConcurrentHashMap<String, Long>();
	/** mobile#packet id -> yyyyMMdd of the last claim */
	private final Map<String, String> claims = new HashMap<String, String>();
	/** seed.json as loaded; a test may add to it */
	public final JsonObject seed;
	private final HttpServer server;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();

	private ApiServer(int port) throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		version.domain.add(domain());
		version.downlink = domain() + "/download/news.apk";
		downLink = version.downlink;
		regLink = domain() + "/reg";
	}

	public static ApiServer start() throws IOException {
		return new ApiServer(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("ApiServer listening on port " + s.port());
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String domain() {
		return "http://127.0.0.1:" + port();
	}

	public long now() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	public User addUser(String mobile, String password, String inviterMobile) {
		User u = new User(mobile, password, inviterMobile);
		users.put(mobile, u);
		return u;
	}

	/** a new token bound to nobody, as auth gives it */
	public String newToken() {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, "");
		return token;
	}

	public String loginToken(String mobile) {
		String token = newToken();
		tokens.put(token, mobile);
		return token;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		hits.add(path);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = "application/json; charset=utf-8";
		JsonElement answer = null;
		byte[] out = null;
		if (path.equals("/version") || path.equals("/version_test")) {
			answer = gson.toJsonTree(version);
		} else if (path.equals("/download/news.apk")) {
			out = APK;
			type = "application/vnd.android.package-archive";
		} else if (path.equals("/upload")) {
			answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
		} else if (path.startsWith("/open/")) {
			answer = call(path.substring(6), form(new String(body, StandardCharsets.UTF_8)));
		}
		if (answer != null) {
			out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		}
		int code = out == null ? 404 : 200;
		if (out == null) {
			out = "not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** keeps the bytes of the multipart part named "body" */
	private JsonObject upload(String contentType, byte[] body) {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b >= 0) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(Pattern.quote("--" + contentType.substring(b + 9).replace("\"", "")))) {
				int h = part.indexOf("\r\n\r\n");
				if (h > 0 && part.substring(0, h).contains("name=\"body\"")) {
					lastUpload = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
					return res(200, "ok");
				}
			}
		}
		return res(100, "参数错误");
	}

	private synchronized JsonObject call(String name, Map<String, String> p) {
		if (name.equals("keepline")) {
			JsonObject r = res(200, "ok");
			r.addProperty("data", String.valueOf(now()));
			JsonObject config = new JsonObject();
			config.addProperty("reg_type", regType);
			config.addProperty("reg_link", regLink);
			config.addProperty("down_link", downLink);
			config.addProperty("share_type", shareType);
			r.add("config", config);
			return r;
		}
		if (name.equals("auth")) {
			if (p.get("sign") == null || !timed("", "", p.get("sign"))) {
				return res(500, "签名错误");
			}
			JsonObject r = res(200, "ok");
			r.addProperty("token", newToken());
			return r;
		}
		String key = name.equals("forgetpwd") && !p.containsKey("mobile") ? "forgetpwd/modify"
				: name.equals("editInfo") ? (p.containsKey("nickname") ? "editInfo/nickname" : "editInfo/gender") : name;
		String spec = CALLS.get(key);
		if (spec == null) {
			return null;
		}
		String[] parts = spec.split("\\|");
		StringBuilder prestr = new StringBuilder();
		for (String f : parts[1].split(",")) {
			if (p.get(f) == null) {
				return res(100, "参数错误");
			}
			prestr.append(prestr.length() > 0 ? "&" : "").append(f).append('=').append(p.get(f));
		}
		String token = p.get("token");
		if (p.get("sign") == null || !timed(p.get(parts[0]) + prestr, token, p.get("sign"))) {
			return res(500, "签名错误");
		}
		String mobile = tokens.get(token);
		User u = mobile == null ? null : users.get(mobile);
		if (mobile == null || parts.length > 2 && u == null) {
			return res(300, "认证过期，请重新登录");
		}
		try {
			return answer(key, p, u, token);
		} catch (NumberFormatException e) {
			return res(100, "参数错误");
		}
	}

	private JsonObject answer(String key, Map<String, String> p, User u, String token) {
		switch (key) {
		case "sendsms": {
			String m = p.get("mobile");
			Long sent = smsTimes.get(m);
			if (sent != null && now() - sent < 60) {
				return res(131, "验证码未过期");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(m, code);
			smsTimes.put(m, now());
			System.out.println("[SMS stand-in] " + m + ": " + code);
			return res(200, "发送成功");
		}
		case "reg":
			if (users.containsKey(p.get("mob"))) {
				return res(101, "该手机号已注册");
			}
			if (!p.get("yzm").equals(smsCodes.get(p.get("mob")))) {
				return res(111, "验证码错误");
			}
			addUser(p.get("mob"), p.get("pwd"), p.get("pid"));
			return res(200, "注册成功");
		case "login": {
			User l = users.get(p.get("mob"));
			if (l == null) {
				return res(102, "账号未注册");
			}
			if (!timed(l.password, "", p.get("pwd"))) {
				return res(103, "密码错误");
			}
			tokens.put(token, l.mobile);
			l.active = true;
			return res(200, "登录成功", info(l));
		}
		case "forgetpwd":
		case "forgetpwd/modify": {
			User f = key.equals("forgetpwd") ? users.get(p.get("mobile")) : u;
			if (f == null) {
				return res(102, "账号不存在");
			}
			if (!p.get("yzm").equals(smsCodes.get(f.mobile))) {
				return res(111, "验证码错误");
			}
			if (!p.get("newpwd").equals(p.get("renewpwd"))) {
				return res(150, "两次密码不一致");
			}
			f.password = p.get("newpwd");
			return res(200, "修改成功");
		}
		case "bindBank":
			u.alipay = p.get("bank");
			u.realName = p.get("name");
			return res(200, "绑定成功");
		case "redbags": {
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("redbags")) {
				JsonObject r = new JsonObject();
				for (String f : new String[] { "id", "title", "money" }) {
					r.add(f, e.getAsJsonObject().get(f));
				}
				list.add(r);
			}
			return res(200, "ok", list);
		}
		case "redbagslog":
			for (JsonElement e : seed.getAsJsonArray("redbags")) {
				JsonObject bag = e.getAsJsonObject();
				if (bag.get("id").getAsString().equals(p.get("id"))) {
					if (today().equals(claims.get(u.mobile + "#" + p.get("id")))) {
						return res(202, "今日已领取");
					}
					claims.put(u.mobile + "#" + p.get("id"), today());
					String money = credit(u, bag.get("amount").getAsString(), "11", bag.get("title").getAsString());
					return res(200, "领取成功", money(money));
				}
			}
			return res(100, "参数错误");
		case "feedback":
			feedbacks.add(new String[] { tokens.get(token), p.get("type"), p.get("content") });
			return res(200, "提交成功");
		case "editInfo/gender":
			u.gender = p.get("gender");
			return res(200, "修改成功");
		case "editInfo/nickname":
			u.nickname = p.get("nickname");
			return res(200, "修改成功");
		case "getInvitee": {
			List<Map<String, String>> friends = new ArrayList<Map<String, String>>();
			for (User f : new ArrayList<User>(users.values())) {
				if (f.inviter.equals(u.mobile)) {
					Map<String, String> m = new LinkedHashMap<String, String>();
					m.put("mobile", f.mobile);
					m.put("active", f.active ? "1" : "0");
					friends.add(m);
				}
			}
			return res(200, "ok", page(friends, p.get("p")));
		}
		case "notice":
			return res(200, "ok", seed.get("notices"));
		case "paytop": {
			List<User> all = new ArrayList<User>(users.values());
			all.sort((a, b) -> Double.compare(sum(b), sum(a)));
			JsonArray list = new JsonArray();
			for (User t : all) {
				JsonObject r = new JsonObject();
				r.addProperty("nikename", t.nickname == null || t.nickname.isEmpty() ? t.mobile : t.nickname);
				r.addProperty("sum_money", fmt(sum(t)));
				list.add(r);
			}
			return res(200, "ok", list);
		}
		case "userinfo":
			return res(200, "ok", info(u));
		case "loginout":
			tokens.put(token, "");
			return res(200, "退出成功");
		case "getcate":
			return res(200, "ok", seed.get("categories"));
		case "getarticle": {
			List<JsonObject> articles = new ArrayList<JsonObject>();
			for (JsonElement e : seed.getAsJsonArray("articles")) {
				JsonObject a = e.getAsJsonObject().deepCopy();
				if (a.get("cateid").getAsString().equals(p.get("cateid"))) {
					a.addProperty("view_link", domain() + "/article/" + a.get("_id").getAsString());
					a.addProperty("share_link", domain() + "/article/" + a.get("_id").getAsString() + "?share=1");
					articles.add(a);
				}
			}
			JsonObject r = res(200, "ok", page(articles, p.get("p")));
			JsonObject config = new JsonObject();
			config.addProperty("share_type", shareType);
			r.add("config", config);
			return r;
		}
		case "getcashlog": {
			List<User.Cash> cash = new ArrayList<User.Cash>(u.cash);
			Collections.reverse(cash);
			return res(200, "ok", page(cash, p.get("p")));
		}
		case "incomelog": {
			List<User.Income> income = new ArrayList<User.Income>();
			for (User.Income i : u.income) {
				if (p.get("type").equals("0") || Arrays.asList("2", "5", "8").contains(i.type)) {
					income.add(0, i);
				}
			}
			return res(200, "ok", page(income, p.get("p")));
		}
		case "signlog": {
			JsonArray list = new JsonArray();
			for (String day : u.signDays) {
				if (day.startsWith(p.get("date"))) {
					JsonObject r = new JsonObject();
					r.addProperty("create_time_f", day);
					list.add(r);
				}
			}
			return res(200, "ok", list);
		}
		case "sign":
			if (u.signDays.contains(today())) {
				return res(202, "今日已签到");
			}
			u.signDays.add(today());
			return res(201, "签到成功", money(credit(u, SIGN_REWARD, "11", "签到奖励")));
		case "pay": {
			if (!timed(u.password, "", p.get("pwd"))) {
				return res(103, "密码错误");
			}
			double amount = Double.parseDouble(p.get("money"));
			if (amount <= 0 || amount > u.money + 0.001) {
				return res(202, "余额不足");
			}
			u.money -= amount;
			u.cash.add(new User.Cash("0", String.valueOf(now()), fmt(amount)));
			return res(201, "提现申请已提交");
		}
		default:
			return null;
		}
	}

	/** true when sha1hex(before + T + after) is expected for a T within WINDOW seconds of now() */
	private boolean timed(String before, String after, String expected) {
		for (long t = now() - WINDOW; t <= now() + WINDOW; t++) {
			if (sha1(before + t + after).equals(expected)) {
				return true;
			}
		}
		return false;
	}

	private static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now() * 1000));
	}

	/** adds an income record and the amount to the balance; returns the amount as "0.00" */
	private String credit(User u, String amount, String type, String content) {
		double v = Double.parseDouble(amount);
		u.money += v;
		u.income.add(new User.Income(fmt(v), type, content, String.valueOf(now())));
		return fmt(v);
	}

	private static double sum(User u) {
		double s = 0;
		for (User.Income i : u.income) {
			s += Double.parseDouble(i.money);
		}
		return s;
	}

	private static String fmt(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static JsonObject money(String money) {
		JsonObject m = new JsonObject();
		m.addProperty("money", money);
		return m;
	}

	private static JsonObject info(User u) {
		JsonObject d = new JsonObject();
		d.addProperty("nickname", u.nickname);
		d.addProperty("gender", u.gender);
		d.addProperty("mobile", u.mobile);
		d.addProperty("alipay", u.alipay);
		d.addProperty("money", fmt(u.money));
		return d;
	}

	/** page p (from 1) of 10 */
	private JsonArray page(List<?> items, String p) {
		int from = (Integer.parseInt(p) - 1) * 10;
		JsonArray a = new JsonArray();
		for (int i = Math.max(from, 0); i < Math.min(from + 10, items.size()); i++) {
			a.add(gson.toJsonTree(items.get(i)));
		}
		return a;
	}

	private static JsonObject res(int status, String info) {
		JsonObject r = new JsonObject();
		r.addProperty("status", status);
		r.addProperty("info", info);
		return r;
	}

	private static JsonObject res(int status, String info, JsonElement data) {
		JsonObject r = res(status, info);
		r.add("data", data);
		return r;
	}
}
