/*
 * Shows the comments and likes of one content item or social feed post as pages of a ViewPager
 * under a custom toolbar. Callers start it through launch, which copies known keys from a Bundle
 * into Intent extras. onCreate reads the extras into fields, builds the toolbar, registers back
 * handling and then builds the pages. That order matters: the toolbar step fills imageUrl and
 * displayName, which the comments page then receives. Tapping the title area can reopen the item's
 * detail screen, chosen by the Origin parsed from the extras.
 */
package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import androidx.activity.OnBackPressedCallback;

import com.google.android.material.tabs.TabLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import app.comment.reply.CommentsFragment;
import fragments.LikesFragment;
import app.content.vm.ContentViewModel;

import listeners.ClickListenerWrapper;

import adapters.ContentPagerAdapter;

import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import theme.ThemeHelper;

import utils.AppUtils;

public class CommentsAndLikesActivity extends BaseActivity<ContentViewModel> implements View.OnClickListener {
  public ViewPager viewPager;
  public TabLayout tabLayout;
  /**
   * Boxed id read from "extra_id", which is -1 when the extra is absent; it is passed to both
   * pages and used as the fallback feed id.
   */
  public Integer contentId;
  public Content content;
  public SocialFeedDataModel socialFeedData;
  public ContentPagerAdapter pagerAdapter;
  /**
   * Selects the starting page: true opens page 0, false opens page 1.
   */
  public boolean isForComment;
  /**
   * Forced to false in readIntentExtras whenever canViewComment is false, so posting requires
   * viewing rights.
   */
  public boolean canComment;
  public boolean canLike;
  public boolean canViewComment;
  /**
   * Stays null unless "extra_from" holds an Origin name; with null, title clicks do nothing.
   */
  public Origin origin;
  public ImageView backButton;
  public TextView titleText;
  public TextView tapToExpandText;
  public RelativeLayout mainLayout;
  public UserProfileImageView userProfileImage;
  public UserProfileImageView contentProfileImage;
  public int contentType;
  /**
   * Set by setupToolbar from the feed user or content images, then handed to CommentsFragment, so
   * it must be filled before initViews runs.
   */
  public String imageUrl;
  /**
   * Built as "first last" by setupToolbar and passed to CommentsFragment; it stays empty when
   * neither feed data nor content is present.
   */
  public String displayName = "";
  public int notificationCommentId;
  public String label = "";
  public String navigatedFrom = "";
  public int commentId;
  public boolean isLiked;
  /**
   * When true, the title and header layout become clickable and the tap-to-expand hint is shown.
   */
  public boolean titleClickEnabled;
  public int pageNumber;

  @Override
  public int getLayoutResId() {
    return LayoutRes.activity_comments_likes;
  }

  @Override
  public void onConnectionRestored() {

  }

  @Override
  public void onReconnected() {

  }

