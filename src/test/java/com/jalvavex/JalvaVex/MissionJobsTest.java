/*
 * Drives the mission screens end to end under Robolectric against the base class's server. Each
 * test signs people up, posts missions straight through Protocol, then opens activities, taps
 * their views and checks both the screen and what the server stores. When an activity starts
 * another, the test reads the started intent from the shadow, builds the callee from it, and hands
 * the callee's result back with returnTo, so the request intent must be kept until then.
 * Background work is awaited with waitFor, and the main looper is idled after dialog clicks so
 * that posted callbacks run before the next assertion.
 */
package com.jalvavex.JalvaVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.google.android.maps.GeoPoint;
import com.jalvavex.JalvaVex.activity.BecomeAHero;
import com.jalvavex.JalvaVex.activity.CallForHelp;
import com.jalvavex.JalvaVex.activity.CallForHelpSharing;
import com.jalvavex.JalvaVex.activity.CallForHelpSkills;
import com.jalvavex.JalvaVex.activity.Friends;
import com.jalvavex.JalvaVex.activity.LHTabHost;
import com.jalvavex.JalvaVex.activity.MissionDetail;
import com.jalvavex.JalvaVex.activity.Missions;
import com.jalvavex.JalvaVex.activity.SelectLocation;
import com.jalvavex.JalvaVex.activity.Skills;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.model.Skill;
import com.jalvavex.JalvaVex.picture.Picture;
import com.jalvavex.JalvaVex.picture.PictureUploader;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.jalvavex.JalvaVex.view.HeroItem;
import com.jalvavex.JalvaVex.view.LHMapView;
import com.jalvavex.JalvaVex.view.LHPictureView;
import com.jalvavex.JalvaVex.view.MissionItem;
import com.zalravio.wilda.cropimage.CropImage;
import com.zalravio.wilda.network.NetworkManager;
import com.zalravio.wilda.network.Request;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-16 of the plan: a mission's detail, delete, done, share, and the call for help. */
public class MissionJobsTest extends AppTestBase {

    /** A device's geocoder: it names a street after the place. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * An empty constructor, so building a Geocoder never runs the framework's own constructor;
         * the shadow keeps no state, so every instance answers alike.
         */
        @Implementation protected void __constructor__(Context context) {}

        /**
         * Reports a geocoder as available, so any check of isPresent passes.
         */
        @Implementation protected static boolean isPresent() {
            return true;
        }

