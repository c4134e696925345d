/*
 * Exercises EditProfileActivity against a local StandInServer. setUp points the app at the server,
 * saves hub 7, sets a user token and stores user 101, Ada Park, and tearDown resets the token, the
 * property and the server. The open helper waits for all eight profile attributes and their eight
 * rows, so the row helpers can reach any view holder. saved looks for a PUT /app/user/edit in the
 * server's call log, and storedField reads a field by id from the server's first stored profile.
 * The tests cover saving, the no-change case, checks on each field, the country code, the
 * colleague picker, photo upload and its retry, results that arrive after the screen is recreated,
 * the first-login handover and a refused profile load.
 */
package com.cybenex.settings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.app.model.DomainModel;
import com.cybenex.base.model.UserData;
import com.cybenex.permission.activities.NotificationPermissionActivityNew;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import resources.AppConfig;
import resources.AppStrings;
import resources.IdRes;
import stubs.server.StandInServer;
import testing.Waits;

/** Editing the profile: fields saved to the server, each field's check, nothing sent without a change, pickers, first login. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /**
     * Started fresh for each test and closed in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        DomainModel hub = new DomainModel();
        hub.setId(7);
        hub.setDomain("acme");
        hub.setTitle("Acme");
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), hub);
        NewPreferenceHelper.userToken = "token-ada";
        // The last test relies on this stored user when the server refuses the profile load.
        UserData ada = new UserData();
        ada.setId(101);
        ada.setUserId(101);
        ada.setFirstName("Ada");
        ada.setLastName("Park");
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), ada);
    }

    @After
    public void tearDown() {
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    /**
     * Waits for eight attributes and eight laid-out children; without the rows,
     * findViewHolderForAdapterPosition in type would return null.
     */
    private EditProfileActivity open(Intent intent) {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        assertTrue(Waits.until(() -> activity.profileAttributes.size() == 8 && activity.profileRecyclerView.getChildCount() == 8));
        return activity;
    }

    /**
     * Request code 55 is expected back in the result intent of the first test.
     */
    private EditProfileActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)
                .putExtra("activity_result_request_code", 55));
    }

    /**
     * Writes straight into the row's EditText; the row must already be laid out, which open
     * ensures.
     */
    private static void type(EditProfileActivity activity, int row, String text) {
        RecyclerView.ViewHolder holder = activity.profileRecyclerView.findViewHolderForAdapterPosition(row);
        ((EditText) holder.itemView.findViewById(IdRes.etAttributeValue)).setText(text);
    }

    /**
     * Matches any edit call, accepted or refused, so the retry test can count the refused attempt
     * too.
     */
    private boolean saved() {
        return server.calls().stream().anyMatch(c -> c.startsWith("PUT /app/user/edit"));
    }

    /**
     * Scans the first stored profile's attributes for a matching id and returns null when none
     * matches, so chaining get() onto a missing id throws.
     */
    private JsonObject storedField(int id) {
        for (com.google.gson.JsonElement f : server.store().getAsJsonArray("profiles").get(0).getAsJsonObject().getAsJsonArray("attributes")) {
            if (f.getAsJsonObject().get("id").getAsInt() == id) {
                return f.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void changedFieldIsSavedAndTheEditReturned() {
        EditProfileActivity activity = open();

        // Row 1 is the field stored with id 2; field 1 keeping "Ada" below shows that only the
        // edited field changed.
        type(activity, 1, "Parker");
        shadowOf(activity).clickMenuItem(IdRes.action_done);

        // Saving is asynchronous, so the test waits for the screen to close.
        assertTrue(Waits.until(activity::isFinishing));
        assertTrue(saved());
        assertEquals("Parker", storedField(2).get("value").getAsString());
        assertEquals("Ada", storedField(1).get("value").getAsString());
        // Result code 103 comes with IS_PROFILE_EDITED and with request code 55 from open echoed
        // back.
        assertEquals(103, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("IS_PROFILE_EDITED", false));
        assertEquals(55, shadowOf(activity).getResultIntent().getIntExtra("activity_result_request_code", 0));
    }

    @Test
    public void withoutChangesNothingIsSentAndTheScreenCloses() {
        // The joining date comes as "2020-05-04T00:00:00Z": an untouched date is no change.
        EditProfileActivity activity = open();

        assertFalse(activity.hasChanges());
        shadowOf(activity).clickMenuItem(IdRes.action_done);

        // No wait is needed: with nothing to send, the screen closes right away.
        assertTrue(activity.isFinishing());
        assertFalse(saved());
    }

    @Test
    public void eachFieldIsCheckedBeforeSaving() {
        EditProfileActivity activity = open();
        String[][] badValues = {
                {"0", ""},                 // a required name left empty
                {"2", "ada@"},             // e-mail
                {"3", "not a web address"},// URL
                {"4", "12"},               // phone number too short
        };
        for (String[] bad : badValues) {
            int row = Integer.parseInt(bad[0]);
            // Saves the current value, using "" for null, so the row can be restored and each
            // later case fails only on its own field.
            String good = activity.profileAttributes.get(row).getValue() == null ? "" : activity.profileAttributes.get(row).getValue().toString();
            type(activity, row, bad[1]);
            // The toast log is cleared so the latest toast belongs to this click.
            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(IdRes.action_done);

            // bad[1] is the assertion message, so a failure names the value that slipped through.
            assertFalse(bad[1], activity.profileAttributes.get(row).isValid());
            assertEquals(activity.getString(AppStrings.enter_correct_info), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            type(activity, row, good);
        }
        // None of the invalid cases may have reached the server.
        assertFalse(saved());
    }

    @Test
    public void aPickedCountryCodeStaysWhenTheFieldsAreChecked() {
        EditProfileActivity activity = open();
        // The phone row's country code settles on GB after loading.
        assertTrue(Waits.until(() -> "GB".equals(activity.phoneCountryCode)));
        RecyclerView.ViewHolder phone = activity.profileRecyclerView.findViewHolderForAdapterPosition(4);
        ((Spinner) phone.itemView.findViewById(IdRes.spCountryCode)).setSelection(1);
        // Spinner position 1 switches the code to US.
        assertTrue(Waits.until(() -> "US".equals(activity.phoneCountryCode)));

        // Emptying the required first field makes the check fail, so the fields are checked
        // without saving.
        type(activity, 0, "");
        shadowOf(activity).clickMenuItem(IdRes.action_done);
        // Lets any rebinding posted after the failed check run, so the assert sees whether the
        // picked code survived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals("US", activity.phoneCountryCode);
    }

    @Test
    public void pickedColleagueGoesToTheFieldThatAskedForIt() {
        EditProfileActivity activity = open();

        // Row 7 is the supervisor field; clicking it starts the colleague picker.
        activity.onAttributeClick(activity.profileAttributes.get(7), 7);   // supervisor
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), picker.getComponent().getClassName());
        UserData ben = new UserData();
        ben.setUserId(102);
        ben.setFirstName("Ben");
        ArrayList<UserData> picked = new ArrayList<>();
        picked.add(ben);
        // The reply carries its own request code, 302; the asserts check that Ben lands on row 7,
        // which opened the picker, and not on the manager row 6.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_user_list", picked).putExtra("activity_result_request_code", 302));

        UserProfileAttribute manager = activity.profileAttributes.get(6);
        UserProfileAttribute supervisor = activity.profileAttributes.get(7);
        assertEquals(102, supervisor.getValue());
        assertEquals(ben.getUserId(), supervisor.getUser().getUserId());
        assertNull(manager.getValue());
        assertNull(manager.getUser());
        assertTrue(activity.hasChanges());
    }

    @Test
    public void newPhotoIsPreviewedUploadedAndSavedAsTheProfileImage() throws Exception {
        EditProfileActivity activity = open();
        java.io.File photo = new java.io.File(activity.getCacheDir(), "me.jpg");
        // Three bytes in the cache directory are enough to stand as the picked photo.
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        com.cybenex.hemediapicker.album.AlbumFile picked = new com.cybenex.hemediapicker.album.AlbumFile();
        picked.setPath(photo.getPath());
        ArrayList<com.cybenex.hemediapicker.album.AlbumFile> files = new ArrayList<>();
        files.add(picked);

        activity.onImageSelected(files);
        assertTrue(activity.hasChanges());
        // Tapping the new photo opens it in DragToDismissActivity for preview.
        activity.profileImageView.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.cybenex.dragtodismiss.DragToDismissActivity.class.getName(), preview.getComponent().getClassName());

        shadowOf(activity).clickMenuItem(IdRes.action_done);
        assertTrue(Waits.until(this::saved));
        // The last media entry in the store is the newest upload.
        JsonObject media = server.store().getAsJsonArray("media").get(server.store().getAsJsonArray("media").size() - 1).getAsJsonObject();
        assertEquals("me.jpg", media.get("name").getAsString());
        assertTrue(media.get("uploaded").getAsBoolean());
        // The profile image becomes "media/<id>/<name>"; for example, media id 5 gives
        // "media/5/me.jpg".
        assertEquals("media/" + media.get("id").getAsInt() + "/me.jpg",
                server.store().getAsJsonArray("profiles").get(0).getAsJsonObject().get("profileImage").getAsString());
    }

    @Test
    public void newPhotoIsSavedOnASecondTryAfterTheServerRefusedTheFirst() throws Exception {
        EditProfileActivity activity = open();
        java.io.File photo = new java.io.File(activity.getCacheDir(), "me.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        com.cybenex.hemediapicker.album.AlbumFile picked = new com.cybenex.hemediapicker.album.AlbumFile();
        picked.setPath(photo.getPath());
        ArrayList<com.cybenex.hemediapicker.album.AlbumFile> files = new ArrayList<>();
        files.add(picked);
        activity.onImageSelected(files);
        storedField(4).addProperty("required", true); // the server refuses the empty website once

        // The first Done reaches the server but is refused, so the screen stays open.
        shadowOf(activity).clickMenuItem(IdRes.action_done);
        assertTrue(Waits.until(this::saved));
        assertFalse(activity.isFinishing());
        // The requirement is lifted, so the second attempt is accepted.
        storedField(4).addProperty("required", false);
        shadowOf(activity).clickMenuItem(IdRes.action_done);

        assertTrue(Waits.until(activity::isFinishing));
        // Exactly two edits arrive, the refused one and the accepted one, and the photo is still
        // saved after the refusal.
        assertEquals(2, server.calls().stream().filter(c -> c.startsWith("PUT /app/user/edit")).count());
        assertTrue(server.store().getAsJsonArray("profiles").get(0).getAsJsonObject().has("profileImage"));
    }

    @Test
    public void photoPickedWhileTheScreenWasRecreatedStillOpensTheAlbum() throws Exception {
        // The controller is kept so the activity can be recreated later.
        org.robolectric.android.controller.ActivityController<EditProfileActivity> screen = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)).setup();
        screen.get().fabEditProfilePic.performClick();
        // The request code of the result launch is kept so the result can be delivered to the new
        // instance.
        int request = shadowOf(screen.get()).getNextStartedActivityForResult().requestCode;

        // recreate builds a new instance, and the result is then dispatched to that instance's
        // registry under the old request code.
        EditProfileActivity recreated = screen.recreate().get();
        java.io.File photo = new java.io.File(recreated.getCacheDir(), "me.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        recreated.getActivityResultRegistry().dispatchResult(request, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));

        Intent album = shadowOf(recreated).getNextStartedActivity();
        // The album opens even though the request was started by the previous instance.
        assertEquals(picker.PickerActivity.class.getName(), album.getComponent().getClassName());
    }

    @Test
    public void firstLoginHandsOverToTheNotificationPermissionScreen() {
        Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
        EditProfileInitialActivity.start(dashboard, true, null);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), started.getComponent().getClassName());
        // With notifications turned off, leaving the first-login profile hands over to the
        // permission screen.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);

        EditProfileActivity activity = open(started);
        // The back press plays the part of leaving the screen.
        activity.getOnBackPressedDispatcher().onBackPressed();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationPermissionActivityNew.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedProfileLoadFallsBackToTheStoredUserAndSavesNothing() {
        // The server does not know this token, so it refuses the profile load.
        NewPreferenceHelper.userToken = "unknown-token";
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)).setup().get();

        // The screen falls back to the stored user 101 from setUp.
        assertTrue(Waits.until(() -> activity.userData != null));
        assertEquals(101, activity.userData.getUserId());
        // With no attributes loaded, Done closes the screen without sending an edit.
        assertTrue(activity.profileAttributes.isEmpty());
        shadowOf(activity).clickMenuItem(IdRes.action_done);

        assertTrue(activity.isFinishing());
        assertFalse(saved());
    }
}
