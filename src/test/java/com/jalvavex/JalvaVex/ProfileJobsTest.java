/*
 * Robolectric tests that drive the app's profile, friend, skill and picture screens against the
 * test server. Each test sets up heroes through Protocol calls; each join leaves the newest hero
 * signed in, and login switches the session. It then builds activities from the intents the
 * screens start, waits on their text through screen and waitFor, and clicks rows found by their
 * text. Results go back through receiveResult. Every getNextStartedActivity or
 * getNextStartedService call consumes one queued start, so the helpers must read them in the order
 * the app starts them. The hero helper re-reads from the server on every call, so assertions check
 * what the server holds.
 */
package com.jalvavex.JalvaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.activity.LHTabHost;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Invitation;
import com.jalvavex.JalvaVex.model.Skill;
import com.jalvavex.JalvaVex.picture.Picture;
import com.jalvavex.JalvaVex.picture.PictureUploader;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Prefs;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.jalvavex.JalvaVex.view.HeroItem;
import com.jalvavex.JalvaVex.view.SkillItem;
import com.jalvavex.JalvaVex.view.UserListItem;
import com.zalravio.wilda.network.NetworkManager;
import com.zalravio.wilda.network.Request;
import com.zalravio.wilda.picture.PictureView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18-25 (profiles, friends, skills, pictures), then rules they rest on. The tall screen lays out every row. */
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends AppTestBase {

    /**
     * The library's spinner id, used to find the loading spinner inside a picture view in a list
     * row.
     */
    private static final int SPINNER = com.zalravio.wilda.R.id.spinner;

    @Test
    public void job18_profile() throws Exception {
        String b = join("Bea");
        join("Cid");
        String a = join("Ann");
        Protocol.addSkill(app, app.getMe(), new Skill("Cooking"));
        mission("Need a ladder");
        mission("Walk my dog");
        // Ann is signed in here, so she invites Bea and Bea accepts, which gives Ann one friend;
        // befriend then signs Ann back in.
        befriend(a, b);
        login("Cid");
        // Cid's invitation to Ann stays unanswered for the whole test.
        Protocol.addFriend(app, hero(a));
        login("Bea");
        // With Bea signed in, both skills go to Ann as skills given to her rather than as her own,
        // so they show with Add and Ignore.
        Protocol.addSkill(app, hero(a), new Skill("Plumbing"));
        Protocol.addSkill(app, hero(a), new Skill("Singing"));
        login("Ann");

        Activity p = start(Intentor.getProfile(app, app.getMe()));
        waitFor("the profile", () -> loaded(p));
        assertEquals("JalvaVex | Ann Tester | Missions: 2 | Friends: 1 | 1 | Skills given to you | Plumbing | Add | Ignore"
                + " | Singing | Add | Ignore | Skills: 1 | Add a skill | Cooking", screen(p));
        row(p, "Plumbing", SkillItem.class).findViewById(R.id.btnAccept).performClick();
        row(p, "Singing", SkillItem.class).findViewById(R.id.btnIgnore).performClick();
        // The answers change only the skill rows; the 1 before the skills section stays as it was.
        waitFor("the answers", () -> screen(p).endsWith("| 1 | Skills: 2 | Add a skill | Cooking | Plumbing"));
        assertEquals(Arrays.asList("Cooking", "Plumbing"), skillTexts(a));
        // Ignoring Singing must remove it from the received list without adding it to her skills.
        assertTrue(hero(a).getReceivedSkills().isEmpty());
    }

    /**
     * Runs with the listed TabHostShadows classes as the shadows for the tab host, so LHTabHost
     * can be set up and its tabs clicked.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.NoSdkSandbox.class, TabHostShadows.EmbeddedActivity.class})
    public void job19_myProfile() throws Exception {
        join("Bea");
        Protocol.addSkill(app, app.getMe(), new Skill("Knitting socks"));
        String a = join("Ann");
        Protocol.addSkill(app, app.getMe(), new Skill("Cooking"));
        Activity host = Robolectric.buildActivity(LHTabHost.class).setup().get();
        TabHost tabs = host.findViewById(android.R.id.tabhost);
        // Tabs are zero-based, so index 2 is the third tab, which shows my profile.
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        // The tab's content lives in an embedded activity; the context of its skill list is that
        // activity, which screen and row need.
        Activity p = (Activity) tabs.getCurrentView().findViewById(R.id.lvSkills).getContext();
        waitFor("the profile", () -> screen(p).endsWith("Skills: 1 | Add a skill | Cooking"));

        // add a skill: the add row opens the search, whose first row offers the typed text as new
        row(p, "Add a skill", SkillItem.class).performClick();
        // Starts made inside the tab show up on the host's queue, not the profile's, so the intent
        // is read from the host and the result goes back to it.
        Intent search = shadowOf(host).getNextStartedActivity();
        Activity skills = start(search);
        AutoCompleteTextView edt = skills.findViewById(R.id.edtSkill);
        edt.setText("Knitting");
        // Two rows are expected. Row 0 offers the typed "Knitting" as a new skill, and row 1 is
        // Bea's existing "Knitting socks".
        waitFor("suggestions", () -> edt.getAdapter().getCount() == 2);
        assertEquals("Knitting socks", edt.getAdapter().getItem(1).toString());
        // Position 0 chooses the new-skill row; the listener is called directly with no views.
        edt.getOnItemClickListener().onItemClick(null, null, 0, 0); // a tap on the new-skill row
        shadowOf(host).receiveResult(search, shadowOf(skills).getResultCode(), shadowOf(skills).getResultIntent());
        waitFor("the new skill saved", () -> skillTexts(a).contains("Knitting"));
        // The new skill is listed before the older Cooking.
        assertTrue(screen(p).endsWith("Skills: 2 | Add a skill | Knitting | Cooking"));

        // remove a skill through its context menu
        assertTrue(row(p, "Cooking", SkillItem.class).showContextMenu());
        pick("Remove skill");
        waitFor("the skill removed", () -> skillTexts(a).equals(Arrays.asList("Knitting")));
        waitFor("the list without it", () -> screen(p).endsWith("Skills: 1 | Add a skill | Knitting"));

        // change the avatar: picture detail, a picture from the gallery, its crop, the upload
        changeAvatar(p, host, jpeg(Color.BLUE));
        runUpload();
        waitFor("the avatar uploaded", () -> hero(a).getAvatar().isReady());
        Bitmap uploaded = NetworkManager.execute(new Request(hero(a).getAvatar().getUrl())).getBitmap();
        // The 800-pixel-wide photo from jpeg reaches the server 640 wide after the crop.
        assertEquals(640, uploaded.getWidth());
        waitFor("the new avatar shown", () -> near(centre(p.findViewById(R.id.imgAvatar)), Color.BLUE));
    }

    @Test
    public void job19_avatarOnMyProfileOutsideTheTabs() throws Exception {
        String a = join("Ann");
        Activity p = start(Intentor.getProfile(app, app.getMe()));
        waitFor("my profile", () -> loaded(p));
        // a photo with data after its picture: longer than the crop written over it
        File photo = jpeg(Color.BLUE);
        // Appends 20000 zero bytes after the JPEG. If the crop were written over this file, any
        // leftover tail would end in 0 rather than the marker checked below.
        Files.write(photo.toPath(), new byte[20000], StandardOpenOption.APPEND);
        // Outside the tabs the profile starts the detail itself, so it is both the profile and the
        // starter.
        changeAvatar(p, p, photo);
        runUpload();
        waitFor("the avatar uploaded", () -> hero(a).getAvatar().isReady());
        byte[] held;
        // Reads the stored avatar bytes straight from its URL, so the whole stored file is checked
        // rather than a decoded bitmap.
        try (InputStream in = new URL(hero(a).getAvatar().getUrl()).openStream()) {
            held = in.readAllBytes();
        }
        // Checks that the stored file ends with the JPEG end marker 0xD9 and not with zero bytes
        // left over from the photo.
        assertEquals("a whole JPEG, ending at its end marker", (byte) 0xD9, held[held.length - 1]);
        assertEquals(640, BitmapFactory.decodeByteArray(held, 0, held.length).getWidth());
        waitFor("the new avatar shown", () -> near(centre(p.findViewById(R.id.imgAvatar)), Color.BLUE));
    }

    @Test
    public void job20_inviteAnotherHero() throws Exception {
        String b = join("Bea");
        join("Ann");
        // Ann is signed in and has no link to Bea, so the friends button reads "Add as friend".
        Activity p = start(Intentor.getProfile(app, hero(b)));
        waitFor("her profile", () -> loaded(p));
        assertEquals("JalvaVex | Bea Tester | Missions: 0 | Add as friend | Skills: 0", screen(p));
        p.findViewById(R.id.btnFriends).performClick();
        waitFor("the invitation sent", () -> "Invitation send.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("JalvaVex | Bea Tester | Missions: 0 | Invited | Skills: 0", screen(p));
        // hero(b) is read while Ann is signed in, so the relation is Bea's relation to Ann.
        assertEquals(Hero.EVariant.Pending, hero(b).getRelation());
    }

    @Test
    public void job21_friends() throws Exception {
        String b = join("Bea");
        String c = join("Cid");
        String d = join("Dan");
        String a = join("Ann");
        befriend(a, d);
        // A snapshot of Ann's stored user data before Bea and Cid invite her.
        String held = Prefs.read(app, Prefs.USER_DATA); // me before the invitations came
        for (String inviter : new String[] {"Bea", "Cid"}) {
            login(inviter);
            Protocol.addFriend(app, hero(a));
        }
        login("Ann");

        Activity p = start(Intentor.getProfile(app, app.getMe()));
        waitFor("my profile", () -> loaded(p));
        // Restoring the stale data makes the list open without the invitations. Waiting for "Cid
        // Tester" in friendsFrom then proves that the list's own download added them.
        app.updateUserData(held); // the list opens on the held data; its download adds the invitations
        Activity f = friendsFrom(p, "Cid Tester");
        assertEquals("JalvaVex | Add friends | Waiting for your answer | Bea Tester | Waiting for your answer | Confirm | Ignore"
                + " | Cid Tester | Waiting for your answer | Confirm | Ignore | Friends: 1 | Dan Tester | No skills yet :-(", screen(f));
        // Confirm on Bea and Ignore on Cid. Afterwards the invitations section is gone, and Bea
        // follows Dan in the friends list.
        row(f, "Bea Tester", HeroItem.class).findViewById(R.id.btnAccept).performClick();
        row(f, "Cid Tester", HeroItem.class).findViewById(R.id.btnIgnore).performClick();
        waitFor("the answers", () -> screen(f).equals("JalvaVex | Add friends | Friends: 2 | Dan Tester | No skills yet :-("
                + " | Bea Tester | No skills yet :-("));
        // Reads Ann with her friends through getUserInfoWithFriends so isFriend can be checked
        // against the server's answer.
        Hero me = BaseEntity.instanceFromJSON(Hero.class, app, new JSONObject(Protocol.getUserInfoWithFriends(app, a)));
        assertTrue(me.isFriend(hero(b)) && me.getInvitations().isEmpty());
        // Ignoring leaves Cid with no link to Ann at all, not a pending one.
        assertEquals(Hero.EVariant.Public, hero(c).getRelation());

        // Opened again, the stored data shows at once; the server's lock holds the download back
        // until that screen is laid out, and the fresh answer must still reach the list.
        Activity again;
        // Holding the server's lock blocks the list's download. The wait inside therefore sees
        // only the stored data, which still shows "Waiting for your answer". After release, the
        // download must replace it with the answered state.
        synchronized (server) {
            again = friendsFrom(p, "Waiting for your answer");
        }
        waitFor("the fresh friends", () -> screen(again).equals("JalvaVex | Add friends | Friends: 2"
                + " | Dan Tester | No skills yet :-( | Bea Tester | No skills yet :-("));
    }

    @Test
    public void job22_inviteFromProvider() throws Exception {
        join("Bea");
        // Each attach links the signed-in hero to a "tw" account, so Bea appears among Ann's
        // provider friends on JalvaVex.
        attach("tw", "bea-tw");
        join("Ann");
        attach("tw", "ann-tw");
        // Zed and Yan exist only as provider contacts; Yan is listed before Zed although Zed is
        // added first.
        server.addContact("tw", "Zed Outsider");
        server.addContact("tw", "Yan Other");

        Activity invite = start(Intentor.getAddFriends(app, false));
        invite.findViewById(R.id.btnFriendsTwitter).performClick();
        // The provider button starts the list activity; its intent is kept so it can be opened
        // again later.
        Intent listIntent = shadowOf(invite).getNextStartedActivity();
        Activity list = start(listIntent);
        waitFor("the provider's friends", () -> screen(list).equals("Friends on JalvaVex | Add all | Bea Tester | Add"
                + " | Friends not on JalvaVex | Invite all | Yan Other | Invite | Zed Outsider | Invite | Done"));
        find(list.getWindow().getDecorView(), "Invite all").performClick();
        // Invite all switches both outsiders to Invited.
        waitFor("all selected", () -> screen(list).endsWith("Yan Other | Invited | Zed Outsider | Invited | Done"));
        // Tapping Yan's button again takes her back out of the selection, and tapping Bea's adds
        // her, so the finish sends invitations to Zed and Bea.
        row(list, "Yan Other", UserListItem.class).findViewById(R.id.btnSelectHero).performClick();
        row(list, "Bea Tester", UserListItem.class).findViewById(R.id.btnSelectHero).performClick();
        list.findViewById(R.id.btnFinish).performClick();
        waitFor("the invitations sent", list::isFinishing);
        // The list's result code is passed back with no data, and the invite screen answers
        // RESULT_OK to whatever started it.
        shadowOf(invite).receiveResult(listIntent, shadowOf(list).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());

        // Reopening the same intent reloads from the server: Bea is Invited, so her Add all
        // disappears, and only Zed is Invited among the outsiders.
        Activity again = start(listIntent); // as the server now holds them
        waitFor("the invitations held", () -> screen(again).equals("Friends on JalvaVex | Bea Tester | Invited"
                + " | Friends not on JalvaVex | Invite all | Yan Other | Invite | Zed Outsider | Invited | Done"));
    }

    @Test
    public void job23_skillDetail() throws Exception {
        String a = join("Ann");
        Protocol.addSkill(app, app.getMe(), new Skill("Cooking"));
        // Two of the three missions carry Cooking, which gives the "2 missions" in the summary.
        mission("Cook dinner", new Skill("Cooking"));
        mission("Fix a tap");
        mission("Bake a cake", new Skill("Cooking"));
        Activity p = start(Intentor.getProfile(app, app.getMe()));
        waitFor("the profile", () -> screen(p).endsWith("Cooking"));
        row(p, "Cooking", SkillItem.class).performClick();
        Activity detail = start(shadowOf(p).getNextStartedActivity());
        waitFor("the skill's summary", () -> screen(detail).equals("Cooking | 2 missions"));

        detail.findViewById(R.id.btnSeeMissions).performClick();
        Intent shown = shadowOf(detail).getNextStartedActivity();
        assertEquals(BaseActivity.ACTION_VIEW_SKILL_MISSIONS, shown.getAction());
        // The skill id in the intent is Ann's first and only skill as the server holds it.
        assertEquals(hero(a).getSkills().get(0).getId(), shown.getStringExtra(BaseActivity.EXTRA_SKILL_ID));
        Activity missions = start(shown);
        // Gives the missions screen the same Berlin position that mission uses for every mission,
        // so the list waits on a position near them.
        giveLocation(52.52, 13.405);
        waitFor("the skill's missions", () -> screen(missions).contains("Bake a cake"));
        assertTrue(screen(missions).contains("Cook dinner"));
        // Fix a tap has no skill, so it must not appear among the skill's missions.
        assertFalse(screen(missions).contains("Fix a tap"));
    }

    @Test
    public void job24_pictureDetail() throws Exception {
        String b = join("Bea");
        uploadAvatar(Color.GREEN);
        join("Ann");

        // another hero's picture: shown, not editable
        Activity p = start(Intentor.getProfile(app, hero(b)));
        p.findViewById(R.id.imgAvatar).performClick();
        Activity view = start(shadowOf(p).getNextStartedActivity());
        // Another hero's picture opens without an edit button.
        assertEquals(View.GONE, view.findViewById(R.id.btnEdit).getVisibility());
        waitFor("her picture", () -> near(centre(view.findViewById(R.id.imgPicture)), Color.GREEN));

        // my own picture in edit mode: a photo from the camera, cropped, replaces it
        Picture mine = app.getMe().getAvatar();
        // Opens my own avatar with the edit flag set, which makes btnEdit usable.
        Activity edit = start(Intentor.getPictureView(app, mine, true));
        edit.findViewById(R.id.btnEdit).performClick();
        pick("Take a photo");
        Intent camera = shadowOf(edit).getNextStartedActivity();
        // The camera intent names the uri where the photo must be written; takePhoto stores a blue
        // photo under it.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        takePhoto(photo, Color.BLUE);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        crop(edit);
        assertTrue(edit.isFinishing());
        assertEquals(1, shadowOf(edit).getResultCode());
        // The avatar now points at the camera's uri, and its file holds the crop, not the 800-wide
        // photo.
        assertEquals(photo, mine.getLocalUri());
        Bitmap saved = BitmapFactory.decodeFile(mine.getFile().getPath());
        assertEquals(640, saved.getWidth());
        // (320, 320) lies within the 640-wide crop, so a blue pixel there shows the camera photo
        // was saved.
        assertTrue(near(saved.getPixel(320, 320), Color.BLUE));
    }

    @Test
    public void job25_picturesFromTheServer() throws Exception {
        String b = join("Bea");
        uploadAvatar(Color.GREEN);
        befriend(join("Ann"), b);

        // my friends list: a spinner while her avatar downloads, then the picture
        View inRow = row(myFriends("Bea Tester"), "Bea Tester", HeroItem.class).findViewById(R.id.imgAvatar);
        // The spinner is checked before any wait, so it must show while the avatar is still
        // downloading.
        assertEquals(View.VISIBLE, inRow.findViewById(SPINNER).getVisibility());
        waitFor("her avatar", () -> near(centre(inRow), Color.GREEN));

        // her profile: the same picture comes from the cache at once
        View avatar = start(Intentor.getProfile(app, hero(b))).findViewById(R.id.imgAvatar);
        // No wait here: the avatar downloaded for the friends row must come straight from the
        // cache.
        assertTrue(near(centre(avatar), Color.GREEN));

        // a picture that is not on the server shows the error image
        ((PictureView) avatar).loadUrl(Protocol.PROTOCOL_AND_HOST() + "/pictures/none.jpg");
        // Exact equality works here because centre returns a ColorDrawable's colour unchanged.
        waitFor("the error image", () -> centre(avatar) == Color.RED);
    }

    @Test
    public void heroParsing() throws Exception {
        // Marks "1" as the signed-in user, so parseHero("1", …) builds my own hero.
        Prefs.write(app, Prefs.USER_ID, "1");
        String[][] relations = {{"SELF", "Private"}, {"FRIEND", "Friend"}, {"PENDING", "Pending"}, {"NONE", "Public"}};
        for (String[] r : relations) {
            // Each server value maps to the EVariant named beside it, for example FRIEND to
            // Friend, whatever the hero's id.
            assertEquals(r[1], parseHero("2", r[0]).getRelation().name());
        }
        // skills given to accept count only on my own profile
        assertEquals(1, parseHero("1", "SELF").getReceivedSkills().size());
        assertEquals(0, parseHero("2", "FRIEND").getReceivedSkills().size());
    }

    @Test
    public void friendsAnswerThatFailsIsUndone() throws Exception {
        String b = join("Bea");
        String a = join("Ann");
        login("Bea");
        Protocol.addFriend(app, hero(a));
        login("Ann");
        Activity f = myFriends("Bea Tester");
        // Ann ignores Bea's invitation behind the list's back, so the list still shows it, and the
        // Confirm below fails on the server.
        Protocol.ignoreFriendshipInvitation(app, invitationFrom(b)); // answered meanwhile on another device
        row(f, "Bea Tester", HeroItem.class).findViewById(R.id.btnAccept).performClick();
        waitFor("the failure", () -> app.getString(R.string.general_connectivity_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed answer, the row returns to Confirm and Ignore and the friend count
        // stays at 0.
        assertEquals("JalvaVex | Add friends | Waiting for your answer | Bea Tester | Waiting for your answer | Confirm | Ignore"
                + " | Friends: 0", screen(f));
    }

    private Hero parseHero(String id, String relation) throws Exception {
        // A minimal hero JSON with single-quoted strings, which org.json accepts. It holds an id,
        // the relation and one given skill, Cooking.
        return BaseEntity.instanceFromJSON(Hero.class, app, new JSONObject("{'_id':{'$oid':'" + id + "'},'temporal_data':"
                + "{'relationship_to_me':'" + relation + "'},'skills_provisional':{'s':{'full_text':'Cooking'}}}"));
    }

    private String join(String name) throws Exception {
        // Each hero's address is derived from the name, so login can find the account from the
        // name alone.
        return signUp(name, name + "@x.org");
    }

    private void login(String name) throws Exception {
        // Uses the same address that join derives from the name.
        Protocol.login(app, name + "@x.org", "secret1");
    }

    /** The signed-in hero invites the other, who accepts. */
    private void befriend(String me, String other) throws Exception {
        // The invitation is sent while me is signed in. It is looked up after signing in as the
        // other hero, because invitationFrom reads the signed-in hero's invitations.
        Protocol.addFriend(app, hero(other));
        login(hero(other).getName());
        Protocol.acceptFriendshipInvitation(app, invitationFrom(me));
        login(hero(me).getName());
    }

    private Hero hero(String id) {
        try {
            // The checked exceptions are wrapped so hero can be called inside the lambdas passed
            // to waitFor.
            return BaseEntity.instanceFromJSON(Hero.class, app, new JSONObject(Protocol.getUserInfo(app, id)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The signed-in hero's open invitation from the inviter. */
    private String invitationFrom(String inviterId) {
        // Scans the signed-in hero's invitations, as the server holds them, for the first one
        // whose owner has the given id. It fails the test when there is none.
        for (Invitation inv : hero(app.getLoggedUserId()).getInvitations()) {
            if (inv.getOwner().getId().equals(inviterId)) {
                return inv.getId();
            }
        }
        throw new AssertionError("no invitation from " + inviterId);
    }

    private void mission(String text, Skill... skills) throws Exception {
        // Every mission is placed at the same Berlin point that job23 gives the device.
        Location l = new Location("test");
        l.setLatitude(52.52);
        l.setLongitude(13.405);
        Protocol.createMission(app, text, l, null, Arrays.asList(skills), null, "Berlin");
    }

    /** Attaches a provider account through the provider's sign-in page. */
    private void attach(String provider, String uid) throws Exception {
        // Sends the uid to the provider's attach URL, then reloads the signed-in user so the app
        // sees the linked account.
        NetworkManager.execute(new Request(Protocol.getAttachUrl(provider)).addUrlParam("uid", uid));
        app.initUser();
    }

    /** A profile shows its friends row once loaded. */
    private static boolean loaded(Activity profile) {
        // Profiles here show vswInvitation only once their data has loaded, so the tests wait on
        // its visibility.
        return profile.findViewById(R.id.vswInvitation).getVisibility() == View.VISIBLE;
    }

    /** My friends, opened from my profile, once they show the text. */
    private Activity myFriends(String text) throws Exception {
        Activity p = start(Intentor.getProfile(app, app.getMe()));
        waitFor("my profile", () -> loaded(p));
        return friendsFrom(p, text);
    }

    /** The friends the profile opens, once they show the text. */
    private static Activity friendsFrom(Activity profile, String text) throws Exception {
        profile.findViewById(R.id.btnFriends).performClick();
        // The friends activity is taken from the profile's own queue, so this helper only works
        // for profiles started outside the tabs.
        Activity f = start(shadowOf(profile).getNextStartedActivity());
        waitFor(text, () -> screen(f).contains(text));
        return f;
    }

    /** The hero's own skills as the server holds them. */
    private List<String> skillTexts(String heroId) {
        // Keeps the server's order, since the tests compare these lists element by element.
        return hero(heroId).getSkills().stream().map(Skill::getText).collect(Collectors.toList());
    }

    private void uploadAvatar(int color) throws Exception {
        Picture pic = new Picture(app, Uri.fromFile(jpeg(color)));
        // Sets a one-picture avatar for the signed-in hero; the bytes only reach the server once
        // runUpload runs the service.
        Protocol.setAvatar(app, app.getMe(), new ArrayList<Picture>(Arrays.asList(pic)));
        runUpload();
        waitFor("the avatar uploaded", () -> hero(app.getLoggedUserId()).getAvatar().isReady());
    }

    /**
     * Taps the profile's avatar, picks the photo from the gallery in the picture detail and saves
     * its crop; the detail's result goes back to the activity that started it.
     */
    private void changeAvatar(Activity profile, Activity starter, File photo) throws Exception {
        profile.findViewById(R.id.imgAvatar).performClick();
        // The detail's intent is queued on the starter: the host inside tabs, or the profile
        // itself otherwise.
        Intent detailIntent = shadowOf(starter).getNextStartedActivity();
        Activity detail = start(detailIntent);
        detail.findViewById(R.id.btnEdit).performClick();
        pick("From the gallery");
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        // Answers the gallery intent with the photo file's uri, as a gallery app would.
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(detail);
        assertTrue(detail.isFinishing());
        // Hands the detail's result code to the starter with no data.
        shadowOf(starter).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
    }

    /** Runs the upload service the app starts, as the device does. */
    private void runUpload() {
        // A one-element array lets the lambda store the service intent it finds while waitFor
        // polls.
        Intent[] started = new Intent[1];
        waitFor("the upload service", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // Builds the PictureUploader service from the intent the app started and runs one start
        // command, which does the upload in the test thread.
        Robolectric.buildService(PictureUploader.class, started[0]).create().startCommand(0, 1);
    }

    /** A photo as a gallery or camera leaves it. */
    private File jpeg(int color) throws Exception {
        // An 800 by 600 photo of one colour, saved as JPEG at quality 90 in the app's cache dir.
        // The crop later brings it to 640 wide.
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = File.createTempFile("photo", ".jpg", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Plays the camera and the media store: the photo is kept under the uri the app gave. */
    private void takePhoto(Uri uri, int color) throws Exception {
        // kept holds the current bytes of the uri. Reads stream them, and each written stream
        // replaces them when closed. A crop written back through the uri is therefore what the
        // next read sees.
        byte[][] kept = {Files.readAllBytes(jpeg(color).toPath())};
        ShadowContentResolver media = shadowOf(app.getContentResolver());
        media.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(kept[0]));
        media.registerOutputStreamSupplier(uri, () -> new ByteArrayOutputStream() {
            @Override public void close() { kept[0] = toByteArray(); }
        });
    }

    /** Saves the crop the activity started and hands its result back. */
    private static void crop(Activity from) throws Exception {
        Intent cropIntent = shadowOf(from).getNextStartedActivity();
        Activity c = start(cropIntent);
        // The library crop screen's save button finishes it with the cropped result.
        c.findViewById(com.zalravio.wilda.R.id.save).performClick();
        shadowOf(from).receiveResult(cropIntent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** The colour at the centre of what a picture view shows; 0 when it shows no picture. */
    private static int centre(View pictureView) {
        // A hidden image counts as no picture and gives 0.
        ImageView image = pictureView.findViewById(com.zalravio.wilda.R.id.picture);
        Object d = image.getVisibility() == View.VISIBLE ? image.getDrawable() : null;
        // Solid drawables, such as the red error image, give their own colour.
        if (d instanceof ColorDrawable) {
            return ((ColorDrawable) d).getColor();
        }
        Bitmap bmp = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // Bitmaps give the colour of their middle pixel, for example (400, 300) for an 800 by 600
        // bitmap. Anything else gives 0.
        return bmp == null ? 0 : bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    private static boolean near(int c, int e) {
        // Sums the per-channel distances and ignores alpha. A decoded blue of (0, 0, 250) is 5
        // from pure blue, so it passes. 0, meaning no picture, is 255 from blue, so it fails.
        return Math.abs(Color.red(c) - Color.red(e)) + Math.abs(Color.green(c) - Color.green(e))
                + Math.abs(Color.blue(c) - Color.blue(e)) < 60;
    }

    private static Activity start(Intent i) throws Exception {
        // A missing start fails with this message rather than a null pointer on the next line.
        assertNotNull("nothing was started", i);
        // Loads the activity class the intent names and runs it through create, start and resume
        // with that intent.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    /** Picks the item with the title in the menu shown. */
    private static void pick(String title) {
        // The latest dialog is taken to be the shown menu, an AlertDialog whose list items are
        // MenuItems.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) items.getAdapter().getItem(i)).getTitle())) {
                // performItemClick runs the list's item listener for that position, as a tap
                // would.
                items.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The row (of the given class) that shows the text. */
    private static <T extends View> T row(Activity a, String text, Class<T> cls) {
        // Finds the visible view with exactly this text, then climbs its parents to the nearest
        // one of the given class.
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null && !cls.isInstance(v)) {
            v = (View) v.getParent();
        }
        assertNotNull("no row with " + text + " in " + screen(a), v);
        return cls.cast(v);
    }

    private static View find(View v, String text) {
        // The search is depth-first in child order and returns the first visible match. A hidden
        // view and everything below it are skipped.
        boolean shown = v.getVisibility() == View.VISIBLE;
        View found = shown && v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
        for (int i = 0; found == null && shown && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }
}
