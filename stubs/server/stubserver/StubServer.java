// Stand-in for the app's backend: one in-memory server for every *.example host, seeded from stubs/server/data.txt.
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	private static final int PAGE = 10;
	private static final Map<String, String[]> KEYS = new HashMap<String, String[]>();
	static {
		KEYS.put("version", new String[] {"version", "filename"});
		KEYS.put("province", new String[] {"id", "name"});
		KEYS.put("member", new String[] {"id", "username", "password", "tel", "realname", "sex", "email", "birthday", "provice", "photo"});
		KEYS.put("class", new String[] {"id", "pid", "csort", "name", "banner", "content"});
		KEYS.put("type", new String[] {"id", "title", "path"});
		KEYS.put("info", new String[] {"id", "cid", "tid", "province", "infoType", "title", "summary", "defaultPic", "add_time", "content"});
		KEYS.put("newsclass", new String[] {"id", "tab", "name"});
		KEYS.put("news", new String[] {"id", "cid", "title", "defaultPic", "content"});
		KEYS.put("notice", new String[] {"id", "addtime", "title", "content"});
		KEYS.put("pic", new String[] {"id", "adFile", "adUrl", "adWords"});
	}

	// sign-up codes by phone, new passwords by user name: what an SMS would have carried
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	public final Map<String, String> newPasswords = new ConcurrentHashMap<String, String>();
	private final Map<String, List<Map<String, Object>>> db = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Map<String, Object>> tokens = new HashMap<String, Map<String, Object>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Path images = Paths.get("stubs/server/images").toAbsolutePath().normalize();
	private final long started = now();
	private final Random random = new Random();
	private int nextId = 1000;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});
	private final HttpServer server;

	private StubServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"), UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String kind = line.substring(0, line.indexOf('|'));
			String[] keys = KEYS.get(kind), f = line.substring(kind.length() + 1).split("\\|", keys.length);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (int i = 0; i < keys.length; i++) row.put(keys[i], i < f.length ? f[i] : "");
			if (kind.equals("notice")) row.put("addtime", String.valueOf(started + Long.parseLong(s(row, "addtime"))));
			t(kind).add(kind.equals("member") ? member(row) : row);
		}
		files.put("download/" + s(t("version").get(0), "filename"), new byte[] {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	// a member as kept here, for tests
	public synchronized Map<String, Object> account(String username) {
		return first("member", "username", username);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server on port " + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), name = path.toLowerCase(Locale.ROOT);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> q = new HashMap<String, String>();
			Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
			if (type.startsWith("multipart/")) multipart(body, type, q, parts);
			else form(new String(body, UTF_8), q);
			form(ex.getRequestURI().getRawQuery(), q);
			System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestURI());
			synchronized (this) {
				if (name.matches("/mobile/(newsi/info|newsi/getclassfirst|certificate/info)")) {
					send(ex, 200, "text/html; charset=utf-8", page(name, g(q, "id")).getBytes(UTF_8));
				} else if (name.startsWith("/mobile/")) {
					StringBuilder b = new StringBuilder();
					json(b, api(name.substring(8), q, parts));
					send(ex, 200, "application/json; charset=utf-8", b.toString().getBytes(UTF_8));
				} else {
					byte[] b = file(path.substring(1));
					send(ex, b == null ? 404 : 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", b == null ? new byte[0] : b);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private Object api(String name, Map<String, String> q, Map<String, byte[]> parts) {
		Map<String, Object> me = tokens.get(g(q, "token"));
		String uid = s(me, "id");
		if (me == null && !name.matches("login|reg(/.*)?|newsi/.*|index/.*|update|mycertificate/(getclassnk|getclass|getlist)|certificate/.*")) return result(401, "请先登录");
		switch (name) {
		case "login": {
			Map<String, Object> m = first("member", "username", g(q, "t"));
			if (m == null || !s(m, "password").equals(g(q, "p"))) return result(400, "用户名或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, m);
			Map<String, Object> info = new LinkedHashMap<String, Object>(m);
			info.remove("password");
			info.remove("cid");
			info.put("pwd", "");
			info.put("proviceName", s(first("province", "id", s(m, "provice")), "name"));
			return ok("登录成功", "datas", obj("token", token, "memberInfo", info));
		}
		case "reg": {
			String n = g(q, "n");
			if (n.isEmpty() || g(q, "p").isEmpty()) return result(400, "用户名和密码不能为空");
			if (first("member", "username", n) != null) return result(400, "用户名已存在");
			t("member").add(member(obj("id", id(), "username", n, "password", g(q, "p"), "tel", g(q, "t"), "realname", g(q, "r"), "sex", g(q, "s"),
					"email", g(q, "e"), "birthday", g(q, "b"), "provice", g(q, "ps"), "photo", "")));
			return result(200, "注册成功");
		}
		case "reg/sendcode": {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(g(q, "t"), code);
			System.out.println("[stub] sign-up code for " + g(q, "t") + ": " + code);
			return result(200, "验证码已发送");
		}
		case "reg/checkcode":
			return g(q, "c").equals(codes.get(g(q, "t"))) ? result(200, "验证成功") : result(400, "验证码错误");
		case "reg/getnewpass": {
			Map<String, Object> m = first("member", "username", g(q, "n"));
			if (m == null || !s(m, "tel").equals(g(q, "t"))) return result(400, "账号与手机号不匹配");
			String pass = String.format("%06d", random.nextInt(1000000));
			m.put("password", pass);
			newPasswords.put(g(q, "n"), pass);
			System.out.println("[stub] new password for " + g(q, "n") + ": " + pass);
			return result(200, "新密码已发送到手机" + g(q, "t") + "，请用新密码登录");
		}
		case "member/updatepass":
			if (!s(me, "password").equals(g(q, "op"))) return result(400, "原密码错误");
			if (g(q, "np").isEmpty() || !g(q, "np").equals(g(q, "rp"))) return result(400, "两次输入的新密码不一致");
			me.put("password", g(q, "np"));
			return result(200, "修改成功");
		case "member/setclientid":
			me.put("cid", g(q, "cid"));
			return result(200, "");
		case "member/updatememberinfo": {
			String[] from = {"t", "t", "r", "s", "e", "b", "ps"}, to = {"tel", "mobile", "realname", "sex", "email", "birthday", "provice"};
			for (int i = 0; i < from.length; i++) me.put(to[i], g(q, from[i]));
			return result(200, "保存成功");
		}
		case "member/updatememberpic": {
			if (parts.get("file") == null) return result(400, "请选择图片");
			String savename = id() + ".jpg";
			files.put("upload/avatar/" + savename, parts.get("file"));
			me.put("photo", "upload/avatar/" + savename);
			return ok("上传成功", "datas", obj("file", obj("savepath", "upload/avatar", "savename", savename)));
		}
		case "member/setprovice":
			if (first("province", "id", g(q, "p")) == null) return result(400, "省份不存在");
			me.put("provice", g(q, "p"));
			return result(200, "设置成功");
		case "member/attention":
			if (first("class", "id", g(q, "c_id")) == null) return result(400, "证书不存在");
			if (follow(uid, g(q, "c_id")) == null) t("follow").add(obj("id", id(), "member_id", uid, "certificate_id", g(q, "c_id"), "state", "1", "add_time", String.valueOf(now())));
			return result(200, "关注成功");
		case "member/unattention":
			t("follow").remove(follow(uid, g(q, "c_id")));
			return result(200, "取消关注成功");
		case "member/isattention":
			return ok("", "datas", follow(uid, g(q, "id")) != null);
		case "member/attentionlist": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> f : mine("follow", uid)) {
				Map<String, Object> r = new LinkedHashMap<String, Object>(f);
				r.put("certificate", obj("name", s(first("class", "id", s(f, "certificate_id")), "name")));
				l.add(r);
			}
			return page(l, q);
		}
		case "member/getadvicelist":
			return page(mine("advice", uid), q);
		case "member/addadvice": {
			String at = String.valueOf(now());
			t("advice").add(obj("advice_id", id(), "advice_title", g(q, "title"), "advice_content", g(q, "content"), "advice_add_time", at, "advice_update_time", at, "member_id", uid));
			return result(200, "提交成功");
		}
		case "member/deladvice":
			return t("advice").remove(own("advice", "advice_id", g(q, "id"), uid)) ? result(200, "删除成功") : result(400, "记录不存在");
		case "grade/getlist":
			return ok("", "datas", mine("grade", uid));
		case "grade/addinfo":
			t("grade").add(obj("id", id(), "member_id", uid, "grade", g(q, "grade"), "profession", g(q, "profession"), "school", g(q, "school"), "add_time", g(q, "time"),
					"is_default", mine("grade", uid).isEmpty() ? "1" : "0"));
			return result(200, "保存成功");
		case "grade/updateinfo":
		case "grade/del":
		case "grade/setdefaultgrade": {
			Map<String, Object> e = own("grade", "id", g(q, "id"), uid);
			if (e == null) return result(400, "记录不存在");
			if (name.equals("grade/updateinfo")) {
				for (String k : new String[] {"grade", "profession", "school"}) e.put(k, g(q, k));
				e.put("add_time", g(q, "time"));
			} else if (name.equals("grade/del")) {
				t("grade").remove(e);
				List<Map<String, Object>> rest = mine("grade", uid);
				if (s(e, "is_default").equals("1") && !rest.isEmpty()) rest.get(rest.size() - 1).put("is_default", "1");
			} else {
				for (Map<String, Object> x : mine("grade", uid)) x.put("is_default", x == e ? "1" : "0");
			}
			return result(200, "操作成功");
		}
		case "newsi/getallclass": {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			for (Map<String, Object> c : where("newsclass", "tab", "1")) d.put(s(c, "id"), obj("id", c.get("id"), "name", c.get("name"), "content", "", "pid", "0", "level", "1"));
			return ok("", "datas", d);
		}
		case "newsi/getlist":
			return page(where("news", "cid", g(q, "cid")), q);
		case "index/getnotice": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> n : t("notice")) if (num(s(n, "addtime"), 0) >= num(g(q, "at"), 0)) l.add(n);
			return ok("", "datas", l);
		}
		case "index/getnoticelist":
			return page(t("notice"), q);
		case "index/getindexpic":
			return ok("", "datas", t("pic"));
		case "update": {
			Map<String, Object> v = t("version").get(0);
			return ok("", "datas", obj("version", v.get("version"), "filename", v.get("filename"), "url", "http://app.example/download/" + v.get("filename")));
		}
		case "mycertificate/getclassnk":
		case "mycertificate/getclass": {
			String pid = g(q, "pid").isEmpty() ? "0" : g(q, "pid"), k = g(q, "k");
			List<Object> l = new ArrayList<Object>();
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			for (Map<String, Object> c : t("class")) {
				if (k.isEmpty() ? !s(c, "pid").equals(pid) : !(s(c, "name").contains(k) && under(c, pid))) continue;
				Map<String, Object> r = new LinkedHashMap<String, Object>(c);
				r.put("attention", follow(uid, s(c, "id")) == null ? "0" : "1");
				r.put("child_quantity", String.valueOf(where("class", "pid", s(c, "id")).size()));
				l.add(r);
				d.put(s(c, "id"), r);
			}
			return ok("", "datas", name.endsWith("nk") ? l : d);
		}
		case "mycertificate/lists": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> c : mine("cert", uid)) l.add(cert(c));
			return page(l, q);
		}
		case "mycertificate/info":
		case "mycertificate/editinfo":
		case "mycertificate/delinfo": {
			Map<String, Object> c = own("cert", "id", g(q, "id"), uid);
			if (c == null) return result(400, "证书不存在");
			if (name.equals("mycertificate/info")) return ok("", "datas", cert(c));
			if (name.equals("mycertificate/delinfo")) {
				t("cert").remove(c);
				t("image").removeAll(where("image", "cert_id", s(c, "id")));
				return result(200, "删除成功");
			}
			c.put("title", g(q, "title"));
			c.put("content", g(q, "content"));
			attach(c, g(q, "images"), uid);
			return result(200, "编辑成功");
		}
		case "mycertificate/addinfo": {
			Map<String, Object> c = obj("id", id(), "member_id", uid, "title", g(q, "title"), "content", g(q, "content"), "add_time", String.valueOf(now()));
			t("cert").add(c);
			attach(c, g(q, "images"), uid);
			return result(200, "提交成功");
		}
		case "mycertificate/imagedel":
			t("image").remove(own("image", "image_id", g(q, "id"), uid));
			return result(200, "删除成功");
		case "mycertificate/upload": {
			if (parts.isEmpty()) return result(400, "请选择图片");
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, byte[]> p : parts.entrySet()) {
				String id = id();
				files.put("upload/cert/" + id + ".jpg", p.getValue());
				t("image").add(obj("image_id", id, "title", "", "file_path", "upload/cert", "file_name", id + ".jpg", "member_id", uid, "cert_id", ""));
				d.put(p.getKey(), obj("images_id", id, "savepath", "upload/cert", "savename", id + ".jpg"));
			}
			return ok("上传成功", "datas", d);
		}
		case "mycertificate/getlist": {
			String pid = g(q, "pid").equals("0") ? "" : g(q, "pid");
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> i : t("info")) {
				if (!match(i, "cid", g(q, "cid")) || !match(i, "tid", g(q, "tid")) || !(match(i, "province", pid) || s(i, "province").equals("0")) || !s(i, "title").contains(g(q, "k"))) continue;
				Map<String, Object> r = new LinkedHashMap<String, Object>(i);
				r.put("images", new ArrayList<Object>());
				l.add(r);
			}
			return page(l, q);
		}
		case "certificate/gettypes":
			return ok("", "datas", t("type"));
		case "certificate/getarea":
			return ok("", "datas", t("province"));
		default:
			return result(404, "接口不存在");
		}
	}

	private Map<String, Object> cert(Map<String, Object> c) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> i : where("image", "cert_id", s(c, "id"))) l.add(obj("image_id", i.get("image_id"), "title", i.get("title"), "file_path", i.get("file_path"), "file_name", i.get("file_name")));
		Map<String, Object> r = new LinkedHashMap<String, Object>(c);
		r.put("images", l);
		return r;
	}

	// the certificate's images become exactly the listed ones of this member
	private void attach(Map<String, Object> c, String ids, String uid) {
		List<String> keep = Arrays.asList(ids.split(","));
		for (Map<String, Object> i : where("image", "member_id", uid)) {
			if (keep.contains(s(i, "image_id"))) i.put("cert_id", s(c, "id"));
			else if (s(i, "cert_id").equals(s(c, "id"))) i.put("cert_id", "");
		}
	}

	private boolean under(Map<String, Object> c, String pid) {
		for (String p = s(c, "pid"); ; p = s(first("class", "id", p), "pid")) {
			if (p.equals(pid)) return true;
			if (p.isEmpty() || p.equals("0")) return false;
		}
	}

	private Map<String, Object> member(Map<String, Object> m) {
		for (String k : new String[] {"age", "card", "address", "grade", "cid"}) m.put(k, "");
		m.put("mobile", m.get("tel"));
		m.put("status", "1");
		m.put("reg_time", String.valueOf(started));
		if (s(m, "birthday").isEmpty()) m.put("birthday", "0");
		return m;
	}

	private String page(String name, String id) {
		Map<String, Object> m = name.endsWith("newsi/info") ? first("news", "id", id) : name.endsWith("getclassfirst") ? first("news", "cid", id) : first("info", "id", id);
		String title = m == null ? "暂无内容" : s(m, "title");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + s(m, "content") + "</body></html>";
	}

	private byte[] file(String rel) throws IOException {
		if (files.containsKey(rel)) return files.get(rel);
		Path f = images.resolve(rel).normalize();
		return f.startsWith(images) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
	}

	private List<Map<String, Object>> t(String kind) {
		return db.computeIfAbsent(kind, k -> new ArrayList<Map<String, Object>>());
	}

	private List<Map<String, Object>> where(String kind, String key, String value) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : t(kind)) if (s(m, key).equals(value)) l.add(m);
		return l;
	}

	private Map<String, Object> first(String kind, String key, String value) {
		List<Map<String, Object>> l = where(kind, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	private Map<String, Object> own(String kind, String key, String value, String uid) {
		for (Map<String, Object> m : where(kind, key, value)) if (s(m, "member_id").equals(uid)) return m;
		return null;
	}

	// newest first
	private List<Map<String, Object>> mine(String kind, String uid) {
		List<Map<String, Object>> l = where(kind, "member_id", uid);
		Collections.reverse(l);
		return l;
	}

	private Map<String, Object> follow(String uid, String cid) {
		for (Map<String, Object> f : where("follow", "certificate_id", cid)) if (s(f, "member_id").equals(uid)) return f;
		return null;
	}

	private String id() {
		return String.valueOf(++nextId);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static boolean match(Map<String, Object> m, String key, String value) {
		return value.isEmpty() || s(m, key).equals(value);
	}

	private static String s(Map<String, Object> m, String key) {
		return m == null || m.get(key) == null ? "" : String.valueOf(m.get(key));
	}

	private static String g(Map<String, String> q, String key) {
		return q.getOrDefault(key, "");
	}

	private static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> result(int code, String msg) {
		return obj("code", code, "msg", msg);
	}

	private static Map<String, Object> ok(String msg, Object... more) {
		Map<String, Object> m = result(200, msg);
		m.putAll(obj(more));
		return m;
	}

	private static Map<String, Object> page(List<?> all, Map<String, String> q) {
		int p = (int) Math.max(1, num(g(q, "p"), 1)), from = Math.min(all.size(), (p - 1) * PAGE), to = Math.min(all.size(), from + PAGE);
		return ok("", "hasmore", to < all.size(), "page_total", String.valueOf((all.size() + PAGE - 1) / PAGE), "datas", new ArrayList<Object>(all.subList(from, to)));
	}

	private static void json(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (b.charAt(b.length() - 1) != '{') b.append(',');
				json(b, String.valueOf(e.getKey()));
				b.append(':');
				json(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			for (Object x : (Collection<?>) o) {
				if (b.charAt(b.length() - 1) != '[') b.append(',');
				json(b, x);
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			b.append('"');
			for (char c : String.valueOf(o).toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}

	private static void form(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	// text parts go to q, file parts (those with a filename) to files, in order
	private static void multipart(byte[] body, String type, Map<String, String> q, Map<String, byte[]> files) {
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] d = new byte[body.length + 2], delim = ("\r\n--" + boundary).getBytes(ISO_8859_1);
		d[0] = '\r';
		d[1] = '\n';
		System.arraycopy(body, 0, d, 2, body.length);
		for (int at = indexOf(d, delim, 0); at >= 0; ) {
			int start = at + delim.length;
			if (start + 1 >= d.length || d[start] == '-' && d[start + 1] == '-') break;
			int head = indexOf(d, "\r\n\r\n".getBytes(ISO_8859_1), start), next = indexOf(d, delim, head);
			if (head < 0 || next < 0) break;
			String headers = new String(d, start, head - start, UTF_8);
			byte[] content = Arrays.copyOfRange(d, head + 4, next);
			Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			String name = m.find() ? m.group(1) : "";
			if (headers.contains("filename=")) files.put(name, content);
			else q.put(name, new String(content, UTF_8));
			at = next;
		}
	}

	private static int indexOf(byte[] d, byte[] p, int from) {
		outer: for (int i = Math.max(0, from); i <= d.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (d[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
