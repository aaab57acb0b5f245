/*
 * Each request goes through handle, which is synchronized so requests run one at a time. It merges
 * the query string and the form body into one map, where body keys overwrite query keys, and
 * serves stored avatar bytes and the update package directly. Otherwise it reads the path as
 * /mobile/<service>/<op>/<uid>/... and answers 404 when the host's first label is not the one that
 * service needs (t for task, m for support, u for auth and contact). A pending failNext entry for
 * that op is removed and used once; else open answers the login-free calls, and for the rest the
 * uid in the path must hold a token equal to the token parameter before call runs the op, whose
 * null result for an unknown op becomes 404. Ids of requests, relations, groups, members, messages
 * and feedback share the counter seq, while task ids are tasks.size()+1 and uids count up from
 * 10001.
 */
package taskserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands for the app's task server (t./u./m.taskserver.example) and its image host (images.example),
 * which cannot be reached here. A small working server on the JDK's HTTPS server, state in memory:
 * accounts, contacts, tasks, messages and feedback, every reply computed from the calls before it.
 * Replies are GZIP(URLEncoder.encode(json)) as CompressUtils and HttpUtils undo them; a call with a
 * stale token gets the plain body "exit". The hosts file stubs/hosts (-Djdk.net.hosts.file) points
 * the four names at 127.0.0.1:443, where the server binds.
 */
public class TaskServer {

	static class User { String uid, loginName, name, pwd, image = "", token, deviceToken, pushTime; int imgs; }
	static class Rel { String id, uid, fid, inviterid, remark, createtime; }
	static class Req { String id, from, to, remark, status = "0", createtime, updatetime; Set<String> hidden = new HashSet<>(); }
	static class Group { String id, uid, name, remark, ring; List<String[]> members = new ArrayList<>(); }
	static class Rcv { String uid, status = "1", remark = "", updatetime; }
	static class Task {
		String id, uid, title, content, begintime, notifyCron, ring, level, classify, createtime, updatetime, endtime = "", status = "1";
		Map<String, Rcv> rcv = new LinkedHashMap<>();
		Set<String> visited = new HashSet<>();
	}
	static class Msg { String id, uid, msgtime, title, content, msgType, tid, ring; }
	static class Fb { String id, uid, content, back = "", createtime, updatetime; }

	static final Map<String, User> users = new LinkedHashMap<>();
	static final List<Rel> rels = new ArrayList<>();
	static final List<Req> reqs = new ArrayList<>();
	static final Set<String> unseen = new HashSet<>();
	static final List<Group> groups = new ArrayList<>();
	static final Map<String, Task> tasks = new LinkedHashMap<>();
	static final List<Msg> msgs = new ArrayList<>();
	static final List<Fb> fbs = new ArrayList<>();
	static final Map<String, String> codes = new HashMap<>();
	static final Map<String, byte[]> images = new HashMap<>();
	static final Map<String, String> failing = new HashMap<>();
	static JSONObject version;
	static int nextUid = 10000, seq = 0;
	static HttpServer server;

