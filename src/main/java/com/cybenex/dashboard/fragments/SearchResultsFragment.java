/*
 * Shows a paged list of milestone content rows, either one milestone's feed or text search
 * results, and lets the user like rows, reply to them, and edit, delete or flag each row's top
 * comment. onCreate reads the arguments into milestone, filterId and visibilityId. onCreateView
 * then calls initViews, which registers local broadcast receivers, creates the view models, binds
 * the views and attaches the LiveData observers. The MilestoneViewModel's content stream flows
 * into onContentsLoaded, which fills the shared contents list that backs ContentAdapter;
 * pageNumber decides whether a result replaces or extends that list. User actions record the
 * target row in selectedPosition or selectedIndex before calling a view model, and the matching
 * result observer reads that index back, so the two must not change while a request is pending.
 * Local broadcasts carry row changes to and from other screens.
 */
package com.cybenex.dashboard.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.LoadingState;
import confirm.DeleteConfirmDialog;
import confirm.DeleteConfirmListener;

import app.comment.CommentDialog;
import app.comment.FlagCommentDialog;
import app.content.vm.CommentViewModel;
import app.content.vm.CommentViewModelFactory;
import app.content.vm.SocialFeedViewModel;
import app.interaction.BaseFragment;
import app.interaction.PaginationScrollListener;
import review.ReviewTrigger;
import app.ui.dialogs.EditCommentDialog;
import dialogs.FilterDialog;
import app.ui.dialogs.FilterSortSheet;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.activities.NestedCommentsActivity;
import com.cybenex.content.new_models.Campaign;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.dashboard.viewmodels.MilestoneViewModel;
import com.cybenex.deeplinking.DeepLinkType;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.view.SocialFeedView;
import com.cybenex.util.Utilities;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;
import clicks.ActionQueue;
import listeners.ClickListenerWrapper;

import listeners.SocialListener;
import listeners.SortSelectionListener;


import utils.AppUtils;

import report.ReportType;

import errors.ErrorInfo;
import errors.ErrorType;

import adapters.ContentAdapter;

import styling.ButtonStyler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the dialog, adapter and filter callback interfaces itself, so each dialog and the
 * adapter report straight back into this instance. Most callbacks act on the row stored in
 * selectedPosition or selectedIndex rather than on an argument.
 */
public class SearchResultsFragment extends BaseFragment<MilestoneViewModel> implements SortSelectionListener, SwipeRefreshLayout.OnRefreshListener, CommentDialog.CommentSubmitListener, SocialListener, FilterDialog.FilterListener, FlagCommentDialog.FlagCommentListener, DeleteConfirmListener {
  /**
   * Argument and dialog bundle keys; the literal "extra_milestone_data" used in
   * onMenuSearchClicked has the same value as EXTRA_MILESTONE_DATA, so both must change together.
   */
  private static final String EXTRA_MILESTONE_TYPE = "milestone_type";
  private static final String EXTRA_MILESTONE_DATA = "extra_milestone_data";
  private static final String EXTRA_MILESTONE_YEAR = "extra_milestone_year";
  private static final String EXTRA_MILESTONE_FILTERS = "extra_milestone_filters";
  private static final String EXTRA_MILESTONE_VISIBILITY = "extra_milestone_visibility";
  private static final String EXTRA_MILESTONE_FILTER_ID = "milestone_filter_id";
  private static final String EXTRA_MILESTONE_VISIBILITY_ID = "milestone_visibility_id";
  /**
   * Set by filterOnSearchTextChanged and consumed once by onContentsLoaded, which then clears the
   * previous results before adding the new ones.
   */
  public boolean isNewSearch;
  public boolean isFromSearch;
  /**
   * The adapter is built over the same contents list, so every in-place change to contents must be
   * followed by an adapter notify call.
   */
  public ContentAdapter contentAdapter;
  /**
   * Recreated in initViews each time the view is created; every receiver and observer mutates this
   * one list in place.
   */
  public ArrayList<Content> contents;
  /**
   * True from onCommentSubmit until onReplyPosted; while set, comment loading states go to the
   * comment sheet instead of the page loader.
   */
  public boolean isPostingReply = false;
  /**
   * Set before likeComment so onReplyPosted copies the like state into the row's top comment
   * instead of treating the result as a new reply.
   */
  public boolean isLikingParentComment = false;
  public CommentDialog userProfileSheet;
  /**
   * selectedIndex is the row for content likes and replies, and selectedPosition is the row for
   * comment menu actions; onItemAction sets both to the same row for a reply. The two colors are
   * filled from theme values in updateColors.
   */
  public int selectedIndex, backgroundColor, foregroundColor;
  public CommentViewModel commentViewModel;
  public SocialFeedViewModel contentViewModel;
  public LocalBroadcastManager localBroadcastManager;
  /**
   * Copied from the row's canComment permission in onSocialAction and checked only when Edit is
   * picked in the comment menu.
   */
  public boolean canEditComment = false;
  public int selectedPosition;
  /**
   * Local mirrors of the view model's selections; comparisons in onSortSelectionsChanged and the
   * mark methods read the view model's copies, not these.
   */
  public Sort selectedYearSort = new Sort(), selectedFilterSort = new Sort(), selectedVisibilitySort = new Sort();
  public ConstraintLayout selectionLayout;
  /**
   * Visibility id sent with search requests; comes from the milestone argument or the default
   * MilestoneData.
   */
  public int visibilityId;
  public String searchText;
  public TextView filterText;
  /**
   * Zero-based page of the last request; 0 tells onContentsLoaded to replace the list and reset
   * the adapter, and any higher value appends.
   */
  public int pageNumber = 0;
  public ImageView yearIcon;
  public RecyclerView recyclerView;
  public int milestoneType;
  public MilestoneData milestone;
  public FilterDialog filterDialog;
  public SwipeRefreshLayout refreshLayout;
  public ImageView filterIcon;
  /**
   * Set after this fragment sends its own comment broadcast so commentEditReceiver skips exactly
   * one delivery, then it is cleared.
   */
  public boolean isCommentUpdatePending;
  public TextView yearText;
  public FilterSortSheet activeDialog;
  /**
   * Filter id sent with search requests; starts at the milestone's filter id, or at the ALL filter
   * when no milestone parcel was given.
   */
  public int filterId;

