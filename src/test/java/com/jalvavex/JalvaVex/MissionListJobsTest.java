/*
 * Tests the mission feeds under Robolectric: the launcher's tabs, the nearby, friends' and
 * worldwide lists, a hero's and a skill's missions, missions on the map, and picking a place.
 * Missions are posted straight through Protocol, the launcher is built from the package's launch
 * intent, and the activity inside the current tab is reached through the context of its content.
 * Lists are read from their adapters only while the content switcher shows its list child, so a
 * loading or empty screen gives no rows. Started activities are followed by building the class
 * their intent names, and geocoding answers come from one static list that the resetter clears
 * between tests.
 */
package com.jalvavex.JalvaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.activity.BaseLocationActivity;
import com.jalvavex.JalvaVex.activity.CallForHelp;
import com.jalvavex.JalvaVex.activity.LHTabHost;
import com.jalvavex.JalvaVex.activity.MissionDetail;
import com.jalvavex.JalvaVex.activity.Missions;
import com.jalvavex.JalvaVex.mission.MissionsOfSkillService;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.model.Skill;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.jalvavex.JalvaVex.view.SkillItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-11 and 17: the mission lists, missions on the map, picking a place on the map. */
@Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.NoSdkSandbox.class, MissionListJobsTest.Geocoding.class, TabHostShadows.EmbeddedActivity.class})
public class MissionListJobsTest extends AppTestBase {

