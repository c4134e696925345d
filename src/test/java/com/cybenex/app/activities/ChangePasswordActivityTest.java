/*
 * Tests ChangePasswordActivity against StandInServer with the static token set to "token-ada".
 * `submit` fills the old, new and confirm fields and presses confirm. `storedPassword` reads the
 * first user's password from the server's store, so each test can tell whether the server changed
 * it. Two tests wait for the asynchronous server outcome. The third shows that the screen's own
 * checks stop a request before it is sent.
 */
package com.cybenex.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.views.CustomProfileEditText;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import resources.AppStrings;
import stubs.server.StandInServer;
import testing.Waits;

/** Changing the signed-in user's password: checked on the screen, the old password checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private StandInServer server;
    private ChangePasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        NewPreferenceHelper.userToken = "token-ada";
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    private void submit(String old, String password, String confirm) {
        activity.oldPasswordText.getEditText().setText(old);
        activity.newPasswordText.getEditText().setText(password);
        activity.confirmPasswordText.getEditText().setText(confirm);
        activity.confirmButton.performClick();
    }

    private String storedPassword() {
        // The first entry under "users" is the signed-in user, whose starting password these tests
        // expect to be "Secret#1".
        JsonObject ada = server.store().getAsJsonArray("users").get(0).getAsJsonObject();
        return ada.get("password").getAsString();
    }

    @Test
    public void changesThePasswordAndCloses() {
        submit("Secret#1", "Better#9", "Better#9");
        // The screen finishes only after the server accepts the change, so the test waits for that
        // before reading the store.
        Waits.until(activity::isFinishing);

        assertEquals("Better#9", storedPassword());
        assertEquals(activity.getString(AppStrings.password_update_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongOldPasswordIsRefusedByTheServer() {
        submit("Guess#0", "Better#9", "Better#9");
        // A refusal is shown as an AlertDialog, which appears asynchronously.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // No toast shows that the success message was never displayed.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Secret#1", storedPassword());
    }

    @Test
    public void screenRulesStopTheRequest() throws InterruptedException {
        submit("", "Better#9", "Better#9");
        // The error text is the third child of the custom field; this lookup depends on that
        // view's child order.
        TextView oldError = (TextView) ((CustomProfileEditText) activity.oldPasswordText).getChildAt(2);
        assertEquals(activity.getString(com.cybenex.R.string.label_is_required, activity.getString(AppStrings.old_password_lowercase)),
                oldError.getText().toString());

        submit("Secret#1", "Better#9", "Better#8");
        // A confirm that differs from the new password produces this toast (the string name is
        // used as it stands).
        assertEquals(activity.getString(AppStrings.old_and_new_password_should_be_same), ShadowToast.getTextOfLatestToast());

        submit("Secret#1", "Secret#1", "Secret#1");
        // A new password equal to the old one is refused on the screen.
        assertEquals(activity.getString(AppStrings.old_and_new_password_should_not_be_same), ShadowToast.getTextOfLatestToast());

        // The pause gives any request that was sent by mistake time to reach the server before
        // checking that none arrived.
        Thread.sleep(300);
        assertTrue(server.calls().isEmpty());
    }
}