  /**
   * Registered in initViews for content updates, comment edits and reply updates; each intent is
   * handled by handleContentUpdateIntent.
   */
  public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      handleContentUpdateIntent(intent);
    }
  };

  /**
   * Takes a caller-built bundle; onCreate reads the "SEARCH", "IS_FROM_SEARCH",
   * EXTRA_MILESTONE_TYPE and EXTRA_MILESTONE_DATA entries from it.
   */
  public static SearchResultsFragment newInstance(Bundle params) {
    SearchResultsFragment fragment = new SearchResultsFragment();

    fragment.setArguments(params);

    return fragment;
  }

  /**
   * Only the milestone parcel is set, so isFromSearch stays false and initViews loads page 0 of
   * this milestone at once.
   */
  public static SearchResultsFragment newInstanceForMilestone(MilestoneData milestoneData) {
    SearchResultsFragment fragment = new SearchResultsFragment();
    Bundle b = new Bundle();
    b.putParcelable(EXTRA_MILESTONE_DATA, milestoneData);

    fragment.setArguments(b);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Without arguments nothing is read here, so milestone stays null and filterId and
    // visibilityId stay 0.
    if (getArguments() != null) {
      isSearchScreen = getArguments().getBoolean("SEARCH", false);
      isFromSearch = getArguments().getBoolean("IS_FROM_SEARCH", false);
      milestoneType = getArguments().getInt(EXTRA_MILESTONE_TYPE, -1);

      // A milestone parcel overrides the EXTRA_MILESTONE_TYPE argument with its own type, filter
      // and visibility. Without one, an empty MilestoneData is used, with the ALL filter and that
      // object's own default visibility id.
      milestone = (MilestoneData) getArguments().getParcelable(EXTRA_MILESTONE_DATA);
      if (milestone != null) {
        filterId = milestone.getFilterId();
        milestoneType = milestone.getType();
        visibilityId = milestone.getVisibilityId();
      } else {
        milestone = new MilestoneData();
        filterId = DeepLinkType.FilterType.ALL.getValue();
        visibilityId = milestone.getVisibilityId();
      }
    }

    super.onCreate(savedInstanceState);

    // The menu itself is built on the toolbar in onCreateOptionsMenu, not in the menu passed in.
    setHasOptionsMenu(true);
  }

  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    return null;
  }

  @Override
  public Class<MilestoneViewModel> getViewModelClass() {
    return MilestoneViewModel.class;
  }

  @Override
  public int getLayoutId() {
    // This layout supplies the rvBirthday, selection bar, filter, year and swipe refresh views
    // that initViews looks up.
    return R.layout.fragment_birthday;
  }

  private void navigateBack(View view) {
    // Used as the toolbar back arrow's click handler in updateColors.
    getActivity().onBackPressed();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflates into the toolbar's own menu and ignores the passed menu; clearing first stops items
    // from doubling when onHiddenChanged calls this again. Nothing happens while toolbar is null.
    if (toolbar != null) {
      if (toolbar.getMenu() != null)
        toolbar.getMenu().clear();
      toolbar.inflateMenu(R.menu.menu_idea);

      Menu mainMenu = toolbar.getMenu();
      if (mainMenu != null) {
        tintMenuIconsOnly(mainMenu);
        tintMenu(mainMenu);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item is reported as handled, including home; the work is queued on ActionQueue and
    // only the search item acts on it.
    ActionQueue.getInstance().post(() -> onMenuSearchClicked(item));
    return true;
  }

  public final void onMenuSearchClicked(MenuItem item) {
    // Only the search action opens SearchFragment; any other id, home included, falls through with
    // no effect.
    if (item.getItemId() != android.R.id.home && item.getItemId() == R.id.action_search) {
      ArrayList<Pair<View, String>> views = new ArrayList<>();

      Bundle bundle = new Bundle();
      // Passes the current milestone and its live filter state on. The filter id is added only for
      // Birthday milestones, and an id of -1 is left out; for example, Birthday with filterId 2
      // and visibilityId -1 sends filter 2 and no visibility id.
      if (milestone != null) {
        bundle.putParcelable("extra_milestone_data", milestone);
        bundle.putInt(EXTRA_MILESTONE_TYPE, milestone.getType());
        if (milestone.getType() == DeepLinkType.MilestoneType.Birthday.getValue()) {
          if (filterId > -1)
            bundle.putInt(EXTRA_MILESTONE_FILTER_ID, filterId);
        }
        if (visibilityId > -1)
          bundle.putInt(EXTRA_MILESTONE_VISIBILITY_ID, visibilityId);
        // The milestone's filter id, which applySortSelections keeps equal to the selected filter
        // sort's id.
        bundle.putInt("extra_filters", milestone.getFilterId());
      } else {
        // With no milestone the opened screen is still given the Birthday type.
        bundle.putInt(EXTRA_MILESTONE_TYPE, DeepLinkType.MilestoneType.Birthday.getValue());
      }

      bundle.putBoolean("IS_FROM_SEARCH", true);

      // The views list is empty, so the transition has no shared elements.
      activityListener.showFragmentWithTransitions(SearchFragment.newInstance(bundle), views);
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);

    // When the fragment is shown again and the toolbar menu is missing or has no visible items,
    // the menu is rebuilt both through the activity and by calling onCreateOptionsMenu directly; a
    // failure is logged and the menu is left as it is.
    if (!hidden && getActivity() != null) {
      if (toolbar != null && (toolbar.getMenu() == null || (toolbar.getMenu() != null && !toolbar.getMenu().hasVisibleItems()))) {
        Utilities.d("Notifications Fragment", "Menu was null.. Calling OnCreateOptionsMenu Again");
        try {
          getActivity().invalidateOptionsMenu();
          onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
        } catch (Exception e) {
          logException(e);
        }
      }
    }
  }

  /**
   * Runs once per view creation, in this order: receivers, view models, views, adapter, first
   * load, pagination, observers, then the selection bar and sort marking. The observers need the
   * view models created first, and the mark methods need viewModel.
   */
  private void initViews() throws Exception {
    localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    IntentFilter intent = new IntentFilter();
    intent.addAction("content_object_update_action");
    intent.addAction("action_comment_edited");
    intent.addAction("action_comment_reply_update");
    // commentEditReceiver listens for action_comment_edited only, but broadcastReceiver's filter
    // also holds that action, so one comment edit broadcast reaches both receivers.
    localBroadcastManager.registerReceiver(commentEditReceiver, new IntentFilter("action_comment_edited"));
    // Unregistering first keeps broadcastReceiver from being registered twice if the view is
    // created again.
    localBroadcastManager.unregisterReceiver(broadcastReceiver);
    localBroadcastManager.registerReceiver(broadcastReceiver, intent);

    // Both view models are scoped to this fragment; CommentViewModel needs its factory because it
    // is built with the application and the activity.
    contentViewModel = new ViewModelProvider(this).get(SocialFeedViewModel.class);
    commentViewModel =
        new ViewModelProvider(this, new CommentViewModelFactory(getActivity()
            .getApplication(), getActivity())).get(CommentViewModel.class);
    // A fresh list for each view; it must exist before the adapter below is built over it.
    contents = new ArrayList<>();

    recyclerView = (RecyclerView) rootView.findViewById(R.id.rvBirthday);
    yearIcon = (ImageView) rootView.findViewById(R.id.ivYearMilestone);
    filterIcon = (ImageView) rootView.findViewById(R.id.ivFilterMilestone);
    selectionLayout = (ConstraintLayout) rootView.findViewById(R.id.llSelection);
    filterText = (TextView) rootView.findViewById(R.id.tvFilterMilestone);
    yearText = (TextView) rootView.findViewById(R.id.tvYearMilestone);
    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

    contentAdapter = new ContentAdapter(contents, true, this, isSearchScreen);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

    DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
    Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.divider_socialfeed_item);
    itemDecorator.setDrawable(divider);
    recyclerView.addItemDecoration(itemDecorator);

    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(contentAdapter);

    // In search mode nothing is fetched until the user types; the search hint is shown through the
    // error view instead.
    if (isFromSearch) {
      handleError(new ErrorInfo(buildSearchHint(), ErrorType.ERROR_VIEW));
    } else {
      if (milestone != null) {
        viewModel.loadMilestoneContents(milestone, pageNumber);
      }
    }

    refreshLayout.setOnRefreshListener(this);
    // Drives paging and pull-to-refresh. Swipe refresh is enabled only while the list is scrolled
    // to the top, and hasMorePages defers to the view model.
    recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
      @Override
      public void loadNextPage() {
        // The page is incremented before the request so onContentsLoaded appends; for example,
        // after page 0 the next scroll to the end asks for page 1 with the same search text, type,
        // filter, year and visibility.
        pageNumber += 1;
        if (isFromSearch) {
          viewModel
                  .loadContents(pageNumber, searchText, milestoneType, filterId,
                      milestone != null ? milestone.getYearId() : -1, visibilityId);
        } else if (milestone != null) {
          viewModel.loadMilestoneContents(milestone, pageNumber);
        }
      }

      @Override
      public void onNotAtTop() {
        refreshLayout.setEnabled(false);
      }

      @Override
      public void onAtTop() {
        refreshLayout.setEnabled(true);
      }

      @Override
      public boolean hasMorePages() {
        return viewModel.hasMorePages();
      }

      @Override
      public void onIdle() {

      }

      @Override
      public void onSettling() {

      }
    });
    // All four selection controls route to onClick, which opens the filter dialog only for the
    // filter icon and text.
    yearIcon.setOnClickListener(new ClickListenerWrapper(this));
    yearText.setOnClickListener(new ClickListenerWrapper(this));
    filterIcon.setOnClickListener(new ClickListenerWrapper(this));
    filterText.setOnClickListener(new ClickListenerWrapper(this));

    // Each observer is bound to the view lifecycle owner, so it stops with this view and is
    // attached again on the next initViews.
    observeLoadingStates();
    observeCommentLoading();
    observeContents();
    observeCampaigns();
    observeLoadError();
    observeContentLiked();
    observeContentErrors();
    observeReplyPosted();
    observeCommentErrors();
    observeCommentDeleted();
    observeFlagResult();

    if (refreshLayout != null) {
      // The refresh spinner takes the toolbar theme's foreground and background colors.
      refreshLayout.setColorSchemeColors(getToolbarForegroundColor());
      refreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
    }

    selectionLayout.setVisibility(View.VISIBLE);

    // Type 2 milestones show the full bar and load year sorts. Types 1 and 4 keep the bar but hide
    // the year controls, and any other type, a missing milestone or the search screen hides the
    // whole bar.
    if (milestone != null && !isSearchScreen) {
      if (milestone.getType() == 2) {
        viewModel.loadYearSorts(milestoneType, 0);
        markYearSelection(viewModel.getYearSorts());
      } else if (milestone.getType() == 1 || milestone.getType() == 4) {
        yearIcon.setVisibility(View.GONE);
        yearText.setVisibility(View.GONE);
      } else {
        selectionLayout.setVisibility(View.GONE);
        yearIcon.setVisibility(View.GONE);
        yearText.setVisibility(View.GONE);
      }
    } else {
      selectionLayout.setVisibility(View.GONE);
      yearIcon.setVisibility(View.GONE);
      yearText.setVisibility(View.GONE);
    }
    // Marking runs before applySortSelections so an unset view-model selection is first picked
    // from filterId and visibilityId; applySortSelections then writes the chosen ids back into
    // milestone.
    markFilterSelection(AppUtils.getFilterSorts(getActivity(), milestone.getType()));
    markVisibilitySelection(AppUtils.getVisibilitySorts(getActivity()));
    applySortSelections(viewModel.getSelectedYearSort(), viewModel.getSelectedFilterSort(),
        viewModel.getSelectedVisibilitySort());
  }

  private void observeLoadingStates() throws NullPointerException {
    viewModel.getLoadingStates().observe(getViewLifecycleOwner(), this::onLoadingStateChanged);
  }

  /**
   * Runs from a LiveData observer, so exceptions are logged here rather than thrown out of the
   * observer.
   */
  public final void onLoadingStateChanged(LoadingState loadingState) {
    try {
      handleLoadingState(loadingState);
    } catch (Exception e) {
      logException(e);
    }
  }

  private void observeCommentLoading() throws NullPointerException {
    commentViewModel.getCommentLoading().observe(getViewLifecycleOwner(), this::onCommentStateChanged);
  }

  public final void onCommentStateChanged(LoadingState loadingState) {
    try {
      // While a reply is being posted the comment sheet shows the progress instead of the page
      if (isPostingReply) {
        handleReplyLoadingState(loadingState);
      } else {
        handleLoadingState(loadingState);
      }
    } catch (Exception e) {
      logException(e);
    }
  }

  public final void observeCampaigns() {
    viewModel.getCampaigns().observe(getViewLifecycleOwner(), this::onCampaignsLoaded);
  }

  /**
   * Builds the year choices as the app's standard year sorts followed by one Sort per campaign,
   * with the campaign's name and id. With 3 standard sorts and 2 campaigns, the view model ends
   * with 5 entries after the last pass. A null or empty campaign list leaves the campaign sorts
   * unchanged.
   */
  public final void onCampaignsLoaded(List<Campaign> campaigns) {
    if(campaigns!=null &&campaigns.size()>0){
      ArrayList<Sort> yearSorts = new ArrayList<>(AppUtils.getYearSorts(getActivity()));
      for (int i = 0; i < campaigns.size(); i++) {
        Sort s = new Sort();
        s.setName(campaigns.get(i).getName());
        s.setId(campaigns.get(i).getId());
        yearSorts.add(s);
        viewModel.setCampaignSorts(yearSorts);
      }

    }
  }

  public final void observeContents() {
    viewModel.getContents().observe(getViewLifecycleOwner(), this::onContentsLoaded);
  }

  /**
   * Receives one page of results and merges it into contents.
   */
  public final void onContentsLoaded(List<Content> contents) {
    try {
      // A new search clears old results once, even when its page number is not 0.
      if (isFromSearch && isNewSearch) {
        isNewSearch = false;
        if (this.contents != null)
          this.contents.clear();
      }
      if (pageNumber == 0) {
        if (this.contents != null) {
          this.contents.clear();
        }
      }
      // The footer is removed before appending and added back only if more pages remain, so it
      // stays the last row; for example, page 0 with 20 items and more pages gives 20 rows plus
      // the footer.
      refreshLayout.setRefreshing(false);
      contentAdapter.removeLoadingFooter();
      this.contents.addAll(contents);
      if (viewModel.hasMorePages()) {
        contentAdapter.addLoadingFooter();
      }
      // Page 0 resets the adapter on the RecyclerView so every row is bound afresh; later pages
      // only notify.
      if (pageNumber == 0) {
        recyclerView.setAdapter(contentAdapter);
      } else {
        contentAdapter.notifyDataSetChanged();
      }
      // If the view model flagged a reset, the page just shown is dropped and page 0 of the
      // milestone is requested again with the flag cleared.
      if (viewModel.isResetPending()) {
        this.contents.clear();
        this.contentAdapter.notifyDataSetChanged();
        this.pageNumber = 0;
        viewModel.loadMilestoneContents(milestone, 0);
        viewModel.setResetPending(false);
      }
    } catch (Exception e) {
      logException(e);
    }
  }

  private void observeReplyPosted() {
    commentViewModel.getReplyPosted().observe(getViewLifecycleOwner(), this::onReplyPosted);
  }

  /**
   * Handles both a posted reply and a parent comment like, using isPostingReply and
   * isLikingParentComment to tell them apart. The reply path relies on onItemAction having set
   * selectedIndex and selectedPosition to the same row.
   */
  public final void onReplyPosted(Comment comment) {
    Content content = contents.get(selectedIndex);
    if (isPostingReply) {
      // The success message names the first user attached to the row.
      Toast.makeText(getContext(), getContext().getResources().getString(R.string.birthday_wish_success_msg
          , contents.get(selectedIndex).getUsers().get(0).getFirstName()), Toast.LENGTH_SHORT).show();
      contents.get(selectedPosition).setCommentCount(comment.getTotalComments());
      boolean isOwnComment = false;
      try {
        // The reply counts as the user's own wish only when its author id equals the logged-in
        // user's id and is not -1; the check sets wished true or false on the row.
        isOwnComment = NewPreferenceHelper.getUserData(getActivity()) != null && comment.getAuthor() != null && NewPreferenceHelper.getUserData(getActivity()).getId() == comment.getAuthor().getId() && comment.getAuthor().getId() != -1;
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (isOwnComment) {
        contents.get(selectedPosition).setWished(true);
        content.setWished(true);
      } else {
        content.setWished(false);
        contents.get(selectedPosition).setWished(false);
      }
      // The new reply goes in at index 0, so it becomes the top comment that the menu, delete and
      // flag actions work on.
      content.getComments().add(0, comment);

      contents.get(selectedPosition).setComments(content.getComments());
      contents.get(selectedPosition).refresh();
    }
    // Cleared on every result so later comment loading states go back to the page loader.
    isPostingReply = false;
    if (isLikingParentComment) {
      // For a like, only the liked flag and like count of the row's top comment are taken from the
      // result.
      Comment currentComment = contents.get(selectedPosition).getComments().get(0);
      currentComment.setLiked(comment.isLiked());
      currentComment.setLikeCount(comment.getLikeCount());

      contents.get(selectedPosition).getComments().set(0, currentComment);

      contentAdapter.notifyItemChanged(selectedPosition);
      isLikingParentComment = false;
    } else {
      contentAdapter.notifyItemChanged(selectedPosition);
    }

    if (userProfileSheet != null) {
      userProfileSheet.dismiss();
    }

    // Search results broadcast the changed row so other screens holding the same content update.
    if (isFromSearch) {
      try {
        broadcastCommentEdited(content);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * While a reply is posting, the sheet's input is disabled on LOADING and enabled again on
   * LOADING_COMPLETED; other states are ignored, and a null sheet only logs.
   */
  private void handleReplyLoadingState(LoadingState loadingState) throws Exception {
    try {
      switch (loadingState) {
        case LOADING:
          userProfileSheet.disableInput();
          break;
        case LOADING_COMPLETED:
          userProfileSheet.enableInput();
          break;
        default:
          break;
      }
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  /**
   * The flag result's reply count is copied onto the top comment of the selectedPosition row, then
   * that row is broadcast.
   */
  private void onFlagSuccess(Comment comment) {

    Toast.makeText(getActivity(), getContext().getResources()
        .getString(R.string.success_flag_comment), Toast.LENGTH_SHORT).show();
    contents.get(selectedPosition).getComments().get(0).setReplyCount(comment.getReplyCount());
    try {
      broadcastCommentEdited(contents.get(selectedPosition));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void observeCommentErrors() {
    commentViewModel.getCommentErrors().observe(getViewLifecycleOwner(), this::handleError);
  }

  private void observeCommentDeleted() {
    commentViewModel.getCommentDeleted().observe(getViewLifecycleOwner(), this::onCommentDeleted);
  }

  /**
   * Acts only when the deleted id matches the top comment of the selectedPosition row: that
   * comment is removed and the count drops by one, for example from 5 to 4. The adapter is still
   * refreshed and the row broadcast when the ids differ.
   */
  public final void onCommentDeleted(DeletedComment comment) {
    try {
      if (comment.getCommentId() == contents.get(selectedPosition).getComments().get(0).getId()) {
        contents.get(selectedPosition).setWished(comment.isWished());
        contents.get(selectedPosition).getComments().remove(0);
        contents.get(selectedPosition).setWished(comment.isWished());
        contents.get(selectedPosition).setCommentCount(contents.get(selectedPosition).getCommentCount() - 1);
        contents.get(selectedPosition).refresh();
      }
      contentAdapter.notifyDataSetChanged();
      broadcastCommentEdited(contents.get(selectedPosition));
    } catch (Exception e) {
      logException(e);
    }

  }

  private void observeFlagResult() {
    commentViewModel.getFlagResult().observe(getViewLifecycleOwner(), this::onFlagSuccess);
  }

  private void observeContentLiked() throws Exception {
    contentViewModel.getLikeResult().observe(getViewLifecycleOwner(), this::onContentLiked);
  }

  private void observeContentErrors() throws Exception {
    contentViewModel.getErrorState().observe(getViewLifecycleOwner(), this::onContentLikeError);
  }

  public final void observeLoadError() {
    viewModel.getErrors().observe(getViewLifecycleOwner(), this::onPagingError);
  }

  /**
   * A paging failure empties the list and reapplies the current sort selections to the milestone;
   * the result of shouldUseToast is not used here.
   */
  public final void onPagingError(Throwable error) {
    handleError(error);
    contents.clear();
    contentAdapter.notifyDataSetChanged();

    applySortSelections(viewModel.getSelectedYearSort(), viewModel.getSelectedFilterSort(),
        viewModel.getSelectedVisibilitySort());
    shouldUseToast();
  }

  /**
   * Pushes each non-null sort into the view model and copies its id into milestone, which later
   * loadMilestoneContents calls send. A null argument leaves that filter unchanged.
   */
  public void applySortSelections(Sort yearSort, Sort milestoneFilterSort, Sort milestoneVisibilitySort) {
    if (milestoneFilterSort != null) {
      viewModel.setSelectedFilterSort(milestoneFilterSort);
      milestone.setFilterId(milestoneFilterSort.getId());
    }
    if (yearSort != null) {
      viewModel.setSelectedYearSort(yearSort);
      milestone.setYearId(yearSort.getId());
    }
    if (milestoneVisibilitySort != null) {
      viewModel.setSelectedVisibilitySort(milestoneVisibilitySort);
      milestone.setVisibilityId(milestoneVisibilitySort.getId());
    }
  }

  /**
   * Below method is used to mark the selection in filter dialog, on the basis of previous selection
   */
  public final ArrayList<Sort> markFilterSelection(ArrayList<Sort> sorts) {
    if (sorts != null && !sorts.isEmpty()) {
      // With no earlier choice, the sort whose id equals filterId becomes the selection;
      // afterwards only the sort matching the selected id is flagged. For filterId 3 over ids 1, 2
      // and 3, only the third is selected. The same list is returned, changed in place.
      if (viewModel.getSelectedFilterSort() == null) {
        for (Sort sort : sorts) {
          if (filterId == sort.getId()) {
            selectedFilterSort = sort;
            viewModel.setSelectedFilterSort(selectedFilterSort);
            break;
          }
        }
      }
      for (Sort filter : sorts) {
        if (filter.getId() == viewModel.getSelectedFilterSort().getId()) {
          filter.setSelected(true);
        } else {
          filter.setSelected(false);
        }
      }
    }
    return sorts;
  }

  /**
   * Below method is used to mark the selection in filter dialog, on the basis of previous selection
   */
  public final ArrayList<Sort> markVisibilitySelection(ArrayList<Sort> sorts) {
    if (sorts != null && !sorts.isEmpty()) {
      // Same as the filter case, but the first choice is the sort whose id equals visibilityId.
      if (viewModel.getSelectedVisibilitySort() == null) {
        for (Sort sort : sorts) {
          if (visibilityId == sort.getId()) {
            selectedVisibilitySort = sort;
            viewModel.setSelectedVisibilitySort(selectedVisibilitySort);
            break;
          }
        }
      }
      for (Sort filter : sorts) {
        if (filter.getId() == viewModel.getSelectedVisibilitySort().getId()) {
          filter.setSelected(true);
        } else {
          filter.setSelected(false);
        }
      }
    }
    return sorts;
  }

  /**
   * Below method is used to mark the selection in year dialog, on the basis of previous selection
   */
  public final ArrayList<Sort> markYearSelection(ArrayList<Sort> yearList) {
    if (yearList != null && !yearList.isEmpty()) {
      // With no earlier choice, the first sort flagged as default becomes the selected year; then
      // only the sort with the selected id is flagged.
      if (viewModel.getSelectedYearSort() == null) {
        for (Sort sort : yearList) {
          if (sort.isDefault()) {
            viewModel.setSelectedYearSort(sort);
            selectedYearSort = sort;
            break;
          }
        }
      }
      for (Sort year : yearList) {
        if (year.getId() == viewModel.getSelectedYearSort().getId()) {
          year.setSelected(true);
        } else {
          year.setSelected(false);
        }
      }
    }
    return yearList;
  }

  @Override
  public void onSortSelectionsChanged(Sort yearSort, Sort milestoneFilterSort, Sort milestoneVisibilitySort) {
    try {
      if ((yearSort != null && yearSort.getId() != viewModel.getSelectedYearSort().getId()) || (milestoneFilterSort != null && milestoneFilterSort.getId() != viewModel.getSelectedFilterSort().getId()) || (milestoneVisibilitySort != null && milestoneVisibilitySort.getId() != viewModel.getSelectedVisibilitySort().getId())) {
        if (yearSort != null && yearSort.getId() != viewModel.getSelectedYearSort().getId()) {
          selectedYearSort = yearSort;
          viewModel.setSelectedYearSort(selectedYearSort);
        }
        if (milestoneFilterSort != null && milestoneFilterSort.getId() != viewModel.getSelectedFilterSort().getId()) {
          selectedFilterSort = milestoneFilterSort;
          viewModel.setSelectedFilterSort(selectedFilterSort);
        }
        if (milestoneVisibilitySort != null && milestoneVisibilitySort.getId() != viewModel.getSelectedVisibilitySort().getId()) {
          selectedVisibilitySort = milestoneVisibilitySort;
          viewModel.setSelectedVisibilitySort(selectedVisibilitySort);
        }

        applySortSelections(viewModel.getSelectedYearSort(), viewModel
            .getSelectedFilterSort(), viewModel.getSelectedVisibilitySort());
        this.contents.clear();
        this.contentAdapter.notifyDataSetChanged();
        this.pageNumber = 0;
        viewModel.loadMilestoneContents(milestone, 0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Gives "search for" plus the milestone's name, or a type-specific fallback word when the name
   * is empty, for new hire, anniversary and birthday types; any other type gets the plain search
   * text.
   */
  private String buildSearchHint() {
    if (milestone.getType() == DeepLinkType.MilestoneType.NEW_HIRE.getValue()) {
      return getString(R.string.search_for) + ((milestone != null && !TextUtils.isEmpty(milestone.getName())) ? milestone.getName() : getContext().getResources().getString(R.string.new_hire));
    } else if (milestone.getType() == DeepLinkType.MilestoneType.Anniversary.getValue()) {
      return getString(R.string.search_for) + ((milestone != null && !TextUtils.isEmpty(milestone.getName())) ? milestone.getName() : getContext().getResources().getString(R.string.anniversary_small));
    } else if (milestone.getType() == DeepLinkType.MilestoneType.Birthday.getValue()) {
      return getString(R.string.search_for) + ((milestone != null && !TextUtils.isEmpty(milestone.getName())) ? milestone.getName() : getContext().getResources().getString(R.string.a_birthday));
    } else {
      return getString(R.string.search);
    }
  }

  /**
   * Opens the comment thread screen for one comment with reply id 0. The poster image comes from
   * the row's first user and the poster name from the row's author; failures are logged.
   */
  private void openNestedComments(Content content, Comment comment, int position) {
    try {
      AppUtils.hideKeyboard(getActivity());
      Bundle bundle = new Bundle();
      bundle.putInt("content_id", content.getId());
      bundle.putInt("comment_id", comment.getId());
      bundle.putInt("reply_id", 0);
      bundle.putString("comment_title", content.getTitle());
      bundle.putBoolean("extra_can_comment", content.getPermissions().canComment());
      bundle.putBoolean("extra_can_like", content.getPermissions().canLike());
      bundle.putBoolean("extra_can_view_comment", true);
      bundle.putString("navigated_from", "onLoadMoreComment");
      bundle.putString("comment_text", comment.getText());
      bundle.putString("posted_user_image", content.getUsers().get(0).getProfileImage());
      bundle.putString("posted_user_name", content.getAuthor().getFirstName() + " " + content.getAuthor().getLastName());
      bundle.putInt("CONTENT_TYPE", milestoneType);
      bundle.putParcelable("extra_content", content);
      bundle.putParcelable("extra_main_comment", comment);

      NestedCommentsActivity.launch(getActivity(), bundle);
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  /**
   * Applies a comment edit sent by another screen, unless this fragment sent it itself. The work
   * runs on the main thread, and the one-element pos array carries the matched row from the action
   * to onComplete, which refreshes that row.
   */
  public BroadcastReceiver commentEditReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      final int[] pos = new int[1];
      Completable.fromAction(() -> {
        if (!isCommentUpdatePending) {
          try {
            int contentId = intent.getIntExtra("extra_content_id", -1);
            int actionType = intent.getIntExtra("action_comment_edited", -1);
            Boolean isWished = null;
            if (intent.hasExtra("isWished")) {
              isWished = intent.getBooleanExtra("isWished", false);
            }
            int commentCount = intent.getIntExtra("extra_comment_count", 0);
            ArrayList<Comment> comments = intent.getParcelableArrayListExtra("extra_comment_list");
            Utilities.d("List CommentCount", String.valueOf(commentCount));
            if (contents != null && !contents.isEmpty()) {
              for (int i = 0; i < contents.size(); i++) {
                Content content = contents.get(i);
                // A match with a non-empty comment list replaces count, wished state and comments.
                // For action type 33 it also drops the top comment when its id equals the deleted
                // comment's id.
                if (content != null && contentId == content.getId() && comments != null && comments.size() > 0) {
                  contents.get(i).setCommentCount(commentCount);
                  if (isWished != null) {
                    contents.get(i).setWished(isWished);
                  }
                  contents.get(i).setComments(comments);
                  contents.get(i).refresh();
                  if (actionType == 33) {
                    Comment deletedComment = intent.getParcelableExtra("extra_main_comment");
                    if (deletedComment != null && content.getComments().size() > 0
                        && content.getComments().get(0).getId() == deletedComment.getId()) {
                      contents.get(i).getComments().remove(0);
                    }
                  }
                  pos[0] = i;
                  break;
                }
                // A match with a null or empty comment list still sets the count and copies the
                // incoming list as it is.
                if (content != null && contentId == content.getId()) {

                  contents.get(i).setCommentCount(commentCount);
                  if (isWished != null) {
                    contents.get(i).setWished(isWished);
                  }
                  contents.get(i).setComments(comments);
                  contents.get(i).refresh();
                  pos[0] = i;
                  break;
                }
              }
            }
          } catch (Exception e) {
            logException(e);
          }
          // Cleared in both branches, so each broadcastCommentEdited call suppresses exactly one
          // delivery here.
          isCommentUpdatePending = false;
        } else {
          isCommentUpdatePending = false;
        }
      }).subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
              contentAdapter.notifyItemChanged(pos[0]);
            }

            @Override
            public void onError(Throwable e) {
              logException(e);
            }
          });

    }
  };

  /**
   * For content action 9, copies like, like count, wished-by-me and reaction counts from the
   * incoming content into the row with the same id. Matching runs on an io thread, and the row is
   * refreshed on the main thread with the row as payload.
   */
  public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final int actionType = intent.getIntExtra("extra_content_action", -1);
      int[] pos = new int[1];
      Completable.fromAction(() -> {
        try {
          if (actionType == 9 && contents != null && !contents.isEmpty()) {

            Content content = intent.getParcelableExtra("extra_content_item");
            if (content != null) {
              for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i) != null && content.getId() == contents.get(i).getId()) {
                  pos[0] = i;
                  contents.get(i).setLiked(content.isLiked());
                  contents.get(i).setLikeCount(content.getLikeCount());
                  contents.get(i).setWishedByMe(content.isWishedByMe());
                  contents.get(i).setReactionCount(content.getReactionCount());
                  contents.get(i).refresh();
                  break;

                }
              }
            }

          }
        } catch (Exception e) {
          logException(e);
        }
      }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
              try {
                if (actionType == 9 && pos[0] >= 0) {
                  contentAdapter.notifyItemChanged(pos[0], contents.get(pos[0]));
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onError(Throwable e) {
              logException(e);
            }
          });

    }
  };
  /**
   * Read from the "SEARCH" argument; it is passed to the adapter, and it hides the selection bar.
   */
  public boolean isSearchScreen = false;

  /**
   * Runs applyCommentUpdate on the main thread, then refreshes the row index it wrote into pos;
   * adapter errors are logged.
   */
  private void handleContentUpdateIntent(Intent intent) {
    int[] pos = new int[1];
    Completable.fromAction(() -> applyCommentUpdate(intent, pos))
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CompletableObserver() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onComplete() {
            try {
              contentAdapter.notifyItemChanged(pos[0]);
            } catch (Exception e) {
              Utilities.Log(e);
            }
          }

          @Override
          public void onError(Throwable e) {
            logException(e);
          }
        });
  }

  /**
   * Picks one kind of update from the intent and stops at the first matching row, writing that
   * row's index into pos[0]. Each branch leaves the row untouched when nothing matches.
   */
  private void applyCommentUpdate(Intent intent, int[] pos) throws Exception {
    try {
      int actionType = intent.getIntExtra("action_comment_edited", -1);
      Boolean isWished = null;
      if (intent.hasExtra("isWished")) {
        isWished = intent.getBooleanExtra("isWished", false);
      }
      // For an edit, the first comment in the list is prepared for display and replaces the top
      // comment of the row whose top comment has the same id; a wished extra, when present, is
      // applied too.
      if (intent.getAction() != null && intent.getAction()
          .equalsIgnoreCase("action_comment_edited")) {
        ArrayList<Comment> comments = intent.getParcelableArrayListExtra("extra_comment_list");
        if (comments != null && comments.size() > 0) {
          Comment comment = comments.get(0);
          if (comment != null) {
            comment.refresh();
            comment.prepareDisplay(getActivity(), true);
          }
          if (contents != null) {
            for (int x = 0; x < contents.size(); x++) {
              if (contents.get(x).getComments().size() > 0) {
                if (contents.get(x).getComments().get(0)
                    .getId() == comment.getId()) {
                  if (isWished != null) {
                    contents.get(x).setWished(isWished);
                  }
                  contents.get(x).getComments().set(0, comment);
                  pos[0] = x;
                  return;
                }
              }
            }
          }
        }
      } else {
        // Action type 33 searches every comment of every row for the deleted id, removes it and
        // lowers that row's count by one.
        if (actionType == 33) {
          Comment deletedComment = intent.getParcelableExtra("extra_main_comment");
          for (int i = 0; i < contents.size(); i++) {
            if (deletedComment != null && contents.get(i).getComments().size() > 0) {
              for (int j = 0; j < contents.get(i).getComments().size(); j++) {
                if (contents.get(i).getComments().get(j).getId() == deletedComment.getId()) {
                  contents.get(i).setWished(isWished);
                  contents.get(i).getComments().remove(j);
                  contents.get(i).setCommentCount(contents.get(i).getCommentCount() - 1);
                  pos[0] = i;
                  return;
                }
              }
            }
          }
        } else if (intent.hasExtra("extra_content_action") && intent
            .getIntExtra("extra_content_action", -1) == 9) {
          Content content = intent.getParcelableExtra("extra_content_item");
          content.refresh();
          for (int i = 0; i < contents.size(); i++) {
            if (content.getId() == contents.get(i).getId()) {
              contents.get(i).setLiked(content.isLiked());
              contents.get(i).setLikeCount(content.getLikeCount());
              contents.get(i).setReactionCount(content.getReactionCount());
              contents.get(i).refresh();
              pos[0] = i;
              return;
            }
          }
        } else {
          // Any other intent carries a single main comment, which replaces the top comment of the
          // row whose top comment has the same id.
          Comment comment = intent.getParcelableExtra("extra_main_comment");
          if (comment != null) {

            comment.refresh();
            comment.prepareDisplay(getActivity(), true);
            if (contents != null) {
              for (int x = 0; x < contents.size(); x++) {
                if (contents.get(x).getComments() != null && contents.get(x)
                    .getComments().size() > 0) {
                  if (contents.get(x).getComments().get(0)
                      .getId() == comment.getId()) {
                    pos[0] = x;
                    if (isWished != null) {
                      contents.get(x).setWished(isWished);
                    }
                    contents.get(x).getComments().set(0, comment);
                    break;
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      logException(e);
    }
  }

  /**
   * At least two non-space characters start a new search from page 0; anything shorter clears the
   * list and shows the hint. For example, " a " trims to length 1 and shows the hint, while "ab"
   * searches. searchText keeps the untrimmed text for paging and refresh.
   */
  public void filterOnSearchTextChanged(String s) {
    try {
      if (!TextUtils.isEmpty(s.trim()) && s.trim().length() >= 2) {
        if (s.trim().length() >= 2) {
          isNewSearch = true;
          searchText = s;
          this.pageNumber = 0;
          viewModel.loadContents(0, s,
                  milestoneType, filterId, milestone != null ? milestone.getYearId() : -1, visibilityId);
        }
      } else {
        contents.clear();
        searchText = s;
        contentAdapter.notifyDataSetChanged();
        handleError(new ErrorInfo(buildSearchHint(), ErrorType.ERROR_VIEW));
      }
    } catch (Exception e) {
      logException(e);
    }
  }

  /**
   * Routes comment-level actions from the adapter. selectedPosition and canEditComment are stored
   * first because the menu, edit, delete and flag callbacks read them later.
   */
  @Override
  public void onSocialAction(final Comment comment, String actionType, Object items, int
      position) {
    try {
      Content content = (Content) items;
      canEditComment = content.getPermissions().canComment();
      selectedPosition = position;
      if (actionType.equals("onReplyParentComment")) {
        openNestedComments(content, comment, position);
      } else if (actionType.equals("onLikeCountComment")) {
        // 35 marks the parent-comment likes list in openLikesList.
        openLikesList(35, position, content, comment);
      } else if (actionType.equals("onLikeParentComment")) {
        isLikingParentComment = true;
        LikeRequest likeRequest = new LikeRequest();
        // The request asks for the opposite of the comment's current liked state.
        likeRequest.setLiked(!comment.isLiked());
        commentViewModel.likeComment(comment, content.getId(), comment.getId(), likeRequest);
      } else if (actionType.equals("onCommentProfileClick")) {
        // The profile opened is the row's top comment author, not the comment passed in.
        AppUtils.openProfile(getContext(), content
            .getComments().get(0).getAuthor()
            .getId(), false, content
            .getComments().get(0).getAuthor());
      } else if (actionType.equals("onMenuParentComment")) {
        showCommentMenu(comment, position);
      }
    } catch (Exception e) {

    }

  }

  /**
   * Sends the row's count, comment list, wished state and id so other screens can match it. The
   * pending flag is set after sending because local broadcasts arrive later on the main thread, so
   * this fragment's own receiver skips its copy.
   */
  private void broadcastCommentEdited(Content content) throws Exception {
    Intent broadcastIntent = new Intent("action_comment_edited");
    broadcastIntent.putExtra("extra_comment_count", Integer.valueOf(content.getCommentCount()));
    broadcastIntent.putParcelableArrayListExtra("extra_comment_list", content.getComments());
    broadcastIntent.putExtra("isWished", content.isWished());
    broadcastIntent.putExtra("extra_content_id", content.getId());
    localBroadcastManager.sendBroadcast(broadcastIntent);
    isCommentUpdatePending = true;
  }

  /**
   * The comment's author gets Delete and Edit, and anyone else gets Flag. Each option id is the
   * ordinal of a SocialFeedView.Action, and onSortSelected matches it the same way.
   */
  private void showCommentMenu(final Comment comment, final int pos) throws Exception {
    try {
      ArrayList<Sort> optionList = new ArrayList<>();
      if (comment.getAuthor().getId() == NewPreferenceHelper.getUserId(getContext())) {
        Sort deleteSort = new Sort();
        deleteSort.setId(SocialFeedView.Action.DELETE.ordinal());
        deleteSort.setName(getResources().getString(R.string
            .delete));
        deleteSort.setIcon(R.drawable.ic_delete_post);
        Sort editSort = new Sort();
        editSort.setId(SocialFeedView.Action.EDIT.ordinal());
        editSort.setName(getResources().getString(R.string.edit));
        editSort.setIcon(R.drawable.ic_edit_post);
        optionList.add(deleteSort);
        optionList.add(editSort);
      } else {
        Sort sort = new Sort();
        sort.setId(SocialFeedView.Action.FLAG.ordinal());
        sort.setName(getResources().getString(R.string
            .flag_comment));
        sort.setIcon(R.drawable.ic_flag_grey);
        optionList.add(sort);
      }
      SortBottomSheetFragment menus = SortBottomSheetFragment.newInstance(optionList);
      menus.show(getActivity().getSupportFragmentManager(), "Menus");
      menus.setSortListener(this);
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Edit opens the edit dialog only when canEditComment is true. Delete asks for confirmation and
   * ends in onDeleteConfirmed. Flag opens the reason dialog unless the row already has the user's
   * comment, ending in onFlagReason.
   */
  @Override
  public void onSortSelected(Sort sort, int position) {
    if (sort.getId() == SocialFeedView.Action.EDIT.ordinal()) {
      if (canEditComment) {
        Bundle args = new Bundle();
        args.putInt("content_id", contents.get(selectedPosition)
            .getId());
        args.putParcelable("parent_comment", (Parcelable) contents.get(selectedPosition)
            .getComments().get(0));
        args.putString("navigated_from", "parent_comment");
        args.putInt("CONTENT_TYPE", contents.get(selectedPosition).getContentType());
        AppUtils.hideKeyboard(getActivity());
        EditCommentDialog dialog = EditCommentDialog.newInstanceWithListener(args, this);
        dialog.show(getActivity().getSupportFragmentManager(), EditCommentDialog.class.getName());
      } else {
        Toast.makeText(getActivity(), getActivity().getString(R.string.editing_has_disable), Toast.LENGTH_SHORT).show();
      }
    } else if (sort.getId() == SocialFeedView.Action.DELETE.ordinal()) {
      DeleteConfirmDialog d = new DeleteConfirmDialog(getActivity(), getContext().getResources()
          .getString(R.string
              .delete), getContext().getString(R.string.want_to_delete_comment), this);
      d.show();
    } else if (sort.getId() == SocialFeedView.Action.FLAG.ordinal()) {
      if (!contents.get(selectedPosition).hasMyComment()) {
        FlagCommentDialog dialog = FlagCommentDialog.newInstance(ReportType.COMMENT);
        dialog.show(getActivity().getSupportFragmentManager(), FlagCommentDialog.class.getName());
        dialog.setListener(this::onFlagReason);
      } else {
        Toast.makeText(getActivity(), getActivity().getString(R.string.comment_already_flagged), Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void onContentSelected(Content content) {

  }

  /**
   * Item action codes: 1 likes the content, 6 opens its comments, 7 opens its likes, and 2 opens
   * the comment sheet for a reply. selectedPosition is set for all of them, and selectedIndex only
   * for 1 and 2.
   */
  @Override
  public void onItemAction(final int type, Object homeItem, final int position) {
    try{
      selectedPosition = position;
      final Content content = (Content) homeItem;
      if (type == 1) {
        selectedIndex = position;
        contentViewModel.likeContent(content);
      } else if (type == 6) {
        try {
          // Comments are not opened for a template type 8 row with visibility 8.
          if (content.getTemplateType() == 8 && content.getVisibility() == 8) {
            return;
          }
          Bundle bundle = new Bundle();
          bundle.putInt("extra_id", content.getId());
          bundle.putBoolean("extra_is_for_comment", true);
          bundle.putBoolean("extra_can_comment", content.getPermissions().canComment());
          bundle.putBoolean("extra_can_like", content.getPermissions().canLike());
          bundle.putBoolean("extra_can_view_comment", true);
          bundle.putBoolean("extra_is_liked", content.isLiked());
          bundle.putString("extra_from", CommentsAndLikesActivity.Origin.CONTENT.name());
          bundle.putString("extra_label", content.getTitle());
          bundle.putParcelable("extra_user", (Parcelable) content.getUsers().get(0));
          bundle.putInt("extra_toolbar_color", getResources().getColor(R.color.birthday));
          bundle.putString("extra_recognized_date", content.getRecognizedDate());
          bundle.putParcelable("extra_content", content);
          bundle.putInt("CONTENT_TYPE", milestoneType);
          bundle.putString("extra_milestone_name", milestone.getName());

          CommentsAndLikesActivity.launch(getActivity(), bundle);
        } catch (Exception e) {
          logException(e);
        }
      } else if (type == 7) {
        try {
          // Likes are not opened for a visibility 8 row the user may not like; this bundle differs
          // from the comments one only in extra_is_for_comment.
          if (!content.getPermissions().canLike() && content.getVisibility() == 8) {
            return;
          }
          Bundle bundle = new Bundle();
          bundle.putInt("extra_id", content.getId());
          bundle.putBoolean("extra_is_for_comment", false);
          bundle.putBoolean("extra_can_comment", content.getPermissions().canComment());
          bundle.putBoolean("extra_can_like", content.getPermissions().canLike());
          bundle.putBoolean("extra_can_view_comment", true);
          bundle.putBoolean("extra_is_liked", content.isLiked());
          bundle.putString("extra_from", CommentsAndLikesActivity.Origin.CONTENT.name());
          bundle.putString("extra_label", content.getTitle());
          bundle.putParcelable("extra_user", (Parcelable) content.getUsers().get(0));
          bundle.putInt("extra_toolbar_color", getResources().getColor(R.color.birthday));
          bundle.putString("extra_recognized_date", content.getRecognizedDate());
          bundle.putParcelable("extra_content", content);
          bundle.putInt("CONTENT_TYPE", milestoneType);
          bundle.putString("extra_milestone_name", milestone.getName());

          CommentsAndLikesActivity.launch(getActivity(), bundle);
        } catch (Exception e) {
          logException(e);
        }
      } else if (type == 2) {
        try {
          selectedIndex = position;
          userProfileSheet = CommentDialog.newInstance(content.getUsers().get(0), this);
          userProfileSheet.setSubmitListener(this);
          userProfileSheet.show(getActivity().getSupportFragmentManager(), CommentDialog.class.getName());
        } catch (Exception e) {
          logException(e);
        }
      }
    }catch(Exception e){

    }
  }

  @Override
  public void onContentLongClick(Content content) {

  }

  @Override
  public void onRetry() {
    // Retry reloads page 0 in the same way as a swipe refresh.
    onRefresh();
  }

  /**
   * Action 9 is the content-like update read by applyCommentUpdate and contentUpdateReceiver;
   * failures are logged.
   */
  private void broadcastContentUpdate(Content content, int contentAction) {
    try {
      Intent intent = new Intent("content_object_update_action");
      intent.putExtra("extra_content_item", content);
      intent.putExtra("extra_content_action", contentAction);
      localBroadcastManager.sendBroadcast(intent);


    } catch (Exception e) {
      logException(e);
    }
  }

  /**
   * Type 35 opens the parent-comment likes list and any other type the child one. Commenting and
   * viewing comments are turned off on that screen.
   */
  public void openLikesList(int type, int position, Content content, Comment comment) {
    try {
      Bundle args = new Bundle();

      args.putInt("argument_id", content.getId());
      args.putInt("comment_id", comment.getId());
      args.putString("navigated_from", type == 35 ? "parent_comment" : "child_comment");
      args.putInt("extra_milestone_type", 35);
      args.putBoolean("extra_is_liked", content.isLiked());
      args.putParcelable("extra_content", null);
      args.putInt("extra_id", content.getId());
      args.putBoolean("extra_is_for_comment", false);
      args.putBoolean("extra_can_comment", false);
      args.putBoolean("extra_can_like", content.getPermissions().canLike());
      args.putBoolean("extra_can_view_comment", false);
      args.putString("extra_from", CommentsAndLikesActivity.Origin.CONTENT.name());
      args.putInt("CONTENT_TYPE", milestoneType);
      args.putString("extra_label", getContext().getResources().getString(R.string.people_who_reacted));
      CommentsAndLikesActivity.launch(getActivity(), args);
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }
  @Override
  public void onSocialFeedRefresh() {

  }

  @Override
  public void onFilterDismissed() {

  }

  /**
   * Empties the list and requests page 0 again. In search mode nothing is requested while
   * searchText is empty, and without a milestone nothing is requested either.
   */
  @Override
  public void onRefresh() {
    try {
      this.pageNumber = 0;
      this.contents.clear();
      this.contentAdapter.notifyDataSetChanged();
      if (isFromSearch) {
        if (!TextUtils.isEmpty(searchText)) {
          viewModel
                  .loadContents(pageNumber, searchText, milestoneType, filterId,
                      milestone != null ? milestone.getYearId() : -1, visibilityId);
        }
      } else {
        if (milestone != null) {
          viewModel.loadMilestoneContents(milestone, pageNumber);
        }
      }
    } catch (Exception e) {
      logException(e);
    }
  }

  @Override
  public void onPositionChanged(int position) {
  }

  @Override
  public void onDeleteCancelled() {

  }

  /**
   * Deletes the top comment of the selectedPosition row; the result arrives in onCommentDeleted.
   */
  @Override
  public void onDeleteConfirmed() {
    commentViewModel.deleteComment(contents.get(selectedPosition).getComments().get(0).getId());
  }

  private void handleLoadingState(LoadingState loadingState) throws Exception {
    switch (loadingState) {
      case LOADING:
        // This class's shouldUseToast returns false in every case, so LOADING shows the full
        // loader.
        if (!shouldUseToast()) {
          showLoader();
        }
        break;
      case LOADING_COMPLETED:
        hideLoader();
        break;
      case CIRCULAR_LOADING:
        refreshLoaderColor();
        break;
      case CIRCULAR_LOADING_COMPLETED:
        resetProgress();
        break;
      default:
        break;
    }
  }

  @Override
  public void reset() {
    Sort defaultSort = new Sort();
    defaultSort.setId(0);
    selectedYearSort = defaultSort;
    viewModel.setSelectedYearSort(selectedYearSort);
    selectedVisibilitySort = defaultSort;
    viewModel.setSelectedVisibilitySort(selectedVisibilitySort);
    defaultSort = new Sort();
    defaultSort.setId(1);
    selectedFilterSort = defaultSort;
    viewModel.setSelectedFilterSort(selectedFilterSort);
    applySortSelections(viewModel.getSelectedYearSort(), viewModel
        .getSelectedFilterSort(), viewModel.getSelectedVisibilitySort());
    this.contents.clear();
    this.contentAdapter.notifyDataSetChanged();
    this.pageNumber = 0;
    viewModel.loadMilestoneContents(milestone, 0);
  }

  @Override
  public boolean shouldUseToast() {
    boolean useToastUI = false;
    try {
      if (contents != null && !contents.isEmpty()) {
        useToastUI = false;
      }
    } catch (Exception e) {
      logException(e);
    }
    return useToastUI;
  }

  @Override
  public void onClick(View v) {

    // Only the filter icon or text opens the filter dialog; the year controls do nothing beyond
    // the base click handling.
    super.onClick(v);


    Bundle args = new Bundle();
    if (v != yearIcon && v != yearText && (v == filterIcon || v == filterText)) {
      // The year list is added only for type 2 milestones; the visibility and filter lists are
      // always marked with the current selection before they go in.
      if (milestone.getType() == 2) {
        args.putParcelableArrayList(EXTRA_MILESTONE_YEAR, markYearSelection(viewModel.getYearSorts()));
      }
      args.putParcelableArrayList(EXTRA_MILESTONE_VISIBILITY, markVisibilitySelection(AppUtils.getVisibilitySorts(getActivity())));
      args.putParcelableArrayList(EXTRA_MILESTONE_FILTERS, markFilterSelection(AppUtils.getFilterSorts(getActivity(), milestoneType)));
      filterDialog = FilterDialog.newInstance(args);
      filterDialog.setListener(this);
      filterDialog.show(getActivity().getSupportFragmentManager(), FilterDialog.class.getName());

      // An open sort sheet is closed after the filter dialog is shown; a failed dismiss is only
      // printed.
      if (activeDialog != null && activeDialog.getDialog() != null) {
        try {
          activeDialog.dismiss();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onCommentSubmit(CommentRequest content) throws Exception {
    isPostingReply = true;
    commentViewModel.postReply(contents.get(selectedIndex).getId(), content);

  }

  @Override
  public void onFlagReason(String reason) throws Exception {
    // Flags the top comment of the selectedPosition row with the chosen reason and the fixed value
    // 2.
    commentViewModel.flagComment(contents.get(selectedPosition).getComments().get(0).getId(), reason, 2);
  }

  /**
   * Copies the like result into the selectedIndex row and clears its loading state. Search results
   * also broadcast action 9, and an in-app review prompt is triggered for the like.
   */
  public final void onContentLiked(Content content) {
    try {
      contents.get(selectedIndex).setLiked(content.isLiked());
      contents.get(selectedIndex).setLikeCount(content.getLikeCount());
      contents.get(selectedIndex).setReactionCount(content.getReactionCount());
      contents.get(selectedIndex).setLikeCount(content.getLikeCount());
      contents.get(selectedIndex).setLoading(false);
      contents.get(selectedIndex).refresh();
      contentAdapter.notifyItemChanged(selectedIndex);
      if (isFromSearch) {
        broadcastContentUpdate(content, 9);
      }
      Utilities.triggerInAppReview(getActivity(), ReviewTrigger.LIKE);
    } catch (Exception e) {
      logException(e);
    }
  }

  /**
   * A failed like shows the error and clears the loading state of the selectedIndex row.
   */
  public final void onContentLikeError(Throwable e) {
    handleError(e);
    contents.get(selectedIndex).setLoading(false);
    contentAdapter.notifyItemChanged(selectedIndex);
  }

  @Override
  public void updateColors() {
    RelativeLayout rlInteractionDetails = (RelativeLayout) toolbar.findViewById
        (R.id.rlInteractionDetails);
    TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
    ImageView ivImage = (ImageView) toolbar.findViewById(R.id.ivImage);

    ImageView ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
    rlInteractionDetails.setVisibility(View.VISIBLE);

    if (milestone != null && !TextUtils.isEmpty(milestone.getName())) {
      tvTitle.setText(milestone.getName());
    } else {
      tvTitle.setText(getResources().getString(R.string.birthday_title));
    }
    toolbar.setBackgroundColor(getResources().getColor(R.color.birthday));
    rlInteractionDetails.setBackgroundColor(getResources().getColor(R.color.birthday));

    HashMap<String, String> colorsMap = ButtonStyler.getThemeColors(getContext());

    if (colorsMap != null && colorsMap.containsKey("app_toolbar_background_color")) {
      rlInteractionDetails.setBackgroundColor(Color.parseColor(colorsMap.get("app_toolbar_background_color")));
      toolbar.setBackgroundColor(Color.parseColor(colorsMap.get("app_toolbar_background_color")));
      backgroundColor = Color.parseColor(colorsMap.get("app_toolbar_background_color"));
    }
    if (colorsMap != null && colorsMap.containsKey("app_toolbar_foreground_color")) {
      tvTitle.setTextColor(Color.parseColor(colorsMap.get("app_toolbar_foreground_color")));
      foregroundColor = Color.parseColor(colorsMap.get("app_toolbar_foreground_color"));
    }

    ivBack.setColorFilter(getToolbarForegroundColor());
    ivBack.setOnClickListener(new ClickListenerWrapper(this::navigateBack));

    // Search mode hides the toolbar, yet it is still installed as the support action bar.
    if (isFromSearch) {
      toolbar.setVisibility(View.GONE);
    } else {
      toolbar.setVisibility(View.VISIBLE);
    }

    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
    // initViews reads rootView and it is returned afterwards, so the base call runs first; a
    // failure in initViews is logged and the view is still returned.
    super.onCreateView(inflater, container, savedInstanceState);
    try {
      initViews();
    } catch (Exception e) {
      logException(e);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {

    // Removes both receivers registered in initViews so broadcasts stop changing rows once the
    // view is gone.
    localBroadcastManager.unregisterReceiver(broadcastReceiver);
    localBroadcastManager.unregisterReceiver(commentEditReceiver);

    super.onDestroyView();
  }
}
