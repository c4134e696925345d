/*
 * Forwards submit choices to the owning HEPostStory. A plain submit calls its static submitPost.
 * An admin submit builds a post request, then launches SubmitContentByAdmin through the story's
 * submitByAdminLauncher with request code 701 in the extras. Exceptions from either path are
 * rethrown unchecked.
 */
package com.cybenex.content.activities;

import android.content.Intent;

import com.cybenex.content.adminOption.SubmitContentByAdmin;
import com.cybenex.content.new_models.Request.ContentPostRequest;

import callbacks.SubmitOptionListener;

public class HEPostStory$SubmitCallback implements SubmitOptionListener {

  public final HEPostStory story;

  public HEPostStory$SubmitCallback(HEPostStory story) {
    super();
    this.story = story;
  }

  @Override
  public void onSubmit() {
    try {
      HEPostStory.submitPost(this.story);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void onSubmitByAdmin() {
    try {
      ContentPostRequest request = HEPostStory.buildPostRequest(this.story);
      Intent intent = new Intent(this.story, SubmitContentByAdmin.class);
      intent.putExtra("activity_result_request_code", 701);
      this.story.submitByAdminLauncher.launch(intent);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
