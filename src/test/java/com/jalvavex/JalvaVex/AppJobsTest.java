/*
 * Exercises the settings screens, the action bar, the dashboard routes and the messages screen,
 * and checks the rules of the background job runner and the committed resource ids. Screens are
 * built with Robolectric and clicked, and started reads which screen each click opened. Menus and
 * preferences are driven directly through their callbacks, since no menu panel or list view is on
 * screen. The async test checks that a job ends in onPostExecute exactly once, after a result, a
 * failure or a cancel.
 */
package com.jalvavex.JalvaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.jalvavex.JalvaVex.activity.CallForHelp;
import com.jalvavex.JalvaVex.activity.Dashboard;
import com.jalvavex.JalvaVex.activity.LHTabHost;
import com.jalvavex.JalvaVex.activity.Messages;
import com.jalvavex.JalvaVex.activity.Missions;
import com.jalvavex.JalvaVex.activity.PreferencesMain;
import com.jalvavex.JalvaVex.activity.Profile;
import com.jalvavex.JalvaVex.activity.Settings;
import com.jalvavex.JalvaVex.activity.BecomeAHero;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Prefs;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.jalvavex.JalvaVex.view.ActionBar;
import com.urbanairship.push.PushManager;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.controller.IAsyncController;
import com.zalravio.wilda.network.RequestException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 26 (settings), 27 (action bar), 28 (dashboard and messages), and the async job's rules. */
public class AppJobsTest extends AppTestBase {

