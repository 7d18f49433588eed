/*
 * Drives the account screens of the app end to end against the local test server: launching as
 * guest and as a signed-in hero, signing up, logging in, third-party sign-in and attaching a
 * second provider, logging out and recovering from a lost session. Screens are built with
 * Robolectric, buttons are clicked, and each next screen is built from the intent the previous one
 * started. Third-party sign-in is played by browse and submit, which fetch the provider's pages
 * over real HTTP and hand the page events to the activity's WebViewClient. The static pageUrl
 * carries the last page's address from browse to submit, so submit must run after a browse in the
 * same flow.
 */
package com.jalvavex.JalvaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;
import com.jalvavex.JalvaVex.activity.BecomeAHero;
import com.jalvavex.JalvaVex.activity.BecomeAHeroOthers;
import com.jalvavex.JalvaVex.activity.InviteFriends;
import com.jalvavex.JalvaVex.activity.LHTabHost;
import com.jalvavex.JalvaVex.activity.Login;
import com.jalvavex.JalvaVex.activity.Login3rdParty;
import com.jalvavex.JalvaVex.activity.Missions;
import com.jalvavex.JalvaVex.activity.Signup;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Prefs;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.sun.net.httpserver.HttpServer;
import com.zalravio.wilda.network.NetworkManager;
import com.zalravio.wilda.network.Request;
import com.zalravio.wilda.network.RequestException;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.LHServer;