        /**
         * Always returns one address and ignores max; its first line rounds the point to three
         * decimals, so 48.8566, 2.3522 gives "Street at 48.857, 2.352". Locale.US keeps the
         * decimal mark a dot whatever the default locale is.
         */
        @Implementation protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, String.format(Locale.US, "Street at %.3f, %.3f", lat, lon));
            return Arrays.asList(a);
        }
    }

    /**
     * Posts as the account currently in use, always at the same point and with no further fields.
     * A null picture becomes a null list rather than a list holding null.
     */
    private Mission post(String text, ArrayList<Skill> skills, Picture picture) throws Exception {
        Location l = new Location("test");
        l.setLatitude(52.52);
        l.setLongitude(13.405);
        return Protocol.createMission(app, text, l, picture == null ? null : Arrays.asList(picture), skills, null, null);
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so its
     * views exist and are attached when it is returned.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent i) {
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Consumes a recorded started intent, so a second call does not return the same one again; it
     * gives null when nothing was started.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The callee's result goes back to the caller that started it with this request. */
    private static void returnTo(Activity caller, Intent request, Activity callee) {
        // The shadow matches the request intent against the caller's started-for-result intents to
        // find the request code, so it must be the very intent the caller started. The callee need
        // not have finished; whatever it passed to setResult is delivered.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Opens the detail and lets its fetch of the mission finish. */
    private MissionDetail openDetail(Intent i) {
        MissionDetail d = start(MissionDetail.class, i);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Checking only that the entity is set could return while follow-up work is pending. The
        // wait also requires every task on AsyncTask's shared pool to have completed and the main
        // looper to have nothing queued.
        waitFor("the mission", () -> d.getEntityObject() != null && pool.getCompletedTaskCount() == pool.getTaskCount()
                && shadowOf(Looper.getMainLooper()).isIdle());
        return d;
    }

    private MissionDetail openDetail(String id) {
        // Opens by id alone, through the mission-id extra.
        return openDetail(new Intent(app, MissionDetail.class).putExtra(MissionDetail.EXTRA_MISSION_ID, id));
    }

    private static void confirm() {
        // Throws a NullPointerException if no alert dialog has been shown. The looper is idled so
        // that whatever the click posts runs before the test continues.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The items of the latest dialog's list (a submenu, a context menu). */
    private static List<String> dialogItems() {
        ListView lv = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> items = new ArrayList<String>();
        // Each item goes through String.valueOf, so non-string items are compared by their
        // toString and a null item becomes the text "null" instead of failing.
        for (int i = 0; i < lv.getCount(); i++) items.add(String.valueOf(lv.getItemAtPosition(i)));
        return items;
    }

    private static void tapDialogItem(String title) {
        ListView lv = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // indexOf gives -1 for a title that is not in the list, and getView then fails, so a
        // missing item stops the test at once. The clicked view is built from the adapter and does
        // not depend on the list having laid out its rows.
        int i = dialogItems().indexOf(title);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    private static void tapRow(ListView lv, Predicate<View> which) {
        // Clicks every attached child that the predicate accepts. Several matches are all clicked,
        // no match does nothing, and rows that are not currently children are never seen.
        for (int i = 0; i < lv.getChildCount(); i++) if (which.test(lv.getChildAt(i))) lv.getChildAt(i).performClick();
    }

    /** A real small JPEG file, served as a gallery app's content:// picture. */
    private Uri galleryPhoto(File file) throws Exception {
        // An 800 by 600 RGB image with one filled rectangle, written as a real JPEG to the given
        // file.
        BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(100, 100, 300, 200);
        ImageIO.write(img, "jpg", file);
        Uri uri = Uri.parse("content://gallery/photos/" + file.getName());
        // Each open makes a fresh stream, so repeated reads start at the beginning of the file. An
        // output stream from FileOutputStream truncates the file and rewrites it in place.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> open(file, false));
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(uri, () -> open(file, true));
        return uri;
    }

    /**
     * One helper serves both suppliers: the caller's target type picks the stream type, and a
     * mismatch would throw ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> T open(File file, boolean write) {
        try {
            return (T) (write ? new FileOutputStream(file) : new FileInputStream(file));
        } catch (IOException e) {
            // Wrapped as unchecked because a Supplier's get cannot throw a checked IOException.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void missionDetail() throws Exception {
        // Sign-ins alternate so the thread holds the mission and then two replies. The screen must
        // list them in that order, with the mission text first.
        signUp("Bea", "bea@x.org");
        Mission m = post("Fix my bike", null, null);
        signUp("Al", "al@x.org");
        Protocol.replyToMission(app, m, "I have a pump");
        signIn("bea@x.org");
        Protocol.replyToMission(app, m, "Great, come by");
        signIn("al@x.org");

        MissionDetail d = openDetail(m.getId());
        String s = screen(d);
        // A missing text gives -1, so the chained check below also fails when any of the three is
        // absent, not only when they are out of order.
        int mission = s.indexOf("Fix my bike"), first = s.indexOf("I have a pump"), second = s.indexOf("Great, come by");
        assertTrue(s, 0 <= mission && mission < first && first < second); // replies oldest first
        EditText reply = d.findViewById(R.id.edtReply);
        View send = d.findViewById(R.id.btnReply);
        // Both the view and the activity shadow are told that the reply box has focus before any
        // typing.
        reply.requestFocus(); // the person taps the reply box
        shadowOf(d).setCurrentFocus(reply);
        // Spaces alone count as empty for the send button; real text enables it.
        reply.setText("   ");
        assertFalse(send.isEnabled());
        reply.setText("On my way");
        assertTrue(send.isEnabled());
        send.performClick();
        // The box is emptied once the reply has gone through, which is what this wait watches.
        waitFor("the reply", () -> reply.length() == 0);
        // the list scrolls to its last row on a touch screen
        ListView lv = d.findViewById(R.id.lvMessages);
        // The last row is built from the adapter; its first two visible texts are the author's
        // display name and the message.
        List<String> last = visibleTexts(lv.getAdapter().getView(lv.getCount() - 1, null, lv));
        assertEquals("[Al Tester, On my way]", last.subList(0, 2).toString());
        // Three messages are stored on the server: the two earlier replies and this one.
        assertEquals(3, new JSONObject(Protocol.getMission(app, m.getId())).getJSONArray("messages").length());

        signOut();
        MissionDetail guest = openDetail(m.getId());
        // Signed out, opening the detail starts nothing by itself; only focusing the reply box
        // sends a guest to BecomeAHero.
        assertNull(shadowOf(guest).peekNextStartedActivity());
        guest.findViewById(R.id.edtReply).requestFocus();
        assertEquals(BecomeAHero.class.getName(), next(guest).getComponent().getClassName());
    }

    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.NoSdkSandbox.class, TabHostShadows.EmbeddedActivity.class})
    public void deleteMyMission() throws Exception {
        signUp("Bea", "bea@x.org");
        post("Walk my dog", null, null);
        Mission gone = post("Water my plants", null, null);
        LHTabHost host = start(LHTabHost.class, new Intent(app, LHTabHost.class));
        TabHost tabs = host.findViewById(android.R.id.tabhost);
        // Tab index 1 is My Activity. The list's context is the activity embedded in that tab, and
        // the screen is read from it later.
        tabs.getTabWidget().getChildTabViewAt(1).performClick(); // My Activity
        ListView lv = tabs.getCurrentView().findViewById(R.id.lvContent);
        Activity list = (Activity) lv.getContext();
        giveLocation(52.52, 13.405);
        waitFor("my missions", () -> screen(list).contains("Water my plants"));
        // Tapping the row starts the detail for a result through the host, which is why the
        // request is read from the host's shadow and not from the tab's.
        tapRow(lv, v -> ((MissionItem) v).getMission().getId().equals(gone.getId()));
        IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
        MissionDetail d = openDetail(open.intent);
        // The options menu is opened as if by the menu key; titles are compared with contentEquals
        // because getTitle returns a CharSequence, which need not be a String.
        d.openOptionsMenu(); // the menu key
        Menu menu = shadowOf(d).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("Delete".contentEquals(menu.getItem(i).getTitle())) ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
        }
        // confirm accepts the delete prompt. Once the detail is finishing, its result code and
        // data are handed to the tab host with the original request, so the tab's list can reload.
        confirm();
        waitFor("the delete", d::isFinishing);
        TabHostShadows.EmbeddedActivity.deliver(host, open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        waitFor("the list without it", () -> !screen(list).contains("Water my plants"));
        assertTrue(screen(list).contains("Walk my dog"));
        // getMyMissions gives the raw response text, so contains checks that the id appears
        // nowhere in it.
        assertFalse(Protocol.getMyMissions(app).contains(gone.getId()));
    }

    private String receivedSkills(String heroId) throws Exception {
        // Reads the hero's skills_provisional object and renders it through Skill.fromJSON's
        // toString, for example "[Plumbing]", or "[]" when it holds none.
        JSONObject js = new JSONObject(Protocol.getUserInfo(app, heroId)).getJSONObject("skills_provisional");
        return Skill.fromJSON(js).toString();
    }

    @Test
    public void markMyMissionDone() throws Exception {
        signUp("Bea", "bea@x.org");
        Mission m = post("Fix my sink", new ArrayList<Skill>(Arrays.asList(new Skill("Plumbing"))), null);
        String al = signUp("Al", "al@x.org");
        Protocol.replyToMission(app, m, "I can help");
        String cy = signUp("Cy", "cy@x.org");
        Protocol.replyToMission(app, m, "Me too");
        // Opened by the last person to sign up, who is not the owner, the detail hides the Mark
        // done button.
        assertEquals(View.GONE, openDetail(m.getId()).findViewById(R.id.btnMarkDone).getVisibility());

        signIn("bea@x.org");
        MissionDetail d = openDetail(m.getId());
        d.findViewById(R.id.btnMarkDone).performClick();
        ListView heroes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The hero list fills asynchronously, with one row for each person who replied, so the
        // test waits for both rows.
        waitFor("the heroes", () -> heroes.getChildCount() == 2);
        // signUp's return value is compared with the hero id, so it serves as that user's id.
        tapRow(heroes, v -> ((HeroItem) v).getHero().getId().equals(cy));
        confirm();
        waitFor("the mission done", d::isFinishing);
        // The status is read straight from the server. Each replier's provisional skills are then
        // read while signed in as that replier.
        assertEquals("COMPLETE", new JSONObject(Protocol.getMission(app, m.getId())).getString("status"));
        signIn("al@x.org");
        assertEquals("[Plumbing]", receivedSkills(al));
        signIn("cy@x.org");
        assertEquals("[]", receivedSkills(cy));
    }

    @Test
    public void shareMission() throws Exception {
        String bea = signUp("Bea", "bea@x.org");
        Mission m = post("Carry my sofa", null, null);
        signUp("Al", "al@x.org");
        signUp("Cy%", "cy@x.org"); // a name with a percent sign
        befriend("bea@x.org", bea, "al@x.org");
        befriend("bea@x.org", bea, "cy@x.org");
        // Attaches an fb uid to the signed-in account straight through the network layer. No other
        // service is attached, which is why only these three share choices appear.
        NetworkManager.execute(new Request(Protocol.getAttachUrl("fb")).addUrlParam("uid", "bea.fb"));
        signIn("bea@x.org");

        MissionDetail d = openDetail(m.getId());
        View share = d.findViewById(R.id.btnShareRequest);
        share.performClick();
        assertEquals("[Facebook, Email, With your friend]", dialogItems().toString()); // no Twitter linked
        tapDialogItem("Facebook");
        // The post reaches the server from background work, so the test waits for the fb post list
        // to fill.
        waitFor("the fb post", () -> !server.posts("fb").isEmpty());
        // The posted text is the owner's display name, a colon and the mission text.
        assertEquals("[Bea Tester: Carry my sofa]", server.posts("fb").toString());

        share.performClick();
        tapDialogItem("Email");
        // peek does not consume the intent, so next(d) still returns the chooser. Its EXTRA_INTENT
        // holds the wrapped ACTION_SEND intent.
        waitFor("the chooser", () -> shadowOf(d).peekNextStartedActivity() != null);
        Intent send = next(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Bea needs your help", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Carry my sofa"));

        share.performClick();
        tapDialogItem("With your friend");
        Intent pick = next(d);
        // The friend picker is built by hand from the captured intent; its result goes back to the
        // detail later with returnTo.
        Friends friends = start(Friends.class, pick);
        waitFor("the friends", () -> screen(friends).contains("Al Tester") && screen(friends).contains("Cy% Tester"));
        for (String friend : new String[] {"Al", "Cy%"}) {
            tapRow(friends.findViewById(R.id.lvContent), v -> v instanceof HeroItem && ((HeroItem) v).getHero().getName().equals(friend));
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Share this mission with " + friend + "?", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
            // The first friend is declined and the second accepted, so only the second should gain
            // the mission. The prompt must show the percent sign literally.
            prompt.getButton(friend.equals("Al") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Toasts are cleared first, so the wait below matches only a toast shown after the
        // picker's result comes back.
        ShadowToast.reset();
        returnTo(d, pick, friends);
        waitFor("the share", () -> app.getString(R.string.shared_successfully).equals(ShadowToast.getTextOfLatestToast()));
        signIn("cy@x.org");
        // Each friend's own mission list is read while signed in as that friend.
        assertTrue(Protocol.getMyMissions(app).contains(m.getId()));
        signIn("al@x.org");
        assertFalse(Protocol.getMyMissions(app).contains(m.getId()));
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void callForHelp() throws Exception {
        signUp("Bea", "bea@x.org");
        NetworkManager.execute(new Request(Protocol.getAttachUrl("fb")).addUrlParam("uid", "bea.fb"));
        CallForHelp c = start(CallForHelp.class, new Intent(app, CallForHelp.class));
        TextView count = c.findViewById(R.id.txtCharCount), address = c.findViewById(R.id.txtAddress);
        View submit = c.findViewById(R.id.btnNext);
        // The counter shows the characters left out of 500. The 21-character text leaves 479.
        assertEquals("500", count.getText().toString());
        ((EditText) c.findViewById(R.id.edtMission)).setText("Help me carry a piano");
        assertEquals("479", count.getText().toString());
        // The text alone does not enable submit. It becomes enabled only once a location arrives
        // and the geocoder shadow has named its street.
        assertFalse(submit.isEnabled());
        giveLocation(52.52, 13.405);
        waitFor("the address", () -> address.getText().toString().equals("Street at 52.520, 13.405"));
        assertTrue(submit.isEnabled());

        c.findViewById(R.id.btnSetLocation).performClick();
        Intent pick = next(c);
        SelectLocation map = start(SelectLocation.class, pick);
        ((LHMapView) map.findViewById(R.id.mapview)).getController().setCenter(new GeoPoint(48856600, 2352200));
        // The GeoPoint is in micro-degrees, so it is 48.8566, 2.3522, and the shadow rounds that
        // to "Street at 48.857, 2.352".
        map.findViewById(R.id.btnSelectLocation).performClick();
        returnTo(c, pick, map);
        waitFor("the picked address", () -> address.getText().toString().equals("Street at 48.857, 2.352"));

        c.findViewById(R.id.btnAddPhoto).performClick();
        // Choosing the gallery starts a pick. Its result is fed back with the content URI of a
        // real JPEG, after which the activity starts the crop screen.
        tapDialogItem(app.getString(R.string.select_from_gallery));
        File photo = new File(app.getFilesDir(), "piano.jpg");
        shadowOf(c).receiveResult(next(c), Activity.RESULT_OK, new Intent().setData(galleryPhoto(photo)));
        Intent crop = next(c);
        CropImage cropper = start(CropImage.class, crop);
        cropper.findViewById(com.zalravio.wilda.R.id.save).performClick();
        returnTo(c, crop, cropper);
        // Once the crop result is returned, the attached picture is visible on the form.
        assertEquals(View.VISIBLE, c.findViewById(R.id.imgAttachedPicture).getVisibility());

        c.findViewById(R.id.btnAddSkills).performClick();
        Intent toSkills = next(c);
        CallForHelpSkills skills = start(CallForHelpSkills.class, toSkills);
        ((ListView) skills.findViewById(R.id.lstSkills)).getChildAt(0).performClick(); // the add row
        Intent toSearch = next(skills);
        Skills search = start(Skills.class, toSearch);
        AutoCompleteTextView edtSkill = search.findViewById(R.id.edtSkill);
        edtSkill.setText("Piano moving");
        // An unknown skill gives a single suggestion row for creating it. Calling the listener at
        // position 0 picks that row without needing a shown dropdown.
        waitFor("the new-skill row", () -> edtSkill.getAdapter().getCount() == 1);
        edtSkill.getOnItemClickListener().onItemClick(null, null, 0, 0);
        returnTo(skills, toSearch, search);
        skills.findViewById(R.id.btnDone).performClick();
        // The skills screen returns to the form only after Done, carrying the newly created skill.
        returnTo(c, toSkills, skills);

        c.findViewById(R.id.btnSharing).performClick();
        ListView sharing = start(CallForHelpSharing.class, next(c)).getListView();
        sharing.performItemClick(sharing.getChildAt(1), 1, 1); // Publish on Facebook

        submit.performClick();
        waitFor("the mission", c::isFinishing);
        // The test made only one mission, so the first entry of the MISSION array is the one just
        // submitted.
        JSONObject m = new JSONObject(Protocol.getMyMissions(app)).getJSONArray("MISSION").getJSONObject(0);
        assertEquals("Help me carry a piano", m.getString("full_text"));
        // The stored place is the one picked on the map, not the device's location, together with
        // its geocoded address and the new skill.
        assertEquals(48.8566, m.getDouble("location_lat_post"), 1e-6);
        assertEquals("Street at 48.857, 2.352", m.getString("address"));
        assertEquals("[Piano moving]", Skill.fromJSON(m.getJSONObject("skills")).toString());
        assertEquals("[Bea Tester: Help me carry a piano]", server.posts("fb").toString());

        // The upload service's intent is captured now so that the upload can be run by hand after
        // the detail shows its pending state.
        Intent upload = shadowOf(app).getNextStartedService();
        LHPictureView shown = openDetail(m.getJSONObject("_id").getString("$oid")).findViewById(R.id.imgPicture);
        View bar = shown.findViewById(com.zalravio.wilda.R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(PictureUploader.class, upload).create().startCommand(0, 1);
        waitFor("the upload", () -> shown.getPicture().isReady() && bar.getVisibility() != View.VISIBLE);
        assertFalse(JalvaVex.gPicturesForUpload.containsKey(shown.getPicture().getUrl())); // it leaves the queue
        // The bytes served at the picture's URL must match the local file exactly.
        try (InputStream in = new URL(shown.getPicture().getUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void markDoneWhenNobodyHelped() throws Exception {
        signUp("Bea", "bea@x.org");
        Mission m = post("Feed my cat", null, null);
        MissionDetail d = openDetail(m.getId());
        d.findViewById(R.id.btnMarkDone).performClick();
        // With no replies, Mark done shows a message instead of a hero list, and confirming it
        // still completes the mission.
        assertEquals(app.getString(R.string.nobody_helped_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor("the mission done", d::isFinishing);
        assertEquals("COMPLETE", new JSONObject(Protocol.getMission(app, m.getId())).getString("status"));
    }

    @Test
    public void replyToAMissionGoneMeanwhile() throws Exception {
        signUp("Bea", "bea@x.org");
        Mission m = post("Mow my lawn", null, null);
        MissionDetail d = openDetail(m.getId());
        Protocol.deleteMission(app, m); // from another device
        EditText reply = d.findViewById(R.id.edtReply);
        reply.setText("Still needed?");
        d.findViewById(R.id.btnReply).performClick();
        // A failed reply leaves the typed text in place, keeps only the mission's own row in the
        // list, and leaves the user signed in.
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "Posting your reply" closes
        assertEquals("Still needed?", reply.getText().toString());
        assertEquals(1, ((ListView) d.findViewById(R.id.lvMessages)).getCount());
        assertTrue(app.isUserLogged());
    }

    @Test
    public void callForHelpWithoutAnAddress() throws Exception {
        signUp("Bea", "bea@x.org");
        CallForHelp c = start(CallForHelp.class, new Intent(app, CallForHelp.class));
        ((EditText) c.findViewById(R.id.edtMission)).setText("Find my keys");
        giveLocation(52.52, 13.405); // the geocoder knows no address here
        TextView address = c.findViewById(R.id.txtAddress);
        // Without an address, the field falls back to the raw coordinates formatted with %f, for
        // example "52.520000; 13.405000".
        waitFor("the coordinates", () -> address.getText().toString().equals(String.format("%f; %f", 52.52, 13.405)));
        c.findViewById(R.id.btnNext).performClick();
        waitFor("the mission", c::isFinishing);
        // isNull is true both for a missing key and for a JSON null, so the mission carries no
        // address either way.
        assertTrue(new JSONObject(Protocol.getMyMissions(app)).getJSONArray("MISSION").getJSONObject(0).isNull("address"));
    }

    @Test
    public void pictureUploads() throws Exception {
        signUp("Bea", "bea@x.org");
        // Each post starts an upload service, and its intent is captured straight away so that
        // each intent pairs with its picture.
        Picture expired = new Picture(app, galleryPhoto(new File(app.getFilesDir(), "a.jpg")));
        Picture lost = new Picture(app, galleryPhoto(new File(app.getFilesDir(), "b.jpg")));
        post("Lend me a drill", null, expired);
        Intent expiredUpload = shadowOf(app).getNextStartedService();
        post("Lend me a saw", null, lost);
        Intent lostUpload = shadowOf(app).getNextStartedService();
        // The file handles are taken before any upload runs, because afterwards the test checks
        // whether each file was deleted.
        File expiredFile = expired.getFile(), lostFile = lost.getFile();
        Protocol.uploadPicture(expired, null); // an earlier upload used its key up
        Robolectric.buildService(PictureUploader.class, expiredUpload).create().startCommand(0, 1);
        // A refused upload shows the failure toast, marks the picture failed and deletes its local
        // file.
        waitFor("the refusal's toast", () -> app.getString(R.string.picture_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(expired.isFailed());
        assertFalse(expiredFile.exists()); // no retry for an expired key

        server.stop();
        // With the server stopped, the upload fails to connect: the picture is still marked
        // failed, but its file stays.
        Robolectric.buildService(PictureUploader.class, lostUpload).create().startCommand(0, 1);
        waitFor("the failure", lost::isFailed);
        assertTrue(lostFile.exists()); // kept for a retry
    }
}
