/*
 * Checks group creation with a photo. The screen is launched for two chosen users, receives a
 * picked image file through its picker callback, gets a group name, and has its save button
 * clicked. The server records each request and keeps a JSON store. The first test reads back the
 * newest room and media record to show that the upload completed and that the room's image points
 * at it. The second test saves with a photo path that has no file on disk and checks that no room
 * is created and that save works a second time.
 */
package com.cybenex.hechat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cybenex.base.model.UserData;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.server.StandInServer;
import testing.Waits;

/** A new group with a photo: the photo goes up to a signed URL first, then the group is created with it. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupPhotoTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    /** Opens the screen for Ben and Cleo, picks the photo (the album picker's result), names the group and saves. */
    private CreateGroupActivity save(String photoName, boolean photoExists) throws Exception {
        ArrayList<UserData> users = new ArrayList<>();
        // Only the user id is set on each UserData; ids 102 and 103 are the group's members.
        for (int id : new int[]{102, 103}) {
            UserData user = new UserData();
            user.setUserId(id);
            users.add(user);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // launchWithUsers queues an intent on caller, and the screen is built from that intent, so
        // the users reach the screen only through it.
        CreateGroupActivity.launchWithUsers(caller, users);
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        File photo = new File(screen.getCacheDir(), photoName);
        // When photoExists is false no file is written, so the picked path points at nothing; the
        // failed-upload test relies on this.
        if (photoExists) {
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
        }
        AlbumFile picked = new AlbumFile();
        picked.setPath(photo.getPath());
        ArrayList<AlbumFile> files = new ArrayList<>();
        files.add(picked);
        // Calls the picker's result callback directly with one AlbumFile, so no picker screen is
        // involved.
        screen.onImagesSelected(files);
        screen.groupNameEdit.setText("Offsite");
        screen.saveButton.performClick();
        return screen;
    }

    @Test
    public void theGroupIsCreatedWithItsUploadedPhoto() throws Exception {
        save("team.jpg", true);
        assertTrue(Waits.until(() -> server.calls().contains("POST /app/rooms")));

        JsonArray rooms = server.store().getAsJsonArray("chatRooms");
        // The test takes the last entry of each store array as the one this save produced.
        JsonObject group = rooms.get(rooms.size() - 1).getAsJsonObject();
        assertEquals("Offsite", group.get("name").getAsString());
        JsonArray media = server.store().getAsJsonArray("media");
        JsonObject photo = media.get(media.size() - 1).getAsJsonObject();
        assertEquals("team.jpg", photo.get("name").getAsString());
        assertTrue(photo.get("uploaded").getAsBoolean());
        // The room's image URL must end with /app/upload/ plus the media record's id; for example,
        // an id of 7 must give a URL ending in /app/upload/7.
        assertTrue(group.get("image").getAsString().endsWith("/app/upload/" + photo.get("id").getAsInt()));
    }

    @Test
    public void afterAFailedUploadSaveCanBePressedAgain() throws Exception {
        CreateGroupActivity screen = save("gone.jpg", false);
        // Save must become clickable again after the failed attempt, and no room may have been
        // posted.
        assertTrue(Waits.until(() -> screen.saveButton.isClickable()));
        assertFalse(server.calls().contains("POST /app/rooms"));

        screen.saveButton.performClick();
        // Exactly two signed-url requests: one from the failed attempt and one from this second
        // click, which shows the retry starts the upload again.
        assertTrue(Waits.until(() -> server.calls().stream().filter(c -> c.equals("POST /app/media/signed-url")).count() == 2));
    }
}
