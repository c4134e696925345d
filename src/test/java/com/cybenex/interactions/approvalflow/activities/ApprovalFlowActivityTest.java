/*
 * Runs the approvals inbox end to end under Robolectric against a local StandInServer. setUp
 * points the app at the server through the app.server_url system property, saves hub 7 as the
 * current domain and sets a static user token, and tearDown undoes all three so no test leaks
 * state into the next. The test opens the inbox through AppContentActivity.startScreen and waits
 * for both tabs to load. It then opens the first pending row's approval page and sends the
 * approval over HTTP the way the page would. Finally it fires the page's JavaScript bridge message
 * and checks that the item moved tabs. Tab sizes are read from the static sharedViewModel fields
 * that the tab fragments expose.
 */
package com.cybenex.interactions.approvalflow.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import approvals.ApprovalListFragment;
import approvals.ApprovedApprovalFragment;
import approvals.PendingApprovalFragment;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.common.activities.SurveyWebViewActivity;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import resources.AppConfig;
import stubs.server.StandInServer;
import survey.SurveyWebFragment;
import testing.Waits;

/** The approvals inbox (USER_APPROVALS): approvals listed by tab; one approved on its page moves from Pending to Approved. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalFlowActivityTest {

    /**
     * A fresh server for each test, started in setUp and closed in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // System properties outlive a test in the same JVM, so tearDown clears this one again.
        System.setProperty("app.server_url", server.url());
        DomainModel hub = new DomainModel();
        hub.setId(7);
        hub.setDomain("acme");
        hub.setTitle("Acme");
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), hub);
        // A static field, so tearDown resets it; otherwise the token would carry into other test
        // classes.
        NewPreferenceHelper.userToken = "token-ada";
    }

    @After
    public void tearDown() {
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void approvingASubmissionMovesItToTheApprovedTab() throws Exception {
        // A bare activity serves as the caller, so the intent that startScreen fires can be
        // captured from its shadow.
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("approval_title", "Approvals");
        AppContentActivity.startScreen(menu, AppContentActivity.ScreenType.USER_APPROVALS, extras);
        Intent inbox = shadowOf(menu).getNextStartedActivity();
        assertEquals(ApprovalFlowActivity.class.getName(), inbox.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the captured intent is
        // replayed here. visible() attaches the window so the list lays out rows that can be
        // clicked later.
        ApprovalFlowActivity activity = Robolectric.buildActivity(ApprovalFlowActivity.class, inbox).setup().visible().get();

        // The static view models stay null until each tab fragment sets them, so the null checks
        // must come first or count would throw. The seeded server data gives 2 pending and 1
        // approved.
        assertTrue(Waits.until(() -> PendingApprovalFragment.sharedViewModel != null && ApprovedApprovalFragment.sharedViewModel != null
                && count(PendingApprovalFragment.sharedViewModel) == 2 && count(ApprovedApprovalFragment.sharedViewModel) == 1));
        ApprovalListFragment pending = pendingTab(activity);
        // Submission 302 is used again below in the page path and the POST URL.
        assertEquals(302, pending.getApprovals().get(0).getSubmissionId());

        RecyclerView rows = pending.getView().findViewById(R.id.rvApprovals);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A one-element array lets the polling lambda store the intent, because a lambda may only
        // capture effectively final locals.
        Intent[] page = new Intent[1];
        assertTrue(Waits.until(() -> (page[0] = shadowOf(activity).getNextStartedActivity()) != null));
        SurveyWebViewActivity approval = Robolectric.buildActivity(SurveyWebViewActivity.class, page[0]).setup().get();
        WebView web = approval.findViewById(R.id.wvLogin);
        // Only the path is checked; the key query parameter is read from the same URL and reused
        // in the POST.
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The path holds form 11 and submission 302, the same ids that the POST targets.
        assertEquals("/survey/11/approval/302", loaded.getPath());

        // What the page's Approve button does: post the decision with the page's key, then tell the app.
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "app/forms/11/submissions/approval/302?key="
                + loaded.getQueryParameter("key")).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        // Closing the stream in try-with-resources finishes the body before getResponseCode sends
        // the request.
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"status\":1}".getBytes(StandardCharsets.UTF_8));
        }
        // A 200 shows that the server accepted the key that came with the page.
        assertEquals(200, post.getResponseCode());
        ((SurveyWebFragment.JsBridge) shadowOf(web).getJavascriptInterface("postMessage")).postMessage("{\"approvalStatus\":\"1\"}");

        // After the bridge message, Pending drops from 2 to 1 and Approved grows from 1 to 2, and
        // the approval page closes itself.
        assertTrue(Waits.until(() -> count(PendingApprovalFragment.sharedViewModel) == 1 && count(ApprovedApprovalFragment.sharedViewModel) == 2));
        assertTrue(approval.isFinishing());
    }

    /**
     * Returns -1 while the page LiveData has no value yet, so a wait for an exact size stays false
     * instead of throwing.
     */
    private static int count(approvalmodels.ApprovalListViewModel tab) {
        return tab.getPage().getValue() == null ? -1 : tab.getPage().getValue().size();
    }

    /**
     * Scans the attached fragments for the pending tab and fails the test with an AssertionError
     * if that tab is not attached.
     */
    private static ApprovalListFragment pendingTab(ApprovalFlowActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PendingApprovalFragment) {
                return (ApprovalListFragment) f;
            }
        }
        throw new AssertionError("no pending tab");
    }
}
