/*
 * Stand-in for the shop's backend server: the state (accounts, sessions, addresses, orders,
 * favourites, likes, shares, uploads) kept in memory, seeded from stubs/seed.json, and the data
 * calls under /Tshirtmis, each answer computed from the request and that state.
 */
package com.telnonix.stub;

import org.nutz.json.Json;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Shop {

	/** Thrown by a call that needs a user when the request has no valid session. */
	static class NoSession extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private final List<Map<String, Object>> users, params, styles, icons, products, shares, addresses, orders, shuoming;
	private final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	private final Map<String, Map<String, Object>> devices = new HashMap<String, Map<String, Object>>();
	private final Map<String, Object> version;
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Set<String> likes = new HashSet<String>();
	private final Map<Integer, Set<Integer>> favourites = new HashMap<Integer, Set<Integer>>();
	private final Map<String, StubServer.Blob> blobs = new HashMap<String, StubServer.Blob>();
	private int uploads = 0;

	@SuppressWarnings("unchecked")
	Shop(File seedFile) throws IOException {
		Map<String, Object> seed;
		try (Reader r = Files.newBufferedReader(seedFile.toPath(), StandardCharsets.UTF_8)) {
			seed = (Map<String, Object>) Json.fromJson(r);
		}
		users = rows(seed, "users");
		params = rows(seed, "params");
		styles = rows(seed, "styles");
		icons = rows(seed, "icons");
		products = rows(seed, "products");
		shares = rows(seed, "shares");
		addresses = rows(seed, "addresses");
		orders = rows(seed, "orders");
		shuoming = rows(seed, "shuoming");
		version = (Map<String, Object>) seed.get("version");
		long now = System.currentTimeMillis();
		for (Map<String, Object> s : shares)
			s.put("in_date", date(new Date(now - num(s.remove("ago")).longValue() * 60000)));
		for (Map<String, Object> l : rows(seed, "likes"))
			likes.add(l.get("userId") + ":" + l.get("shareId"));
		for (Map<String, Object> f : rows(seed, "favourites"))
			favs(num(f.get("userId")).intValue()).add(num(f.get("spId")).intValue());
		Map<String, Map<String, Object>> images = (Map<String, Map<String, Object>>) seed.get("images");
		for (Map.Entry<String, Map<String, Object>> e : images.entrySet()) {
			Map<String, Object> i = e.getValue();
			byte[] png = StubServer.png(num(i.get("w")).intValue(), num(i.get("h")).intValue(), (String) i.get("color"), "circle".equals(i.get("shape")));
			blobs.put(e.getKey(), new StubServer.Blob("image/png", e.getKey(), png));
		}
	}

	synchronized StubServer.Blob blob(String path) {
		return blobs.get(path);
	}

	/** The answer to one data call, or null when there is no such call. */
	synchronized Object call(StubServer.Req q) throws NoSession {
		try {
			return answer(q);
		} catch (NumberFormatException e) {
			return err("参数有误");
		}
	}

	private Object answer(StubServer.Req q) throws NoSession {
		switch (q.path) {
		case "/userlogin": {
			for (Map<String, Object> u : users)
				if (u.get("account").equals(q.p("account")) && u.get("password").equals(q.p("password"))) {
					q.setCookie = UUID.randomUUID().toString().replace("-", "").toUpperCase();
					sessions.put(q.setCookie, id(u));
					return ok("登录成功", userView(u));
				}
			return err("账号或密码错误");
		}
		case "/userlogout":
			sessions.remove(q.sessionId);
			return ok("已退出", null);
		case "/nosession":
			return err("请先登录");
		case "/sys/activedevice/add": {
			Map<String, Object> d = new LinkedHashMap<String, Object>(q.params);
			d.put("inDate", date(new Date()));
			devices.put(q.p("deviceId"), d);
			return ok("激活成功", null);
		}
		case "/shuoming":
			return page(shuoming, q);
		case "/sys/param/list": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : params)
				if (p.get("category").equals(q.p("category")) && (blank(q.p("like_label")) || ((String) p.get("label")).contains(q.p("like_label"))))
					out.add(pick(p, "label", "value"));
			return page(out, q);
		}
		case "/sp/dzfz/list":
			return page(where(styles, "fzlm", q.p("fzlm")), q);
		case "/sp/icon/list":
			return page(where(icons, "type", q.p("type")), q);
		case "/sp/sc/applist": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : blank(q.p("fzlm")) ? products : where(products, "fzlm", q.p("fzlm")))
				out.add(pick(p, "id", "name", "price", "image"));
			return page(out, q);
		}
		case "/sp/sc/detail": {
			Map<String, Object> p = byId(products, q.p("id"));
			return p == null ? err("商品不存在") : ok(null, p);
		}
		case "/sp/share/soucang": {
			int uid = user(q);
			Map<String, Object> p = byId(products, q.p("scSpId"));
			if (p == null)
				return err("商品不存在");
			if ("N".equals(q.p("flag"))) {
				favs(uid).remove(id(p));
				return ok("已取消收藏", null);
			}
			favs(uid).add(id(p));
			return ok("收藏成功", null);
		}
		case "/sp/sc/soucang": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (int spId : favs(user(q)))
				out.add(pick(byId(products, "" + spId), "id", "name", "price", "image"));
			return page(out, q);
		}
		case "/qz/share/applist":
		case "/qz/share/my": {
			Integer uid = q.path.endsWith("/my") ? user(q) : null;
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : shares)
				if (uid == null || uid.equals(s.get("userId")))
					out.add(0, shareView(s));
			return page(out, q);
		}
		case "/qz/share/like": {
			int uid = user(q);
			Map<String, Object> s = byId(shares, q.p("id"));
			if (s == null)
				return err("分享不存在");
			String key = uid + ":" + id(s);
			int scno = num(s.get("scno")).intValue();
			if ("Y".equals(q.p("flag")) ? likes.add(key) : likes.remove(key))
				s.put("scno", "Y".equals(q.p("flag")) ? scno + 1 : scno - 1);
			return ok("Y".equals(q.p("flag")) ? "已赞" : "已取消赞", pick(s, "id", "scno"));
		}
		case "/qz/share/add": {
			int uid = user(q);
			int sid = nextId(shares);
			List<String> imgs = new ArrayList<String>();
			for (int i = 0; q.files.containsKey("photo@" + i); i++) {
				String full = save("/upload/share/" + sid + "_" + i, q.files.get("photo@" + i));
				String thumb = full.replaceFirst("(\\.[^./]+)$", ".thumb$1");
				blobs.put(thumb, blobs.get(full));
				imgs.add(thumb);
			}
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("id", sid);
			s.put("userId", uid);
			s.put("content", q.p("content") == null ? "" : q.p("content"));
			s.put("scno", 0);
			s.put("imgs", String.join(",", imgs));
			s.put("in_date", date(new Date()));
			shares.add(s);
			return ok("分享成功", shareView(s));
		}
		case "/user/account/add": {
			if (blank(q.p("name")) || blank(q.p("account")) || blank(q.p("password")) || blank(q.p("phone")))
				return err("注册信息不能为空");
			for (Map<String, Object> u : users)
				if (u.get("account").equals(q.p("account")))
					return err("账号已存在");
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("id", nextId(users));
			for (String k : new String[] { "account", "password", "name", "phone" })
				u.put(k, q.p(k));
			u.put("portrait", "");
			users.add(u);
			return ok("注册成功", userView(u));
		}
		case "/user/account/reName":
		case "/user/account/rePhone": {
			Map<String, Object> u = byId(users, "" + user(q));
			String key = q.path.endsWith("Name") ? "name" : "phone";
			if (blank(q.p(key)))
				return err(key.equals("name") ? "昵称不能为空" : "手机号不可为空");
			u.put(key, q.p(key));
			return ok("修改成功", userView(u));
		}
		case "/user/account/rePassword": {
			Map<String, Object> u = byId(users, "" + user(q));
			if (!u.get("password").equals(q.p("oldPassword")))
				return err("原密码错误");
			if (blank(q.p("password")))
				return err("密码不能为空");
			u.put("password", q.p("password"));
			return ok("密码修改成功", null);
		}
		case "/user/account/rePortrait": {
			Map<String, Object> u = byId(users, "" + user(q));
			StubServer.Blob f = q.files.get("portrait");
			if (f == null)
				return err("请选择头像");
			u.put("portrait", save("/upload/portrait/" + id(u) + "_" + (++uploads), f));
			return ok("头像修改成功", u.get("portrait"));
		}
		case "/user/sendaddr/add":
		case "/user/sendaddr/save": {
			int uid = user(q);
			if (blank(q.p("addr")) || blank(q.p("lxr")) || blank(q.p("phone")))
				return err("收货信息都不为空");
			Map<String, Object> a;
			if (q.path.endsWith("add")) {
				a = new LinkedHashMap<String, Object>();
				a.put("id", nextId(addresses));
				a.put("userId", uid);
				addresses.add(a);
			} else {
				a = byId(addresses, q.p("id"));
				if (a == null || !a.get("userId").equals(uid))
					return err("地址不存在");
			}
			for (String k : new String[] { "addr", "lxr", "phone" })
				a.put(k, q.p(k));
			return ok(q.path.endsWith("add") ? "添加成功" : "修改成功", pick(a, "id", "addr", "lxr", "phone"));
		}
		case "/user/sendaddr/applist": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : where(addresses, "userId", user(q)))
				out.add(pick(a, "id", "addr", "lxr", "phone"));
			return page(out, q);
		}
		case "/od/order/newScOrder":
			return newOrder(q, "SC");
		case "/od/order/newDzOrder":
			return newOrder(q, "DZ");
		case "/od/order/my": {
			int uid = user(q);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : where(orders, "userId", uid))
				if ("DFK".equals(o.get("status")) == "Y".equals(q.p("flag")))
					out.add(0, o);
			return page(out, q);
		}
		case "/sys/feedback/add": {
			if (blank(q.p("content")))
				return err("请写下您宝贵的意见");
			Map<String, Object> f = new LinkedHashMap<String, Object>(q.params);
			f.put("inDate", date(new Date()));
			feedbacks.add(f);
			return ok("提交成功", null);
		}
		case "/sys/appversion/update":
			return ok(null, version);
		default:
			return null;
		}
	}

	/**
	 * A new order of the session's user, unpaid (DFK). SC: the product's price times the number,
	 * within its stock, which it then takes. DZ: the style's price plus the prices of the icons
	 * placed at qian/hou/zuo/you/ling (sent as their image paths), times the number.
	 */
	private Object newOrder(StubServer.Req q, String type) throws NoSession {
		int uid = user(q);
		int n = Integer.parseInt(String.valueOf(q.p("num")).trim());
		if (n < 1)
			return err("数量有误");
		if (blank(q.p("addr")))
			return err("请选择收货地址");
		double unit;
		String content;
		if (type.equals("SC")) {
			Map<String, Object> p = byId(products, q.p("spId"));
			if (p == null)
				return err("商品不存在");
			int kc = num(p.get("kcno")).intValue();
			if (n > kc)
				return err("库存不足，请修改购买数量");
			p.put("kcno", kc - n);
			p.put("xlno", num(p.get("xlno")).intValue() + n);
			unit = num(p.get("price")).doubleValue();
			content = (String) p.get("name");
		} else {
			Map<String, Object> s = byId(styles, q.p("dzId"));
			if (s == null)
				return err("款式不存在");
			boolean colour = false;
			for (Map<String, Object> c : rows(s, "colors"))
				colour |= ((String) c.get("color")).equalsIgnoreCase(q.p("dzColor"));
			if (!colour)
				return err("该款式没有这个颜色");
			unit = num(s.get("price")).doubleValue();
			List<String> placed = new ArrayList<String>();
			String[][] positions = { { "qian", "前" }, { "hou", "后" }, { "zuo", "左袖" }, { "you", "右袖" }, { "ling", "领" } };
			for (String[] pos : positions) {
				if (blank(q.p(pos[0])))
					continue;
				List<Map<String, Object>> icon = where(icons, "image", q.p(pos[0]));
				if (icon.isEmpty())
					return err("图案不存在");
				unit += num(icon.get(0).get("price")).doubleValue();
				placed.add(pos[1]);
			}
			if (placed.isEmpty())
				return err("请选择图案");
			String label = (String) where(where(params, "category", "fz.lm"), "value", s.get("fzlm")).get(0).get("label");
			content = label + " " + s.get("name") + " " + q.p("dzColor") + " " + String.join("、", placed);
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		int oid = nextId(orders);
		Date now = new Date();
		o.put("id", oid);
		o.put("userId", uid);
		o.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + oid);
		o.put("type", type);
		o.put("status", "DFK");
		o.put("content", content);
		o.put("price", Math.round(unit * n * 100) / 100.0);
		o.put("num", n);
		o.put("inDate", date(now));
		for (String k : new String[] { "addr", "lxr", "phone", "shengao", "tizhong", "remark" })
			o.put(k, q.p(k) == null ? "" : q.p(k));
		orders.add(o);
		return ok("提交成功", o);
	}

	private int user(StubServer.Req q) throws NoSession {
		Integer uid = q.sessionId == null ? null : sessions.get(q.sessionId);
		if (uid == null)
			throw new NoSession();
		return uid;
	}

	private Set<Integer> favs(int uid) {
		Set<Integer> s = favourites.get(uid);
		if (s == null)
			favourites.put(uid, s = new LinkedHashSet<Integer>());
		return s;
	}

	/** Stores an upload under base + its extension and returns the path it is served at. */
	private String save(String base, StubServer.Blob f) {
		String ext = f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.')) : f.type != null && f.type.endsWith("png") ? ".png" : ".jpg";
		String type = f.type != null && f.type.startsWith("image/") ? f.type : ext.equals(".png") ? "image/png" : "image/jpeg";
		blobs.put(base + ext, new StubServer.Blob(type, f.name, f.bytes));
		return base + ext;
	}

	private Map<String, Object> userView(Map<String, Object> u) {
		return pick(u, "id", "name", "phone", "portrait", "account");
	}

	private Map<String, Object> shareView(Map<String, Object> s) {
		Map<String, Object> v = pick(s, "id", "scno", "in_date", "content", "imgs");
		Map<String, Object> u = byId(users, "" + s.get("userId"));
		v.put("portrait", u.get("portrait"));
		v.put("user_name", u.get("name"));
		return v;
	}

	/** {"rows":[...],"total":N}; a page of pageSize rows (pageNumber from 1) when pageSize is given. */
	private static Map<String, Object> page(List<Map<String, Object>> all, StubServer.Req q) {
		List<Map<String, Object>> rows = all;
		if (!blank(q.p("pageSize"))) {
			int size = Integer.parseInt(q.p("pageSize"));
			int no = blank(q.p("pageNumber")) ? 1 : Integer.parseInt(q.p("pageNumber"));
			int from = Math.min(Math.max(no - 1, 0) * size, all.size());
			rows = all.subList(from, Math.min(from + size, all.size()));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("rows", new ArrayList<Map<String, Object>>(rows));
		m.put("total", all.size());
		return m;
	}

	private static Map<String, Object> ok(String msg, Object body) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 1);
		m.put("body", body);
		m.put("msg", msg);
		return m;
	}

	private static Map<String, Object> err(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 400);
		m.put("msg", msg);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Map<String, Object> m, String key) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		Object list = m.get(key);
		if (list != null)
			for (Object o : (List<Object>) list)
				out.add(new LinkedHashMap<String, Object>((Map<String, Object>) o));
		return out;
	}

	private static List<Map<String, Object>> where(List<Map<String, Object>> rows, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows)
			if (String.valueOf(r.get(key)).equals(String.valueOf(value)))
				out.add(r);
		return out;
	}

	private static Map<String, Object> byId(List<Map<String, Object>> rows, String id) {
		if (blank(id))
			return null;
		List<Map<String, Object>> r = where(rows, "id", Integer.parseInt(id.trim()));
		return r.isEmpty() ? null : r.get(0);
	}

	private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String k : keys)
			out.put(k, m.get(k));
		return out;
	}

	private static int nextId(List<Map<String, Object>> rows) {
		int max = 0;
		for (Map<String, Object> r : rows)
			max = Math.max(max, id(r));
		return max + 1;
	}

	private static int id(Map<String, Object> r) {
		return num(r.get("id")).intValue();
	}

	private static Number num(Object o) {
		return o instanceof Number ? (Number) o : Double.valueOf(String.valueOf(o));
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String date(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}
}