  @Override
  public Class<ContentViewModel> getViewModelClass() {
    return ContentViewModel.class;
  }

  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    return null;
  }

  @Override
  public boolean isContentShown() {
    return false;
  }

  @Override
  public void onRetry() {

  }

  @Override
  public void setLoadingState(boolean b) {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A throw in any step is logged and skips every later step; for example, an unknown origin
    // name leaves the toolbar and pages unbuilt.
    try {
      AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
      this.readIntentExtras();
      this.setupToolbar();
      this.setupBackHandler();
      this.initViews();

    } catch (Exception e) {
      logException(e);
    }
  }


  /**
   * Copies only the keys this screen reads, so the bundle must be non-null. Missing keys get
   * defaults: -1 for notification comment id, page number and CONTENT_TYPE, and false for the
   * comment permissions. The two parcelables are copied only when present, so their extras may be
   * absent and read back as null.
   */
  public static void launch(Activity activity, Bundle bundle) throws Exception {
    Intent intent = new Intent(activity, CommentsAndLikesActivity.class);
    if (bundle.containsKey("extra_content")) {
      intent.putExtra("extra_content", (Content) bundle.getParcelable("extra_content"));
    }
    intent.putExtra("extra_can_like", bundle.getBoolean("extra_can_like"));
    intent.putExtra("extra_is_liked", bundle.getBoolean("extra_is_liked"));
    intent.putExtra("notification_comment_id", bundle.getInt("notification_comment_id", -1));
    intent.putExtra("page_number", bundle.getInt("page_number", -1));
    if (bundle.containsKey("extra_social_feed")) {
      intent.putExtra("extra_social_feed", (SocialFeedDataModel) bundle.getParcelable("extra_social_feed"));
    }
    intent.putExtra("extra_id", bundle.getInt("extra_id"));
    intent.putExtra("extra_is_for_comment", bundle.getBoolean("extra_is_for_comment"));
    intent.putExtra("extra_from", bundle.getString("extra_from"));
    if (bundle.containsKey("extra_can_comment")) {
      intent.putExtra("extra_can_comment", bundle.getBoolean("extra_can_comment"));
    } else {
      intent.putExtra("extra_can_comment", false);
    }
    if (bundle.containsKey("extra_can_view_comment")) {
      intent.putExtra("extra_can_view_comment", bundle.getBoolean("extra_can_view_comment"));
    } else {
      intent.putExtra("extra_can_view_comment", false);
    }
    if (bundle.containsKey("CONTENT_TYPE")) {
      intent.putExtra("CONTENT_TYPE", bundle.getInt("CONTENT_TYPE", -1));
    } else {
      intent.putExtra("CONTENT_TYPE", -1);
    }
    intent.putExtra("extra_label", bundle.getString("extra_label"));
    intent.putExtra("navigated_from", bundle.getString("navigated_from"));
    intent.putExtra("comment_id", bundle.getInt("comment_id"));
    intent.putExtra("extra_title_click_enable", bundle.getBoolean("extra_title_click_enable", false));
    activity.startActivity(intent);

  }

  /**
   * Without any extras every field keeps its declared default, so label and navigatedFrom stay
   * empty strings rather than null.
   */
  private void readIntentExtras() {
    if (getIntent().getExtras() != null) {
      contentId = getIntent().getIntExtra("extra_id", -1);
      isForComment = getIntent().getBooleanExtra("extra_is_for_comment", false);
      canComment = getIntent().getBooleanExtra("extra_can_comment", false);
      canLike = getIntent().getBooleanExtra("extra_can_like", false);
      navigatedFrom = getIntent().getStringExtra("navigated_from");
      // This default of 0 applies only when the extra is missing; launch itself writes -1 when its
      // bundle lacks the key.
      notificationCommentId = getIntent().getIntExtra("notification_comment_id", 0);
      pageNumber = getIntent().getIntExtra("page_number", 0);
      commentId = getIntent().getIntExtra("comment_id", 0);
      isLiked = getIntent().getBooleanExtra("extra_is_liked", false);
      canViewComment = getIntent().getBooleanExtra("extra_can_view_comment", false);
      contentType = getIntent().getIntExtra("CONTENT_TYPE", -1);
      titleClickEnabled = getIntent().getBooleanExtra("extra_title_click_enable", false);
      content = getIntent().getParcelableExtra("extra_content");
      socialFeedData = (SocialFeedDataModel) getIntent().getParcelableExtra("extra_social_feed");
      // canViewComment acts as a gate over canComment: a caller that allows commenting but not
      // viewing ends up with both false.
      if (!canViewComment) {
        canComment = false;
      }

      label = getIntent().getStringExtra("extra_label");
      String originString = getIntent().getStringExtra("extra_from");
      if (!TextUtils.isEmpty(originString)) {
        // valueOf needs the exact, case-sensitive constant name, such as "FEED". Any other
        // non-empty string throws IllegalArgumentException, which reaches onCreate's catch.
        origin = Origin.valueOf(originString);
      }

    }
  }

  private void initViews() throws Exception {
    viewPager = (ViewPager) findViewById(IdRes.viewPager);
    tabLayout = (TabLayout) findViewById(IdRes.tabLayout);
    pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
    Bundle argumentsLikes = new Bundle();
    // Comment-level likes carry the comment id, the navigation source and a fixed milestone type.
    // The source is matched case-insensitively, so "Parent_Comment" also qualifies.
    if (navigatedFrom != null && (navigatedFrom.equalsIgnoreCase("parent_comment") || navigatedFrom.equalsIgnoreCase("child_comment"))) {
      argumentsLikes.putInt("comment_id", commentId);
      argumentsLikes.putString("navigated_from", navigatedFrom);
      argumentsLikes.putInt("extra_milestone_type", 37);
    }
    argumentsLikes.putInt("argument_id", contentId);
    argumentsLikes.putBoolean("extra_can_like", canLike);
    argumentsLikes.putBoolean("extra_is_liked", isLiked);
    argumentsLikes.putInt("CONTENT_TYPE", contentType);
    LikesFragment likesFragment = LikesFragment.newInstance(argumentsLikes);
    // Pages are added comments first, then likes. If either is missing, the tab strip is hidden,
    // so a single page shows no tabs.
    if (canViewComment) {
      CommentsFragment commentsFragment = CommentsFragment.newInstance(contentId, canComment, canViewComment, canLike, null, CommentsFragment.CommentType.Recognition.getValue(),
              contentType, label, imageUrl, displayName, notificationCommentId, pageNumber, content, socialFeedData);
      pagerAdapter.addFragment(commentsFragment, getString(AppStrings.comments));
    } else {
      tabLayout.setVisibility(View.GONE);
    }
    if (canLike) {
      // Content type 7 titles the likes page "applauded" instead of "likes"; the fragment itself
      // is the same.
      if (contentType == 7) {
        pagerAdapter.addFragment(likesFragment, getString(AppStrings.applauded));
      } else {
        pagerAdapter.addFragment(likesFragment, getString(AppStrings.likes));
      }
    } else {
      tabLayout.setVisibility(View.GONE);
    }


    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.setBackgroundColor(getToolbarBackgroundColor());
    tabLayout.setTabTextColors(getToolbarForegroundColor(), getToolbarForegroundColor());
    tabLayout.setSelectedTabIndicatorColor(getToolbarForegroundColor());
    // The index assumes the comments-then-likes order. With both pages present, 0 is comments and
    // 1 is likes.
    if (isForComment) {
      viewPager.setCurrentItem(0);
      highlightTab(0);
    } else {
      viewPager.setCurrentItem(1);
      highlightTab(1);
    }
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Hide the keyboard while the second page is being scrolled
        if (position == 1) {
          AppUtils.hideKeyboard(CommentsAndLikesActivity.this);
        }

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageSelected(int position) {
        // Re-applies the alpha highlight on every selection, including swipes, so the selected tab
        // text stays fully opaque.
        highlightTab(position);
      }
    });
  }


  private void setupBackHandler() {
    // The callback is registered enabled, so a system back press or a toolbar back tap simply
    // finishes this activity.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        finish();
      }
    });
  }


  public final void setupToolbar() {
    // Inflated without a parent; it gets one only when it is set as the action bar's custom view
    // below.
    View toolbarView = LayoutInflater.from(this).inflate(LayoutRes.layout_toolbar_only_title, null);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayShowCustomEnabled(true);

    toolbarView.setBackgroundColor(getToolbarBackgroundColor());
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getToolbarBackgroundColor()));
    // This must come before the view's parent is cast to Toolbar to clear its content insets,
    // because the view gets that parent only after being attached here.
    getSupportActionBar().setCustomView(toolbarView);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setHideOnContentScrollEnabled(false);
    ((Toolbar) toolbarView.getParent()).setContentInsetsAbsolute(0, 0);
    getSupportActionBar().setElevation(0);
    this.contentProfileImage = toolbarView.findViewById(IdRes.ivImage);
    this.mainLayout = toolbarView.findViewById(IdRes.rlMain);
    this.userProfileImage = toolbarView.findViewById(IdRes.ivUserImage);
    this.tapToExpandText = toolbarView.findViewById(IdRes.tvTapToExpand);
    backButton = toolbarView.findViewById(IdRes.ivBack);
    this.titleText = (TextView) toolbarView.findViewById(IdRes.tvTitle);
    titleText.setText(label);
    ThemeHelper.applyTheme(this, getToolbarBackgroundColor());
    // Feed data takes priority over content. It shows the poster's profile image and name in the
    // user image view and hides the content image.
    if(socialFeedData != null) {
    if (socialFeedData.getUser() != null) {
      String imageUrls = socialFeedData.getUser().getProfileImage();
      userProfileImage.setVisibility(View.VISIBLE);
      contentProfileImage.setVisibility(View.GONE);
      imageUrl = imageUrls;
      displayName = socialFeedData.getUser().getFirstName() + " " + socialFeedData.getUser().getLastName();
      userProfileImage.setImage(Utilities.getName(socialFeedData.getUser().getFirstName(), socialFeedData.getUser().getLastName()), imageUrls);
    }
  } else {
    boolean isNoDisplayImage = true;
    if (content != null) {
    userProfileImage.setVisibility(View.GONE);
    contentProfileImage.setVisibility(View.VISIBLE);
    // Type 7 content looks for an image in this order: milestone image, then attached image, then
    // thumbnail. Other types skip the milestone. If none is found, both image views are hidden and
    // imageUrl becomes an empty string.
    if (content.getContentType() == 7) {
      String imageUrls = "";
      if (content.getMilestone() != null && !TextUtils.isEmpty(content.getMilestone().getImageUrl())) {
        imageUrls = content.getMilestone().getImageUrl();
        isNoDisplayImage = false;
      } else if (content.getImage() != null && !TextUtils.isEmpty(content.getImage().getUrl())) {
        imageUrls = content.getImage().getUrl();
        isNoDisplayImage = false;
      } else if (content.getThumbnail() != null && !TextUtils.isEmpty(content.getThumbnail().getUrl())) {
        imageUrls = content.getThumbnail().getUrl();
        isNoDisplayImage = false;
      } else {
        contentProfileImage.setVisibility(View.GONE);
        userProfileImage.setVisibility(View.GONE);
      }
      imageUrl = imageUrls;
      // Uses the author unconditionally, so content reaching this point is expected to carry an
      // author.
      displayName = content.getAuthor().getFirstName() + " " + content.getAuthor().getLastName();
      contentProfileImage.setImage(Utilities.getName(content.getAuthor().getFirstName(), content.getAuthor().getLastName()), imageUrls);
    } else {
      String imageUrls = "";
      if (content.getImage() != null && !TextUtils.isEmpty(content.getImage().getUrl())) {
        imageUrls = content.getImage().getUrl();
        isNoDisplayImage = false;
      } else if (content.getThumbnail() != null && !TextUtils.isEmpty(content.getThumbnail().getUrl())) {
        imageUrls = content.getThumbnail().getUrl();
        isNoDisplayImage = false;
      } else {
        contentProfileImage.setVisibility(View.GONE);
        userProfileImage.setVisibility(View.GONE);
      }
      imageUrl = imageUrls;
      displayName = content.getAuthor().getFirstName() + " " + content.getAuthor().getLastName();
      contentProfileImage.setImage(Utilities.getName(content.getAuthor().getFirstName(), content.getAuthor().getLastName()), imageUrls);
    }
    } else {
      userProfileImage.setVisibility(View.GONE);
      contentProfileImage.setVisibility(View.GONE);
    }
    // Without an image, shift the "tap to expand" text left into the free space
    if (isNoDisplayImage) {
      try {
        // Yields minus 60dp. For example, if dpToPx(60) returns 120, the margin is 120 - 240 =
        // -120 px. This shift applies only on the non-feed path, including when content is null.
        int margin = Utilities.dpToPx(60, getResources()) - Utilities.dpToPx(60, getResources()) * 2;
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tapToExpandText.getLayoutParams();
        param.setMargins(margin, param.topMargin, param.rightMargin, param.bottomMargin);
        // Set both as the left margin and as the start margin so the shift applies in either
        // layout direction.
        param.setMarginStart(margin);
        tapToExpandText.setLayoutParams(param);
      } catch (Exception ex) {
        logException(ex);
      }
    }
  }
    // Text colours and the back icon tint follow the toolbar foreground colour so they stay
    // readable on the themed background.
    this.titleText.setTextColor(getToolbarForegroundColor());
    this.tapToExpandText.setTextColor(getToolbarForegroundColor());
    backButton.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
    backButton.setOnClickListener(new ClickListenerWrapper(this));
    if (titleClickEnabled) {
      tapToExpandText.setVisibility(View.VISIBLE);
      titleText.setOnClickListener(new ClickListenerWrapper(this));
      // The header layout uses a method reference while the title passes this; both end in the
      // same onClick.
      mainLayout.setOnClickListener(new ClickListenerWrapper(this::onClick));
    } else {
      tapToExpandText.setVisibility(View.GONE);

    }

  }

  /**
   * Relies on TabLayout's internal view tree: child 0 is the tab strip, each tab is a
   * LinearLayout, and its child at index 1 is the label. If that structure differs, the cast
   * fails, the error is logged and the alphas are left unchanged.
   */
  public final void highlightTab(int position) {
    try {
      for (int i = 0; i < tabLayout.getTabCount(); i++) {
        LinearLayout tab = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
        TextView tabText = (TextView) tab.getChildAt(1);
        if (i == position) {
          tabText.setAlpha(1.0f);
        } else {
          // Unselected labels are dimmed to 60% opacity against the full opacity of the selected
          // one.
          tabText.setAlpha(0.6f);
        }
      }
    } catch (Exception ex) {
      Utilities.Log(ex);
    }

  }

  @Override
  public void onPermissionGranted(int requestCode) {

  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    if (v == backButton) {
      // Routed through the dispatcher so the callback from setupBackHandler runs rather than
      // finishing here directly.
      getOnBackPressedDispatcher().onBackPressed();
    } else if (v == titleText || v == mainLayout) {
      // Opens the detail screen for the item's origin and closes this one. CONTENT needs non-null
      // content; otherwise nothing happens.
      if (origin == Origin.CONTENT) {
        if (content != null) {
          Bundle extrasContentDetails = new Bundle();
          extrasContentDetails.putParcelable("extra_content", content);
          AppContentActivity.startScreen(this, AppContentActivity.ScreenType.CONTENT_DETAILS, extrasContentDetails);
          finish();
        }
      } else if (origin == Origin.FEED) {
        // Fallback model carrying only contentId, used when no feed data arrived in the extras.
        SocialFeedDataModel socialFeedDataModel = new SocialFeedDataModel();
        socialFeedDataModel.setId(contentId);
        Bundle extras = new Bundle();
        if (socialFeedData != null) {
          extras.putParcelable("extra_social_feed", socialFeedData);
        } else {
          extras.putParcelable("extra_social_feed", socialFeedDataModel);
        }
        AppContentActivity.startScreen(this, AppContentActivity.ScreenType.SOCIAL_FEED_DETAILS, extras);
        finish();
      }
    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home item is sent through the back dispatcher, but the call still falls through to
    // super.
    if (item.getItemId() == android.R.id.home)
      getOnBackPressedDispatcher().onBackPressed();
    return super.onOptionsItemSelected(item);
  }

  /**
   * Constant names must match the "extra_from" string exactly, since readIntentExtras parses it
   * with valueOf.
   */
  public enum Origin {
    CONTENT, FEED
  }
}
