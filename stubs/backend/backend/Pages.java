/*
 * Replacement of the app's server (backend stand-in for tests and local runs): the web pages.
 */
package backend;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The web pages under /page/<key> (the config's weburl keys). The title follows the app's title
 * protocol "Name?isPullToRefresh=..&isAcceleration=0"; the body names the user of the app's
 * token/key cookie or asks to log in.
 */
class Pages {

	/** weburl key -> header name. */
	static final Map<String, String> NAMES = new LinkedHashMap<String, String>();
	static {
		String[] kv = { "login", "登录", "reg", "注册", "register", "注册会员", "retrievepwd", "找回密码",
				"setpwd", "设置密码", "recommend", "推荐", "my", "我的", "setting", "设置", "reservelist", "我的预约",
				"reserve", "预约洗车", "addcars", "添加车辆", "nearshop", "附近门店", "myticket", "我的电子票",
				"mygold", "我的金币", "invite", "邀请好友", "evaluationlist", "我的评价", "articleo", "洗车常识",
				"articlet", "用车常识", "showseatdetails", "座位详情", "userorder", "我的订单", "vipurl", "成为VIP" };
		for (int i = 0; i < kv.length; i += 2) {
			NAMES.put(kv[i], kv[i + 1]);
		}
	}

	private final State st;
	private final String base;

	Pages(State st, String base) {
		this.st = st;
		this.base = base;
	}

	/** The HTML of a page, or null for an unknown key. */
	String page(String key, BackendServer.Req r) {
		if (key.equals("logout")) {
			return logout(r);
		}
		String name = NAMES.get(key);
		if (name == null) {
			return null;
		}
		State.User u = st.userOfToken(r.cookies.get("token"));
		if (u == null) {
			u = st.userOfToken(r.cookies.get("key"));
		}
		boolean form = key.equals("login") || key.equals("reg") || key.equals("register")
				|| key.equals("retrievepwd") || key.equals("setpwd");
		StringBuilder b = new StringBuilder();
		b.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
		b.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
		b.append("<title>").append(name).append("?isPullToRefresh=").append(form ? "0" : "1")
				.append("&isAcceleration=0</title></head><body>\n");
		b.append("<h1>").append(name).append("</h1>\n");
		if (u != null) {
			b.append("<p id=\"user\">当前用户：").append(esc(u.username)).append("</p>\n");
		} else {
			b.append("<p id=\"user\">您还未登录，请先<a href=\"").append(url("login")).append("\">登录</a></p>\n");
		}
		if (key.equals("login")) {
			login(b, r.param("lasturl"));
		} else if (key.equals("setting")) {
			setting(b, r, u);
		} else if (key.equals("recommend")) {
			b.append(link(url("articleo"), "洗车常识")).append(link(url("articlet") + "?newActivity=1", "用车常识"))
					.append(link(url("recommend") + "?ht=home", "返回首页"));
		} else if (key.equals("invite")) {
			invite(b);
		} else if (key.equals("nearshop")) {
			for (State.Shop s : st.shops) {
				b.append(link("mst://Map?lat=" + s.latitude + "&long=" + s.longitude, s.name));
			}
		} else if (u != null) {
			userContent(b, key, r, u);
		}
		b.append("</body></html>\n");
		return b.toString();
	}

	private void login(StringBuilder b, String lasturl) {
		String last = esc(lasturl == null ? "" : lasturl);
		b.append("<input id=\"uname\" placeholder=\"用户名\"><input id=\"pwd\" type=\"password\" placeholder=\"密码\">\n");
		b.append("<a id=\"loginBtn\" href=\"mst://OpenLogin?uname=&pwd=&lasturl=").append(last)
				.append("\" onclick=\"this.href='mst://OpenLogin?uname='+document.getElementById('uname').value")
				.append("+'&pwd='+document.getElementById('pwd').value+'&lasturl=").append(last)
				.append("'\">登录</a>\n");
		b.append(link(url("reg"), "注册")).append(link(url("retrievepwd"), "忘记密码"));
	}

	private void setting(StringBuilder b, BackendServer.Req r, State.User u) {
		b.append("<p id=\"version\">当前版本：").append(esc(String.valueOf(r.param("version")))).append("</p>\n");
		if ("1".equals(r.param("newversion"))) {
			b.append("<p id=\"newversion\">发现新版本：").append(esc(st.settings.get("version"))).append("</p>\n");
		}
		b.append(link("jy://CheckVersion", "检查更新"));
		b.append(link(u != null ? logoutUrl("jy://OpenLogin") : "jy://OpenLogin", u != null ? "退出登录" : "登录"));
	}

	/**
	 * /page/logout?next=<app scheme>: ends the sessions of the token and key cookies as userout does,
	 * drops their users' push bindings, answers those cookies and username already expired, then
	 * forwards to the app's scheme.
	 */
	private String logout(BackendServer.Req r) {
		for (String cookie : new String[] { "token", "key" }) {
			final State.Session s = st.liveSession(r.cookies.get(cookie));
			if (s != null) {
				s.valid = false;
				st.bindings.values().removeIf(b -> b.userid.equals(s.userid));
			}
		}
		for (String cookie : new String[] { "token", "key", "username" }) {
			r.answerCookies.add(cookie + "=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT; path=/");
		}
		String next = String.valueOf(r.param("next"));
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta http-equiv=\"refresh\" content=\"0;url=" + esc(next) + "\">"
				+ "<title>退出登录?isPullToRefresh=0&isAcceleration=0</title></head><body>\n" + link(next, "退出登录")
				+ "</body></html>\n";
	}

	/** The server's log-out page that forwards to the app's log-out scheme (encoded: the app matches the raw scheme). */
	private String logoutUrl(String scheme) {
		return url("logout") + "?next=" + enc(scheme);
	}

	private void invite(StringBuilder b) {
		String reg = enc(url("reg"));
		String title = enc("邀请好友");
		String des = enc("洗车、电子票，一个应用全搞定");
		String img = base + "/img/" + st.banners.get(0);
		b.append("<input id=\"phone\" placeholder=\"手机号\">\n");
		b.append("<script>function selectContacts(p){document.getElementById('phone').value=p;}</script>\n");
		b.append(link("jy://SelectContacts", "选择联系人"));
		b.append(link("jy://OpenSendSMS?content=" + des, "短信邀请"));
		b.append(link("mst://Invite?url=" + reg + "&title=" + title + "&des=" + des, "邀请"));
		b.append(link("Custrom://OpenShare?image=" + enc(img) + "&title=" + title + "&content=" + des + "&url=" + reg, "分享"));
		b.append(link(img + "?act=downqrfile&id=8", "保存图片"));
	}

	/** The pages whose content belongs to the signed-in user. */
	private void userContent(StringBuilder b, String key, BackendServer.Req r, State.User u) {
		if (key.equals("my")) {
			State.Upload a = st.avatars.get(u.userid);
			if (a != null) {
				b.append("<img id=\"photo\" src=\"").append(base).append("/photo/").append(u.userid)
						.append("?v=").append(a.version).append("\">\n");
			}
			b.append("<p>手机：").append(esc(u.mobile)).append("</p>\n");
			b.append("<p>车牌：").append(esc(u.carno.length() > 0 ? u.carno : "未添加")).append("</p>\n");
			b.append("<p>").append("1".equals(u.isvip) ? "VIP会员" : "普通会员").append("</p>\n");
			b.append(link("jy://OpenActive?name=avator", "修改头像")).append(link(logoutUrl("mst://Out"), "退出登录"));
		} else if (key.equals("myticket")) {
			boolean any = false;
			for (State.Ticket t : st.tickets) {
				if (t.userid.equals(u.userid)) {
					any = true;
					b.append(link(url("showseatdetails") + "?showid=" + t.showid, Api.ticketText(t).replace(",", " ")));
				}
			}
			if (!any) {
				b.append("<p>暂无电子票</p>\n");
			}
		} else if (key.equals("showseatdetails")) {
			String showid = r.param("showid");
			boolean any = false;
			for (State.Ticket t : st.tickets) {
				if (t.userid.equals(u.userid) && t.showid.equals(showid)) {
					any = true;
					b.append("<p class=\"ticket\">").append(esc(Api.ticketText(t)).replace(",", "<br>")).append("</p>\n");
				}
			}
			if (!any) {
				b.append("<p>未找到该场次的电子票</p>\n");
			}
		} else if (key.equals("reservelist")) {
			for (State.Appointment a : st.appointments) {
				if (a.userid.equals(u.userid)) {
					b.append("<p>").append(esc(a.shop + " " + a.time + " "))
							.append(a.status.equals("waiting") ? "等待洗车" : "已完成").append("</p>\n");
				}
			}
		} else if (key.equals("addcars")) {
			b.append("<p>当前车牌：").append(esc(u.carno.length() > 0 ? u.carno : "未添加")).append("</p>\n");
		} else if (key.equals("userorder")) {
			b.append("<p>订单号：").append(esc(String.valueOf(r.param("orderid")))).append("</p>\n");
		}
	}

	private String url(String key) {
		return base + "/page/" + key;
	}

	private static String link(String href, String text) {
		// '&' stays raw in the href: the app reads the link's query as it is written.
		return "<p><a href=\"" + href.replace("\"", "&quot;").replace("<", "&lt;") + "\">" + esc(text) + "</a></p>\n";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
