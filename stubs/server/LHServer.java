/*
 * Stand-in for the app's server, which can't be had: a small in-memory HTTP server (JDK
 * com.sun.net.httpserver, plain Java) serving exactly the calls that
 * com.jalvavex.JalvaVex.utils.Protocol makes, with their behaviour: accounts and sessions (a call
 * that needs one and lacks it gets 401), heroes, friends and invitations, skills and received
 * skills, missions with their replies, the summary counts and picture uploads. The third-party
 * sign-in services and social networks (fb, tw, ga, li) get a plain stand-in: a sign-in page per
 * provider under the host name localhost, which sends the account back to the app server's page
 * that then sets the Lh-Session cookie, the attaching of a provider to an account, a friend
 * list per provider (the other accounts attached to it, plus the outside contacts given with
 * addContact) and a list of what was shared there.
 *
 * Use: LHServer server = LHServer.start(); point the app's "server" preference at server.host()
 * (127.0.0.1 and a free port); server.stop() at the end.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's HTTP calls from maps held only in memory, so everything is lost at stop.
 * handle takes one exchange at a time under the object's lock. Req parses the path, the query and
 * any multipart form, and finds the signed-in hero from the Lh-Session cookie. route then
 * dispatches on the first path segment to the account, provider, hero, mission, skill, invitation,
 * summary and picture methods. A returned map or list is written as JSON, a String as HTML and
 * bytes as a JPEG; a thrown Fail becomes its status with an error object, and any other runtime
 * exception becomes a 400. Records point to each other only by ids from newId, which keep counting
 * across servers in one process.
 */
public class LHServer implements HttpHandler {

	public static final String SESSION_COOKIE = "Lh-Session";
	static final List<String> PROVIDERS = Arrays.asList("fb", "tw", "ga", "li");
	/** Missions and heroes within this distance of a place are around it. */
	static final double AROUND_KM = 50;

	private final HttpServer mHttp;
	/** Ids are never given twice in a process, as a real server's are not (a new server may get an old port). */
	private static final AtomicLong sSeq = new AtomicLong();
	private final Map<String, Hero> mHeroes = new LinkedHashMap<String, Hero>();
	private final Map<String, String> mSessions = new HashMap<String, String>();
	/** Open friendship invitations: id to {inviter id, invitee id}. */
	private final Map<String, String[]> mInvitations = new LinkedHashMap<String, String[]>();
	/** In creation order, oldest first. */
	private final Map<String, Mission> mMissions = new LinkedHashMap<String, Mission>();
	/** Skill id to its full text ("Category: Text" or "Text"). */
	private final Map<String, String> mSkills = new LinkedHashMap<String, String>();
	private final Map<String, Pic> mPictures = new HashMap<String, Pic>();
	/** Per provider, outside contacts: remote id to name. */
	private final Map<String, Map<String, String>> mContacts = new HashMap<String, Map<String, String>>();
	/** Per provider, what heroes shared there. */
	private final Map<String, List<String>> mPosts = new HashMap<String, List<String>>();

	static class Hero {
		String id, first, last, email, password, avatar;
		double[] location;
		final Set<String> friends = new LinkedHashSet<String>();
		final Set<String> skills = new LinkedHashSet<String>();
		final Set<String> received = new LinkedHashSet<String>();
		/** Outside contacts invited, as "provider:remote id". */
		final Set<String> invitedContacts = new LinkedHashSet<String>();
		/** Provider to the account id there. */
		final Map<String, String> accounts = new LinkedHashMap<String, String>();
	}

	static class Mission {
		String id, owner, text, address;
		double lat, lon;
		long created, updated;
		boolean done;
		final List<String> skills = new ArrayList<String>();
		final List<String> pictures = new ArrayList<String>();
		/** Oldest first. */
		final List<Message> messages = new ArrayList<Message>();
		final Set<String> actors = new LinkedHashSet<String>();
		final Set<String> sharedWith = new LinkedHashSet<String>();
		/** Heroes who have not seen the mission since its last change. */
		final Set<String> unreadFor = new LinkedHashSet<String>();
	}