    /**
     * Takes the intent off the queue, so each call sees only what the latest click started;
     * returns null if nothing was started.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Clicks the options-menu item with the given title, as the menu panel does. */
    private static void clickMenu(Activity a, int title) {
        RoboMenu menu = new RoboMenu(a);
        // Builds and prepares the menu the way the system would, then clicks the first item whose
        // title equals the string resource.
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(a.getString(title))) {
                ((RoboMenuItem) menu.getItem(i)).click();
                return;
            }
        }
        throw new AssertionError("no menu item " + a.getString(title));
    }

    @Test
    public void settingsFromTheOptionsMenu() throws Exception {
        signUp("Ann", "ann@example.org");
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        clickMenu(d, R.string.settings);
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(PreferencesMain.class.getName(), next.getComponent().getClassName());

        PreferenceActivity p = Robolectric.buildActivity(PreferencesMain.class, next).setup().get();
        // The application is not debuggable here, so the server picker must be absent.
        assertNull("server list is for debug builds only", p.findPreference("server"));
        // the boxes open unticked, as push, sound and vibration start off
        clickPreference(p, "notifications");
        // The first click ticks the box and must switch push on through PushManager, and a second
        // click switches it off again.
        assertTrue(((CheckBoxPreference) p.findPreference("notifications")).isChecked());
        assertTrue(PushManager.shared().getPreferences().isPushEnabled());
        clickPreference(p, "notifications");
        assertFalse(PushManager.shared().getPreferences().isPushEnabled());
        clickPreference(p, "notifications_sound");
        assertTrue(PushManager.shared().getPreferences().isSoundEnabled());
        clickPreference(p, "notifications_vibrate");
        assertTrue(PushManager.shared().getPreferences().isVibrateEnabled());
        // The about entry shows the version string filled with the app's version name.
        assertEquals(app.getString(R.string.version, "1.0"), p.findPreference("about").getSummary());
    }

    private static void clickPreference(PreferenceActivity p, String key) {
        // Clicks through the screen's own item listener with the adapter position, which is what a
        // tap in the list would send.
        p.getPreferenceScreen().onItemClick(null, null, indexOf(p, key), 0);
    }

    private static int indexOf(PreferenceActivity p, String key) {
        android.widget.ListAdapter adapter = p.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Positions come from the root adapter, so they count every preference in the flat
            // list.
            if (key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void debugBuildsPickTheServer() throws Exception {
        signUp("Ann", "ann@example.org");
        // The flag is set on the shared application info and cleared in finally, so the release
        // check below sees a normal build.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            PreferenceActivity p = Robolectric.buildActivity(PreferencesMain.class).setup().get();
            assertNotNull(p.findPreference("server"));

            // the debug server picker screen: another server logs out and reopens the dashboard
            Prefs.write(app, Prefs.LH_SERVER, "api.server.example");
            Settings s = Robolectric.buildActivity(Settings.class).setup().get();
            assertEquals(View.VISIBLE, s.findViewById(R.id.llServer).getVisibility());
            Spinner servers = (Spinner) s.findViewById(R.id.spnServers);
            assertEquals(4, servers.getCount());
            // Choosing index 1 must store that host both in preferences and in Protocol.HOST, sign
            // the hero out and reopen the tab host.
            servers.getOnItemSelectedListener().onItemSelected(servers, null, 1, 1);
            assertEquals("travail.server.example", Prefs.read(app, Prefs.LH_SERVER));
            assertEquals("travail.server.example", Protocol.HOST);
            assertFalse(app.isUserLogged());
            assertEquals(LHTabHost.class.getName(), started(s));
        } finally {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        Settings release = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(View.GONE, release.findViewById(R.id.llServer).getVisibility());
    }

    @Test
    public void actionBarTitleNewMissionAndSpinner() throws Exception {
        // guest: the title leads to the missions around; the spinner shows while they load
        Messages m = Robolectric.buildActivity(Messages.class).setup().get();
        m.findViewById(R.id.lblTitle).performClick();
        assertEquals(Missions.class.getName(), started(m));

        Missions missions = Robolectric.buildActivity(Missions.class).setup().get();
        ActionBar bar = missions.getActionBarView();
        // The spinner is checked inside the block; leaving it lets the load end, after which the
        // spinner must go.
        synchronized (server) { // holds the server's requests back while the load runs
            giveLocation(52.52, 13.405);
            waitFor("the spinner", bar::isProgressVisible);
        }
        waitFor("the spinner to go", () -> !bar.isProgressVisible());
        // taken off its window and put back twice, the bar still hears of background work
        ViewGroup parent = (ViewGroup) bar.getParent();
        int at = parent.indexOfChild(bar);
        // Detaching and reattaching the bar twice checks that its progress listening survives
        // repeated window attach and detach.
        for (int i = 0; i < 2; i++) {
            parent.removeView(bar);
            parent.addView(bar, at);
        }
        // The spinner follows the progress broadcasts: shown for true, hidden for false.
        missions.sendBroadcast(Intentor.getProgress("work", true));
        waitFor("the spinner again", bar::isProgressVisible);
        missions.sendBroadcast(Intentor.getProgress("work", false));
        waitFor("the spinner to go again", () -> !bar.isProgressVisible());

        // signed in: the title leads to the dashboard, the new-mission button to a call for help
        signUp("Ann", "ann@example.org");
        Messages signedIn = Robolectric.buildActivity(Messages.class).setup().get();
        signedIn.findViewById(R.id.lblTitle).performClick();
        assertEquals(LHTabHost.class.getName(), started(signedIn));
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        d.getActionBarView().findViewById(R.id.btnNewMission).performClick();
        assertEquals(CallForHelp.class.getName(), started(d));
    }

    @Test
    public void dashboardRoutesAndMessagesOpen() throws Exception {
        Dashboard guest = Robolectric.buildActivity(Dashboard.class).setup().get();
        // A guest dashboard forwards to the missions around as soon as it opens.
        assertEquals(Missions.class.getName(), started(guest)); // guests go to the missions around
        guest.findViewById(R.id.btnProfile).performClick();
        assertEquals(BecomeAHero.class.getName(), started(guest));

        signUp("Ann", "ann@example.org");
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Signed in, the dashboard stays open and each of its buttons starts its own screen.
        assertNull(started(d));
        d.findViewById(R.id.edtMission).performClick();
        assertEquals(CallForHelp.class.getName(), started(d));
        d.findViewById(R.id.btnMissionsAround).performClick();
        assertEquals(Missions.class.getName(), started(d));
        d.findViewById(R.id.btnProfile).performClick();
        assertEquals(Profile.class.getName(), started(d));
        d.findViewById(R.id.btnMessages).performClick();
        Intent messages = shadowOf(d).getNextStartedActivity();
        assertEquals(Messages.class.getName(), messages.getComponent().getClassName());
        Messages m = Robolectric.buildActivity(Messages.class, messages).setup().get();
        assertTrue(m.hasActionBar());
    }

    /** The async job: success, failure and cancel each end in onPostExecute, with one outcome. */
    @Test
    public void asyncJobDeliversOneOutcome() throws Exception {
        List<String> log = new ArrayList<String>();
        new AsyncManager<>(new Recorder(log, null)).execute("a");
        new AsyncManager<>(new Recorder(log, new RequestException(500, new Exception("down")))).execute("b");
        // Four entries: job "a" logs "done a" and "post", job "b" logs "failed 500" and "post";
        // the two jobs may finish in either order, so presence is checked rather than sequence.
        waitFor("both jobs", () -> log.size() == 4);
        assertTrue(log.toString(), log.containsAll(List.of("done a", "post", "failed 500")));

        log.clear();
        // The latch holds the job in the background so the cancel arrives while it is still
        // running.
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        AsyncManager<String, String> task = new AsyncManager<>(new Recorder(log, null) {
            @Override
            public String doInBackground(String... args) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    return "interrupted";
                }
                return "late";
            }
        });
        task.execute("c");
        // Cancelling with interrupt wakes the await, so the job returns "interrupted"; countDown
        // releases it as "late" if it was not interrupted. Either way the log must hold only
        // "post", with no result and no failure.
        task.cancel(true);
        hold.countDown();
        waitFor("the cancelled job", () -> log.contains("post"));
        assertEquals(List.of("post"), log);
    }

    /**
     * Logs each callback it receives as text; a non-null failure makes doInBackground throw that
     * same exception instead of returning its first argument.
     */
    private static class Recorder implements IAsyncController<String, String> {
        private final List<String> mLog;
        private final RequestException mFailure;

        Recorder(List<String> log, RequestException failure) {
            mLog = log;
            mFailure = failure;
        }

        /**
         * Left empty on purpose so only the outcome callbacks reach the log.
         */
        public void onPreExecute() {
        }

        public String doInBackground(String... args) throws RequestException {
            if (mFailure != null) {
                throw mFailure;
            }
            return args[0];
        }

        public void onBackgroundJobComplete(String result) {
            mLog.add("done " + result);
        }

        public void onFailure(RequestException e) {
            mLog.add("failed " + e.getStatusCode());
        }

        public void onPostExecute() {
            mLog.add("post");
        }
    }

    /** Every resource that exists carries the id the committed R.java gives it. */
    @Test
    public void resourcesKeepTheCommittedIds() throws Exception {
        // Compares each R field with the id the packaged resources give its name, so a resource
        // renumbered since R.java was committed fails here.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int found = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // R.styleable is skipped: it holds attribute arrays and indexes, not resource ids.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field f : type.getFields()) {
                int actual = res.getIdentifier(f.getName(), type.getSimpleName(), app.getPackageName());
                // getIdentifier returns 0 for names with no packaged resource, and those are not
                // counted.
                if (actual != 0) {
                    assertEquals(type.getSimpleName() + "/" + f.getName(),
                            Integer.toHexString(f.getInt(null)), Integer.toHexString(actual));
                    found++;
                }
            }
        }
        // Requiring many matches keeps the test from passing when lookups find nothing at all.
        assertTrue(found > 300);
    }
}
