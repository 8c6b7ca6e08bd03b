// Replacement for the forum and wiki server the app talks to, which can't be had: a small working
// server on 127.0.0.1:80 (http) and :443 (https, certificate stubs/server.p12, see make-cert.sh) for
// every fake host in stubs/hosts. It routes by path and by the m, c, a and command parameters,
// whatever the host, and answers from its data (stubs/forumserver/data.json or the file given as
// the argument), which the requests change in memory while it runs.
// Run from the project root: java -cp <classes>:<fastjson> forumserver.ForumServer [data file]
package forumserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class ForumServer {
	static final String UTF8 = "UTF-8";
	final JSONObject d;
	final byte[] placeholder;
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	final Map<String, String> avatarTypes = new HashMap<String, String>();
	final ExecutorService pool = Executors.newCachedThreadPool();

	/** A non-JSON answer: a page, a stylesheet, a script or an image. */
	static class Reply {
		final int status; final String type; final byte[] body;
		Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
	}

	ForumServer(String dataFile) throws IOException {
		d = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), Feature.OrderedField);
		placeholder = Files.readAllBytes(Paths.get("stubs/placeholder.png"));
	}

	public static void main(String[] args) throws Exception {
		String file = args.length > 0 ? args[0] : "stubs/forumserver/data.json";
		ForumServer server = new ForumServer(file);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/server.p12")) { ks.load(in, "changeit".toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress lo = InetAddress.getLoopbackAddress();
		server.serve(new ServerSocket(80, 50, lo));
		server.serve(ssl.getServerSocketFactory().createServerSocket(443, 50, lo));
		System.out.println("forum server listening on " + lo.getHostAddress() + ":80 and :443 with " + file);
	}

	// A small HTTP/1.1 server of its own: the JDK's HttpServer finds no handler for "//index.php",
	// which the app asks for.
	void serve(ServerSocket ss) {
		new Thread(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					pool.execute(() -> connection(s));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	void connection(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			for (String line; (line = line(in)) != null && !line.isEmpty(); ) {
				String[] req = line.split(" ");
				Map<String, String> h = new HashMap<String, String>();
				for (String l; (l = line(in)) != null && !l.isEmpty(); )
					if (l.indexOf(':') > 0) h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
				if ("100-continue".equalsIgnoreCase(h.get("expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				byte[] body = h.containsKey("content-length") ? in.readNBytes(Integer.parseInt(h.get("content-length")))
						: "chunked".equalsIgnoreCase(h.get("transfer-encoding")) ? chunked(in) : new byte[0];
				Reply r = answer(req[1], h.get("content-type"), body, s instanceof SSLSocket);
				boolean close = "close".equalsIgnoreCase(h.get("connection")) || req[2].equals("HTTP/1.0");
				out.write(("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type + "\r\nContent-Length: "
						+ r.body.length + (close ? "\r\nConnection: close" : "") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				if (!req[0].equals("HEAD")) out.write(r.body);
				out.flush();
				if (close) return;
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) return b.size() == 0 ? null : b.toString("ISO-8859-1");
			if (c != '\r') b.write(c);
		}
		return b.toString("ISO-8859-1");
	}

	static byte[] chunked(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) b.write(in.readNBytes(n));
		while (!line(in).isEmpty()) { }
		return b.toByteArray();
	}

	Reply answer(String target, String contentType, byte[] body, boolean tls) throws IOException {
		try {
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			int q = target.indexOf('?');
			String path = (q < 0 ? target : target.substring(0, q)).replaceFirst("^[a-z]+://[^/]*", "").replaceAll("/+", "/");
			if (q >= 0) form(target.substring(q + 1), p);
			if (contentType != null && contentType.startsWith("multipart/form-data")) multipart(body, contentType, p, files);
			else form(new String(body, StandardCharsets.ISO_8859_1), p);
			// the tests fail on this line: a session token or password must come over https
			if (!tls && (!p.getOrDefault("token", "").isEmpty() || p.containsKey("password"))) System.out.println("credentials over plain http: " + path);
			Object o;
			synchronized (this) { o = route(path, p, files); }
			if (o instanceof Reply) return (Reply) o;
			int status = "404".equals(((JSONObject) o).getString("erron")) ? 404 : 200;
			return new Reply(status, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(UTF8));
		} catch (Exception e) {
			e.printStackTrace();
			return new Reply(500, "application/json; charset=utf-8", JSON.toJSONString(err("500", "服务器错误：" + e)).getBytes(UTF8));
		}
	}

	Object route(String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		String[] seg = path.substring(1).split("/");
		if (path.equals("/index.php")) return api(p.get("m") + "/" + p.get("c") + "/" + p.get("a"), p, files);
		if (path.equals("/login.php")) return login(p);
		if (path.equals("/register.php")) return register(p);
		if (path.equals("/lostpasswd.php")) return lostPassword(p);
		if (seg.length == 2 && seg[1].equals("menu")) return menu(seg[0]);
		if (seg.length == 3 && path.startsWith("/cache/updateurl/")) return updateUrls(seg[2], p);
		if (seg.length == 3 && path.endsWith("/cache/guide")) return guide(seg[0]);
		if (seg.length == 3 && path.startsWith("/team/detail/")) return team(p.get("uid"));
		if (seg.length == 2 && seg[0].equals("avatar")) {
			String uid = seg[1].replaceAll("\\..*", "");
			if (avatars.containsKey(uid)) return new Reply(200, avatarTypes.get(uid), avatars.get(uid));
		}
		if (path.matches("(?i).*\\.(png|jpe?g|gif|ico|bmp)")) return new Reply(200, "image/png", placeholder);
		String asset = d.getJSONObject("assets").getString(path);
		if (asset != null) return new Reply(200, (path.endsWith(".css") ? "text/css" : "application/javascript") + "; charset=utf-8", asset.getBytes(UTF8));
		if (d.getJSONObject("pages").containsKey(path)) return html(200, page(path, "1".equals(p.get("offline"))));
		return err("404", "没有这个接口：" + path);
	}

	Object api(String key, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		JSONObject me = user(tokens.get(p.get("token")));
		switch (key) {
		case "forum/forumThreadList/viewthreadlist": {
			List<JSONObject> ts = threads(t -> is(p.get("fid"), t.getString("fid")) && is(p.get("typeid"), t.getString("typeid")));
			int size = num(p.get("pagesize"), 10);
			JSONObject res = ok("获取成功", obj("forumlist", rows(ts, num(p.get("page"), 1), size)));
			res.put("totalPage", String.valueOf(Math.max(1, (ts.size() + size - 1) / size)));
			res.put("perm", me != null && me.getBooleanValue("moderator") ? "1" : "0");
			return res;
		}
		case "forum/forumThreadList/focusThreadList": {
			JSONArray list = new JSONArray();
			for (Object tid : d.getJSONArray("pinned")) {
				JSONObject t = thread((String) tid);
				if (t != null && is(p.get("fid"), t.getString("fid"))) list.add(row(t));
			}
			return ok("获取成功", obj("forumlist", list));
		}
		case "index/activityandrecommend/actandrecList": {
			JSONArray list = new JSONArray();
			int max = num(p.get("activity_size"), Integer.MAX_VALUE);
			for (JSONObject a : each("activities"))
				if (list.size() < max && is(p.get("blockid"), a.getString("blockid"))) list.add(obj("pic", a.getString("pic"), "url", a.getString("url")));
			return ok("获取成功", obj("activitylist", list));
		}
		case "forum/forumThread/viewThread": return viewThread(p.get("tid"));
		case "search/search/searchForum": {
			String kw = p.getOrDefault("kw", "").trim().toLowerCase();
			if (kw.isEmpty()) return err("1", "请输入搜索内容");
			List<JSONObject> ts = threads(t -> (t.getString("subject") + "\n" + t.getString("message")).toLowerCase().contains(kw));
			if (ts.isEmpty()) return err("1", "没有找到相关帖子");
			JSONObject res = ok("搜索成功", rows(ts, num(p.get("page"), 1), 10));
			res.put("totalPage", String.valueOf((ts.size() + 9) / 10));
			return res;
		}
		case "forum/forumOtherThread/otherThread": {
			if (user(p.get("uid")) == null) return err("1", "用户不存在");
			List<JSONObject> ts = threads(t -> t.getString("authorid").equals(p.get("uid")));
			return ts.isEmpty() ? err("1", "该用户还没有发过帖子") : ok("获取成功", rows(ts, num(p.get("page"), 1), 20));
		}
		case "user/userMsg/othernoticereply": {
			if (user(p.get("uid")) == null) return err("1", "用户不存在");
			List<JSONObject> ts = threads(t -> lastReplyBy(t, p.get("uid")) > 0);
			ts.sort(Comparator.comparingLong(t -> -lastReplyBy(t, p.get("uid"))));
			return ts.isEmpty() ? err("1", "该用户还没有回复过帖子") : ok("获取成功", rows(ts, num(p.get("page"), 1), 20));
		}
		}
		if (me == null) return err("2", "请先登录");
		String uid = me.getString("uid");
		switch (key) {
		case "user/userInfo/userInfoUpdate": {
			if (!me.getString("password").equals(p.get("oldpassword"))) return err("1", "原密码错误");
			String pw = p.getOrDefault("newpassword", "");
			if (pw.length() < 6) return err("1", "密码长度不小于6位");
			me.put("password", pw);
			return ok("修改成功");
		}
		case "user/userInfo/avatarUpload": {
			byte[] img = files.get("avatar");
			if (img == null || img.length == 0) return err("1", "请选择头像");
			avatars.put(uid, img);
			avatarTypes.put(uid, p.getOrDefault("avatar.type", "image/jpeg"));
			return ok("头像上传成功", obj("avtUrl", me.getString("avatar")));
		}
		case "misc/miscReport/report": {
			if (thread(p.get("tid")) == null) return err("1", "帖子不存在");
			String text = p.getOrDefault("message", "").trim();
			if (text.isEmpty()) return err("1", "请填写举报理由");
			d.getJSONArray("reports").add(obj("rid", next("reports", "rid"), "tid", p.get("tid"), "uid", uid, "rtype", p.get("rtype"), "message", text, "dateline", now()));
			return ok("举报成功，我们会尽快处理");
		}
		case "forum/forumPost/newThread": {
			String subject = p.getOrDefault("subject", "").trim(), text = p.getOrDefault("message", "").trim();
			if (find("sections", "fid", p.get("fid")) == null) return err("1", "版块不存在");
			if (subject.isEmpty()) return err("1", "请输入标题");
			if (text.isEmpty()) return err("1", "请输入内容");
			String tid = next("threads", "tid");
			d.getJSONArray("threads").add(obj("tid", tid, "fid", p.get("fid"), "authorid", uid, "subject", subject, "message", text,
					"dateline", now(), "views", "0", "typeid", p.getOrDefault("typeid", "0").isEmpty() ? "0" : p.get("typeid"),
					"digest", "0", "sharetimes", "0", "urls", new JSONArray(), "replies", new JSONArray()));
			return ok("发帖成功", obj("tid", tid));
		}
		case "manage/thread/stick": case "manage/thread/stickCancel": case "manage/thread/remove": {
			JSONObject t = thread(p.get("tid"));
			if (t == null) return err("1", "帖子不存在");
			boolean mod = me.getBooleanValue("moderator");
			JSONArray pinned = d.getJSONArray("pinned");
			if (key.endsWith("remove")) {
				if (!mod && !t.getString("authorid").equals(uid)) return err("3", "没有删除权限");
				d.getJSONArray("threads").remove(t);
				pinned.remove(t.getString("tid"));
				return ok("删除成功");
			}
			if (!mod) return err("3", "没有管理权限");
			if (key.endsWith("stick") == pinned.contains(t.getString("tid"))) return err("1", key.endsWith("stick") ? "该帖已置顶" : "该帖未置顶");
			if (key.endsWith("stick")) pinned.add(t.getString("tid")); else pinned.remove(t.getString("tid"));
			return ok(key.endsWith("stick") ? "置顶成功" : "取消置顶成功");
		}
		case "forum/forumMyThread/myThread": {
			List<JSONObject> ts = threads(t -> t.getString("authorid").equals(uid));
			return ok("获取成功", rows(ts, num(p.get("page"), 1), 20));
		}
		case "home/favorite/favoriteList": {
			JSONArray list = new JSONArray();
			for (JSONObject f : each("favourites")) {
				JSONObject s = find("sections", "fid", f.getString("fid"));
				if (!f.getString("uid").equals(uid) || s == null) continue;
				long today = today();
				list.add(obj("favid", f.getString("favid"), "fid", s.getString("fid"), "forumname", s.getString("name"), "icon", s.getString("icon"),
						"threads", String.valueOf(threads(t -> t.getString("fid").equals(s.getString("fid"))).size()),
						"todayposts", String.valueOf(posts(s.getString("fid"), today, Long.MAX_VALUE)),
						"yesterdayposts", String.valueOf(posts(s.getString("fid"), today - 86400, today)), "gameid", s.getString("gameid")));
			}
			return ok("获取成功", obj("favoriteList", list));
		}
		case "home/favorite/favoriteDel": {
			List<String> ids = Arrays.asList(p.getOrDefault("favorite", "").split(","));
			if (!d.getJSONArray("favourites").removeIf(f -> ((JSONObject) f).getString("uid").equals(uid) && ids.contains(((JSONObject) f).getString("favid"))))
				return err("1", "收藏不存在");
			return ok("删除成功");
		}
		case "user/userMsg/msgNume": {
			int pm = 0;
			for (JSONObject a : each("announcements")) if (!a.getJSONArray("readby").contains(uid)) pm++;
			return ok("获取成功", obj("mypost", String.valueOf(notices(uid, false).size()), "pm", String.valueOf(pm)));
		}
		case "user/userMsg/pm": {
			JSONArray list = new JSONArray();
			List<JSONObject> all = each("announcements");
			all.sort(Comparator.comparingLong(a -> -a.getLongValue("dateline")));
			for (JSONObject a : all) {
				list.add(obj("id", a.getString("id"), "message", name(a.getString("authorid")) + "&nbsp; " + a.getString("message"),
						"authorid", a.getString("authorid"), "authoravatar", avatar(a.getString("authorid")), "dateline", time(a.getString("dateline"))));
				if (!a.getJSONArray("readby").contains(uid)) a.getJSONArray("readby").add(uid);
			}
			return ok("获取成功", list);
		}
		case "user/userMsg/notice": {
			JSONArray list = new JSONArray();
			for (JSONObject[] n : notices(uid, true)) {
				JSONObject t = n[0], r = n[1];
				list.add(obj("tid", t.getString("tid"), "pid", r.getString("pid"), "author", name(r.getString("authorid")), "authorid", r.getString("authorid"),
						"authoravatar", avatar(r.getString("authorid")), "note", name(r.getString("authorid")) + " 回复了您的帖子 " + t.getString("subject"),
						"dateline", time(r.getString("dateline")), "news", r.getString("new")));
				r.put("new", "0");
			}
			return ok("获取成功", list);
		}
		case "user/userMsg/pmall": return pmall(me, p);
		}
		return err("404", "没有这个接口：" + key);
	}

	Object pmall(JSONObject me, Map<String, String> p) {
		String uid = me.getString("uid"), command = String.valueOf(p.get("command"));
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject m : each("pms")) if (m.getString("from").equals(uid) || m.getString("to").equals(uid)) mine.add(m);
		switch (command) {
		case "check_new": {
			JSONObject res = ok("获取成功");
			res.put("private_news", (int) mine.stream().filter(m -> m.getString("to").equals(uid) && m.getString("isnew").equals("1")).count());
			return res;
		}
		case "pm_list": {
			Map<String, List<JSONObject>> convs = new LinkedHashMap<String, List<JSONObject>>();
			mine.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("dateline")).thenComparingLong(m -> m.getLongValue("pmid")).reversed());
			for (JSONObject m : mine) convs.computeIfAbsent(other(m, uid), k -> new ArrayList<JSONObject>()).add(m);
			JSONArray list = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> c : convs.entrySet()) {
				JSONObject last = c.getValue().get(0);
				boolean unread = c.getValue().stream().anyMatch(m -> m.getString("to").equals(uid) && m.getString("isnew").equals("1"));
				list.add(obj("plid", last.getString("plid"), "pmid", last.getString("pmid"), "touid", c.getKey(), "tousername", name(c.getKey()),
						"message", last.getString("message"), "isnew", unread ? "1" : "0", "pmnum", String.valueOf(c.getValue().size()), "pmtype", "1",
						"dateline", time(last.getString("dateline")), "msgfromid", last.getString("from"), "msgfrom", name(last.getString("from")),
						"msgfromavatar", avatar(last.getString("from"))));
			}
			return ok("获取成功", page(list, num(p.get("page"), 1), num(p.get("size"), 20)));
		}
		case "pm_view": {
			JSONArray list = new JSONArray();
			mine.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("dateline")).thenComparingLong(m -> m.getLongValue("pmid")));
			for (JSONObject m : mine) {
				if (!other(m, uid).equals(p.get("touid"))) continue;
				list.add(obj("pmid", m.getString("pmid"), "plid", m.getString("plid"), "pmtype", "1", "msgfrom", name(m.getString("from")),
						"msgfromid", m.getString("from"), "msgfromavatar", avatar(m.getString("from")), "msgtoid", m.getString("to"),
						"message", m.getString("message"), "dateline", time(m.getString("dateline"))));
				if (m.getString("to").equals(uid)) m.put("isnew", "0");
			}
			return ok("获取成功", page(list, num(p.get("page"), 1), num(p.get("size"), 500)));
		}
		case "send": {
			String to = p.get("msgtoid"), text = p.getOrDefault("message", "").trim();
			String fail = user(to) == null ? "收件人不存在" : to.equals(uid) ? "不能给自己发私信" : text.isEmpty() ? "私信内容不能为空" : null;
			if (fail != null) {
				JSONObject res = err("1", fail);
				res.put("data", obj("msg", fail));
				return res;
			}
			String plid = null;
			for (JSONObject m : mine) if (other(m, uid).equals(to)) plid = m.getString("plid");
			if (plid == null) plid = next("pms", "plid");
			String pmid = next("pms", "pmid");
			d.getJSONArray("pms").add(obj("pmid", pmid, "plid", plid, "from", uid, "to", to, "message", text, "dateline", now(), "isnew", "1"));
			return ok("发送成功", obj("msg", "发送成功", "pmid", pmid));
		}
		}
		return err("1", "未知的私信命令：" + command);
	}

	JSONObject login(Map<String, String> p) {
		JSONObject u = find("users", "username", p.get("username"));
		if (u == null || !u.getString("password").equals(p.get("password"))) return err("1", "用户名或密码错误");
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.getString("uid"));
		JSONObject res = ok("登录成功", obj("uid", u.getString("uid"), "username", u.getString("username"), "avtUrl", u.getString("avatar")));
		res.put("token", token);
		return res;
	}

	JSONObject register(Map<String, String> p) {
		String name = p.getOrDefault("username", "").trim(), email = p.getOrDefault("email", "").trim(), pw = p.getOrDefault("password", "");
		if (name.isEmpty() || email.isEmpty() || pw.isEmpty()) return err("1", "请填写完整的注册信息");
		if (!email.contains("@")) return err("1", "邮箱格式不正确");
		if (pw.length() < 6) return err("1", "密码长度不小于6位");
		if (find("users", "username", name) != null) return err("1", "该用户名已被注册");
		if (find("users", "email", email) != null) return err("1", "该邮箱已被注册");
		String uid = next("users", "uid");
		d.getJSONArray("users").add(obj("uid", uid, "username", name, "password", pw, "email", email,
				"avatar", "http://api.forum.example/avatar/" + uid + ".png", "moderator", false, "team", null));
		return ok("注册成功", obj("uid", uid));
	}

	JSONObject lostPassword(Map<String, String> p) {
		JSONObject u = find("users", "username", p.get("username"));
		if (u == null) return err("1", "用户不存在");
		if (!u.getString("email").equalsIgnoreCase(p.getOrDefault("email", "").trim())) return err("1", "用户名与邮箱不匹配");
		d.getJSONArray("mails").add(obj("to", u.getString("email"), "uid", u.getString("uid"), "subject", "找回密码", "dateline", now()));
		return ok("找回密码邮件已发送到 " + u.getString("email"));
	}

	JSONObject menu(String gameid) {
		JSONObject m = d.getJSONObject("menus").getJSONObject(gameid);
		return m == null ? err("1", "没有该游戏的菜单") : ok("获取成功", m);
	}

	JSONObject guide(String gameid) {
		JSONArray g = d.getJSONObject("guide").getJSONArray(gameid);
		return g == null ? err("1", "没有该游戏的离线包") : ok("获取成功", g);
	}

	JSONObject updateUrls(String gameid, Map<String, String> p) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String time = p.getOrDefault("time", "");
		long since = time.isEmpty() ? Long.MIN_VALUE : f.parse(time).getTime();
		JSONArray list = new JSONArray();
		for (JSONObject u : each("updateurls")) {
			if (!u.getString("gameid").equals(gameid) || f.parse(u.getString("time")).getTime() <= since) continue;
			String path = URI.create(u.getString("url")).getPath();
			String md5 = d.getJSONObject("pages").containsKey(path) ? md5(page(path, false)) : "";
			list.add(obj("gameid", gameid, "url", u.getString("url"), "md5", md5, "time", u.getString("time"), "version", u.getString("version")));
		}
		return ok("获取成功", page(list, num(p.get("page"), 1), num(p.get("size"), 600)));
	}

	JSONObject team(String uid) {
		JSONObject u = user(uid);
		if (u == null) return err("1", "用户不存在");
		JSONObject t = u.getJSONObject("team");
		return t == null ? ok("该用户还没有填写组队信息") : ok("获取成功", t);
	}

	/** The guide page at path: it loads a stylesheet, a script and an image, all served here too. */
	String page(String path, boolean offline) {
		JSONObject g = d.getJSONObject("pages").getJSONObject(path);
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(g.getString("title")) + "</title>"
				+ "<link rel=\"stylesheet\" href=\"" + g.getString("css") + "\"><script src=\"" + g.getString("js") + "\"></script></head>"
				+ "<body" + (offline ? " class=\"offline\"" : "") + "><h1>" + esc(g.getString("title")) + "</h1><img src=\"" + g.getString("image") + "\">"
				+ "<p>" + esc(g.getString("text")) + "</p><script>init();</script></body></html>";
	}

	Object viewThread(String tid) {
		JSONObject t = thread(tid);
		if (t == null) return html(404, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>帖子不存在或已被删除</p></body></html>");
		t.put("views", String.valueOf(t.getIntValue("views") + 1));
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(t.getString("subject")))
				.append("</title></head><body><div class=\"thread\" id=\"tid").append(tid).append("\"><h1>").append(esc(t.getString("subject"))).append("</h1>");
		post(b, t.getString("authorid"), t.getString("dateline"), t.getString("message"), "楼主");
		for (Object u : t.getJSONArray("urls")) b.append("<img class=\"pic\" src=\"").append(u).append("\">");
		b.append("</div>");
		int floor = 1;
		for (JSONObject r : t.getJSONArray("replies").toJavaList(JSONObject.class)) {
			b.append("<div class=\"reply\" id=\"pid").append(r.getString("pid")).append("\"><a name=\"pid").append(r.getString("pid")).append("\"></a>");
			post(b, r.getString("authorid"), r.getString("dateline"), r.getString("message"), (floor++) + "楼");
			b.append("</div>");
		}
		return html(200, b.append("</body></html>").toString());
	}

	void post(StringBuilder b, String uid, String dateline, String message, String floor) {
		b.append("<div class=\"author\"><img class=\"avatar\" src=\"").append(avatar(uid)).append("\"><span class=\"name\">").append(esc(name(uid)))
				.append("</span> <span class=\"floor\">").append(floor).append("</span> <span class=\"date\">")
				.append(time(dateline)).append("</span></div><div class=\"message\">")
				.append(esc(message)).append("</div>");
	}

	/** One thread as every thread list of the app reads it; all values are strings. */
	JSONObject row(JSONObject t) {
		JSONArray rs = t.getJSONArray("replies"), urls = t.getJSONArray("urls");
		JSONObject last = rs.isEmpty() ? null : rs.getJSONObject(rs.size() - 1), author = user(t.getString("authorid"));
		JSONObject s = find("sections", "fid", t.getString("fid"));
		String image = urls.isEmpty() ? "" : urls.getString(0);
		return obj("tid", t.getString("tid"), "fid", t.getString("fid"), "subject", t.getString("subject"), "message", t.getString("message"),
				"author", name(t.getString("authorid")), "authorid", t.getString("authorid"), "authoravatar", avatar(t.getString("authorid")),
				"groupname", author != null && author.getBooleanValue("moderator") ? "版主" : "会员",
				"dateline", time(t.getString("dateline")), "lastpost", time(String.valueOf(lastpost(t))),
				"lastposter", name(last == null ? t.getString("authorid") : last.getString("authorid")), "views", t.getString("views"),
				"replies", String.valueOf(rs.size()), "forumname", s == null ? "" : s.getString("name"),
				"displayorder", d.getJSONArray("pinned").contains(t.getString("tid")) ? "1" : "0", "typeid", t.getString("typeid"),
				"digest", t.getString("digest"), "urls", urls, "attachment", urls.isEmpty() ? "0" : "2", "timage", image,
				"attachmenturl", image, "remote", "0", "sharetimes", t.getString("sharetimes"));
	}

	JSONArray rows(List<JSONObject> ts, int page, int size) {
		JSONArray list = new JSONArray();
		for (JSONObject t : ts) list.add(row(t));
		return page(list, page, size);
	}

	/** The threads that pass, newest activity first. */
	List<JSONObject> threads(Predicate<JSONObject> pass) {
		List<JSONObject> ts = new ArrayList<JSONObject>();
		for (JSONObject t : each("threads")) if (pass.test(t)) ts.add(t);
		ts.sort(Comparator.comparingLong(t -> -lastpost(t)));
		return ts;
	}

	static long lastpost(JSONObject t) {
		JSONArray rs = t.getJSONArray("replies");
		return rs.isEmpty() ? t.getLongValue("dateline") : rs.getJSONObject(rs.size() - 1).getLongValue("dateline");
	}

	/** Replies by others to uid's threads, newest first, as {thread, reply}; only unread ones unless all. */
	List<JSONObject[]> notices(String uid, boolean all) {
		List<JSONObject[]> list = new ArrayList<JSONObject[]>();
		for (JSONObject t : each("threads")) {
			if (!t.getString("authorid").equals(uid)) continue;
			for (JSONObject r : t.getJSONArray("replies").toJavaList(JSONObject.class))
				if (!r.getString("authorid").equals(uid) && (all || "1".equals(r.getString("new")))) list.add(new JSONObject[] {t, r});
		}
		list.sort(Comparator.comparingLong(n -> -n[1].getLongValue("dateline")));
		return list;
	}

	long lastReplyBy(JSONObject t, String uid) {
		long last = 0;
		for (JSONObject r : t.getJSONArray("replies").toJavaList(JSONObject.class))
			if (r.getString("authorid").equals(uid)) last = Math.max(last, r.getLongValue("dateline"));
		return last;
	}

	int posts(String fid, long from, long to) {
		int n = 0;
		for (JSONObject t : threads(x -> x.getString("fid").equals(fid))) {
			if (t.getLongValue("dateline") >= from && t.getLongValue("dateline") < to) n++;
			for (JSONObject r : t.getJSONArray("replies").toJavaList(JSONObject.class))
				if (r.getLongValue("dateline") >= from && r.getLongValue("dateline") < to) n++;
		}
		return n;
	}

	// ---- small helpers over the data ----

	/** The objects of a data list; they are the stored objects, so changes to them are kept. */
	List<JSONObject> each(String list) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < d.getJSONArray(list).size(); i++) l.add(d.getJSONArray(list).getJSONObject(i));
		return l;
	}

	JSONObject find(String list, String key, String value) {
		for (JSONObject o : each(list)) if (value != null && value.equals(o.getString(key))) return o;
		return null;
	}

	JSONObject user(String uid) { return find("users", "uid", uid); }
	JSONObject thread(String tid) { return find("threads", "tid", tid); }
	String name(String uid) { JSONObject u = user(uid); return u == null ? "" : u.getString("username"); }
	String avatar(String uid) { JSONObject u = user(uid); return u == null ? "" : u.getString("avatar"); }
	static String other(JSONObject pm, String uid) { return pm.getString("from").equals(uid) ? pm.getString("to") : pm.getString("from"); }

	String next(String list, String key) {
		long max = 0;
		for (JSONObject o : each(list)) max = Math.max(max, o.getLongValue(key));
		return String.valueOf(max + 1);
	}

	static String now() { return String.valueOf(System.currentTimeMillis() / 1000); }

	/** A stored time (Unix seconds) as the app shows it. */
	static String time(String seconds) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Long.parseLong(seconds) * 1000); }

	static long today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** An empty filter value matches everything. */
	static boolean is(String filter, String value) { return filter == null || filter.isEmpty() || filter.equals(value); }

	static int num(String s, int dflt) {
		try { return Math.max(1, Integer.parseInt(s.trim())); } catch (Exception e) { return dflt; }
	}

	static JSONArray page(JSONArray list, int page, int size) {
		JSONArray out = new JSONArray();
		for (long i = (long) (page - 1) * size; i < Math.min(list.size(), (long) page * size); i++) out.add(list.get((int) i));
		return out;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject ok(String msg) { return obj("erron", "0", "msg", msg); }
	static JSONObject ok(String msg, Object data) { return obj("erron", "0", "msg", msg, "data", data); }
	static JSONObject err(String erron, String msg) { return obj("erron", erron, "msg", msg); }

	static Reply html(int status, String page) {
		return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) b.append(String.format("%02x", x));
		return b.toString();
	}

	// ---- request parsing ----

	/** Adds the fields of a query string or urlencoded body; the text holds the raw bytes, read as ISO-8859-1. */
	static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty()) continue;
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(decode(k), decode(v));
		}
	}

	static String decode(String s) throws IOException {
		return URLDecoder.decode(new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), UTF8);
	}

	/** multipart/form-data: text parts go to p, file parts to files (their content type to p as name.type). */
	static void multipart(byte[] body, String contentType, Map<String, String> p, Map<String, byte[]> files) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!bm.find()) return;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r'; all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		int pos = indexOf(all, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') break;
			int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(all, delim, Math.max(headEnd, start));
			if (headEnd < 0 || next < 0) break;
			String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(all, headEnd + 4, next);
			String name = header(head, "[;\\s]name=\"([^\"]*)\""), file = header(head, "filename=\"([^\"]*)\"");
			if (name != null && file != null) {
				files.put(name, content);
				String type = header(head, "(?i)Content-Type:\\s*([^\\r\\n;]+)");
				if (type != null) p.put(name + ".type", type.trim());
			} else if (name != null) p.put(name, new String(content, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	static String header(String head, String regex) {
		Matcher m = Pattern.compile(regex).matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
