/*
 * Builds each request as the host URL plus an encoded path, with key/value string pairs as URL
 * parameters for GET or as form fields for POST, and runs it through NetworkManager. Sign-in calls
 * take the session cookie from the response, register it with NetworkManager for the host, and
 * store it along with the user id and user JSON through storeSession. Most calls return raw JSON
 * text; a few hand the body to Mission, Message or Hero to build entities. HOST is static state
 * that the application sets before any call. Picture uploads use form fields taken from metadata
 * the server returned earlier.
 */
package com.jalvavex.JalvaVex.utils;

import android.location.Location;
import android.net.Uri;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.InvitablePerson;
import com.jalvavex.JalvaVex.model.Message;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.model.Skill;
import com.jalvavex.JalvaVex.picture.Picture;
import com.zalravio.wilda.network.CountingMultipartEntity;
import com.zalravio.wilda.network.NetworkManager;
import com.zalravio.wilda.network.PostRequestWithForm;
import com.zalravio.wilda.network.Request;
import com.zalravio.wilda.network.RequestException;
import com.zalravio.wilda.network.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server calls. Each one goes through wilda's network classes to PROTOCOL_AND_HOST()
 * and returns the response text its callers parse. A status other than 200 arrives as a
 * RequestException carrying that status: 401 when the call needs a session and has none.
 */
public class Protocol {

	private static final String TAG = "LHProtocol";

	/** The server's host (and port); the app sets it from the "server" preference. */
	public static String HOST;

	/** The session cookie that sign-in stores and every later call sends. */
	public static final String SESSION_COOKIE = "Lh-Session";

	/** The third-party providers the sign-in screens offer. */
	public static final String[] SUPPORTED_3RD_PARTY = { "fb", "tw", "ga", "li" };

	/** Metadata fields of a picture to upload that are posted with its file (without the prefix). */
	private static final String UPLOAD_FIELD_PREFIX = "AMZPOST_";

	public static String PROTOCOL_AND_HOST() {
		// Plain http. Every URL and the cookie domain derive from HOST, so changing it moves all
		// later requests and putSession calls to the new host.
		return "http://" + HOST;
	}

	/**
	 * The form a push device id (APID) is stored and compared in.
	 */
	public static String formatAPID(String apid) {
		// Locale.US keeps lowercasing independent of the device language, so two spellings of one
		// id compare equal on every device. A null apid throws NullPointerException.
		return apid.trim().toLowerCase(Locale.US);
	}

	/*
	 * Sign-in and the session
	 */

	public static String getLoginUrl(JalvaVex app, String provider) {
		return PROTOCOL_AND_HOST() + path("auth", provider);
	}

	public static String getAttachUrl(String provider) {
		return PROTOCOL_AND_HOST() + path("auth", provider, "attach");
	}

	/**
	 * A wrong email or password fails with 400.
	 */
	public static void login(JalvaVex app, String email, String password) throws RequestException {
		// post drops null values, so a null password sends no password field at all.
		signIn(app, post("/login", "email", email, "password", password));
	}

	/**
	 * Creates the account and signs the new user in.
	 */
	public static void register(JalvaVex app, String firstName, String lastName, String email, String password)
			throws RequestException {
		signIn(app, post("/register", "first_name", firstName, "last_name", lastName, "email", email,
				"password", password));
	}

	/**
	 * Checks a session cookie got from a third-party sign-in page and, when the server knows it,
	 * stores it with its user. An unknown session fails with 401.
	 */
	public static boolean verify(JalvaVex app, String cookie) throws RequestException {
		// The cookie has to be registered before the /session request so that request carries it.
		putSession(cookie);
		try {
			storeSession(app, cookie, get("/session"));
		} catch (RequestException e) {
			// Removes every cookie NetworkManager holds, not only the session cookie, before the
			// failure is passed on.
			NetworkManager.clearCookies();
			throw e;
		}
		// True only if storeSession left both the cookie and a user JSON that parses in Prefs.
		return app.isUserLogged();
	}

