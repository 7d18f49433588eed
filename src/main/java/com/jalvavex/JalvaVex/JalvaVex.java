/*
 * Holds the process-wide state that the rest of the app reaches through the Application object.
 * onCreate picks the server host, sends a stored session cookie again, and creates the location
 * manager and two caches whose loaders fetch heroes and missions from the server on a miss. The
 * signed-in user lives in Prefs as a cookie, an id and a JSON string, and getMe parses that JSON
 * lazily into mMe. Sign-in in Protocol writes those preferences and calls updateUserData, while
 * logout erases them, the network cookies and both caches. The log methods only write to the
 * Android log.
 */
package com.jalvavex.JalvaVex;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.jalvavex.JalvaVex.mission.MissionsController;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.picture.Picture;
import com.jalvavex.JalvaVex.utils.Cachable;
import com.jalvavex.JalvaVex.utils.Cache;
import com.jalvavex.JalvaVex.utils.Prefs;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.location.LocationManager;
import com.zalravio.wilda.network.NetworkManager;
import com.zalravio.wilda.network.RequestException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: the server choice, the signed-in session and user, the shared caches and the
 * usage log.
 */
public class JalvaVex extends Application {

	private static final String TAG = "LHJalvaVex";

	/** Pictures waiting for upload; the upload service reads it from its own thread. */
	public static final Map<String, Picture> gPicturesForUpload = Collections
			.synchronizedMap(new HashMap<String, Picture>());

	/** The picture PictureDetail shows. */
	public Picture gPicToView;

	public LocationManager ulm;

	public Cache<String, Hero> gHeroesCache;
	public Cache<String, Mission> gMissionsCache;

	private MissionsController mMissionsController;
	private Hero mMe;

	@Override
	public void onCreate() {
		super.onCreate();

		// A stored server preference wins; without one, the first entry of the servers array is
		// used. HOST has to be set before putSession below, because the cookie's domain is taken
		// from PROTOCOL_AND_HOST.
		String server = Prefs.read(this, Prefs.LH_SERVER);
		Protocol.HOST = server != null ? server : getResources().getStringArray(R.array.servers)[0];

		// A session stored by an earlier run is sent again with every request.
		String cookie = getUserCookie();
		if (cookie != null) {
			Protocol.putSession(cookie);
		}

		ulm = new LocationManager(this);

		// On a miss the hero is built from the server's user JSON. A parse failure is wrapped as a
		// RequestException with status 600, so the cache sees only one failure type.
		gHeroesCache = new Cache<String, Hero>(new Cache.Instantiable<String>() {
			@Override
			public Cachable getNewInstance(String id) throws RequestException {
				try {
					return BaseEntity.instanceFromJSON(Hero.class, JalvaVex.this,
							new JSONObject(Protocol.getUserInfo(JalvaVex.this, id)));
				} catch (JSONException e) {
					throw new RequestException(600, e);
				}
			}
		});

		// Mission.download makes the request and parses the answer in one call.
		gMissionsCache = new Cache<String, Mission>(new Cache.Instantiable<String>() {
			@Override
			public Cachable getNewInstance(String id) throws RequestException {
				return Mission.download(JalvaVex.this, id);
			}
		});
	}

	public boolean isDebug() {
		// Reads the debuggable flag of the installed package, so the result follows how the app
		// was built.
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/*
	 * The signed-in user
	 */

	/**
	 * True once both the session and the user's data are stored.
	 */
	public boolean isUserLogged() {
		return getUserCookie() != null && getMe() != null;
	}

	public String getUserCookie() {
		return Prefs.read(this, Prefs.COOKIE);
	}

	public String getLoggedUserId() {
		return Prefs.read(this, Prefs.USER_ID);
	}

	/**
	 * The signed-in hero, built from the stored user data; null for a guest.
	 */
	public synchronized Hero getMe() {
		// mMe stays cached; only updateUserData and logout reset it to null. Missing or unparsable
		// JSON is logged and leaves mMe null, so every call tries again and the user looks like a
		// guest until it parses.
		if (mMe == null) {
			String data = Prefs.read(this, Prefs.USER_DATA);
			if (data != null) {
				try {
					mMe = BaseEntity.instanceFromJSON(Hero.class, this, new JSONObject(data));
				} catch (JSONException e) {
					Log.w(TAG, e);
				} catch (RequestException e) {
					Log.w(TAG, e);
				}
			}
		}
		return mMe;
	}

	/**
	 * Compares ids only, so it also works while the signed-in hero is being built.
	 */
	public boolean isItMe(Hero h) {
		// Case-insensitive comparison; a hero without an id gives false, and so does a missing
		// stored user id.
		return h != null && h.getId() != null && h.getId().equalsIgnoreCase(getLoggedUserId());
	}

	/**
	 * Fetches the signed-in user's own data, friends included, and stores it. Runs off the UI
	 * thread, after the session has been stored.
	 */
	public void initUser() throws RequestException {
		updateUserData(Protocol.getUserInfoWithFriends(this, getLoggedUserId()));
	}

	/**
	 * Stores the user's JSON; getMe() is built again from it.
	 */
	public synchronized void updateUserData(String data) {
		Prefs.write(this, Prefs.USER_DATA, data);
		// Clearing instead of rebuilding leaves the parsing to the next getMe. Both methods are
		// synchronized, so once the write is done no caller gets the hero built from the old JSON.
		mMe = null;
	}

	public void logout() {
		// Preferences go first so isUserLogged turns false, then the network cookies so later
		// requests carry no session, then the in-memory hero and the entities cached for this
		// user.
		Prefs.erase(this);
		NetworkManager.clearCookies();
		synchronized (this) {
			mMe = null;
		}
		gHeroesCache.clear();
		gMissionsCache.clear();
	}

	public MissionsController getMissionsController() {
		if (mMissionsController == null) {
			mMissionsController = new MissionsController();
		}
		return mMissionsController;
	}

	/*
	 * Usage log: no analytics service here, the events go to the Android log.
	 */

	public void logInit(Context context) {
		Log.i(TAG, "Session start: " + context.getClass().getSimpleName());
	}

	public void logEvent(String event) {
		logEvent(event, null);
	}

	public void logEvent(String event, Map<String, String> properties) {
		// The properties map is appended through its toString, e.g. Event: open {screen=Map}.
		Log.i(TAG, properties == null ? "Event: " + event : "Event: " + event + " " + properties);
	}

	public void logEndSession(Context context) {
		Log.i(TAG, "Session end: " + context.getClass().getSimpleName());
	}

	public void logFlush() {
		Log.i(TAG, "Flush");
	}
}