    /**
     * The app builds a new Geocoder for each lookup on a background thread, out of reach of
     * Robolectric's per-instance ShadowGeocoder answers: this one gives every lookup the answer.
     */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Shared by every Geocoder instance. A test sets it before the lookup runs, and reset
         * empties it so one test's answer does not carry into the next.
         */
        static List<Address> answer = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // The same list for every point and any max, returned as it is; an empty list means no
            // address is known.
            return answer;
        }

        @Resetter
        public static void reset() {
            // Robolectric calls this between tests, so each test starts with no address.
            answer = new ArrayList<Address>();
        }
    }

    private Mission mission(String text, double lat, double lon, Skill... skills) throws Exception {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Posts at the given place with any number of skills and no picture, as the account
        // currently in use.
        return Protocol.createMission(app, text, l, null, Arrays.asList(skills), null, null);
    }

    private LHTabHost launch() {
        // The package's launch intent is used, so the tab host starts as it would from the
        // launcher.
        return Robolectric.buildActivity(LHTabHost.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    private static void showTab(Activity host, int index) {
        ((TabHost) host.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
    }

    /** The activity shown in the launcher's current tab. */
    private static Activity tab(Activity host) {
        View decor = ((TabHost) host.findViewById(android.R.id.tabhost)).getCurrentView();
        // The tab's current view holds the embedded activity's window. The first child of its
        // content frame was inflated with that activity, so that child's context is the activity.
        return (Activity) ((ViewGroup) decor.findViewById(android.R.id.content)).getChildAt(0).getContext();
    }

    private static Activity follow(Activity from) throws Exception {
        // Consumes the next started intent and then builds and sets up the activity its component
        // names. It throws if nothing was started or if that class is not an Activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static Dialog lastDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The last shown dialog is taken as the newest; an empty list throws
        // IndexOutOfBoundsException.
        return shown.get(shown.size() - 1);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows the list shows, built by its adapter. */
    private static List<View> rows(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.lvContent);
        List<View> out = new ArrayList<View>();
        // Child 1 of the content switcher is the list; any other child, such as child 2, the empty
        // view, gives no rows.
        if (((ViewAnimator) a.findViewById(R.id.vswContent)).getDisplayedChild() == 1) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // Rows are built from the adapter rather than read from attached children, so rows
                // outside the visible area are counted too.
                out.add(lv.getAdapter().getView(i, null, lv));
            }
        }
        return out;
    }

    /** The mission texts of the rows shown. */
    private static Set<String> requests(Activity a) {
        // A set drops order and duplicate texts, so the checks compare which missions are shown,
        // not how many or in what order.
        Set<String> out = new HashSet<String>();
        for (View row : rows(a)) {
            out.add(text(row, R.id.txtRequest));
        }
        return out;
    }

    private static Set<String> set(String... items) {
        return new HashSet<String>(Arrays.asList(items));
    }

    /** A fix far from the first, past the location manager's minimum time between updates. */
    private void laterFix(double lat, double lon) {
        // The looper clock is moved ahead 31 seconds before the new location is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Location loc = new Location(android.location.LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        // Both the wall time and the elapsed time are set to now, so the location carries the
        // current time.
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow delivers the location to whatever listeners are registered for the GPS
        // provider.
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    @Test
    public void missionsAround() throws Exception {
        signUp("Bea", "bea@example.org");
        // Two missions lie near the device's location and one is far away; only the near two
        // belong in the around list.
        mission("Water my plants", 52.521, 13.406);
        mission("Walk my dog", 52.519, 13.404);
        mission("Fix my bike", 48.85, 2.35);
        signUp("Ann", "ann@example.org");
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Alexanderplatz 1");
        address.setAddressLine(1, "Berlin");
        // Every lookup now returns this address, and the feed shows its lines joined by a comma
        // after "Near".
        Geocoding.answer = Arrays.asList(address);

        BaseActivity feed = (BaseActivity) tab(launch());
        giveLocation(52.52, 13.405);
        waitFor("the missions around", () -> requests(feed).equals(set("Water my plants", "Walk my dog")));
        waitFor("the address", () -> screen(feed).contains("Near Alexanderplatz 1, Berlin"));
        // only the first fix loads
        laterFix(48.85, 2.35);
        // Waiting for the progress bar to go away lets any load started by the second location
        // finish before the list is checked again.
        waitFor("quiet", () -> !feed.getActionBarView().isProgressVisible());
        assertEquals(set("Water my plants", "Walk my dog"), requests(feed));
    }

    @Test
    public void feedTabs() throws Exception {
        String ann = signUp("Ann", "ann@example.org");
        signUp("Bea", "bea@example.org");
        mission("Bea nearby", 52.52, 13.405);
        mission("Bea in Rome", 41.9, 12.5);
        signUp("Cid", "cid@example.org");
        // Nearby holds both near missions, and friends' holds only the befriended poster's two,
        // one of them far away.
        mission("Cid nearby", 52.521, 13.406);
        befriend("ann@example.org", ann, "bea@example.org");

        Activity feed = tab(launch());
        giveLocation(52.52, 13.405);
        waitFor("nearby", () -> requests(feed).equals(set("Bea nearby", "Cid nearby")));
        click(feed, R.id.btnFriendsMissions);
        waitFor("friends'", () -> requests(feed).equals(set("Bea nearby", "Bea in Rome")));
        click(feed, R.id.btnMissionsWorldwide);
        // Worldwide also includes the far mission, three in all.
        waitFor("worldwide", () -> requests(feed).size() == 3);

        signIn("bea@example.org");
        mission("Bea again", 52.52, 13.405);
        signIn("ann@example.org");
        synchronized (server) { // the server answers after the block
            click(feed, R.id.btnFriendsMissions);
            // The list still shows its old rows while the reload is held back, instead of being
            // emptied.
            assertEquals(set("Bea nearby", "Bea in Rome"), requests(feed));
        }
        // Once the lock is released, the reply arrives and the newly posted mission joins the
        // list.
        waitFor("friends' again", () -> requests(feed).contains("Bea again"));
    }

    @Test
    public void myActivity() throws Exception {
        signUp("Ann", "ann@example.org");
        mission("Need a ladder", 52.52, 13.405);
        Mission drill = mission("Need a drill", 52.52, 13.405);
        signUp("Bea", "bea@example.org");
        Protocol.replyToMission(app, drill, "I have a drill");
        signIn("ann@example.org");

        Activity host = launch();
        showTab(host, 1);
        Activity mine = tab(host);
        giveLocation(52.52, 13.405);
        // The wait ends once both of the signed-in person's missions appear as rows.
        waitFor("my missions", () -> rows(mine).size() == 2);
        for (View row : rows(mine)) {
            boolean replied = text(row, R.id.txtRequest).equals("Need a drill");
            // Each row shows the last reply, or the no-reply text when there is none, and the
            // unread mark appears only where someone replied.
            assertEquals(replied ? "I have a drill" : app.getString(R.string.no_reply_yet), text(row, R.id.txtLastReply));
            assertEquals(replied ? View.VISIBLE : View.GONE, row.findViewById(R.id.imgUnread).getVisibility());
        }
    }

    @Test
    public void emptyMyActivityHasItsOwnView() throws Exception {
        signUp("Ann", "ann@example.org");
        Activity host = launch();
        ViewAnimator feed = (ViewAnimator) tab(host).findViewById(R.id.vswContent);
        giveLocation(52.52, 13.405);
        // The feed with no missions still shows child 1, its list, while My Activity with none
        // shows child 2.
        waitFor("the empty feed list", () -> feed.getDisplayedChild() == 1);
        showTab(host, 1);
        ViewAnimator mine = (ViewAnimator) tab(host).findViewById(R.id.vswContent);
        waitFor("the empty view", () -> mine.getDisplayedChild() == 2);
    }

    @Test
    public void heroMissions() throws Exception {
        signUp("Bea", "bea@example.org");
        Mission hand = mission("Bea needs a hand", 52.52, 13.405);
        signUp("Ann", "ann@example.org");
        mission("Ann needs a ladder", 52.52, 13.405);
        mission("Ann needs a drill", 52.52, 13.405);
        Protocol.replyToMission(app, hand, "Coming");
        signIn("ann@example.org");

        Activity host = launch();
        showTab(host, 2);
        Activity profile = tab(host);
        // R.string.missions is a format string; with 2 it gives the profile's count for the two
        // missions posted by the signed-in person.
        waitFor("the profile", () -> screen(profile).contains(app.getString(R.string.missions, 2)));
        click(profile, R.id.btnMissions);
        Activity missions = follow(profile);
        giveLocation(52.52, 13.405);
        // Only missions posted by this person appear, not the one they replied to.
        waitFor("her missions", () -> requests(missions).equals(set("Ann needs a ladder", "Ann needs a drill")));
    }

    @Test
    public void skillMissions() throws Exception {
        signUp("Bea", "bea@example.org");
        mission("Mow my lawn", 52.52, 13.405, new Skill("Gardening"));
        Mission fence = mission("Paint my fence", 52.52, 13.405, new Skill("Painting"));
        signUp("Ann", "ann@example.org");
        // The skill is added to the account in use while it is still signed in.
        Protocol.addSkill(app, app.getMe(), new Skill("Gardening"));
        signIn("ann@example.org");

        Activity host = launch();
        showTab(host, 2);
        Activity profile = tab(host);
        ListView skills = (ListView) profile.findViewById(R.id.lvSkills);
        waitFor("the skill row", () -> skills.getChildCount() > 2);
        for (int i = 0; i < skills.getChildCount(); i++) {
            View row = skills.getChildAt(i);
            // Long-presses every row holding a skill and skips rows whose skill is null.
            if (row instanceof SkillItem && ((SkillItem) row).getSkill() != null) {
                row.performLongClick();
            }
        }
        ListView menu = ((AlertDialog) lastDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            // The long press opens a context-menu dialog; the item whose text matches
            // show_requests_with_skill is clicked by position.
            if (menu.getItemAtPosition(i).toString().equals(app.getString(R.string.show_requests_with_skill))) {
                menu.performItemClick(null, i, i);
            }
        }
        Activity missions = follow(profile);
        giveLocation(52.52, 13.405);
        waitFor("the skill's missions", () -> requests(missions).equals(set("Mow my lawn")));

        // a list for another skill, made before this one's download runs, keeps its own skill
        MissionsOfSkillService gardening = new MissionsOfSkillService(missions, app, 0, null,
                missions.getIntent().getStringExtra("com.jalvavex.JalvaVex.EXTRA_SKILL_ID"));
        // Constructing a second service for another skill must not change the first one's skill
        // id. doInBackground is then called directly and must return only the gardening mission.
        new MissionsOfSkillService(missions, app, 0, null, fence.getSkills().get(0).getId());
        assertEquals("Mow my lawn", gardening.doInBackground()[0].getText());
    }

    private static int pins(MapView map) {
        // Counts the items across all itemized overlays and ignores overlays of any other kind.
        int n = 0;
        for (Overlay o : map.getOverlays()) {
            if (o instanceof ItemizedOverlay) {
                n += ((ItemizedOverlay<?>) o).size();
            }
        }
        return n;
    }

    /** Taps the map just above its centre, on the pin of a point there. */
    private static void tapCentre(MapView map) {
        // Down and up at the same point, 10 ms apart, make a tap and not a drag.
        int x = map.getWidth() / 2, y = map.getHeight() / 2 - 1;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String balloon(MapView map) {
        // Reads the title of the balloon opened by the tap, and throws if there is none.
        return text(map, R.id.balloon_item_title);
    }

    // Native graphics mode makes draw render real pixels, which the screenshot checks below need.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void missionsOnMap() throws Exception {
        signUp("Bea", "bea@example.org");
        Mission plants = mission("Water my plants", 52.52, 13.405);
        mission("Walk my dog", 52.525, 13.405);
        signOut();

        // Signed out, the launcher starts another activity, and following it gives the around
        // list.
        BaseActivity around = (BaseActivity) follow(launch());
        Activity map;
        synchronized (server) { // the map opens while the missions still load
            giveLocation(52.52, 13.405);
            // The map button is pressed only after the activity has a location.
            waitFor("the fix", () -> ((BaseLocationActivity) around).getLocation() != null);
            around.getActionBarView().findViewById(R.id.btnMapView).performClick();
            map = follow(around);
        }
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        waitFor("the pins", () -> pins(mapView) == 2);
        // the pins show on the map, a marker standing on the mission's place at the centre
        Bitmap shot = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(shot));
        // A pixel taken from the pin drawable must appear 4 pixels above the centre and not 4
        // pixels below, so the pin is drawn above its point rather than centred on it.
        int pin = ((BitmapDrawable) map.getDrawable(R.drawable.ic_pin)).getBitmap().getPixel(12, 16);
        assertEquals(pin, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2 - 4));
        assertNotEquals(pin, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2 + 4));

        tapCentre(mapView);
        assertEquals("Water my plants", balloon(mapView));
        // Clicking the balloon opens the detail for the tapped mission, passing its id as an
        // extra.
        mapView.findViewById(R.id.balloon_inner_layout).performClick();
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(MissionDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(plants.getId(), detail.getStringExtra(BaseActivity.EXTRA_MISSION_ID));

        map.findViewById(R.id.actionBar).findViewById(R.id.btnMissionsInList).performClick();
        // The list button on the map's action bar just finishes the map.
        assertTrue(map.isFinishing());
    }

    @Test
    public void missionLocationOnMap() throws Exception {
        signUp("Bea", "bea@example.org");
        Mission dog = mission("Walk my dog", 52.525, 13.405);
        mission("Water my plants", 52.52, 13.405);
        Activity detail = Robolectric.buildActivity(MissionDetail.class, Intentor.getMissionDetail(app, dog)).setup().get();
        ListView lv = (ListView) detail.findViewById(R.id.lvMessages);
        waitFor("the mission", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // Row 0 of the messages is the mission itself; its location text opens a map showing only
        // that mission.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.txtLocation).performClick();
        MapView mapView = (MapView) follow(detail).findViewById(R.id.mapview);
        assertEquals(1, pins(mapView));
        tapCentre(mapView);
        assertEquals("Walk my dog", balloon(mapView));
    }

    @Test
    public void selectLocation() throws Exception {
        signUp("Ann", "ann@example.org");
        giveLocation(52.52, 13.405);
        Activity call = Robolectric.buildActivity(CallForHelp.class).setup().get();
        click(call, R.id.btnSetLocation);
        Activity select = follow(call);
        MapView mapView = (MapView) select.findViewById(R.id.mapview);
        // The picker opens centred on the device's location: 52.52 degrees is 52520000 in
        // micro-degrees.
        assertEquals(52520000, mapView.getMapCenter().getLatitudeE6());
        // drag the map 100 pixels to the right: its centre moves west
        int x = mapView.getWidth() / 2, y = mapView.getHeight() / 2;
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x + 100, y, 0));
        click(select, R.id.btnSelectLocation);

        Intent result = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        double lon = result.getDoubleExtra(BaseActivity.EXTRA_LONGITUDE, 0);
        // The result carries the map centre in degrees, that is the E6 value divided by 1E6, and
        // its longitude now lies west of the starting point.
        assertEquals(mapView.getMapCenter().getLatitudeE6() / 1E6, result.getDoubleExtra(BaseActivity.EXTRA_LATITUDE, 0), 1e-9);
        assertEquals(mapView.getMapCenter().getLongitudeE6() / 1E6, lon, 1e-9);
        assertTrue(lon < 13.405);
        assertTrue(select.isFinishing());
    }

    @Test
    public void noEnabledProviderAsksToEnableOne() throws Exception {
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        Activity around = Robolectric.buildActivity(Missions.class, Intentor.getMissionsAround(app)).setup().get();
        // With location off, opening the feed shows this toast at once, together with a dialog.
        assertEquals("Can not get your location!", ShadowToast.getTextOfLatestToast());
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper must run the click before the settings intent is recorded.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(around).getNextStartedActivity().getAction());
    }

    @Test
    public void failedLoadIsReported() throws Exception {
        Activity around = Robolectric.buildActivity(Missions.class, Intentor.getMissionsAround(app)).setup().get();
        // Stopping the server before the location arrives makes the load fail; the screen shows
        // the missions error and a connectivity toast.
        server.stop();
        giveLocation(52.52, 13.405);
        waitFor("the failure", () -> screen(around).contains(app.getString(R.string.missions_error)));
        assertEquals(app.getString(R.string.general_connectivity_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatedFeedKeepsItsTab() throws Exception {
        String ann = signUp("Ann", "ann@example.org");
        signUp("Bea", "bea@example.org");
        mission("Bea nearby", 52.52, 13.405);
        mission("Bea in Rome", 41.9, 12.5);
        befriend("ann@example.org", ann, "bea@example.org");
        ActivityController<Missions> c = Robolectric.buildActivity(Missions.class, Intentor.getMissionsAround(app)).setup();
        giveLocation(52.52, 13.405);
        waitFor("nearby", () -> requests(c.get()).equals(set("Bea nearby")));
        click(c.get(), R.id.btnFriendsMissions);
        waitFor("friends'", () -> requests(c.get()).size() == 2);

        c.recreate();
        // The recreated instance shows the friends' rows at once and still shows them after any
        // reload settles, so the friends' tab survives recreation.
        assertEquals(set("Bea nearby", "Bea in Rome"), requests(c.get()));
        waitFor("quiet", () -> !c.get().getActionBarView().isProgressVisible());
        assertEquals(set("Bea nearby", "Bea in Rome"), requests(c.get()));
    }
}