	/**
	 * The server answers a sign-in with the user's JSON and sets the session cookie.
	 */
	private static void signIn(JalvaVex app, Response response) throws RequestException {
		// "Lh-Session=<session>; Path=/"
		String cookie = response.getHeader("Set-Cookie");
		// Accepted only when the Set-Cookie header begins with exactly Lh-Session=; a missing
		// header or another cookie name fails with status 600.
		if (cookie == null || !cookie.startsWith(SESSION_COOKIE + "=")) {
			throw new RequestException(600, "The server did not start a session");
		}
		// Keeps the part before the first ';' and drops the name and '=': Lh-Session=abc; Path=/
		// gives abc.
		cookie = cookie.split(";")[0].substring(SESSION_COOKIE.length() + 1);
		putSession(cookie);
		storeSession(app, cookie, response.getBody());
	}

	/** Sends the session cookie with every later request to the server. */
	public static void putSession(String cookie) {
		// Scoped to the host part of the current server URL and to path /, so it goes with every
		// request to that host.
		NetworkManager.putCookie(SESSION_COOKIE, cookie, Uri.parse(PROTOCOL_AND_HOST()).getHost(), "/");
	}

	private static void storeSession(JalvaVex app, String cookie, String user) throws RequestException {
		try {
			// The id comes from _id.$oid of the user JSON. It is parsed before anything is
			// written, so a malformed body stores nothing and ends in a status 600 failure.
			String userId = new JSONObject(user).getJSONObject("_id").getString("$oid");
			Prefs.write(app, Prefs.COOKIE, cookie);
			Prefs.write(app, Prefs.USER_ID, userId);
			// Written last, so getMe rebuilds from the new JSON only after the cookie and id are
			// already stored.
			app.updateUserData(user);
		} catch (JSONException e) {
			throw new RequestException(600, "Unable to parse user JSON object.", e);
		}
	}

	/*
	 * Heroes
	 */

	public static String getUserInfo(JalvaVex app, String heroId) throws RequestException {
		return get(path("heroes", heroId));
	}

	public static String getUserInfoWithFriends(JalvaVex app, String heroId) throws RequestException {
		return get(path("heroes", heroId, "friends"));
	}

	/**
	 * Replaces the hero's avatar; the returned hero hands the new picture to the upload service.
	 */
	public static Hero setAvatar(JalvaVex app, Hero hero, List<Picture> pictures) throws RequestException {
		// A POST with no form fields; the body is the hero JSON the server sends back.
		String json = post(path("heroes", hero.getId(), "avatar")).getBody();
		try {
			// Updates the given hero in place, so the same instance is returned.
			hero.update(app, new JSONObject(json), pictures);
		} catch (JSONException e) {
			throw new RequestException(600, "Unable to parse Hero JSON object.", e);
		}
		return hero;
	}

	public static String getSummary(JalvaVex app) throws RequestException {
		// With no location fix, the request carries no lat or lon parameters.
		return get("/summary", location(app));
	}

	/*
	 * Missions
	 */

	/**
	 * The missions around the app's last known location, nearest first.
	 */
	public static String getMissionsAround(JalvaVex app) throws RequestException {
		// As with getSummary, lat and lon are sent only when a fix exists.
		return get("/missions/around", location(app));
	}

	public static String getFriendsMissions(JalvaVex app) throws RequestException {
		return get("/missions/friends");
	}

	public static String getMissionsWorldwide(JalvaVex app) throws RequestException {
		return get("/missions/worldwide");
	}

	/**
	 * The missions the user posted, replied to or had shared with.
	 */
	public static String getMyMissions(JalvaVex app) throws RequestException {
		return get("/missions/mine");
	}

	/**
	 * The missions the hero posted.
	 */
	public static String getMissions(JalvaVex app, String heroId) throws RequestException {
		return get(path("heroes", heroId, "missions"));
	}

	public static String getMission(JalvaVex app, String missionId) throws RequestException {
		return get(path("missions", missionId));
	}

