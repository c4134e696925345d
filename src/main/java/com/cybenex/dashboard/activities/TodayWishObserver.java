/*
 * Receives the filtered milestone list from loadMilestones on the main thread. A non-empty list
 * closes the today-wish gate, shows the milestones with the one-shot milestoneFromNotification
 * flag and resets that flag. An empty list changes nothing, and errors are logged through the
 * activity.
 */
package com.cybenex.dashboard.activities;

import com.cybenex.content.new_models.Content;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;

import io.reactivex.SingleObserver;

public class TodayWishObserver implements SingleObserver<ArrayList<Content>> {
  public final DashboardActivity activity;

  public TodayWishObserver(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSubscribe(Disposable d) {

  }

  @Override
  public void onSuccess(ArrayList<Content> todayWishList) {
    if (!todayWishList.isEmpty()) {
      DashboardActivity.setTodayWishPending(activity, true);
      Utilities.showTodayWish(activity, todayWishList, activity.milestoneFromNotification);
      activity.milestoneFromNotification = false;
    }
  }

  @Override
  public void onError(Throwable e) {
    DashboardActivity.reportObserverError(activity, e);
  }
}
