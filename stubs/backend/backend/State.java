/*
 * Replacement of the app's server (backend stand-in for tests and local runs): its in-memory state, seeded from seed.json.
 */
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend's in-memory state, loaded from the classpath resource /seed.json.
 * Callers synchronize on the instance.
 */
class State {

	static class User {
		String userid, username, mobile, salt, password_sha256, carno, isvip;
		boolean activated;
	}

	static class Ticket {
		String userid, showid, show, time, venue, seat;
		boolean checked;
	}

	static class Msg {
		int id;
		String userid, message, key, value;
		boolean read;
		long age_seconds;
		long addtime;
	}

	static class Shop {
		String name, logo, longitude, latitude;
	}

	static class Appointment {
		String userid, shop, time, status;
	}

	static class Seed {
		Map<String, String> settings;
		List<User> users;
		List<Ticket> tickets;
		List<Msg> messages;
		List<Shop> shops;
		List<String> banners;
		List<Appointment> appointments;
	}

	static class Session {
		String token, userid, loginName;
		long expiry;
		boolean valid = true;
	}

	static class SmsCode {
		String code;
		long sentAt;
		int tries;
	}

	static class QrToken {
		String token, userid;
		long expiry;
	}

	static class Binding {
		String regid, userid, username, alias, devicecode;
	}

	static class Upload {
		String filename, contentType;
		byte[] data;
		int version;
	}

	final Map<String, String> settings;
	final List<User> users;
	final List<Ticket> tickets;
	final List<Msg> messages;
	final List<Shop> shops;
	final List<String> banners;
	final List<Appointment> appointments;

	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
	final Map<String, String> lastSmsCode = new HashMap<String, String>();
	final Map<String, QrToken> qrTokens = new HashMap<String, QrToken>();
	final Map<String, QrToken> lastQrOfUser = new HashMap<String, QrToken>();
	final Map<String, Binding> bindings = new LinkedHashMap<String, Binding>();
	final Map<String, List<Map<String, String>>> reports = new HashMap<String, List<Map<String, String>>>();
	final Map<String, Upload> avatars = new HashMap<String, Upload>();
	final List<Upload> logFiles = new ArrayList<Upload>();

	private final SecureRandom random = new SecureRandom();

	State() {
		Reader in = new InputStreamReader(State.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8);
		Seed seed = new Gson().fromJson(in, Seed.class);
		settings = new HashMap<String, String>(seed.settings);
		users = seed.users;
		tickets = seed.tickets;
		messages = seed.messages;
		shops = seed.shops;
		banners = seed.banners;
		appointments = seed.appointments;
		long now = now();
		for (Msg m : messages) {
			m.addtime = now - m.age_seconds;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	long setting(String key) {
		return Long.parseLong(settings.get(key));
	}

	User userById(String id) {
		for (User u : users) {
			if (u.userid.equals(id)) {
				return u;
			}
		}
		return null;
	}

	User userByMobile(String mobile) {
		for (User u : users) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	User userByName(String name) {
		for (User u : users) {
			if (u.username.equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** A user's login name is either the user name or the mobile number. */
	static boolean isNameOf(User u, String name) {
		return name != null && (name.equals(u.username) || name.equals(u.mobile));
	}

	boolean checkPassword(User u, String password) {
		return u.password_sha256.length() > 0 && sha256(u.salt + password).equals(u.password_sha256);
	}

	Session newSession(User u, String loginName) {
		Session s = new Session();
		s.token = randomHex(16);
		s.userid = u.userid;
		s.loginName = loginName;
		s.expiry = now() + setting("token_seconds");
		sessions.put(s.token, s);
		return s;
	}

	/** The session of a token that is neither logged out nor expired, or null. */
	Session liveSession(String token) {
		Session s = token == null ? null : sessions.get(token);
		if (s == null || !s.valid || now() >= s.expiry) {
			return null;
		}
		return s;
	}

	User userOfToken(String token) {
		Session s = liveSession(token);
		return s == null ? null : userById(s.userid);
	}

	String newSmsCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	List<Map<String, String>> reportList(String kind) {
		List<Map<String, String>> list = reports.get(kind);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			reports.put(kind, list);
		}
		return list;
	}

	/** True when ttoken is the app's ToTpEncryption code of key for a second within the window. */
	boolean ttokenMatches(String key, String ttoken, long window) {
		if (ttoken == null || ttoken.length() == 0) {
			return false;
		}
		long now = now();
		for (long t = now - window; t <= now + window; t++) {
			if (totp(key, t).equals(ttoken)) {
				return true;
			}
		}
		return false;
	}

	/** kit/ToTpEncryption.totpEncode: HMAC-SHA1 over 6 zero bytes and the seconds as 4 bytes, 6 digits. */
	static String totp(String key, long seconds) {
		try {
			byte[] msg = new byte[10];
			int t = (int) seconds;
			msg[6] = (byte) (t >> 24);
			msg[7] = (byte) (t >> 16);
			msg[8] = (byte) (t >> 8);
			msg[9] = (byte) t;
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			byte[] h = mac.doFinal(msg);
			int o = h[19] & 0x0d;
			int v = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 20) | ((h[o + 2] & 0xff) << 16)
					| ((h[o + 3] & 0xff) << 12) | ((h[o + 4] & 0xff) << 8) | ((h[o + 5] & 0xff) << 4);
			return String.format("%06d", v % 1000000);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String sha256(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
