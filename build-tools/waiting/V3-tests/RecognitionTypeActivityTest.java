package com.cybenex.content.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.RecognitionTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubs.server.StandInServer;
import testing.Waits;

/** Choosing a recognition type: the submittable types from the server, a tap asks to confirm, the pick goes back. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTypeActivityTest {

    private StandInServer server;
    private RecognitionTypeActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognitionTypeActivity.class)
                .putExtra("activity_result_request_code", 301);
        screen = Robolectric.buildActivity(RecognitionTypeActivity.class, intent).setup().get();
        Waits.until(() -> !screen.recognitionTemplates.isEmpty());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    private void tap(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Lets the 800 ms search debounce run; it also checks the wall clock, so real time must pass too. */
    private void settleSearch() throws InterruptedException {
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    @Test
    public void tappedTypeIsConfirmedAndHandedBack() {
        assertEquals(10, screen.recognitionTemplates.size());
        assertEquals(View.GONE, screen.doneButton.getVisibility());

        tap(screen.recognitionRecyclerView, 1);
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(server.calls().contains("GET /app/recognition-type/2"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ShadowActivity result = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(301, result.getResultIntent().getIntExtra("activity_result_request_code", 0));
        RecognitionTemplate picked = result.getResultIntent().getParcelableExtra("extra_recognition_type");
        assertEquals("Team player", picked.getName());
        assertEquals(20, picked.getPoints());
    }

    @Test
    public void searchShowsItsOwnListAndANoHitSearchShowsTheEmptyState() throws Exception {
        screen.onQueryTextChange("solver");
        settleSearch();
        Waits.until(() -> !screen.searchTemplates.isEmpty());
        assertEquals(1, screen.searchTemplates.size());
        assertEquals("Problem solver", screen.searchTemplates.get(0).getName());
        assertEquals(View.VISIBLE, screen.searchRecyclerView.getVisibility());
        assertEquals(View.GONE, screen.recognitionRecyclerView.getVisibility());

        screen.onQueryTextChange("zzz");
        settleSearch();
        Waits.until(() -> screen.searchRecyclerView.getVisibility() == View.GONE);
        assertEquals(View.GONE, screen.searchRecyclerView.getVisibility());
        assertEquals(View.GONE, screen.recognitionRecyclerView.getVisibility());
    }

    @Test
    public void backClosesWithoutAChoice() {
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
