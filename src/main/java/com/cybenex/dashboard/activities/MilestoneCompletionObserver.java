/*
 * Completion callback for the 500 ms delay that applyHub starts when a campaign action URL
 * contains "m-". When the timer completes, it asks the dashboard view model for that milestone's
 * details if the URL has "m-" followed by a digit; for the key "upcoming" it schedules the
 * recognition tab. Errors and the subscription handle are ignored.
 */
package com.cybenex.dashboard.activities;

import android.text.TextUtils;

import com.cybenex.dashboard.viewmodels.DashboardViewModel;
import com.cybenex.util.Utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.disposables.Disposable;

import io.reactivex.CompletableObserver;

public class MilestoneCompletionObserver implements CompletableObserver {
  public final DashboardActivity activity;
  public final String milestoneRKey;
  public final String actionUrl;

  public MilestoneCompletionObserver(DashboardActivity activity, String milestoneRKey, String actionUrl) {
    this.activity = activity;
    this.milestoneRKey = milestoneRKey;
    this.actionUrl = actionUrl;
  }

  @Override
  public void onError(Throwable e) {

  }

  @Override
  public void onComplete() {
    // An empty key also takes this branch, and for a URL of just "m-" the digit test fails, so
    // nothing is fetched.
    if (TextUtils.isEmpty(milestoneRKey) || !milestoneRKey.equalsIgnoreCase("upcoming")) {
      Pattern pattern = Pattern.compile("(m)-\\d");
      Matcher matcher = pattern.matcher(actionUrl);
      if (matcher.find()) {
        ((DashboardViewModel) DashboardActivity.getMilestoneViewModel(activity)).fetchMilestoneDetails(milestoneRKey);
      }
    } else {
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