	/**
	 * Robolectric loads test-side classes once more in its sandbox. Each public entry therefore runs
	 * in the copy that the system class loader holds, so one server and one state serve the JVM.
	 */
	static Object home(String method, String... args) {
		try {
			Class<?> c = Class.forName(TaskServer.class.getName(), true, ClassLoader.getSystemClassLoader());
			if (c == TaskServer.class) return TaskServer.class;
			Class<?>[] types = new Class<?>[args.length];
			java.util.Arrays.fill(types, String.class);
			return c.getMethod(method, types).invoke(null, (Object[]) args);
		} catch (ClassNotFoundException e) {
			return TaskServer.class;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts the server once per JVM, HTTPS on port 443 of the address that the hosts file gives the names,
	 * with the key and certificate for the four names that the build makes in target/taskserver.p12 (the
	 * test JVM's trust store).
	 */
	public static synchronized void start() {
		if (server != null || home("start") != TaskServer.class) return;
		try {
			version = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/version.json")), "UTF-8"));
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(Paths.get("target/taskserver.p12"))) {
				ks.load(in, "taskserver".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, "taskserver".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(kmf.getKeyManagers(), null, null);
			// the JDK's TLS sets up its named groups on first use; Robolectric later puts Conscrypt first
			// among the providers, whose EC parameters that set-up can't take, so it is done here
			tls.createSSLEngine();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("t.taskserver.example"), 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			server = https;
			server.createContext("/", TaskServer::handle);
			server.start();
		} catch (IOException | GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
		log("started on " + server.getAddress());
	}

	public static void main(String[] args) {
		start();
	}

	/** The last SMS code sent to this phone (no SMS can go out; the code is also in the log). */
	public static synchronized String smsCode(String tel) {
		Object o = home("smsCode", tel);
		return o != TaskServer.class ? (String) o : codes.get(tel);
	}

	/** The support team's reply to a feedback, found by its content. */
	public static synchronized void replyFeedback(String content, String back) {
		if (home("replyFeedback", content, back) != TaskServer.class) return;
		for (Fb f : fbs) if (f.content.equals(content)) { f.back = back; f.updatetime = now(); }
	}

	/**
	 * The next call to op (e.g. "task/addTask") fails: with how "500" the server answers HTTP 500, as a
	 * call that fails or times out; otherwise it answers {"status":"fail","message":how}.
	 */
	public static synchronized void failNext(String op, String how) {
		if (home("failNext", op, how) == TaskServer.class) failing.put(op, how);
	}

	static void log(String s) {
		System.out.println("[taskserver] " + s);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String id() {
		return String.valueOf(++seq);
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0];
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<>();
			form(p, ex.getRequestURI().getRawQuery());
			form(p, new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			log(ex.getRequestMethod() + " " + host + path + " " + p.keySet());
			if (host.equals("images.example") && path.startsWith("/imgs/") && images.containsKey(path.substring(5))) {
				send(ex, images.get(path.substring(5)), "image/" + path.substring(path.lastIndexOf('.') + 1));
				return;
			}
			if (host.equals("m.taskserver.example") && path.equals(version.getString("downloadPath"))) {
				send(ex, Files.readAllBytes(Paths.get(version.getString("file"))), "application/vnd.android.package-archive");
				return;
			}
			String[] s = path.split("/");
			String svc = s.length > 3 && s[1].equals("mobile") ? s[2] : "";
			String want = svc.equals("task") ? "t" : svc.equals("support") ? "m" : svc.equals("auth") || svc.equals("contact") ? "u" : "";
			if (!host.equals(want + ".taskserver.example")) {
				send(ex, 404, new byte[0], "text/plain");
				return;
			}
			String op = svc + "/" + s[3];
			String how = failing.remove(op);
			if ("500".equals(how)) {
				send(ex, 500, new byte[0], "text/plain");
				return;
			}
			JSONObject r = how != null ? fail(how) : open(op, p);
			if (r == null) {
				User u = s.length > 4 ? users.get(s[4]) : null;
				if (u == null || u.token == null || !u.token.equals(p.get("token"))) {
					log("stale token -> exit");
					send(ex, "exit".getBytes("UTF-8"), "text/plain");
					return;
				}
				r = call(op, u, s, p);
			}
			if (r == null) {
				send(ex, 404, new byte[0], "text/plain");
				return;
			}
			String json = r.toJSONString();
			log("-> " + json);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(b)) {
				z.write(URLEncoder.encode(json, "UTF-8").getBytes("UTF-8"));
			}
			send(ex, b.toByteArray(), "text/plain");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	static void form(Map<String, String> p, String s) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static void send(HttpExchange ex, byte[] body, String type) throws IOException {
		send(ex, 200, body, type);
	}

	static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	static JSONObject res(String status, String message) {
		JSONObject r = new JSONObject();
		r.put("status", status);
		r.put("message", message);
		return r;
	}

	static JSONObject ok(String message) {
		return res("success", message);
	}

	static JSONObject fail(String message) {
		return res("fail", message);
	}

	static String get(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Puts page{pageNo,totalPages,totalCount} into r and returns the requested page of all. */
	static <T> List<T> page(JSONObject r, List<T> all, Map<String, String> p) {
		int no = Math.max(1, num(get(p, "pageNo"), 1)), size = Math.max(1, num(get(p, "pageSize"), 10));
		JSONObject pg = new JSONObject();
		pg.put("pageNo", String.valueOf(no));
		pg.put("totalPages", String.valueOf(Math.max(1, (all.size() + size - 1) / size)));
		pg.put("totalCount", String.valueOf(all.size()));
		r.put("page", pg);
		return all.subList(Math.min(all.size(), (no - 1) * size), Math.min(all.size(), no * size));
	}

	static User byLogin(String login) {
		for (User u : users.values()) if (u.loginName.equals(login) || u.uid.equals(login)) return u;
		return null;
	}

	static JSONObject loginResult(JSONObject r, User u) {
		r.put("uid", u.uid);
		r.put("token", u.token == null ? "" : u.token);
		r.put("nickName", u.name);
		r.put("loginName", u.loginName);
		r.put("tel", u.loginName);
		r.put("image", u.image);
		return r;
	}

	/** Calls that need no login; null for any other. */
	static JSONObject open(String op, Map<String, String> p) {
		switch (op) {
		case "auth/register": {
			String tel = get(p, "loginName");
			if (!tel.matches("^1[3578]\\d{9}$")) return fail("手机号码格式不正确");
			if (byLogin(tel) != null) return fail("该手机号码已注册");
			if (get(p, "password").isEmpty() || get(p, "name").isEmpty()) return fail("密码和昵称不能为空");
			User u = new User();
			u.uid = String.valueOf(++nextUid);
			u.loginName = tel;
			u.name = get(p, "name");
			u.pwd = get(p, "password");
			users.put(u.uid, u);
			rel(u.uid, u.uid, u.uid, "");
			return ok("注册成功");
		}
		case "auth/login": {
			User u = byLogin(get(p, "loginName"));
			JSONObject r = u == null ? fail("账号不存在") : !u.pwd.equalsIgnoreCase(get(p, "password")) ? fail("密码错误") : null;
			if (r != null) {
				r.put("loggedIn", "false");
				return r;
			}
			u.token = UUID.randomUUID().toString().replace("-", "");
			r = ok("登录成功");
			r.put("loggedIn", "true");
			return loginResult(r, u);
		}
		case "auth/sendsms": {
			String tel = get(p, "tel");
			User o = byLogin(tel);
			if (o == null || !o.loginName.equals(tel)) return fail("该手机号码未注册");
			String code = String.valueOf(100000 + new Random().nextInt(900000));
			codes.put(tel, code);
			log("SMS to " + tel + ": 验证码 " + code);
			return ok("验证码已发送");
		}
		case "auth/modifypwd2": {
			String tel = get(p, "tel");
			if (codes.get(tel) == null || !codes.get(tel).equals(get(p, "msgcode"))) return fail("验证码错误");
			if (get(p, "newpwd").isEmpty()) return fail("密码不能为空");
			byLogin(tel).pwd = get(p, "newpwd");
			codes.remove(tel);
			return ok("密码重置成功");
		}
		case "support/getLastClientInfo": {
			JSONObject c = new JSONObject();
			for (String k : new String[] { "versionName", "versionCode", "description" }) c.put(k, version.getString(k));
			c.put("downloadUrl", "https://m.taskserver.example" + version.getString("downloadPath"));
			JSONObject r = ok("获取成功");
			r.put("clientInfo", c);
			return r;
		}
		}
		return null;
	}

	/** Calls made as user u (token checked); null for an unknown call. */
	static JSONObject call(String op, User u, String[] s, Map<String, String> p) {
		String me = u.uid;
		switch (op) {
		// 账号
		case "auth/devicetoken":
			u.deviceToken = get(p, "deviceToken");
			return ok("保存成功");
		case "auth/logout":
			u.token = null;
			return ok("注销成功");
		case "auth/modifypwd":
			if (!u.pwd.equalsIgnoreCase(get(p, "oldpwd"))) return fail("原密码错误");
			if (get(p, "newpwd").isEmpty()) return fail("新密码不能为空");
			u.pwd = get(p, "newpwd");
			return ok("密码修改成功，");
		case "auth/modifyuser":
			if (get(p, "name").isEmpty()) return fail("昵称不能为空");
			u.name = get(p, "name");
			return loginResult(ok("修改成功"), u);
		case "auth/modifyImage": {
			String img = get(p, "image");
			if (img.isEmpty()) {
				u.image = "";
			} else {
				u.image = "/avatar/" + me + "_" + (++u.imgs) + "." + (get(p, "suffix").isEmpty() ? "png" : get(p, "suffix"));
				images.put(u.image, Base64.getMimeDecoder().decode(img));
			}
			return loginResult(ok("头像修改成功"), u);
		}
		case "auth/pushTime": {
			JSONObject t;
			try {
				t = JSON.parseObject(get(p, "pushTime"));
			} catch (RuntimeException e) {
				t = null;
			}
			if (t == null || !String.valueOf(t.get("duration")).matches("\\d{6}_\\d{6}")) return fail("提醒时间格式不正确");
			u.pushTime = t.toJSONString();
			return ok("设置成功");
		}
		// 消息
		case "auth/hismsg": {
			int last = num(get(p, "lastId"), 0);
			List<JSONObject> list = new ArrayList<>();
			for (int i = msgs.size() - 1; i >= 0; i--) {
				Msg m = msgs.get(i);
				if (!m.uid.equals(me) || Integer.parseInt(m.id) <= last) continue;
				JSONObject c = new JSONObject();
				c.put("title", m.title);
				c.put("content", m.content);
				c.put("msgType", m.msgType);
				c.put("msg_id", m.id);
				c.put("ring", m.ring);
				c.put("sendno", m.id);
				c.put("tid", m.tid);
				JSONObject o = new JSONObject();
				o.put("id", m.id);
				o.put("uid", m.uid);
				o.put("msgtime", m.msgtime);
				o.put("content", c);
				list.add(o);
			}
			JSONObject r = ok("获取成功");
			r.put("msgList", page(r, list, p));
			return r;
		}
		case "auth/delmsg": {
			boolean done = false;
			for (String i : get(p, "ids").split(","))
				for (Msg m : msgs) if (m.id.equals(i.trim()) && m.uid.equals(me)) { msgs.remove(m); done = true; break; }
			return done ? ok("success") : fail("消息不存在");
		}
		// 联系人
		case "contact/findFriends": {
			JSONArray a = new JSONArray();
			for (Rel f : rels) {
				if (!f.uid.equals(me)) continue;
				User o = users.get(f.fid);
				JSONObject j = person(o);
				j.put("id", f.id);
				j.put("uid", me);
				j.put("fid", o.uid);
				j.put("createtime", f.createtime);
				j.put("inviterid", f.inviterid);
				j.put("remark", f.remark);
				a.add(j);
			}
			JSONObject r = ok("获取成功");
			r.put("contactList", a);
			return r;
		}
		case "contact/searchFriends": {
			String q = get(p, "query");
			if (!q.matches("[0-9A-Za-z_]+")) {
				JSONObject r = fail("Data Invalid!");
				page(r, new ArrayList<>(), p);
				return r;
			}
			List<JSONObject> list = new ArrayList<>();
			for (User o : users.values()) {
				if (!o.uid.contains(q) && !o.loginName.contains(q) && !o.name.contains(q)) continue;
				JSONObject j = person(o);
				j.put("uid", o.uid);
				j.put("isfriend", friends(me, o.uid) ? "1" : "0");
				list.add(j);
			}
			JSONObject r = ok("获取成功");
			r.put("users", page(r, list, p));
			return r;
		}
		case "contact/addFriend": {
			User o = users.get(get(p, "fid"));
			if (o == null) return fail("用户不存在");
			if (o == u) return fail("不能添加自己为好友");
			if (friends(me, o.uid)) return fail("对方已是您的好友");
			Req q = null;
			for (Req x : reqs) if (x.from.equals(me) && x.to.equals(o.uid) && x.status.equals("0")) q = x;
			if (q == null) {
				q = new Req();
				q.id = id();
				q.from = me;
				q.to = o.uid;
				q.createtime = now();
				reqs.add(q);
			}
			q.remark = get(p, "remark");
			q.updatetime = now();
			q.hidden.clear();
			unseen.add(o.uid);
			msg(o.uid, "好友请求", u.name + "请求添加您为好友", "1", q.id, "default");
			return ok("好友请求已发送");
		}
		case "contact/listSq": {
			unseen.remove(me);
			JSONArray a = new JSONArray();
			for (int i = reqs.size() - 1; i >= 0; i--) {
				Req q = reqs.get(i);
				if (!(q.from.equals(me) || q.to.equals(me)) || q.hidden.contains(me)) continue;
				User to = users.get(q.to), from = users.get(q.from);
				JSONObject j = person(to);
				j.put("id", q.id);
				j.put("uid", me);
				j.put("fid", to.uid);
				j.put("issq", q.from.equals(me) ? "1" : "0");
				j.put("status", q.status);
				j.put("remark", q.remark);
				j.put("inviterid", from.uid);
				j.put("sq_name", from.name);
				j.put("sq_image", from.image);
				j.put("sq_loginName", from.loginName);
				j.put("sq_tel", from.loginName);
				j.put("createtime", q.createtime);
				j.put("updatetime", q.updatetime);
				a.add(j);
			}
			JSONObject r = ok("获取成功");
			r.put("contactList", a);
			return r;
		}
		case "contact/yzFriend": {
			Req q = req(me, get(p, "id"));
			if (q == null || !q.to.equals(me)) return fail("好友请求不存在");
			if (!q.status.equals("0")) return fail("该请求已处理");
			String st = get(p, "status");
			if (!st.equals("1") && !st.equals("-1")) return fail("参数错误");
			q.status = st;
			q.updatetime = now();
			if (st.equals("-1")) return ok("已拒绝");
			if (!friends(q.from, me)) {
				rel(q.from, me, q.from, q.remark);
				rel(me, q.from, q.from, q.remark);
			}
			return ok("已添加");
		}
		case "contact/delSq": {
			Req q = req(me, get(p, "id"));
			if (q == null) return fail("好友请求不存在");
			q.hidden.add(me);
			return ok("删除成功");
		}
		case "contact/delFriend": {
			String fid = get(p, "fid");
			if (fid.equals(me)) return fail("无法删除");
			if (!friends(me, fid)) return fail("好友不存在");
			rels.removeIf(f -> f.uid.equals(me) && f.fid.equals(fid) || f.uid.equals(fid) && f.fid.equals(me));
			return ok("删除成功");
		}
		case "contact/isDataChange": {
			JSONObject r = ok("获取成功");
			r.put("change", unseen.contains(me) ? "1" : "0");
			return r;
		}
		case "contact/addGroup": {
			Group g = new Group();
			g.id = id();
			g.uid = me;
			g.name = get(p, "groupName");
			g.remark = get(p, "remark");
			g.ring = get(p, "ring");
			if (g.name.isEmpty()) return fail("群组名称不能为空");
			JSONObject r = addMembers(g, get(p, "fids"));
			if (r != null) return r;
			groups.add(g);
			return ok("创建成功");
		}
		case "contact/addUser2Group": {
			Group g = group(me, get(p, "gid"));
			if (g == null) return fail("群组不存在");
			JSONObject r = addMembers(g, get(p, "fids"));
			return r != null ? r : ok("添加成功");
		}
		case "contact/delGroup": {
			Group g = group(me, get(p, "gid"));
			if (g == null) return fail("群组不存在");
			groups.remove(g);
			return ok("删除成功");
		}
		case "contact/getGroupByUid": {
			JSONArray a = new JSONArray();
			for (Group g : groups) {
				if (!g.uid.equals(me)) continue;
				JSONArray us = new JSONArray();
				for (String[] m : g.members) {
					JSONObject j = person(users.get(m[1]));
					j.put("id", m[0]);
					j.put("gid", g.id);
					j.put("uid", m[1]);
					j.put("remark", "");
					us.add(j);
				}
				JSONObject j = new JSONObject();
				j.put("id", g.id);
				j.put("uid", me);
				j.put("groupName", g.name);
				j.put("remark", g.remark);
				j.put("ring", g.ring);
				j.put("usersize", String.valueOf(g.members.size()));
				j.put("users", us);
				a.add(j);
			}
			JSONObject r = ok("获取成功");
			r.put("groups", a);
			return r;
		}
		// 任务
		case "task/addTask": {
			String content = get(p, "content");
			if (content.isEmpty()) return fail("任务内容不能为空");
			String begin = get(p, "begintime");
			if (!begin.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?")) return fail("开始时间格式不正确");
			String cron = get(p, "notifyCron").isEmpty() ? "0" : get(p, "notifyCron");
			if (!cron.matches("\\d+")) return fail("提醒间隔格式不正确");
			Task t = new Task();
			for (String r : get(p, "receiver").split(";")) {
				if (r.trim().isEmpty()) continue;
				if (!users.containsKey(r.trim())) return fail("执行人" + r.trim() + "不存在");
				Rcv c = new Rcv();
				c.uid = r.trim();
				t.rcv.put(c.uid, c);
			}
			if (t.rcv.isEmpty()) return fail("请选择执行人");
			t.id = String.valueOf(tasks.size() + 1);
			t.uid = me;
			t.title = u.name;
			t.content = content;
			t.begintime = begin.substring(0, 16);
			t.notifyCron = cron;
			t.ring = get(p, "ring").isEmpty() ? "default" : get(p, "ring");
			t.level = get(p, "level");
			t.classify = get(p, "classify");
			t.createtime = t.updatetime = now();
			for (Rcv c : t.rcv.values()) c.updatetime = t.createtime;
			tasks.put(t.id, t);
			for (String r : t.rcv.keySet()) if (!r.equals(me)) msg(r, u.name, u.name + "给您发送了任务：" + content, "0", t.id, t.ring);
			return ok("任务发送成功");
		}
		case "task/taskPage":
		case "task/taskList": {
			boolean working = !get(p, "status").equals("100");
			String not = get(p, "notstatus");
			List<JSONObject> list = new ArrayList<>();
			for (Task t : tasks.values()) {
				JSONObject j = row(t, me);
				if (j == null || j.getString("tstatus").equals("1") != working) continue;
				if (!working && !not.isEmpty() && !not.equals("-100") && !filter(j, not)) continue;
				list.add(j);
			}
			list.sort((a, b) -> {
				int c = b.getString("updatetime").compareTo(a.getString("updatetime"));
				return c != 0 ? c : Integer.parseInt(b.getString("id")) - Integer.parseInt(a.getString("id"));
			});
			JSONObject r = ok("获取成功");
			r.put("taskList", page(r, list, p));
			return r;
		}
		case "task/taskDetail": {
			Task t = s.length > 5 ? tasks.get(s[5]) : null;
			JSONObject j = t == null ? null : row(t, me);
			if (j == null) return fail("任务不存在");
			t.visited.add(me);
			j.put("isRed", "0");
			j.put("visted", "1");
			JSONArray a = new JSONArray();
			for (Rcv c : t.rcv.values()) {
				User o = users.get(c.uid);
				JSONObject x = new JSONObject();
				x.put("uid", o.uid);
				x.put("uname", o.name);
				x.put("image", o.image);
				x.put("tel", o.loginName);
				x.put("remark", c.remark);
				x.put("status", c.status);
				a.add(x);
			}
			j.put("receiver", a);
			j.put("endtime", t.endtime);
			j.put("currentTime", now());
			j.put("level", t.level);
			j.put("classify", t.classify);
			j.put("remark", t.rcv.containsKey(me) ? t.rcv.get(me).remark : "");
			JSONObject r = ok("获取成功");
			r.put("taskDetail", j);
			return r;
		}
		case "task/updateTask": {
			Task t = tasks.get(get(p, "id"));
			String st = get(p, "status");
			if (t == null || row(t, me) == null) return fail("任务不存在");
			if (!t.status.equals("1")) return fail("任务已撤销");
			if (st.equals("-2")) {
				if (!t.uid.equals(me) || !working(t)) return fail("无法撤销该任务");
				t.status = "-2";
				for (Rcv c : t.rcv.values()) if (c.status.equals("1")) { c.status = "-2"; c.updatetime = now(); }
			} else if (st.equals("0") || st.equals("-1") || st.equals("-3")) {
				Rcv c = t.rcv.get(me);
				if (c == null || !c.status.equals("1")) return fail("该任务已处理");
				c.status = st;
				c.remark = get(p, "remark");
				c.updatetime = now();
			} else {
				return fail("参数错误");
			}
			t.updatetime = now();
			if (!working(t)) t.endtime = t.updatetime;
			return ok("操作成功");
		}
		case "task/getUidCount": {
			// 按用户自己看到的任务行计数：状态 0/-3/-1/-2，进行中(tstatus 1)与历史
			Map<String, Integer> n = new HashMap<>();
			for (Task t : tasks.values()) {
				JSONObject j = row(t, me);
				if (j == null) continue;
				n.merge(j.getString("status"), 1, Integer::sum);
				n.merge(j.getString("tstatus").equals("1") ? "normal" : "history", 1, Integer::sum);
			}
			JSONObject r = ok("获取成功");
			String[][] k = { { "compeletsize", "0" }, { "giveupsize", "-3" }, { "refusesize", "-1" }, { "canclesize", "-2" },
					{ "normalsize", "normal" }, { "historysize", "history" } };
			for (String[] x : k) r.put(x[0], String.valueOf(n.getOrDefault(x[1], 0)));
			r.put("id", System.currentTimeMillis()); // 13 位的 id，如 UserDataCount 注释里的 1427341936941
			return r;
		}
		// 支持
		case "support/addFedbak": {
			if (get(p, "content").isEmpty()) return fail("反馈内容不能为空");
			Fb f = new Fb();
			f.id = id();
			f.uid = me;
			f.content = get(p, "content");
			f.createtime = f.updatetime = now();
			fbs.add(f);
			return ok("操作成功");
		}
		case "support/listFedbak": {
			List<JSONObject> list = new ArrayList<>();
			for (int i = fbs.size() - 1; i >= 0; i--) {
				Fb f = fbs.get(i);
				if (!f.uid.equals(me)) continue;
				JSONObject j = new JSONObject();
				j.put("content", f.content);
				j.put("back", f.back);
				j.put("createtime", f.createtime);
				j.put("updatetime", f.updatetime);
				list.add(j);
			}
			JSONObject r = ok("操作成功");
			r.put("beans", page(r, list, p));
			return r;
		}
		}
		return null;
	}

	static JSONObject person(User o) {
		JSONObject j = new JSONObject();
		j.put("name", o.name);
		j.put("loginName", o.loginName);
		j.put("tel", o.loginName);
		j.put("image", o.image);
		return j;
	}

	static void rel(String uid, String fid, String inviter, String remark) {
		Rel f = new Rel();
		f.id = id();
		f.uid = uid;
		f.fid = fid;
		f.inviterid = inviter;
		f.remark = remark;
		f.createtime = now();
		rels.add(f);
	}

	static boolean friends(String uid, String fid) {
		for (Rel f : rels) if (f.uid.equals(uid) && f.fid.equals(fid)) return true;
		return false;
	}

	static Req req(String me, String id) {
		for (Req q : reqs) if (q.id.equals(id) && (q.from.equals(me) || q.to.equals(me)) && !q.hidden.contains(me)) return q;
		return null;
	}

	static Group group(String me, String gid) {
		for (Group g : groups) if (g.id.equals(gid) && g.uid.equals(me)) return g;
		return null;
	}

	static JSONObject addMembers(Group g, String fids) {
		List<String> add = new ArrayList<>();
		for (String f : fids.split(";")) {
			if (f.trim().isEmpty()) continue;
			if (!users.containsKey(f.trim())) return fail("用户" + f.trim() + "不存在");
			add.add(f.trim());
		}
		if (add.isEmpty()) return fail("请选择联系人");
		for (String f : add) {
			boolean in = false;
			for (String[] m : g.members) in |= m[1].equals(f);
			if (!in) g.members.add(new String[] { id(), f });
		}
		return null;
	}

	static void msg(String to, String title, String content, String type, String tid, String ring) {
		Msg m = new Msg();
		m.id = id();
		m.uid = to;
		m.msgtime = now();
		m.title = title;
		m.content = content;
		m.msgType = type;
		m.tid = tid;
		m.ring = ring;
		msgs.add(m);
	}

	static boolean working(Task t) {
		if (!t.status.equals("1")) return false;
		for (Rcv c : t.rcv.values()) if (c.status.equals("1")) return true;
		return false;
	}

	static int count(Task t, String status) {
		int n = 0;
		for (Rcv c : t.rcv.values()) if (c.status.equals(status)) n++;
		return n;
	}

	/** History filter, as the app's own cache query: -2 revoked, else that status among the receivers. */
	static boolean filter(JSONObject j, String not) {
		if (not.equals("-2") || j.getString("mtype").equals("2")) return j.getString("status").equals(not);
		String k = not.equals("0") ? "s3" : not.equals("-1") ? "s2" : "s1";
		return num(j.getString(k), 0) > 0;
	}

	/**
	 * The task as user me sees it, or null when me neither sent nor received it. mtype 2: sent to
	 * oneself alone; 1: me sent it to others; 3: me received it. tuid is me; tuname/timage are the
	 * other party (the sender for 3, the first other receiver for 1, me for 2).
	 */
	static JSONObject row(Task t, String me) {
		Rcv mine = t.rcv.get(me);
		boolean sender = t.uid.equals(me);
		if (!sender && mine == null) return null;
		String mtype = sender ? (t.rcv.size() == 1 && mine != null ? "2" : "1") : "3";
		String status = !mtype.equals("1") ? mine.status : t.status.equals("-2") ? "-2" : working(t) ? "1" : "0";
		boolean live = mtype.equals("1") ? working(t) : status.equals("1");
		User other = users.get(mtype.equals("3") ? t.uid : me);
		if (mtype.equals("1")) for (String r : t.rcv.keySet()) if (!r.equals(me)) { other = users.get(r); break; }
		User from = users.get(t.uid);
		JSONObject j = new JSONObject();
		j.put("id", t.id);
		j.put("tid", t.id);
		j.put("uid", t.uid);
		j.put("uname", from.name);
		j.put("tuid", me);
		j.put("tuname", other.name);
		j.put("timage", other.image);
		j.put("title", t.title);
		j.put("content", t.content);
		j.put("status", status);
		j.put("tstatus", live ? "1" : "-4");
		j.put("mtype", mtype);
		j.put("begintime", t.begintime);
		j.put("createtime", t.createtime);
		j.put("updatetime", t.updatetime);
		j.put("ring", t.ring);
		JSONObject c = new JSONObject();
		c.put("t", t.notifyCron);
		JSONArray cron = new JSONArray();
		cron.add(c);
		j.put("notifyCron", cron);
		boolean act = mine != null && mine.status.equals("1");
		JSONObject b = new JSONObject();
		b.put("canCancle", sender && working(t) ? "1" : "0");
		b.put("canComplete", act ? "1" : "0");
		b.put("canGiveup", act ? "1" : "0");
		b.put("canRefuse", act && !sender ? "1" : "0");
		j.put("btn", b);
		JSONObject sc = new JSONObject();
		sc.put("compeletsize", String.valueOf(count(t, "0")));
		sc.put("giveupsize", String.valueOf(count(t, "-3")));
		sc.put("refusesize", String.valueOf(count(t, "-1")));
		j.put("statusCount", sc);
		j.put("s1", sc.getString("giveupsize"));
		j.put("s2", sc.getString("refusesize"));
		j.put("s3", sc.getString("compeletsize"));
		j.put("s4", String.valueOf(count(t, "1")));
		j.put("send_status", mine == null ? "" : mine.status);
		j.put("send_id", t.uid);
		j.put("isRed", !sender && !t.visited.contains(me) ? "1" : "0");
		return j;
	}
}
