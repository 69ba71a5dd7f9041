/*
 * Replacement of the app's server (backend stand-in for tests and local runs): the JSON API endpoints.
 */
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSON endpoints under /api/<key>, each answering as its caller in the app reads it
 * (see shared/map/backend.md §4).
 */
class Api {

	static final String[] KEYS = { "login_interface", "quicklogin", "verificationcode", "userloginstatusdelay",
			"userout", "cqrcode", "notnewwatchtickets", "notwatchtickets", "ifmsg", "ifmsg_interface",
			"pushmsg_interface", "delpushmsg_interface", "addpushuser_interface", "storeinfo_interface",
			"banner_interface", "appointmentinfo_interface", "memberphotourl", "memberuploadphoto", "userinfo",
			"clientinfo", "relegation", "exceptionlog", "applogupload" };

	private final State st;
	private final String base;

	Api(State st, String base) {
		this.st = st;
		this.base = base;
	}

	/** The answer object for an endpoint, or null for an unknown key. */
	Object handle(String key, BackendServer.Req r) {
		if (key.equals("login_interface")) return login(r);
		if (key.equals("verificationcode")) return verificationCode(r);
		if (key.equals("quicklogin")) return quickLogin(r);
		if (key.equals("userloginstatusdelay")) return loginStatusDelay(r);
		if (key.equals("userout")) return userOut(r);
		if (key.equals("cqrcode")) return qrCode(r);
		if (key.equals("notnewwatchtickets")) return tickets(r);
		if (key.equals("notwatchtickets")) return notWatchedTicket(r);
		if (key.equals("ifmsg") || key.equals("ifmsg_interface")) return ifMsg(r);
		if (key.equals("pushmsg_interface")) return messages(r);
		if (key.equals("delpushmsg_interface")) return deleteMessage(r);
		if (key.equals("addpushuser_interface")) return pushUser(r);
		if (key.equals("storeinfo_interface")) return shops();
		if (key.equals("banner_interface")) return banners();
		if (key.equals("appointmentinfo_interface")) return waitingCars();
		if (key.equals("memberphotourl")) return photoUrl(r);
		if (key.equals("memberuploadphoto")) return uploadPhoto(r);
		if (key.equals("userinfo")) return userInfo(r);
		if (key.equals("clientinfo") || key.equals("relegation") || key.equals("exceptionlog")) return report(key, r);
		if (key.equals("applogupload")) return logUpload(r);
		return null;
	}

	// ---------------------------------------------------------------- account

	private Object login(BackendServer.Req r) {
		State.User u = st.userByName(r.param("username"));
		if (u == null || !st.checkPassword(u, r.param("password"))) {
			return map("code", 0, "message", "用户名或密码错误");
		}
		State.Session s = st.newSession(u, u.username);
		return ok("data", map("username", u.username, "userid", u.userid, "key", s.token,
				"iscar", u.carno.length() > 0 ? "1" : "0", "carno", u.carno, "isvip", u.isvip));
	}

	private Object verificationCode(BackendServer.Req r) {
		String mobile = decodeName(r.param("mobile"));
		if (mobile == null || !st.ttokenMatches(mobile, r.param("ttoken"), st.setting("ttoken_window_seconds"))) {
			return map("code", 10001, "message", "手机号码错误");
		}
		if (st.userByMobile(mobile) == null) {
			return map("code", 10005, "message", "该手机号未注册");
		}
		State.SmsCode old = st.smsCodes.get(mobile);
		long now = State.now();
		if (old != null && now - old.sentAt < st.setting("smscode_interval_seconds")) {
			return map("code", 10003, "message", "发送频繁");
		}
		State.SmsCode c = new State.SmsCode();
		c.code = st.newSmsCode();
		c.sentAt = now;
		st.smsCodes.put(mobile, c);
		st.lastSmsCode.put(mobile, c.code);
		System.out.println("SMS to " + mobile + ": verification code " + c.code);
		return ok();
	}