	/**
	 * Posts a mission. Only pictures with a local file are attached; the server marks each for
	 * upload and Mission.createOne hands them to the upload service in the same order.
	 */
	public static Mission createMission(JalvaVex app, String text, Location location, List<Picture> pictures,
			List<Skill> skills, List<String> shareWith, String address) throws RequestException {
		// Pictures without a local file are left out, and the count sent as pictures is toUpload's
		// size. This way the server's upload slots match the list that Mission.createOne receives.
		List<Picture> toUpload = new ArrayList<Picture>();
		if (pictures != null) {
			for (Picture picture : pictures) {
				if (picture.getFile() != null) {
					toUpload.add(picture);
				}
			}
		}
		List<String> params = new ArrayList<String>();
		// Coordinates are sent as Double.toString text. location must not be null, while a null
		// address is dropped by post.
		Collections.addAll(params, "text", text, "lat", String.valueOf(location.getLatitude()),
				"lon", String.valueOf(location.getLongitude()), "address", address,
				"pictures", String.valueOf(toUpload.size()));
		if (skills != null) {
			// Each skill and each share entry becomes its own field with the same repeated key, in
			// list order.
			for (Skill skill : skills) {
				// a skill new to the app has its text as id
				Collections.addAll(params, "skill", skill.getId());
			}
		}
		if (shareWith != null) {
			for (String share : shareWith) {
				Collections.addAll(params, "share", share);
			}
		}
		// The pairs list is flattened into the varargs form that post expects.
		String json = post("/missions", params.toArray(new String[params.size()])).getBody();
		return Mission.createOne(app, json, toUpload);
	}

	/**
	 * Only the mission's owner may delete it (403 otherwise).
	 */
	public static void deleteMission(JalvaVex app, Mission mission) throws RequestException {
		post(path("missions", mission.getId(), "delete"));
	}

	/**
	 * Marks the owner's mission done; the heroes who helped receive its skills.
	 */
	public static void markDone(JalvaVex app, Mission mission, List<Hero> helpfulHeroes) throws RequestException {
		List<String> params = new ArrayList<String>();
		// A null or empty list still marks the mission done, just with no hero fields.
		if (helpfulHeroes != null) {
			for (Hero hero : helpfulHeroes) {
				Collections.addAll(params, "hero", hero.getId());
			}
		}
		post(path("missions", mission.getId(), "done"), params.toArray(new String[params.size()]));
	}

	public static Message replyToMission(JalvaVex app, Mission mission, String text) throws RequestException {
		// Message.createOne builds the new message for this mission from the response body.
		return Message.createOne(app, mission, post(path("missions", mission.getId(), "messages"), "text", text).getBody());
	}

	public static void shareWithFriend(JalvaVex app, String missionId, String heroId) throws RequestException {
		post(path("missions", missionId, "share"), "hero", heroId);
	}

	public static void share3rdParty(JalvaVex app, Mission mission, String provider) throws RequestException {
		post(path("missions", mission.getId(), "share", provider));
	}

	public static String getEmailText(JalvaVex app, Mission mission) throws RequestException {
		return get(path("missions", mission.getId(), "email"));
	}

	/*
	 * Skills
	 */

	public static String getSkills(JalvaVex app, String pattern) throws RequestException {
		return get("/skills", "find", pattern);
	}

	public static String getSkillDetail(JalvaVex app, String skillId) throws RequestException {
		return get(path("skills", skillId));
	}

	/**
	 * Adds a skill to the user's own profile, or gives it to a friend to accept.
	 */
	public static void addSkill(JalvaVex app, Hero hero, Skill skill) throws RequestException {
		post(path("heroes", hero.getId(), "skills"), "skill", skill.getId());
	}

	public static void acceptSkill(JalvaVex app, String heroId, String skillId) throws RequestException {
		post(path("heroes", heroId, "skills", "accept"), "skill", skillId);
	}

	/**
	 * Removes an own skill, or ignores a received one.
	 */
	public static void removeSkill(JalvaVex app, String heroId, String skillId) throws RequestException {
		post(path("heroes", heroId, "skills", "remove"), "skill", skillId);
	}

	/*
	 * Friends
	 */

	public static void addFriend(JalvaVex app, InvitablePerson person) throws RequestException {
		// Sent whatever the person's invitation status, unlike addFriends.
		invite(Collections.singletonList(person));
	}

	/**
	 * Invites the people selected in the list (status INVITATION_PENDING).
	 */
	public static void addFriends(JalvaVex app, List<InvitablePerson> people) throws RequestException {
		List<InvitablePerson> selected = new ArrayList<InvitablePerson>();
		// Only people whose status is INVITATION_PENDING are sent; if there are none, no request
		// is made.
		for (InvitablePerson person : people) {
			if (person.getInvitationStatus() == InvitablePerson.INVITATION_PENDING) {
				selected.add(person);
			}
		}
		if (!selected.isEmpty()) {
			invite(selected);
		}
	}

