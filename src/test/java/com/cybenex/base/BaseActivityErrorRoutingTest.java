/*
 * Checks how a screen routes API failures through handleError: a 401 clears the signed-in state
 * and opens sign-in, while server statuses and a missing host each produce their own toast. Each
 * case wraps its cause in an ApiException of type ERROR_VIEW, and the http helper builds the ones
 * that carry a status code.
 */
package com.cybenex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.cybenex.R;
import com.cybenex.app.activities.EnterKeyScreenActivity;
import com.cybenex.app.activities.LoginActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.UnknownHostException;

import errors.ApiException;
import errors.ErrorType;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** The error routing that every screen rests on: session expiry, server trouble and no connection. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityErrorRoutingTest {

    /**
     * Any built screen can route errors, so one activity set up fresh for each test serves every
     * case.
     */
    private EnterKeyScreenActivity screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(EnterKeyScreenActivity.class).setup().get();
    }

    /**
     * Wraps a Retrofit error response with the given status and a JSON body of {} in an
     * HttpException, the way a failed call reaches the screen.
     */
    private static ApiException http(int code) {
        Response<Object> response = Response.error(code, ResponseBody.create("{}", MediaType.get("application/json")));
        return new ApiException(new HttpException(response), ErrorType.ERROR_VIEW);
    }

    /**
     * Idling the main looper runs work the screen queued, so the latest toast is the one this
     * error raised.
     */
    private String toastFor(ApiException error) {
        screen.handleError(error);
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void expiredSessionSignsOutAndOpensSignIn() {
        // Both the stored flag and the static field are set first, so the assertions prove that
        // the 401 cleared each of them.
        NewPreferenceHelper.putBoolean(screen, NewPreferenceHelper.KEY_LOGGED_IN, true);
        NewPreferenceHelper.isLoggedIn = true;

        screen.handleError(http(401));

        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(NewPreferenceHelper.isLoggedIn);
        assertFalse(NewPreferenceHelper.getBoolean(screen, NewPreferenceHelper.KEY_LOGGED_IN));
    }

    @Test
    public void serverTroubleAndNoConnectionShowTheirOwnMessages() {
        // 500 and 503 share one message, 504 gets the timeout message, and an UnknownHostException
        // counts as no connection.
        assertEquals(screen.getString(R.string.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), toastFor(http(503)));
        assertEquals(screen.getString(R.string.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), toastFor(http(500)));
        assertEquals(screen.getString(R.string.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), toastFor(http(504)));
        assertEquals(screen.getString(R.string.HE_CONNECTION_ERROR_MESSAGE),
                toastFor(new ApiException(new UnknownHostException("offline"), ErrorType.ERROR_VIEW)));
    }
}
