/*
 * Runs one second after showNextOverlay passes its gates. It ends the progress state, then gives
 * up if the activity is no longer resumed, re-arming overlayAllowed for a later try. Otherwise it
 * claims overlayAllowed, marks a guide as showing and, one second later, shows the bottom
 * navigation guide with an OverlayDismissListener. If showing fails, both flags are reset.
 */
package com.cybenex.dashboard.activities;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import com.cybenex.util.Utilities;

import overlays.OverlayGuide;

public class OverlayRunnable implements Runnable {
  public final DashboardActivity activity;

  public OverlayRunnable(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    DashboardActivity.hideProgress(activity);

    boolean lifecycleState = activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);

    if (!lifecycleState) {
      DashboardActivity.setOverlayAllowed(activity, true);
      return;
    }

    // A false flag means another run has already claimed the overlay, so this one stops.
    if (!DashboardActivity.isOverlayAllowed(activity)) {
      return;
    }
    DashboardActivity.setOverlayAllowed(activity, false);
    OverlayGuide.isShowing = true;
    try {
      new Handler(Looper.getMainLooper()).postDelayed(this::showTutorialOverlay, 1000L);
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  public final void showTutorialOverlay() {
    try {
      OverlayGuide.showBottomNavigationGuide(activity,
          DashboardActivity.getBottomNavigation(activity), new OverlayDismissListener(this));

    } catch (Exception e) {
      e.printStackTrace();
      OverlayGuide.isShowing = false;
      DashboardActivity.setOverlayAllowed(activity, true);
    }
  }

}