	private static void invite(List<InvitablePerson> people) throws RequestException {
		// All people go in one request, as a JSON array in the single form field friends.
		JSONArray friends = new JSONArray();
		for (InvitablePerson person : people) {
			friends.put(InvitablePerson.toJSON(person));
		}
		post("/invitations", "friends", friends.toString());
	}

	public static void acceptFriendshipInvitation(JalvaVex app, String invitationId) throws RequestException {
		post(path("invitations", invitationId, "accept"));
	}

	public static void ignoreFriendshipInvitation(JalvaVex app, String invitationId) throws RequestException {
		post(path("invitations", invitationId, "ignore"));
	}

	/**
	 * The user's friends on the provider: {"USER_FRIENDS": {provider: [...]}}.
	 */
	public static String get3rdPartyFriends(JalvaVex app, String provider) throws RequestException {
		return get(path("friends", provider));
	}

	/*
	 * Pictures
	 */

	/**
	 * Posts the picture's upload fields, as the server gave them in its metadata, and its file.
	 * Blocks until the upload ends; the listener follows its progress. An expired upload key
	 * fails with 403.
	 */
	public static void uploadPicture(Picture picture, CountingMultipartEntity.IProgressListener listener)
			throws RequestException {
		// The listener is passed to the request so it can report progress while the body is sent.
		PostRequestWithForm request = new PostRequestWithForm(PROTOCOL_AND_HOST() + "/upload", listener);
		JSONObject metadata = picture.getMetadata();
		// Only metadata keys with the prefix become form fields, renamed without it: a key
		// AMZPOST_x with value v is posted as x=v. Other keys are skipped.
		for (Iterator<?> keys = metadata.keys(); keys.hasNext();) {
			String key = keys.next().toString();
			if (key.startsWith(UPLOAD_FIELD_PREFIX)) {
				request.addPostEntity(key.substring(UPLOAD_FIELD_PREFIX.length()), metadata.optString(key));
			}
		}
		// The file field is added after all the metadata fields.
		request.addPostEntity("file", picture.getFile());
		NetworkManager.execute(request);
	}

	/*
	 * Requests
	 */

	/** The path of these segments, each one encoded. */
	private static String path(String... segments) {
		// Each segment gets a leading '/' and is URI-encoded, so a value with '/' or a space stays
		// one segment: heroes and a b give /heroes/a%20b.
		StringBuilder path = new StringBuilder();
		for (String segment : segments) {
			path.append('/').append(Uri.encode(segment));
		}
		return path.toString();
	}

	/** The app's last known location as request parameters; none when there is no fix. */
	private static String[] location(JalvaVex app) {
		// Reads the application's LocationManager, so a request made before any fix simply carries
		// no coordinates.
		Location location = app.ulm.getLastKnownLocation();
		return location == null ? new String[0] : new String[] { "lat", String.valueOf(location.getLatitude()),
				"lon", String.valueOf(location.getLongitude()) };
	}

	/** GET with parameters in the URL, given as key, value, key, value... */
	private static String get(String path, String... params) throws RequestException {
		Request request = new Request(PROTOCOL_AND_HOST() + path);
		// params must have an even length; an odd count throws ArrayIndexOutOfBoundsException when
		// reading the last key's value.
		for (int i = 0; i < params.length; i += 2) {
			request.addUrlParam(params[i], params[i + 1]);
		}
		return NetworkManager.execute(request).getBody();
	}

	/** POST with a form, given as key, value, key, value...; a null value is left out. */
	private static Response post(String path, String... params) throws RequestException {
		PostRequestWithForm request = new PostRequestWithForm(PROTOCOL_AND_HOST() + path);
		for (int i = 0; i < params.length; i += 2) {
			// A null value is skipped together with its key, so optional fields can be passed
			// inline.
			if (params[i + 1] != null) {
				request.addPostEntity(params[i], params[i + 1]);
			}
		}
		// The whole Response is returned so that sign-in can read the Set-Cookie header and not
		// only the body.
		return NetworkManager.execute(request);
	}
}