	private Object quickLogin(BackendServer.Req r) {
		String mobile = decodeName(r.param("mobile"));
		if (mobile == null || !st.ttokenMatches(mobile, r.param("ttoken"), st.setting("ttoken_window_seconds"))) {
			return map("code", 10001, "message", "手机号码错误");
		}
		State.User u = st.userByMobile(mobile);
		if (u == null) {
			return map("code", 10005, "message", "用户不存在");
		}
		State.SmsCode c = st.smsCodes.get(mobile);
		if (c == null || State.now() - c.sentAt >= st.setting("smscode_seconds")) {
			st.smsCodes.remove(mobile);
			return map("code", 10002, "message", "验证码过期");
		}
		if (!c.code.equals(r.param("authcode"))) {
			c.tries++;
			if (c.tries >= st.setting("smscode_max_tries")) {
				st.smsCodes.remove(mobile);
				return map("code", 10003, "message", "验证码输入错误次数过多");
			}
			return map("code", 10004, "message", "验证码错误");
		}
		st.smsCodes.remove(mobile);
		State.Session s = st.newSession(u, mobile);
		return ok("data", map("token", s.token, "userid", u.userid,
				"token_expiration_time", String.valueOf(s.expiry), "is_activation", u.activated ? "1" : "0"));
	}

	private Object loginStatusDelay(BackendServer.Req r) {
		State.Session s = st.liveSession(r.param("usertoken"));
		if (s == null || !State.isNameOf(st.userById(s.userid), r.param("username"))) {
			return map("code", 10001, "message", "登录已过期");
		}
		s.expiry = State.now() + st.setting("token_seconds");
		return ok("token_expiration_time", String.valueOf(s.expiry));
	}

	private Object userOut(BackendServer.Req r) {
		State.Session s = st.liveSession(r.param("usertoken"));
		if (s == null || !State.isNameOf(st.userById(s.userid), decodeName(r.param("username")))) {
			return map("code", 10008, "message", "用户登出失败");
		}
		s.valid = false;
		return ok();
	}

	private Object pushUser(BackendServer.Req r) {
		String regid = r.param("regid");
		if (regid == null || regid.length() == 0) {
			return map("code", 10000, "message", "regid为空");
		}
		String userid = r.param("userid");
		if ("1".equals(r.param("userstatus")) && userid != null) {
			if (st.userById(userid) == null) {
				return map("code", 10001, "message", "用户不存在");
			}
			State.Binding b = new State.Binding();
			b.regid = regid;
			b.userid = userid;
			b.username = r.param("username");
			b.alias = r.param("alias");
			b.devicecode = r.param("devicecode");
			st.bindings.put(regid, b);
		} else {
			st.bindings.remove(regid);
		}
		return ok();
	}

	// ---------------------------------------------------------------- QR code and tickets

	private Object qrCode(BackendServer.Req r) {
		State.User u = st.userOfToken(r.param("usertoken"));
		if (u == null) {
			return map("code", 10005, "message", "token错误");
		}
		if (!State.isNameOf(u, decodeName(r.param("mobile")))) {
			return map("code", 10001, "message", "用户不存在");
		}
		State.QrToken q = new State.QrToken();
		q.token = st.randomHex(12);
		q.userid = u.userid;
		q.expiry = State.now() + st.setting("qrcode_seconds");
		st.qrTokens.put(q.token, q);
		st.lastQrOfUser.put(u.userid, q);
		return ok("data", map("token", q.token, "token_expiration_time", String.valueOf(q.expiry)));
	}