/** Jobs 1-5 of PLAN.md (launch, sign up, log in, third-party sign-in, log out) and Protocol's session rules. */
public class AccountJobsTest extends AppTestBase {

    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.NoSdkSandbox.class, TabHostShadows.EmbeddedActivity.class})
    public void launch() throws Exception {
        // a guest gets the missions around with the become-a-hero bar
        Activity host = launcher();
        // A guest launch must forward at once to the missions screen; the intent is consumed here
        // so the next check reads a fresh queue.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(Missions.class.getName(), next.getComponent().getClassName());
        Activity around = Robolectric.buildActivity(Missions.class, next).setup().get();
        assertEquals(View.VISIBLE, around.findViewById(R.id.llBecomeAHero).getVisibility());
        around.findViewById(R.id.btnBecomeAHero).performClick();
        assertEquals(BecomeAHero.class.getName(),
                shadowOf(around).getNextStartedActivity().getComponent().getClassName());

        // signed in, with a reply by another hero to one of my missions
        signUp("Ann", "ann@example.com");
        // Ann's mission is created through Protocol directly, so only the launch itself goes
        // through the screens.
        Mission mine = Protocol.createMission(app, "Help me move", at(52.52, 13.405), null, null, null, "Berlin");
        signOut();
        signUp("Bob", "bob@example.com");
        // Bob's reply is what should later show as the count of 1 on Ann's activity tab.
        Protocol.replyToMission(app, mine, "On my way");
        signOut();
        Protocol.login(app, "ann@example.com", "secret1");

        host = launcher();
        // Signed in, the launcher stays on the tab host instead of forwarding to the missions
        // screen.
        assertNull(shadowOf(host).getNextStartedActivity());
        View tabs = host.findViewById(android.R.id.tabs);
        // The expected text is the visible labels in tab order, joined with " | "; the "1" is the
        // activity badge sitting between its tab label and the next tab.
        waitFor("the tabs with the activity badge",
                () -> String.join(" | ", visibleTexts(tabs)).equals("Feed | My Activity | 1 | Profile"));
    }

    @Test
    public void signUp() throws Exception {
        Activity hero = Robolectric.buildActivity(BecomeAHero.class).setup().get();
        // The first attempt uses an address without a domain part, so the form must refuse it with
        // a toast and stay open.
        Activity signup = follow(hero, R.id.btnSignUp, Signup.class);
        type(signup, R.id.edtFirstName, "Ann");
        type(signup, R.id.edtLastName, "Lee");
        type(signup, R.id.edtEmail, "ann@example");
        type(signup, R.id.edtPassword, "secret1");
        done(signup);
        assertEquals(app.getString(R.string.please_enter_valid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(signup.isFinishing());

        type(signup, R.id.edtEmail, "ann@example.com");
        done(signup);
        // The sign-up request runs in the background, so the finish is polled rather than asserted
        // straight away.
        waitFor("the sign-up", signup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        // Hands the sign-up result back to the hero screen by hand, as Robolectric does not
        // deliver results on its own; the intent is still queued because follow only peeks it.
        shadowOf(hero).receiveResult(shadowOf(hero).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(hero.isFinishing());
        assertEquals("Ann Lee", app.getMe().getNameToDisplay());

        signOut();
        // Logging in again with the same password proves the account was really stored on the
        // server.
        Protocol.login(app, "ann@example.com", "secret1");
        assertTrue(app.isUserLogged());
    }

    @Test
    public void logIn() throws Exception {
        String ann = signUp("Ann", "ann@example.com");
        signOut();
        Activity hero = Robolectric.buildActivity(BecomeAHero.class).setup().get();
        Activity login = follow(hero, R.id.btnLogin, Login.class);
        // With both fields empty, the check happens locally and shows its toast without waiting.
        done(login);
        assertEquals(app.getString(R.string.please_enter_your_email_and_password), ShadowToast.getTextOfLatestToast());

        type(login, R.id.edtEmail, "ann@example.com");
        type(login, R.id.edtPassword, "wrong");
        done(login);
        // A wrong password is only refused by the server, so the toast is awaited; the screen must
        // stay open and the app signed out.
        waitFor("the refusal", () -> app.getString(R.string.login_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(app.isUserLogged());

        type(login, R.id.edtPassword, "secret1");
        done(login);
        waitFor("the sign-in", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A successful login must leave the session cookie in preferences, which is what lets a
        // later start reuse it.
        assertNotNull(Prefs.read(app, Prefs.COOKIE));
        assertEquals(ann, app.getLoggedUserId());
        assertEquals(ann, app.getMe().getId());
    }

    @Test
    public void thirdPartySignInAndAttach() throws Exception {
        Activity hero = Robolectric.buildActivity(BecomeAHero.class).setup().get();
        Activity others = follow(hero, R.id.btnConnectOthers, BecomeAHeroOthers.class);
        Activity google = follow(others, R.id.btnConnectGoogle, Login3rdParty.class);
        // The form is sent already encoded ("Gail+Green"), since submit encodes only the hidden
        // fields.
        signInOnPage(google, "uid=g-77&name=Gail+Green");
        assertFalse("the session is verified off the UI thread", google.isFinishing());
        waitFor("the sign-in", google::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());
        // Results go back up the chain, provider screen to chooser to hero screen, each from its
        // still-queued intent.
        shadowOf(others).receiveResult(shadowOf(others).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(hero).receiveResult(shadowOf(hero).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(hero.isFinishing());
        assertTrue(app.isUserLogged());
        assertEquals("Gail Green", app.getMe().getNameToDisplay());

        // attach a Facebook account to this hero
        Activity invite = Robolectric.buildActivity(InviteFriends.class, Intentor.getAddFriends(app, true)).setup().get();
        // Reached from the invite screen while signed in, the provider screen attaches the account
        // to the current hero instead of signing in.
        Activity fb = follow(invite, R.id.btnFriendsFacebook, Login3rdParty.class);
        WebView web = (WebView) fb.findViewById(R.id.webview);
        String page = browse(web, shadowOf(web).getLastLoadedUrl());
        // browse left pageUrl at the last page after redirects, which must be on the local
        // provider server.
        assertTrue(pageUrl, pageUrl.startsWith("http://localhost:")); // the provider's own host
        assertTrue(page, page.contains("<title>fb sign-in</title>"));
        shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl); // again, as a frame may
        // Neither page event may finish the screen before the form is sent, and the hero must not
        // yet hold an "fb" account.
        assertFalse(fb.isFinishing());
        assertFalse(new JSONObject(Protocol.getUserInfo(app, app.getLoggedUserId())).has("fb"));
        submit(web, page, "uid=f-88");
        waitFor("the attach", fb::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
        shadowOf(invite).receiveResult(shadowOf(invite).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.friends_being_imported), ShadowToast.getTextOfLatestToast());
        assertTrue(invite.isFinishing());
        assertTrue(app.getMe().hasAccountAssociated("fb"));
        JSONObject held = new JSONObject(Protocol.getUserInfo(app, app.getLoggedUserId()));
        // After the attach the hero holds both providers, the new one and the one used to sign in.
        assertEquals("f-88", held.getJSONObject("fb").getString("uid"));
        assertEquals("g-77", held.getJSONObject("ga").getString("uid"));
    }

    @Test
    public void logOutAndSessionExpiry() throws Exception {
        signUp("Ann", "ann@example.com");
        Activity around = Robolectric.buildActivity(Missions.class, Intentor.getMissionsAround(app)).setup().get();
        // Logout goes through the options menu and a confirmation dialog, as a user would.
        clickMenu(around, app.getString(R.string.logout));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the sign-out", () -> !app.isUserLogged());
        assertEquals(LHTabHost.class.getName(),
                shadowOf(around).getNextStartedActivity().getComponent().getClassName());

        // the server restarts and no longer knows the session
        Protocol.login(app, "ann@example.com", "secret1");
        // Stopping and starting a fresh server loses every session; the new server gets a new
        // port, so the preference is rewritten and onCreate reads it again.
        server.stop();
        server = LHServer.start();
        Prefs.write(app, Prefs.LH_SERVER, server.host());
        app.onCreate();
        Activity mine = Robolectric.buildActivity(Missions.class,
                Intentor.getMissionsActivity(app, app.getMe(), true, true)).setup().get();
        // The location fix makes the missions screen load, and the server's refusal of the stale
        // session is what signs the app out and opens the hero screen.
        giveLocation(52.52, 13.405);
        waitFor("the sign-out", () -> !app.isUserLogged());
        assertEquals("Your session has expired, please log in.", ShadowToast.getTextOfLatestToast());
        assertEquals(BecomeAHero.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInStoresTheSessionThatLaterCallsSend() throws Exception {
        String ann = signUp("Ann", "ann@example.com");
        // The user info's "_id" is an object holding "$oid", and that value must equal the id the
        // app keeps for the signed-in hero.
        assertEquals(ann, new JSONObject(Protocol.getUserInfo(app, ann)).getJSONObject("_id").getString("$oid"));
        // a new start of the app sends the stored session again
        NetworkManager.clearCookies();
        app.onCreate();
        assertNotNull(new JSONObject(Protocol.getSummary(app)));
    }

    @Test
    public void failedSignInAndMissingSession() throws Exception {
        signUp("Ann", "ann@example.com");
        signOut();
        // 401 marks a missing or unknown session, 400 a refused login; none of these may leave a
        // cookie or a signed-in state behind.
        assertEquals(401, status(() -> Protocol.getSummary(app)));
        assertEquals(400, status(() -> Protocol.login(app, "ann@example.com", "wrong")));
        assertEquals(401, status(() -> Protocol.verify(app, "no-such-session")));
        assertNull(app.getUserCookie());
        assertFalse(app.isUserLogged());

        // an answer without a body is a request error too
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 sends the 204 with no body, which NetworkManager must report as a
        // RequestException carrying that status.
        empty.createContext("/", ex -> ex.sendResponseHeaders(204, -1));
        empty.start();
        try {
            assertEquals(204, status(() -> NetworkManager.execute(new Request("http://127.0.0.1:" + empty.getAddress().getPort() + "/"))));
        } finally {
            empty.stop(0);
        }
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Runs the call and returns the status of the RequestException it throws; any other exception
     * propagates, and a call that returns normally fails the test.
     */
    private static int status(Call call) throws Exception {
        try {
            call.run();
        } catch (RequestException e) {
            return e.getStatusCode();
        }
        fail("the call succeeded");
        // Never reached, since fail throws, but the method must still return an int.
        return 0;
    }

    /**
     * Starts the tab host from the package's launch intent, as the home screen would.
     */
    private Activity launcher() {
        return Robolectric.buildActivity(LHTabHost.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    private static Location at(double lat, double lon) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** Clicks the button and opens the screen it starts. */
    private static <T extends Activity> T follow(Activity from, int button, Class<T> cls) {
        from.findViewById(button).performClick();
        // Peeks instead of taking, so the intent stays queued for the receiveResult calls that
        // hand the result back to this screen later.
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Fails if the click started any other screen; setup runs the new activity through create,
        // start and resume.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    private static void done(Activity a) {
        a.findViewById(R.id.btnDone).performClick();
    }

    private static void clickMenu(Activity a, String title) {
        MenuBuilder menu = new MenuBuilder(a);
        // Creating and then preparing the menu matters because items can be hidden in the prepare
        // step, and only visible items may be clicked.
        a.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle()) && item.isVisible()) {
                // Picks the first visible item with the title; without a match the test fails.
                menu.performItemAction(item, 0);
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** The page the web view shows last, where browse left it. */
    private static String pageUrl;

    /**
     * Plays the WebView: loads the url, following redirects and sending and keeping each host's
     * cookies, tells the activity's client that the page started and finished, and returns it.
     */
    private static String browse(WebView web, String url) throws Exception {
        CookieManager cookies = CookieManager.getInstance();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        HttpURLConnection c;
        while (true) {
            // Each hop opens a new connection with redirects off, so cookies set on one host reach
            // the next request to it.
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            String sent = cookies.getCookie(url);
            if (sent != null) {
                // Must be set before the header read below, which sends the request.
                c.setRequestProperty("Cookie", sent);
            }
            if (c.getHeaderField("Set-Cookie") != null) {
                cookies.setCookie(url, c.getHeaderField("Set-Cookie"));
            }
            // Only 302 is followed; any other status ends the loop and must then be 200.
            if (c.getResponseCode() != 302) {
                break;
            }
            url = c.getHeaderField("Location");
        }
        assertEquals(200, c.getResponseCode());
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Records the final address after redirects, which the form will be posted back to.
        pageUrl = url;
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return page;
    }

    /** Sends the page's form (method get) with its hidden fields and the typed ones. */
    private static void submit(WebView web, String page, String typed) throws Exception {
        // Only hidden inputs written with the attributes in exactly this order (type, name, value)
        // are found.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        StringBuilder query = new StringBuilder(typed);
        while (hidden.find()) {
            query.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), StandardCharsets.UTF_8));
        }
        browse(web, pageUrl.replaceAll("\\?.*", "") + "?" + query);
    }

    /** Signs in on the provider's page that the activity opens. */
    private static void signInOnPage(Activity a, String typed) throws Exception {
        WebView web = (WebView) a.findViewById(R.id.webview);
        // The activity's WebView has already been told which url to load, so that is where the
        // provider flow starts.
        submit(web, browse(web, shadowOf(web).getLastLoadedUrl()), typed);
    }
}
