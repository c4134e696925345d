/*
 * Completion callback for the 500 ms delay that applyHub starts when the milestone flow is off. It
 * acts only when the key equals "upcoming", ignoring case, and then schedules the recognition tab.
 * Any other key, such as a milestone number, is ignored here, as are errors.
 */
package com.cybenex.dashboard.activities;

import android.text.TextUtils;

import com.cybenex.util.Utilities;

import io.reactivex.disposables.Disposable;

import io.reactivex.CompletableObserver;

public class UpcomingMilestoneObserver implements CompletableObserver {
  public final DashboardActivity activity;
  public final String milestoneRKey;

  public UpcomingMilestoneObserver(DashboardActivity activity, String milestoneRKey) {
    this.activity = activity;
    this.milestoneRKey = milestoneRKey;
  }

  @Override
  public void onError(Throwable e) {

  }

  @Override
  public void onComplete() {
    if (!TextUtils.isEmpty(milestoneRKey) && milestoneRKey.equalsIgnoreCase("upcoming")) {
      if (activity != null) {
        try {
          activity.scheduleRecognitionTab();
        } catch (Exception e) {
          Utilities.e("Milestone Notification", e.getMessage());
        }
      }
    }
  }

  @Override
  public void onSubscribe(Disposable d) {

  }
}