	private Object tickets(BackendServer.Req r) {
		State.User u = st.userOfToken(r.param("usertoken"));
		if (u == null) {
			return map("code", 10005, "message", "token已过期或无效");
		}
		List<Object> data = new ArrayList<Object>();
		for (State.Ticket t : st.tickets) {
			if (t.userid.equals(u.userid)) {
				data.add(map("mes", ticketText(t), "showinfo_status", t.checked ? "1" : "0",
						"is_seat_exist", t.seat.length() > 0 ? "1" : "0", "seat", t.seat, "showid", t.showid));
			}
		}
		if (data.isEmpty()) {
			data.add(map("mes", "暂无电子票", "showinfo_status", "0", "is_seat_exist", "0", "seat", "", "showid", ""));
		}
		return ok("data", data);
	}

	private Object notWatchedTicket(BackendServer.Req r) {
		State.User u = st.userOfToken(r.param("usertoken"));
		if (u == null) {
			return map("code", 10005, "message", "token已过期或无效");
		}
		for (State.Ticket t : st.tickets) {
			if (t.userid.equals(u.userid) && !t.checked) {
				return ok("data", map("mes", ticketText(t)));
			}
		}
		return ok("data", map("mes", "暂无电子票"));
	}

	/** Heading (4-character status mark and the show), then the lines; "," is the app's line break. */
	static String ticketText(State.Ticket t) {
		String text = (t.checked ? "【已检】" : "【未检】") + t.show + ",时间：" + t.time + ",地点：" + t.venue;
		return t.seat.length() > 0 ? text + ",座位：" + t.seat : text;
	}

	// ---------------------------------------------------------------- messages

	private Object ifMsg(BackendServer.Req r) {
		State.User u = st.userOfToken(r.param("token"));
		if (u == null) {
			return map("code", 10002, "message", "无效的Token");
		}
		String unread = "0";
		for (State.Msg m : st.messages) {
			if (m.userid.equals(u.userid) && !m.read) {
				unread = "1";
			}
		}
		return ok("ifmsg", unread, "message", "");
	}

	/** Lists the user's messages oldest first (the app shows them reversed) and marks them read. */
	private Object messages(BackendServer.Req r) {
		String token = r.param("token");
		if (token == null || token.length() == 0) {
			return map("code", 10001, "message", "Token 为空");
		}
		State.User u = st.userOfToken(token);
		if (u == null) {
			return map("code", 10003, "message", "用户不存在");
		}
		List<Object> list = new ArrayList<Object>();
		for (State.Msg m : st.messages) {
			if (m.userid.equals(u.userid)) {
				String value = m.value.startsWith("/") ? base + m.value : m.value;
				list.add(map("Id", m.id, "Message", m.message, "AdditionalKey", m.key, "AdditionalValue", value,
						"Status", m.read ? "1" : "0", "AddTime", String.valueOf(m.addtime)));
				m.read = true;
			}
		}
		return ok("msglist", map("msglist", list));
	}

	private Object deleteMessage(BackendServer.Req r) {
		String token = r.param("token");
		String msgid = r.param("msgid");
		if (token == null || token.length() == 0) {
			return map("code", 10001, "message", "Token 为空");
		}
		if (msgid == null || msgid.length() == 0) {
			return map("code", 10002, "message", "Msgid为空");
		}
		State.User u = st.userOfToken(token);
		if (u == null) {
			return map("code", 10003, "message", "用户不存在");
		}
		for (Iterator<State.Msg> it = st.messages.iterator(); it.hasNext();) {
			State.Msg m = it.next();
			if (String.valueOf(m.id).equals(msgid)) {
				if (!m.userid.equals(u.userid)) {
					return map("code", 10005, "message", "信息不属于该用户");
				}
				it.remove();
				return ok();
			}
		}
		return map("code", 10004, "message", "信息不存在");
	}

	// ---------------------------------------------------------------- map home

	private Object shops() {
		List<Object> data = new ArrayList<Object>();
		for (State.Shop s : st.shops) {
			data.add(map("merchants_company_name", s.name, "logo", base + "/img/" + s.logo,
					"longitude", s.longitude, "latitude", s.latitude));
		}
		return ok("data", data);
	}