	static class Message {
		String id, owner, text;
		long created;
	}

	static class Pic {
		String id, key, status = "pending";
		byte[] data;
	}

	/** An HTTP error answer. */
	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private LHServer() throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		mHttp.createContext("/", this);
	}

	/** Starts a server with no data on 127.0.0.1 and a free port. */
	public static LHServer start() throws IOException {
		LHServer server = new LHServer();
		server.mHttp.start();
		return server;
	}

	public int port() {
		return mHttp.getAddress().getPort();
	}

	/** The value for the app's "server" preference. */
	public String host() {
		return "127.0.0.1:" + port();
	}

	public void stop() {
		mHttp.stop(0);
	}

	/** Gives the provider an outside contact (someone not on the app); returns its remote id. */
	public synchronized String addContact(String provider, String name) {
		String id = provider + "-" + newId();
		contacts(provider).put(id, name);
		return id;
	}

	/** What was shared on the provider, oldest first. */
	public synchronized List<String> posts(String provider) {
		return new ArrayList<String>(providerPosts(provider));
	}

	/*
	 * HTTP
	 */

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json";
		byte[] out;
		try {
			Object result = route(new Req(ex), ex);
			if (result instanceof byte[]) {
				type = "image/jpeg";
				out = (byte[]) result;
			} else if (result instanceof String) {
				type = "text/html; charset=UTF-8";
				out = ((String) result).getBytes(StandardCharsets.UTF_8);
			} else {
				out = Json.write(result).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail e) {
			status = e.status;
			out = Json.write(obj("error", e.getMessage())).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			status = 400;
			out = Json.write(obj("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** One request: its path, its parameters (query and multipart form), files and session. */
	class Req {
		final String method;
		final String[] path;
		final Map<String, List<String>> params = new HashMap<String, List<String>>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final String session;
		final String base;
		Hero me;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) add(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				readMultipart(body, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			}
			String found = null;
			List<String> cookies = ex.getRequestHeaders().get("Cookie");
			if (cookies != null) {
				for (String header : cookies) {
					for (String cookie : header.split(";")) {
						String[] kv = cookie.trim().split("=", 2);
						if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) found = kv[1];
					}
				}
			}
			session = found;
			me = session == null ? null : mHeroes.get(mSessions.get(session));
			base = "http://" + ex.getRequestHeaders().getFirst("Host");
		}

		private void add(String key, String value) {
			List<String> values = params.get(key);
			if (values == null) params.put(key, values = new ArrayList<String>());
			values.add(value);
		}

		private void readMultipart(byte[] body, String boundary) {
			byte[] data = new byte[body.length + 2];
			data[0] = '\r';
			data[1] = '\n';
			System.arraycopy(body, 0, data, 2, body.length);
			byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
			int pos = indexOf(data, delimiter, 0);
			while (pos >= 0 && pos + delimiter.length + 1 < data.length && data[pos + delimiter.length] != '-') {
				int start = pos + delimiter.length + 2;
				int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
				int next = indexOf(data, delimiter, headersEnd + 4);
				byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
				Matcher m = name.matcher(headers);
				if (m.find()) {
					if (headers.contains("filename=")) {
						files.put(m.group(1), content);
					} else {
						add(m.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		String p(String key) {
			List<String> values = params.get(key);
			return values == null ? null : values.get(0);
		}

		List<String> all(String key) {
			List<String> values = params.get(key);
			return values == null ? Collections.<String>emptyList() : values;
		}

		Double number(String key) {
			return empty(p(key)) ? null : Double.valueOf(p(key));
		}

		/** The signed-in hero; 401 without a valid session. */
		Hero need() {
			if (me == null) throw new Fail(401, "Not signed in");
			return me;
		}
	}

	private Object route(Req r, HttpExchange ex) {
		String[] p = r.path;
		int n = p.length;
		boolean post = r.method.equals("POST");
		String what = n > 1 ? p[1] : "";
		String action = n > 2 ? p[2] : "";
		switch (p[0]) {
		case "register":
			return register(r, ex);
		case "login":
			return login(r, ex);
		case "session":
			return heroJson(r, r.need(), true, true);
		case "auth":
			return auth(r, ex, what, action.equals("attach"));
		case "provider":
			return provider(r, ex, what);
		case "summary":
			return summary(r);
		case "upload":
			return upload(r);
		case "pictures":
			Pic pic = mPictures.get(what.replaceAll("\\.jpg$", ""));
			if (pic == null || pic.data == null) throw new Fail(404, "No such picture");
			return pic.data;
		case "heroes":
			r.need();
			return heroes(r, hero(what), action, n > 3 ? p[3] : "");
		case "missions":
			if (n == 1 && post) return createMission(r);
			if (what.equals("around") || what.equals("friends") || what.equals("worldwide") || what.equals("mine")) {
				return missionList(r, missions(r, what));
			}
			return mission(r, mission(what), action, n > 3 ? p[3] : "");
		case "skills":
			if (n == 1) {
				Map<String, Object> found = new LinkedHashMap<String, Object>();
				String pattern = r.p("find") == null ? "" : r.p("find").toLowerCase(Locale.ROOT);
				for (Map.Entry<String, String> s : mSkills.entrySet()) {
					if (s.getValue().toLowerCase(Locale.ROOT).contains(pattern)) found.put(s.getKey(), skillJson(s.getKey()));
				}
				return obj("find", found);
			}
			String skill = skill(what, false);
			Map<String, Object> detail = skillJson(skill);
			List<Mission> withSkill = newest();
			for (Mission m : newest()) {
				if (!m.skills.contains(skill)) withSkill.remove(m);
			}
			detail.put("missions", missionsJson(r, withSkill));
			return detail;
		case "invitations":
			return invitations(r, what, action);
		case "friends":
			return providerFriends(r, what);
		default:
			throw new Fail(404, "Unknown path");
		}
	}

	/*
	 * Accounts and sessions
	 */

	private Object register(Req r, HttpExchange ex) {
		String first = r.p("first_name"), email = r.p("email"), password = r.p("password");
		if (empty(first) || empty(email) || empty(password)) throw new Fail(400, "Name, email and password are required");
		if (byEmail(email) != null) throw new Fail(409, "This email is already registered");
		Hero h = newHero(first, r.p("last_name"));
		h.email = email;
		h.password = password;
		return signIn(r, ex, h);
	}

	private Object login(Req r, HttpExchange ex) {
		Hero h = byEmail(r.p("email"));
		if (h == null || h.password == null || !h.password.equals(r.p("password"))) {
			throw new Fail(400, "Wrong email or password");
		}
		return signIn(r, ex, h);
	}

	private Object signIn(Req r, HttpExchange ex, Hero h) {
		setSession(ex, newSession(h));
		r.me = h;
		return heroJson(r, h, true, true);
	}

	private String newSession(Hero h) {
		String token = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(token, h.id);
		return token;
	}

	private static void setSession(HttpExchange ex, String token) {
		ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
	}

	/**
	 * The provider's sign-in page: without an account id it is a form asking for one; with it, it
	 * signs in the hero attached to that account (a new hero when there is none), or attaches the
	 * account to the signed-in hero, and sets the session cookie.
	 */
	private Object auth(Req r, HttpExchange ex, String provider, boolean attach) {
		if (!PROVIDERS.contains(provider)) throw new Fail(404, "Unknown provider");
		String uid = r.p("uid");
		if (empty(uid)) {
			// the provider's own page, which sends the user back here with the account
			String back = r.base + "/auth/" + provider + (attach ? "/attach" : "");
			throw redirect(ex, "http://localhost:" + port() + "/provider/" + provider + "?return=" + encode(back));
		}
		Hero owner = null;
		for (Hero h : mHeroes.values()) {
			if (uid.equals(h.accounts.get(provider))) owner = h;
		}
		Hero h = owner;
		String token;
		if (attach) {
			h = r.need();
			if (owner != null && owner != h) throw new Fail(409, "This account belongs to another hero");
			token = r.session;
		} else {
			if (h == null) {
				String name = empty(r.p("name")) ? uid : r.p("name").trim();
				int space = name.lastIndexOf(' ');
				h = space < 0 ? newHero(name, "") : newHero(name.substring(0, space), name.substring(space + 1));
			}
			token = newSession(h);
		}
		h.accounts.put(provider, uid);
		setSession(ex, token);
		return page(provider, (attach ? "Attached to " : "Signed in as ") + h.first + " " + h.last);
	}

	/**
	 * A provider's sign-in page, served under another host name of this machine (localhost), so
	 * it shares no cookie with the app server: its form asks for the account, which the provider
	 * then hands back to the app server page it came from.
	 */
	private Object provider(Req r, HttpExchange ex, String provider) {
		if (!PROVIDERS.contains(provider) || empty(r.p("return"))) throw new Fail(404, "Unknown provider");
		if (empty(r.p("uid"))) {
			return page(provider + " sign-in", "<form method=\"get\"><input type=\"hidden\" name=\"return\" value=\""
					+ r.p("return") + "\">Account <input name=\"uid\"> Name <input name=\"name\">"
					+ " <input type=\"submit\" value=\"Sign in\"></form>");
		}
		throw redirect(ex, r.p("return") + "?uid=" + encode(r.p("uid")) + "&name=" + encode(empty(r.p("name")) ? "" : r.p("name")));
	}

	/** Sends the browser on to the url. */
	private static Fail redirect(HttpExchange ex, String url) {
		ex.getResponseHeaders().set("Location", url);
		return new Fail(302, "See " + url);
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private Hero newHero(String first, String last) {
		Hero h = new Hero();
		h.id = newId();
		h.first = first.trim();
		h.last = last == null ? "" : last.trim();
		mHeroes.put(h.id, h);
		return h;
	}

	private Hero byEmail(String email) {
		for (Hero h : mHeroes.values()) {
			if (h.email != null && h.email.equalsIgnoreCase(email)) return h;
		}
		return null;
	}

	private Hero hero(String id) {
		Hero h = mHeroes.get(id);
		if (h == null) throw new Fail(404, "No such hero");
		return h;
	}

	/*
	 * Heroes, their skills and avatar
	 */

	private Object heroes(Req r, Hero h, String what, String action) {
		boolean self = h == r.me;
		switch (what) {
		case "":
			return heroJson(r, h, true, false);
		case "friends":
			return heroJson(r, h, true, true);
		case "missions":
			List<Mission> own = newest();
			for (Mission m : newest()) {
				if (!m.owner.equals(h.id)) own.remove(m);
			}
			return missionList(r, own);
		case "avatar":
			if (!self) throw new Fail(403, "Only your own avatar");
			h.avatar = newPicture();
			return heroJson(r, h, true, false);
		case "skills":
			String skill = skill(r.p("skill"), action.equals(""));
			if (action.equals("")) {
				// your own skill, or one that a friend gives you to accept
				if (self) {
					h.skills.add(skill);
					h.received.remove(skill);
				} else if (h.friends.contains(r.me.id)) {
					if (!h.skills.contains(skill)) h.received.add(skill);
				} else {
					throw new Fail(403, "Only friends give skills");
				}
			} else if (!self) {
				throw new Fail(403, "Only your own skills");
			} else if (action.equals("accept")) {
				if (!h.received.remove(skill)) throw new Fail(404, "No such received skill");
				h.skills.add(skill);
			} else if (action.equals("remove")) {
				// an own skill, or a received one ignored
				boolean had = h.skills.remove(skill) | h.received.remove(skill);
				if (!had) throw new Fail(404, "No such skill");
			} else {
				throw new Fail(404, "Unknown path");
			}
			return skillsJson(h.skills);
		default:
			throw new Fail(404, "Unknown path");
		}
	}

	private Map<String, Object> heroJson(Req r, Hero h, boolean full, boolean withFriends) {
		int missions = 0;
		List<Object> actorIn = new ArrayList<Object>();
		for (Mission m : mMissions.values()) {
			if (m.owner.equals(h.id)) missions++;
			if (m.actors.contains(h.id)) actorIn.add(obj("$oid", m.id));
		}
		Map<String, Object> js = obj("_id", obj("$oid", h.id), "first_name", h.first, "last_name", h.last,
				"pictures", picturesJson(r, h.avatar == null ? Collections.<String>emptyList() : Arrays.asList(h.avatar), h == r.me),
				"friends_total", h.friends.size(), "missions_total", missions, "skills", skillsJson(h.skills),
				"temporal_data", obj("relationship_to_me", relation(r.me, h)));
		for (Map.Entry<String, String> account : h.accounts.entrySet()) {
			js.put(account.getKey(), obj("uid", account.getValue()));
		}
		if (full) {
			js.put("actor_in_missions", actorIn);
			if (h == r.me) {
				List<Object> open = new ArrayList<Object>();
				for (Map.Entry<String, String[]> inv : mInvitations.entrySet()) {
					if (inv.getValue()[1].equals(h.id)) {
						open.add(obj("_id", obj("$oid", inv.getKey()), "owner", heroJson(r, mHeroes.get(inv.getValue()[0]), false, false)));
					}
				}
				js.put("invitations_open", open);
				js.put("skills_provisional", skillsJson(h.received));
			}
		}
		if (withFriends) {
			List<Object> friends = new ArrayList<Object>();
			for (String id : h.friends) {
				friends.add(heroJson(r, mHeroes.get(id), false, false));
			}
			js.put("friends", friends);
		}
		return js;
	}

	private String relation(Hero me, Hero h) {
		if (me == null) return "NONE";
		if (me == h) return "SELF";
		if (me.friends.contains(h.id)) return "FRIEND";
		return openInvitation(me, h) ? "PENDING" : "PUBLIC";
	}

	private boolean openInvitation(Hero a, Hero b) {
		for (String[] inv : mInvitations.values()) {
			if (inv[0].equals(a.id) && inv[1].equals(b.id) || inv[0].equals(b.id) && inv[1].equals(a.id)) return true;
		}
		return false;
	}

	/*
	 * Skills
	 */

	/**
	 * A skill by its id, else by its text (a skill new to the app is sent by its text), else a new
	 * skill with this text when create is true; 404 otherwise.
	 */
	private String skill(String idOrText, boolean create) {
		if (empty(idOrText)) throw new Fail(400, "No skill");
		if (mSkills.containsKey(idOrText)) return idOrText;
		for (Map.Entry<String, String> s : mSkills.entrySet()) {
			if (s.getValue().equalsIgnoreCase(idOrText.trim())) return s.getKey();
		}
		if (!create) throw new Fail(404, "No such skill");
		String id = newId();
		mSkills.put(id, idOrText.trim());
		return id;
	}

	private Map<String, Object> skillJson(String id) {
		return obj("_id", obj("$oid", id), "full_text", mSkills.get(id));
	}

	private Map<String, Object> skillsJson(Iterable<String> ids) {
		Map<String, Object> js = new LinkedHashMap<String, Object>();
		for (String id : ids) {
			js.put(id, skillJson(id));
		}
		return js;
	}

	/*
	 * Friends and invitations
	 */

	private Object invitations(Req r, String id, String action) {
		Hero me = r.need();
		if (id.equals("")) {
			// invite: heroes on the app get an invitation, outside contacts are marked invited
			for (Object o : (List<?>) Json.parse(r.p("friends"))) {
				Map<?, ?> person = (Map<?, ?>) o;
				String rtype = String.valueOf(person.get("rtype")), pid = String.valueOf(person.get("id"));
				if (rtype.equals("lh")) {
					Hero h = hero(pid);
					if (h != me && !me.friends.contains(h.id) && !openInvitation(me, h)) {
						mInvitations.put(newId(), new String[] { me.id, h.id });
					}
				} else {
					me.invitedContacts.add(rtype + ":" + pid);
				}
			}
			return obj();
		}
		String[] inv = mInvitations.get(id);
		if (inv == null) throw new Fail(404, "No such invitation");
		if (!inv[1].equals(me.id)) throw new Fail(403, "Not your invitation");
		if (action.equals("accept")) {
			me.friends.add(inv[0]);
			hero(inv[0]).friends.add(me.id);
		} else if (!action.equals("ignore")) {
			throw new Fail(404, "Unknown path");
		}
		mInvitations.remove(id);
		return obj();
	}

	/** The provider's friend list: the other heroes attached to it, then its outside contacts. */
	private Object providerFriends(Req r, String provider) {
		Hero me = r.need();
		if (!me.accounts.containsKey(provider)) throw new Fail(403, "No " + provider + " account attached");
		List<Object> friends = new ArrayList<Object>();
		for (Hero h : mHeroes.values()) {
			if (h != me && h.accounts.containsKey(provider)) {
				friends.add(obj("NATIVE__id", obj("$oid", h.id), "first_name", h.first, "last_name", h.last,
						"pictures", picturesJson(r, h.avatar == null ? Collections.<String>emptyList() : Arrays.asList(h.avatar), false),
						"IS_FRIEND_ALREADY", me.friends.contains(h.id), "INVITATION_PENDING", openInvitation(me, h)));
			}
		}
		for (Map.Entry<String, String> c : contacts(provider).entrySet()) {
			friends.add(obj("remote_id", c.getKey(), "remote_type", provider, "name", c.getValue(),
					"INVITATION_PENDING", me.invitedContacts.contains(provider + ":" + c.getKey())));
		}
		return obj("USER_FRIENDS", obj(provider, friends));
	}

	private Map<String, String> contacts(String provider) {
		Map<String, String> contacts = mContacts.get(provider);
		if (contacts == null) mContacts.put(provider, contacts = new LinkedHashMap<String, String>());
		return contacts;
	}

	private List<String> providerPosts(String provider) {
		List<String> posts = mPosts.get(provider);
		if (posts == null) mPosts.put(provider, posts = new ArrayList<String>());
		return posts;
	}

	/*
	 * Missions
	 */

	private Object createMission(Req r) {
		Hero me = r.need();
		Double lat = r.number("lat"), lon = r.number("lon");
		if (empty(r.p("text")) || lat == null || lon == null) throw new Fail(400, "Text and location are required");
		Mission m = new Mission();
		m.id = newId();
		m.owner = me.id;
		m.text = r.p("text");
		m.address = r.p("address");
		m.lat = lat;
		m.lon = lon;
		m.created = m.updated = now();
		me.location = new double[] { lat, lon };
		for (String s : r.all("skill")) {
			m.skills.add(skill(s, true));
		}
		int pictures = r.number("pictures") == null ? 0 : r.number("pictures").intValue();
		for (int i = 0; i < pictures; i++) {
			m.pictures.add(newPicture());
		}
		mMissions.put(m.id, m);
		for (String share : r.all("share")) {
			if (share.equals("friends")) {
				m.sharedWith.addAll(me.friends);
				m.unreadFor.addAll(me.friends);
			} else if (me.accounts.containsKey(share)) {
				post(share, me, m);
			}
		}
		return missionJson(r, m);
	}

	private Mission mission(String id) {
		Mission m = mMissions.get(id);
		if (m == null) throw new Fail(404, "No such mission");
		return m;
	}

	private Object mission(Req r, Mission m, String what, String provider) {
		if (what.equals("")) {
			if (r.me != null) m.unreadFor.remove(r.me.id);
			return missionJson(r, m);
		}
		if (what.equals("email")) {
			Hero owner = mHeroes.get(m.owner);
			String where = m.address != null ? m.address : String.format(Locale.US, "%.5f, %.5f", m.lat, m.lon);
			return obj("subject_line", owner.first + " needs your help",
					"emailtext", owner.first + " " + owner.last + " asks for help near " + where + ":\n\n" + m.text);
		}
		Hero me = r.need();
		boolean owner = m.owner.equals(me.id);
		switch (what) {
		case "messages":
			if (empty(r.p("text"))) throw new Fail(400, "Text is required");
			Message msg = new Message();
			msg.id = newId();
			msg.owner = me.id;
			msg.text = r.p("text");
			msg.created = now();
			m.messages.add(msg);
			// who replies takes part in the mission
			if (!owner) m.actors.add(me.id);
			touch(m, me);
			return messageJson(msg);
		case "delete":
			if (!owner) throw new Fail(403, "Only the owner deletes a mission");
			mMissions.remove(m.id);
			return obj();
		case "done":
			if (!owner) throw new Fail(403, "Only the owner marks a mission done");
			m.done = true;
			// the heroes who helped receive the mission's skills, to accept or ignore
			for (String id : r.all("hero")) {
				Hero h = hero(id);
				for (String skill : m.skills) {
					if (!h.skills.contains(skill)) h.received.add(skill);
				}
			}
			touch(m, me);
			return missionJson(r, m);
		case "share":
			if (provider.equals("")) {
				Hero friend = hero(r.p("hero"));
				m.sharedWith.add(friend.id);
				m.unreadFor.add(friend.id);
			} else {
				if (!me.accounts.containsKey(provider)) throw new Fail(403, "No " + provider + " account attached");
				post(provider, me, m);
			}
			return obj();
		default:
			throw new Fail(404, "Unknown path");
		}
	}

	/** A change by the hero: the mission is unread for everyone else taking part. */
	private static void touch(Mission m, Hero by) {
		m.updated = now();
		m.unreadFor.add(m.owner);
		m.unreadFor.addAll(m.actors);
		m.unreadFor.addAll(m.sharedWith);
		m.unreadFor.remove(by.id);
	}

	private void post(String provider, Hero by, Mission m) {
		providerPosts(provider).add(by.first + " " + by.last + ": " + m.text);
	}

	private List<Mission> newest() {
		List<Mission> missions = new ArrayList<Mission>(mMissions.values());
		Collections.reverse(missions);
		return missions;
	}

	/** Lists around the given place (nearest first), of friends, worldwide or mine (newest first). */
	private List<Mission> missions(Req r, String which) {
		List<Mission> missions = newest();
		if (which.equals("around")) {
			final Double lat = r.number("lat"), lon = r.number("lon");
			if (lat == null || lon == null) return missions;
			if (r.me != null) r.me.location = new double[] { lat, lon };
			for (Mission m : newest()) {
				if (km(lat, lon, m.lat, m.lon) > AROUND_KM) missions.remove(m);
			}
			missions.sort(new Comparator<Mission>() {
				@Override
				public int compare(Mission a, Mission b) {
					return Double.compare(km(lat, lon, a.lat, a.lon), km(lat, lon, b.lat, b.lon));
				}
			});
		} else if (!which.equals("worldwide")) {
			Hero me = r.need();
			for (Mission m : newest()) {
				boolean in = which.equals("friends") ? me.friends.contains(m.owner)
						: m.owner.equals(me.id) || m.actors.contains(me.id) || m.sharedWith.contains(me.id);
				if (!in) missions.remove(m);
			}
		}
		return missions;
	}

	private Map<String, Object> missionList(Req r, List<Mission> missions) {
		return obj("MISSION", missionsJson(r, missions));
	}

	private List<Object> missionsJson(Req r, List<Mission> missions) {
		List<Object> js = new ArrayList<Object>();
		for (Mission m : missions) {
			js.add(missionJson(r, m));
		}
		return js;
	}

	private Map<String, Object> missionJson(Req r, Mission m) {
		List<Object> messages = new ArrayList<Object>();
		for (int i = m.messages.size() - 1; i >= 0; i--) {
			messages.add(messageJson(m.messages.get(i)));
		}
		List<Object> actors = new ArrayList<Object>();
		for (String id : m.actors) {
			actors.add(heroJson(r, mHeroes.get(id), false, false));
		}
		return obj("_id", obj("$oid", m.id), "owner", heroJson(r, mHeroes.get(m.owner), false, false),
				"full_text", m.text, "status", m.done ? "COMPLETE" : "OPEN", "address", m.address,
				"date_created", m.created, "date_last_updated", m.updated,
				"location_lat_post", m.lat, "location_lon_post", m.lon, "skills", skillsJson(m.skills),
				"pictures", picturesJson(r, m.pictures, m.owner.equals(r.me == null ? null : r.me.id)),
				"actors", actors, "messages", messages,
				"_MISSION_UPDATED", r.me != null && m.unreadFor.contains(r.me.id));
	}

	private static Map<String, Object> messageJson(Message msg) {
		return obj("_id", obj("$oid", msg.id), "owner", obj("_id", obj("$oid", msg.owner)), "full_text", msg.text,
				"date_created", msg.created, "date_last_updated", msg.created);
	}

	/*
	 * Summary
	 */

	private Object summary(Req r) {
		Hero me = r.need();
		Double lat = r.number("lat"), lon = r.number("lon");
		if (lat != null && lon != null) me.location = new double[] { lat, lon };
		int invitations = 0, actor = 0, updated = 0, around = 0;
		double closest = -1;
		for (String[] inv : mInvitations.values()) {
			if (inv[1].equals(me.id)) invitations++;
		}
		for (Mission m : mMissions.values()) {
			if (m.actors.contains(me.id)) actor++;
			if (m.unreadFor.contains(me.id)) updated++;
		}
		for (Hero h : mHeroes.values()) {
			if (h != me && h.location != null && me.location != null) {
				double km = km(me.location[0], me.location[1], h.location[0], h.location[1]);
				if (km <= AROUND_KM) around++;
				if (closest < 0 || km < closest) closest = km;
			}
		}
		// the server holds no private messages or notifications
		return obj("invitations_open", invitations, "actor_in_missions", actor, "missions_updated", updated,
				"messages_private_unread", 0, "notifications_unread", 0, "users_around", around,
				"closest_user_distance", closest < 0 ? 0 : (int) Math.round(closest * 1000));
	}

	/*
	 * Pictures
	 */

	/** A picture waiting for its upload, with the upload key that authorises it. */
	private String newPicture() {
		Pic pic = new Pic();
		pic.id = newId();
		pic.key = UUID.randomUUID().toString();
		mPictures.put(pic.id, pic);
		return pic.id;
	}

	private Map<String, Object> picturesJson(Req r, List<String> ids, boolean owner) {
		Map<String, Object> js = new LinkedHashMap<String, Object>();
		for (String id : ids) {
			Pic pic = mPictures.get(id);
			Map<String, Object> picture = obj("final_url", r.base + "/pictures/" + id + ".jpg", "status", pic.status);
			// only the owner learns the key of a picture still to upload
			if (owner && pic.key != null) picture.put("AMZPOST_key", pic.key);
			js.put(id, picture);
		}
		return js;
	}

	private Object upload(Req r) {
		Pic pic = null;
		for (Pic p : mPictures.values()) {
			if (p.key != null && p.key.equals(r.p("key"))) pic = p;
		}
		// an unknown or used key has expired
		if (pic == null) throw new Fail(403, "Upload key expired");
		if (r.files.get("file") == null) throw new Fail(400, "No file");
		pic.data = r.files.get("file");
		pic.key = null;
		pic.status = "success";
		return obj();
	}

	/*
	 * Helpers
	 */

	private String newId() {
		return String.format("%024x", sSeq.incrementAndGet());
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** Great-circle distance in kilometres. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static String page(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
	}
}
