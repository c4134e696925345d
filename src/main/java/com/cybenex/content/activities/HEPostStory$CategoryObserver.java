/*
 * Observes a stream of categories for a HEPostStory. Each emitted category is ignored, and on
 * completion the static onCategoriesLoaded is called with the held story. Stream errors are only
 * logged.
 */
package com.cybenex.content.activities;

import com.cybenex.content.new_models.Category;
import com.cybenex.util.Utilities;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public class HEPostStory$CategoryObserver implements Observer<Category> {

  public final HEPostStory story;

  public HEPostStory$CategoryObserver(HEPostStory story) {
    super();
    this.story = story;
  }

  @Override
  public void onSubscribe(Disposable disposable) {
  }

  @Override
  public void onNext(Category category) {
  }

  @Override
  public void onComplete() {
    HEPostStory.onCategoriesLoaded(this.story);
  }

  @Override
  public void onError(Throwable e) {
    Utilities.Log(e);
  }
}