	private Object banners() {
		List<Object> data = new ArrayList<Object>();
		for (String b : st.banners) {
			data.add(map("imgurl", base + "/img/" + b));
		}
		return ok("data", data);
	}

	private Object waitingCars() {
		int count = 0;
		for (State.Appointment a : st.appointments) {
			if (a.status.equals("waiting")) {
				count++;
			}
		}
		return ok("count", String.valueOf(count));
	}

	// ---------------------------------------------------------------- avatar and user info

	private Object photoUrl(BackendServer.Req r) {
		State.User u = st.userOfToken(r.param("token"));
		State.Upload a = u == null ? null : st.avatars.get(u.userid);
		return map("photo", a == null ? "" : base + "/photo/" + u.userid + "?v=" + a.version);
	}

	private Object uploadPhoto(BackendServer.Req r) {
		State.User u = st.userOfToken(r.cookies.get("token"));
		if (u == null) {
			return map("code", 10005, "msg", "请先登录");
		}
		State.Upload img = r.files.get("img");
		if (img == null || img.data.length == 0) {
			return map("code", 10000, "msg", "请选择图片");
		}
		State.Upload old = st.avatars.get(u.userid);
		img.version = old == null ? 1 : old.version + 1;
		st.avatars.put(u.userid, img);
		return map("code", 0, "msg", "上传成功", "no", r.param("no"));
	}

	private Object userInfo(BackendServer.Req r) {
		State.Session s = st.liveSession(r.param("token"));
		if (s == null) {
			return map("result", 0, "des", "无效的Token");
		}
		State.User u = st.userById(s.userid);
		State.QrToken q = st.lastQrOfUser.get(u.userid);
		boolean qrLive = q != null && State.now() < q.expiry;
		Map<String, Object> info = map("UserId", u.userid, "UserName", s.loginName, "domain", "127.0.0.1",
				"Mobile", u.mobile, "IsOpenEntityShop", "0", "shopname", "", "shopurl", "", "IsOpenWpMall", "0",
				"UserSave", u.username, "usertoken", qrLive ? q.token : "",
				"usertoken_expiration_time", qrLive ? String.valueOf(q.expiry) : "", "mes", "",
				"isActivation", u.activated ? "1" : "0", "iscar", u.carno.length() > 0 ? "1" : "0",
				"carno", u.carno, "isVip", u.isvip);
		return map("result", 1, "userinfo", info);
	}

	// ---------------------------------------------------------------- reports and logs

	/** clientinfo, relegation and exceptionlog: ttoken keyed by the IMEI (empty when there is none). */
	private Object report(String kind, BackendServer.Req r) {
		String imei = r.param("imei");
		String ttoken = r.param("ttoken");
		boolean noImei = imei == null || imei.length() == 0 || imei.equals("null");
		boolean valid = noImei ? (ttoken == null || ttoken.length() == 0)
				: st.ttokenMatches(imei, ttoken, st.setting("ttoken_window_seconds"));
		if (!valid) {
			return map("result", 0, "des", "ttoken无效");
		}
		st.reportList(kind).add(new LinkedHashMap<String, String>(r.params));
		return map("result", 1);
	}

	private Object logUpload(BackendServer.Req r) {
		State.Upload f = r.files.get("logfile");
		if (f == null) {
			return map("result", 0, "des", "没有日志文件");
		}
		st.logFiles.add(f);
		return map("result", 1);
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * A `mobile`/`username` param: URL-encoded Base64 of the name, possibly encoded twice
	 * (once by the caller, once by the HTTP client). Null when it does not decode.
	 */
	static String decodeName(String v) {
		if (v == null) {
			return null;
		}
		try {
			while (v.contains("%")) {
				v = URLDecoder.decode(v, "UTF-8");
			}
			v = v.trim().replace(' ', '+');
			return new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("code", "1");
		m.putAll(map(kv));
		return m;
	}
}
