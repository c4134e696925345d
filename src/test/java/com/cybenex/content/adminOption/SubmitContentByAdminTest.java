/*
 * Runs an admin's post through two screens: HEPostStory hands its draft to SubmitContentByAdmin,
 * and that screen's result goes back to the story, which then posts to the server. setUp stores an
 * admin user and token, fills the story's title and description, and taps the admin options. It
 * builds the admin screen from the intent the story started. The tests pick audiences with pick(),
 * flip setting switches and submit through the menu handler. They then feed the admin result back
 * into the story with receiveResult and read what the server stored, counting only app-posted
 * contents through posted().
 */
package com.cybenex.content.adminOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.content.activities.HEPostStory;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.activities.UserGroupListActivity;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;
import testing.Waits;

/** An admin's post settings: the story hands on to them, they are checked, and the story is posted with them. */
@RunWith(RobolectricTestRunner.class)
public class SubmitContentByAdminTest {

    private StandInServer server;
    private HEPostStory story;
    /**
     * The story's request to the admin screen; its intent is reused later to route the admin
     * result back to the story.
     */
    private ShadowActivity.IntentForResult started;
    private SubmitContentByAdmin admin;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        // The user and token are stored before the story is built, so the story sees a signed-in
        // admin from the start.
        UserData user = new Gson().fromJson("{\"id\":101,\"firstName\":\"Ada\",\"admin\":true}", UserData.class);
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), user);
        NewPreferenceHelper.userToken = "token-ada";
        story = Robolectric.buildActivity(HEPostStory.class).setup().get();
        ((EditText) story.findViewById(R.id.post_title_input)).setText("Town hall");
        ((EditText) story.findViewById(R.id.post_description_input)).setText("Friday at 10");
        story.findViewById(R.id.v3_post_admin_options).performClick();
        // Takes the request the tap started, so the admin screen is built with exactly the extras
        // the story passed.
        started = shadowOf(story).getNextStartedActivityForResult();
        admin = Robolectric.buildActivity(SubmitContentByAdmin.class, started.intent).setup().get();
    }

    @After
    public void tearDown() {
        // userToken is static and would otherwise leak into later tests.
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    private CustomViewForTarget target(int id) {
        return admin.findViewById(id);
    }

    /** Opens a target's picker and answers it as the picker does. */
    private Intent pick(int targetId, String key, ArrayList<? extends android.os.Parcelable> picked) {
        // Tapping the target's field starts its picker; receiveResult then delivers the data to
        // the admin screen as a finished picker would. The picker intent is returned so a test can
        // check which screen was opened.
        target(targetId).getEdtTextView().performClick();
        ShadowActivity.IntentForResult picker = shadowOf(admin).getNextStartedActivityForResult();
        Intent data = new Intent().putParcelableArrayListExtra(key, picked);
        shadowOf(admin).receiveResult(picker.intent, Activity.RESULT_OK, data);
        return picker.intent;
    }

    private void submit() {
        // Calls the handler with a RoboMenuItem directly, so no menu has to be inflated.
        admin.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
    }

    @Test
    public void storyIsPostedWithTheAdminsTargetingAndFlags() {
        // 701 is the request code the story used to start the admin screen.
        assertEquals(701, started.intent.getIntExtra("activity_result_request_code", 0));
        ArrayList<UserProfileAttribute> groups = new ArrayList<>();
        groups.add(new Gson().fromJson("{\"id\":1,\"label\":\"Admins\"}", UserProfileAttribute.class));
        Intent pickerIntent = pick(R.id.selectUsergroup, "user_groups", groups);
        assertEquals(UserGroupListActivity.class.getName(), pickerIntent.getComponent().getClassName());
        // After a pick, the target shows the chosen groups as chips.
        assertEquals(View.VISIBLE, target(R.id.selectUsergroup).getChipsView().getVisibility());
        ((CustomViewForSettingsContentAdmin) admin.findViewById(R.id.disableLike)).getSettingsSwitch().setChecked(true);

        submit();

        ShadowActivity result = shadowOf(admin);
        // A successful submit closes the admin screen with data_fill_from_admin set to true.
        assertTrue(admin.isFinishing());
        assertTrue(result.getResultIntent().getBooleanExtra("data_fill_from_admin", false));
        // Handing the admin result to the story is what makes it post; the story finishes once the
        // post is done.
        shadowOf(story).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        Waits.until(story::isFinishing);

        List<JsonObject> contents = posted(server.store().getAsJsonArray("contents"));
        assertEquals(1, contents.size());
        JsonObject post = contents.get(0);
        assertEquals("Town hall", post.get("title").getAsString());
        assertEquals(1, post.getAsJsonArray("userGroupIds").get(0).getAsInt());
        assertTrue(post.get("disableLike").getAsBoolean());
        // The test never touches this flag, so it is on by default.
        assertTrue(post.get("showInHomeFeed").getAsBoolean());
        assertTrue(story.isFinishing());
    }

    @Test
    public void submitIsRefusedWithoutAudience() {
        submit();
        // With no user group or segment picked, submit is refused with a toast and the screen
        // stays open.
        assertEquals(admin.getString(R.string.please_select_targeting), ShadowToast.getTextOfLatestToast());
        assertFalse(admin.isFinishing());
    }

    @Test
    public void featuredPostNeedsItsDateThenItsMediaWhichIsUploadedWithTheStory() throws Exception {
        ArrayList<UserProfileAttribute> groups = new ArrayList<>();
        groups.add(new Gson().fromJson("{\"id\":1,\"label\":\"Admins\"}", UserProfileAttribute.class));
        pick(R.id.selectUsergroup, "user_groups", groups);
        ((CustomViewForSettingsContentAdmin) admin.findViewById(R.id.Featured)).getSettingsSwitch().setChecked(true);
        // Turning Featured on reveals the date field.
        assertEquals(View.VISIBLE, admin.findViewById(R.id.featuredDate).getVisibility());
        submit();
        // Checks run in order: the missing date is reported first, and only after a date is set
        // does the missing image stop submission.
        assertEquals(admin.getString(R.string.enter_feature_date), ShadowToast.getTextOfLatestToast());

        admin.findViewById(R.id.featuredDate).findViewById(R.id.v3_date_value).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 0 is the first month; the later prefix check fixes only
        // the year, the month and the first digit of the day.
        datePicker.updateDate(2030, 0, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        submit();
        assertEquals(admin.getString(R.string.info_featured_image), ShadowToast.getTextOfLatestToast());
        assertFalse(admin.isFinishing());

        File banner = new File(admin.getCacheDir(), "banner.jpg");
        // 512 zero bytes in the cache dir, so the image path exists on disk.
        Files.write(banner.toPath(), new byte[512]);
        AlbumFile image = new AlbumFile();
        image.setPath(banner.getPath());
        image.setMediaType(1);
        // The selection asks for confirmation first; the positive button accepts it and shows the
        // featured image area.
        admin.onMediaSelected(image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, admin.findViewById(R.id.rlFeatured).getVisibility());
        submit();

        Intent result = shadowOf(admin).getResultIntent();
        assertTrue(result.getBooleanExtra("is_featured", false));
        assertTrue(result.getStringExtra("featured_duartion").startsWith("2030-01-1"));
        // The chosen image goes back to the story, which uploads it along with the post.
        assertEquals(banner.getPath(), ((AlbumFile) result.getParcelableExtra("extra_param_result_key")).getPath());

        shadowOf(story).receiveResult(started.intent, shadowOf(admin).getResultCode(), result);
        assertTrue(Waits.until(story::isFinishing));
        JsonObject post = posted(server.store().getAsJsonArray("contents")).get(0);
        assertTrue(post.get("isFeatured").getAsBoolean());
        // The upload PUT uses the imageId from the stored post, so it proves the image was
        // uploaded under the id the post refers to.
        assertTrue(server.calls().contains("PUT /app/upload/" + post.get("imageId").getAsInt() + "?signature=stand-in"));
    }

    @Test
    public void emptySegmentPickClearsTheAudience() {
        ArrayList<UserSegment> segments = new ArrayList<>();
        segments.add(new Gson().fromJson("{\"id\":2,\"name\":\"Sales\"}", UserSegment.class));
        pick(R.id.userSegment, "user_segment", segments);
        assertEquals(1, target(R.id.userSegment).getChipsView().getChildCount());

        // Answering the picker with an empty list removes the earlier chip, shows the empty field
        // again and leaves no audience, so submit is refused.
        pick(R.id.userSegment, "user_segment", new ArrayList<UserSegment>());

        assertEquals(View.GONE, target(R.id.userSegment).getChipsView().getVisibility());
        assertEquals(View.VISIBLE, target(R.id.userSegment).getEdtTextView().getVisibility());
        submit();
        assertEquals(admin.getString(R.string.please_select_targeting), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backingOutOfTheSettingsPostsNothing() {
        admin.getOnBackPressedDispatcher().onBackPressed();

        ShadowActivity result = shadowOf(admin);
        // getBooleanExtra defaults to true here, so the assertion passes only if the extra is
        // present and false.
        assertFalse(result.getResultIntent().getBooleanExtra("data_fill_from_admin", true));
        shadowOf(story).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        // With the false flag, the story stays open and posts nothing.
        assertFalse(story.isFinishing());
        assertTrue(posted(server.store().getAsJsonArray("contents")).isEmpty());
    }

    /** The contents posted through the app (the server marks them with their author; seeded ones have none). */
    private static List<JsonObject> posted(JsonArray contents) {
        List<JsonObject> posted = new ArrayList<>();
        for (com.google.gson.JsonElement content : contents) {
            // Contents the server seeded have no createdBy, so checking for it leaves only what
            // the app posted.
            if (content.getAsJsonObject().has("createdBy")) {
                posted.add(content.getAsJsonObject());
            }
        }
        return posted;
    }
}
