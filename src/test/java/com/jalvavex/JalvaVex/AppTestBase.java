/*
 * Base for the app tests: before each test it starts a fresh LHServer, clears network cookies and
 * the picture cache, points the server preference at the new host and reruns the application's
 * onCreate, and after each test it clears cookies and stops the server. Its helpers build accounts
 * and friendships through Protocol, always with the password "secret1", so a test can sign in as
 * any hero it made. waitFor ties it together by idling the main looper until background work has
 * delivered its result.
 */
package com.jalvavex.JalvaVex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvavex.JalvaVex.utils.Prefs;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.network.NetworkManager;
import com.zalravio.wilda.picture.PictureManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.LHServer;

/**
 * Runs the app against the server replacement on 127.0.0.1: the "server" preference points at it
 * and the application's own start (onCreate) runs again to read it.
 */
@RunWith(LHTestRunner.class)
public abstract class AppTestBase {

    /**
     * A new server per test, so no account or session survives from one test to another.
     */
    protected LHServer server;
    protected JalvaVex app;

    @Before
    public void startServer() throws Exception {
        server = LHServer.start();
        app = (JalvaVex) RuntimeEnvironment.getApplication();
        // Clearing the caches first keeps cookies and pictures from an earlier test out of this
        // one.
        NetworkManager.clearCookies();
        PictureManager.clearCache();
        // The preference has to be written before onCreate, which is where the app reads it.
        Prefs.write(app, Prefs.LH_SERVER, server.host());
        app.onCreate();
    }

    @After
    public void stopServer() {
        NetworkManager.clearCookies();
        server.stop();
    }

    /** Registers an account through Protocol and signs in as it; returns its hero id. */
    protected String signUp(String first, String email) throws Exception {
        Protocol.register(app, first, "Tester", email, "secret1");
        // Register signs the app in, so the logged-in id is the id of the new hero.
        return app.getLoggedUserId();
    }

    /** Signs the app out, as the logout menu does. */
    protected void signOut() {
        app.logout();
    }

    /** Signs out, then in with an account that signUp made. */
    protected void signIn(String email) throws Exception {
        signOut();
        Protocol.login(app, email, "secret1");
    }

    /** Makes them friends: the friend invites the hero, who accepts; ends signed in as the hero. */
    protected void befriend(String email, String heroId, String friendEmail) throws Exception {
        signIn(friendEmail);
        // The friend is looked up in the app's hero cache by id.
        Protocol.addFriend(app, app.gHeroesCache.get(heroId));
        signIn(email);
        // Takes the first invitation, which is expected to be the one just sent.
        Protocol.acceptFriendshipInvitation(app, app.getMe().getInvitations().get(0).getId());
    }

    /** Runs the main looper while background work finishes, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Up to 400 rounds of 25 ms, about ten seconds plus the looper's own work.
        for (int i = 0; i < 400; i++) {
            // Idling runs the callbacks that background work posted to the main thread, which is
            // where screens see their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Gives the platform location service a fix, as a device would. */
    protected void giveLocation(double lat, double lon) {
        android.location.LocationManager lm = (android.location.LocationManager) app
                .getSystemService(Context.LOCATION_SERVICE);
        Location loc = new Location(android.location.LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        // A small accuracy and the current time make the fix look fresh to the app's location
        // handling.
        loc.setAccuracy(10);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
    }

    /** The texts of all visible TextViews (buttons included) under the view. */
    protected static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view hides its whole subtree, as its children are not visited.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels leave no empty entry.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    protected static String screen(Activity a) {
        // Joins the visible texts of the whole window, in layout order, with " | ".
        return String.join(" | ", visibleTexts(a.getWindow().getDecorView()));
    }
}
