/*
 * Shows a paged list of claimable rewards, claims them through the view model and keeps the rows
 * in step with claim results. onViewCreated builds the views, starts the first loads and then
 * observes the view model; each observer feeds one handler, such as onRewardsLoaded, updateReward
 * or the loader and progress handlers. The rewards list is shared with the adapter and changed in
 * place by page loads, claim results and a local broadcast receiver, with the adapter notified
 * after each change. A claim goes one of two ways: reward type 1 uses an in-fragment confirm or
 * quantity dialog, and any other type opens ClaimConfirmationDialog, which can call back into
 * address selection or address editing. setupViews must run before the observers fire, because the
 * handlers use swipeRefresh and rewardAdapter without checking them.
 */
package jallavo;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.RewardsAdapter;

import claimdialogs.AddressSelectionDialog;
import claimdialogs.ClaimConfirmationDialog;

import listeners.ClickListenerWrapper;

import com.google.gson.Gson;
import com.cybenex.base.model.UserData;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.settings.models.AddressModel;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import app.ui.dialogs.CommonAlertDialog;

import utils.AppUtils;

import app.interaction.BaseFragment;
import app.interaction.PaginationScrollListener;

import kotlin.Pair;

import java.util.ArrayList;

import listeners.AlertActionListener;

import resources.AppStrings;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;

import api.LoadingState;

import theme.ThemeHelper;

import styling.ButtonStyler;

import viewmodels.ClaimRewardsViewModel;
import viewmodels.ClaimRewardsViewModelFactory;

/**
 * Acts as the listener for the adapter's row taps, for the claim confirmation dialog and for the
 * address selection dialog, so all three send their callbacks back into this fragment.
 */
public class JallaVoFragment extends BaseFragment<ClaimRewardsViewModel> implements SwipeRefreshLayout.OnRefreshListener, RewardsAdapter.Listener, ClaimConfirmationDialog.Listener, AddressSelectionDialog.Listener  {

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public View rootView5;
    /**
     * The backing list given to the adapter. It is created in setupViews, cleared only when page 0
     * loads, added to by later pages, and has rows removed when their remaining quantity drops to
     * zero or below.
     */
    public ArrayList<Reward> rewards;
    public RewardsAdapter rewardAdapter;
    public ProgressBar progressBar5;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * Toolbar title, filled from the "extra_label" argument in onCreate.
     */
    public String label = "";

    public ActivityResultLauncher<Intent> addressPickerLauncher;

    /**
     * The launcher is registered while the fragment is being constructed. The Activity Result API
     * requires registration before the fragment reaches the started state. Its result goes to
     * onAddressResult.
     */
    public JallaVoFragment() {
        addressPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onAddressResult(result));
    }

    /**
     * Stores the label under "extra_label", which onCreate reads back to set the toolbar title.
     */
    public static JallaVoFragment newInstance(String label) {
        Bundle args = new Bundle();
        args.putString("extra_label", label);
        JallaVoFragment fragment = new JallaVoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public LocalBroadcastManager localBroadcastManager;
    /**
     * Zero-based page index. Refresh and retry reset it to 0, and loadNextPage raises it by one.
     * onRewardsLoaded reads it to decide whether a result replaces the rows or is appended to
     * them.
     */
    public int page = 0;
    public String rewardLabel = "";
    /**
     * Row position of the last claim tap, set in onClaimClicked.
     */
    public int selectedPosition;

    // Applies reward updates broadcast from other screens to the visible list
    public BroadcastReceiver rewardUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Action 107 is the only action this receiver handles; any other value, including
                // the -1 default, is ignored.
                int action = intent.getIntExtra("extra_reward_action", -1);
                intent.getIntExtra("extra_reward_id", -1);
                if (action == 107) {
                    Reward reward = intent.getParcelableExtra("extra_reward");
                    int position = intent.getIntExtra("extra_reward_position", -1);
                    // The position must be in range and the row there must have the broadcast
                    // reward's id. A stale position is then skipped rather than patching the wrong
                    // row. For example, with 3 rows and position 5 the update is dropped.
                    if (position != -1 && (reward != null)) {
                        if ((rewards != null) && (!rewards.isEmpty()) && (rewards.size() > position) && (rewards.get(position).getId() == reward.getRewardId())) {

                            rewards.get(position).setClaimedCount(reward.getClaimedCount());
                            rewards.get(position).setRemainingQuantity(reward.getRemainingQuantity());
                            rewards.get(position).setMultipleClaimAllowed(reward.isMultipleClaimAllowed());

                            // A null remaining quantity keeps the row. A count of 0 or below
                            // removes it, so a reward with 1 left that is claimed elsewhere
                            // disappears from this list.
                            if ((rewards.get(position).getRemainingQuantity() != null) && (rewards.get(position).getRemainingQuantity() <= 0)) {
                                rewards.remove(position);
                            }

                            rewardAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                logException(e);
            }

        }
    };
    /**
     * Stepper state for the quantity dialog. showQuantityDialog resets these fields, the plus and
     * minus handlers change them, and claimReward reads quantity.
     */
    public int quantity = 1;
    public int maxQuantity = 1;
    public boolean unlimitedQuantity = false;

    /**
     * Creates the rewards list and adapter, registers the receiver and wires up pull-to-refresh
     * and pagination. onViewCreated calls it before the first load and before any observer is
     * attached.
     */
    private void setupViews() throws Exception {
        rewards = new ArrayList<>();

        localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity());
        // Registers the receiver for the action string used in this code. onResume re-registers it
        // and onPause and onDestroyView remove it again.
        localBroadcastManager.registerReceiver(rewardUpdateReceiver, new IntentFilter("extra_reward_action"));

        swipeRefresh = (SwipeRefreshLayout) rootView5.findViewById(IdRes.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setActivated(true);

        // The spinner starts hidden and is tinted with the toolbar background colour. It only
        // appears for claim requests, through onProgressStateChanged.
        progressBar5 = (ProgressBar) rootView.findViewById(IdRes.progress_bar);
        if (progressBar5 != null) {
            progressBar5.setVisibility(View.GONE);
            progressBar5.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), PorterDuff.Mode.SRC_IN);
        }

        recyclerView = rootView5.findViewById(IdRes.rvJallaVo);
        layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The pagination listener shares this layout manager and calls back into loadNextPage and
        // hasMorePages below.
        recyclerView.addOnScrollListener(createScrollListener(layoutManager));

        // The adapter is given the same list object this fragment later changes. Every change is
        // followed by notifyDataSetChanged so the rows match the list.
        rewardAdapter = new RewardsAdapter(requireActivity(), rewards, this, true);
        recyclerView.setAdapter(rewardAdapter);
        rewardAdapter.notifyDataSetChanged();
    }

    /**
     * Clones of the user's profile attributes, refilled by loadAddresses. They are used for the
     * default address, the address picker and the edit result.
     */
    public ArrayList<UserProfileAttribute> addresses = new ArrayList<>();
    /**
     * Index of the last address matched by findAddressIndex.
     */
    public int selectedAddressIndex = 0;

    /**
     * Handles the result of the edit-address screen. The returned attribute is matched by id
     * against addresses, its new address model is stored on the matching copy, and the
     * confirmation dialog is reopened through onAttributeSelected with quantity 1. If no id
     * matches, nothing happens; a cancelled result is ignored.
     */
    private void onAddressResult(ActivityResult result) {

        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent data = result.getData();
                // Both extras are read from the same bundle. The attribute supplies the id used
                // for matching and the model becomes that entry's new address.
                if ((data != null) && data.getExtras().containsKey("extra_user_address_attribute")) {

                    UserProfileAttribute userAttribute = data.getExtras().getParcelable("extra_user_address_attribute");
                    AddressModel addressModel = data.getExtras().getParcelable("extra_user_address_model");

                    for (int i = 0; i < addresses.size(); i++) {
                        if (addresses.get(i).getId() == userAttribute.getId()) {
                            addresses.get(i).setAddressModel(addressModel);
                            onAttributeSelected(addresses.get(i),1);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reward being claimed through the address flow. onSelectAddress and onEditAddress set it,
     * and onAttributeSelected passes it on.
     */
    public Reward selectedReward;

    /**
     * Ties scrolling to paging and to pull-to-refresh. The callbacks reach the fragment's page,
     * viewModel and swipeRefresh through JallaVoFragment.this.
     */
    private PaginationScrollListener createScrollListener(LinearLayoutManager layoutManager) {
        return new PaginationScrollListener(layoutManager) {
            @Override
            public void loadNextPage() {
                // The page number is raised before the load, so onRewardsLoaded sees a non-zero
                // page and appends. For example, page 0 becomes 1 and its rows go after the first
                // page's rows.
                if (hasMorePages()) {
                    JallaVoFragment.this.page = JallaVoFragment.this.page + 1;
                    try {
                        JallaVoFragment.this.viewModel.loadRewards(JallaVoFragment.this.page);
                    } catch (Exception e) {
                        JallaVoFragment.this.logException(e);
                    }
                }
            }

            // While the list is scrolled away from its top, pull-to-refresh is turned off and any
            // running spinner is stopped.
            @Override
            public void onNotAtTop() {
                if (swipeRefresh != null) {
                    swipeRefresh.setEnabled(false);
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setActivated(false);
                }
            }

            // At the top, pull-to-refresh is turned back on only when the list already has rows.
            @Override
            public void onAtTop() {
                if (JallaVoFragment.this.shouldUseToast()) {
                    if (swipeRefresh != null) {
                        swipeRefresh.setEnabled(true);
                        swipeRefresh.setActivated(true);
                    }
                }
            }

            // Paging depends entirely on the view model's hasNextPage, which onRewardsLoaded also
            // uses to decide on the loading footer.
            @Override
            public boolean hasMorePages() {
                return JallaVoFragment.this.viewModel.hasNextPage();
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onSettling() {
            }
        };
    }

    /**
     * Each observer is bound to the view lifecycle owner, so LiveData stops calling these handlers
     * once the view is destroyed. List load errors go to onLoadFailed.
     */
    private void observeFailures() {
        viewModel.getRewardsError().observe(getViewLifecycleOwner(), throwable -> {
            onLoadFailed(throwable);
        });
    }

    /**
     * Claim errors are shown in a dialog instead of touching the list.
     */
    public final void observeDialogErrors() {
        viewModel.getClaimError().observe(getViewLifecycleOwner(), throwable -> {
            showErrorDialog(throwable);
        });
    }

    private void observeRewardList() {
        viewModel.getRewardList().observe(getViewLifecycleOwner(), rewardList -> {
            onRewardsLoaded(rewardList);
        });
    }

    private void observeLoadState() {
        viewModel.getRewardsLoadingState().observe(getViewLifecycleOwner(), loadingState -> {
            onLoadStateChanged(loadingState);
        });
    }

    /**
     * Claim loading states drive the progress bar, while list loading states drive the loader in
     * onLoadStateChanged.
     */
    public final void observeLoadingState() {
        viewModel.getClaimLoadingState().observe(getViewLifecycleOwner(), loadingState -> {
            onProgressStateChanged(loadingState);
        });
    }

    public final void observeUserData() {
        viewModel.getUserData().observe(getViewLifecycleOwner(), userData -> {
            loadAddresses(userData);
        });
    }

    /**
     * A claimed reward result patches its row and opens the success dialog through updateReward.
     */
    public final void observeRewards() {
        viewModel.getClaimedReward().observe(getViewLifecycleOwner(), reward -> {
            updateReward(reward);
        });
    }

    /**
     * Resetting page to 0 makes the next result replace the rows. The profile is reloaded as well,
     * so addresses are refilled through observeUserData.
     */
    @Override
    public void onRefresh() {
        page = 0;
        viewModel.loadRewards(page);
        viewModel.loadUserProfile();
    }

    /**
     * Merges a loaded page into the list, replacing the rows for page 0 and appending them
     * otherwise, and restores pull-to-refresh.
     */
    public final void onRewardsLoaded(ArrayList<Reward> rewardList) {
        try {
            // A null result, or an empty one past the first page, is ignored, so the rows already shown stay on screen.
            if ((rewardList != null) && ((page == 0) || (!rewardList.isEmpty()))) {
                // Existing rows are dropped only for the first page. For example, a refresh sets page to 0, so its
                // result replaces the list and stops the spinner.
                if (page == 0) {
                    rewards.clear();
                    swipeRefresh.setRefreshing(false);
                }
                swipeRefresh.setEnabled(true);
                swipeRefresh.setActivated(true);
                // The footer is removed before the new rows are added and added back only when
                // another page exists, so it sits after the newest rows.
                rewardAdapter.removeLoadingFooter();
                rewards.addAll(rewardList);
                rewardAdapter.notifyDataSetChanged();
                if (viewModel.hasNextPage()) {
                    rewardAdapter.addLoadingFooter();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * On a list load error, pull-to-refresh is turned off and the error goes to handleError. The
     * loading footer is removed only when rows are already shown.
     */
    private void onLoadFailed(Throwable throwable) {
        try {
            swipeRefresh.setEnabled(false);
            swipeRefresh.setActivated(false);
            handleError(throwable);
            if ((rewardAdapter != null) && shouldUseToast()) {
                rewardAdapter.removeLoadingFooter();
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Maps list loading states to the loader. States other than LOADING and LOADING_COMPLETED are
     * ignored.
     */
    private void onLoadStateChanged(LoadingState loadingState) {

        if (loadingState != null) {
            try {
                switch (loadingState) {
                    case LOADING:
                        if (swipeRefresh != null) {
                            // The full loader appears only for an empty list that is not being
                            // pull-refreshed. For example, the first load shows it, but a refresh
                            // of a filled list relies on the swipe spinner.
                            if (!swipeRefresh.isRefreshing() && !shouldUseToast()) {
                                showLoader();
                            }
                        } else if (!shouldUseToast()) {
                            showLoader();
                        }
                        break;
                    case LOADING_COMPLETED:
                        hideLoader();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                logException(e);
            }
        }

    }

    /**
     * Returns true exactly when the list has at least one row. Callers use it to gate the loader,
     * footer removal and re-enabling pull-to-refresh.
     */
    @Override
    public boolean shouldUseToast() {
        return (rewards != null) && (!rewards.isEmpty());
    }

    /**
     * Confirmation for type 1 rewards that allow only one claim. The positive button sends a
     * request for this reward with quantity 1, and the negative button does nothing beyond the
     * dialog's own handling.
     */
    public final void showClaimDialog(Reward reward) {
        if (reward != null) {
            Dialog dialog = new CommonAlertDialog(requireActivity(), new AlertActionListener() {
                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onPositiveClick() {
                    ClaimRewardRequest request = new ClaimRewardRequest();
                    request.setRewardId(reward.getId());
                    request.setQuantity(1);
                    JallaVoFragment.this.viewModel.claimReward(request);
                }
            }, new CommonAlertModel("", getString(AppStrings.claim_dialog_message), getString(AppStrings.ok), getString(AppStrings.dismiss)));
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
            dialog.show();
        }
    }

    public final void showErrorDialog(Throwable th) {
        try {
            // Takes the second entry of the array that AppUtils builds from the throwable's cause.
            // If this throws, the error is printed and no dialog appears.
            String message = AppUtils.getErrorMessages(requireContext(), th.getCause())[1];
            showFailureDialog(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a failure dialog that cannot be cancelled. Only the button or the close icon dismisses
     * it, and the description is shown only for a non-empty message.
     */
    public final void showFailureDialog(String message) {

        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(LayoutRes.layout_reward_fail);
        ImageView ivClose = dialog.findViewById(IdRes.ivClose);
        AppCompatButton btnClaim = dialog.findViewById(IdRes.btnClaim);
        ButtonStyler.styleButton(btnClaim, ButtonStyler.getPrimaryColor(requireContext()), ButtonStyler.getSecondaryColor(requireContext()));
        TextView tvDescription = dialog.findViewById(IdRes.tvDescription);
        if (!TextUtils.isEmpty(message)) {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(message);
        }
        btnClaim.setOnClickListener(v -> {
            dialog.dismiss();
        });

        ivClose.setOnClickListener(new ClickListenerWrapper(view -> {
            dialog.dismiss();
        }));
        dialog.show();
        // The window is sized after show(), to 100 less than the width from Utilities.getWidth,
        // and given a transparent background with a rounded drawable on its decor view.
        dialog.getWindow().setLayout(Utilities.getWidth(requireActivity()) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(requireActivity(), DrawableRes.rounded_corner_for_dialog));
    }

    /**
     * Quantity stepper for type 1 rewards that allow multiple claims. The plus and minus icons
     * change the shared quantity fields, and the claim button sends the chosen amount.
     */
    public final void showQuantityDialog(Reward reward) {

        // The fields are reset on every call, so values left over from an earlier dialog do not
        // carry into this one.
        quantity = 1;
        maxQuantity = 1;
        unlimitedQuantity = false;

        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(LayoutRes.layout_stepper_dialog);

        TextView tvTitle = dialog.findViewById(IdRes.tvTitle);
        tvTitle.setText(getString(AppStrings.claim_quantity_message));

        TextView tvQuantity = dialog.findViewById(IdRes.tvQuantity);
        TextView tvLimit = dialog.findViewById(IdRes.tvLimit);
        ImageView ivMinus = dialog.findViewById(IdRes.ivMinus);
        ImageView ivPlus = dialog.findViewById(IdRes.ivPlus);
        ImageView ivClose = dialog.findViewById(IdRes.ivClose);
        AppCompatButton btnClaim = dialog.findViewById(IdRes.btnClaim);
        ButtonStyler.styleButton(btnClaim, ButtonStyler.getPrimaryColor(requireContext()), ButtonStyler.getSecondaryColor(requireContext()));
        tvQuantity.setText(String.valueOf(quantity));

        // A reward without a remaining quantity has no claim limit
        if (reward.getRemainingQuantity() != null) {
            maxQuantity = reward.getRemainingQuantity();
        } else {
            unlimitedQuantity = true;
        }

        // The limit text appears only when a remaining quantity exists. For example, 3 left sets
        // maxQuantity to 3 and formats that number into the message.
        if (!unlimitedQuantity) {
            tvLimit.setText(getString(AppStrings.reward_max_claim_message, maxQuantity));
            tvLimit.setVisibility(View.VISIBLE);
        } else {
            tvLimit.setVisibility(View.GONE);
        }


        ivMinus.setOnClickListener(v -> decrementQuantity(tvQuantity, v));
        ivPlus.setOnClickListener(v -> incrementQuantity(tvQuantity, v));
        btnClaim.setOnClickListener(v -> claimReward(reward, dialog, v));
        ivClose.setOnClickListener(new ClickListenerWrapper(view -> {
            dialog.dismiss();
        }));
        dialog.show();
        dialog.getWindow().setLayout(Utilities.getWidth(requireActivity()) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(requireActivity(), DrawableRes.rounded_corner_for_dialog));
    }

    /**
     * Sends a claim for the current stepper quantity and always closes the dialog, whether or not
     * a request was sent.
     */
    public final void claimReward(Reward reward, Dialog dialog, View v) {
        if (quantity > 0) {
            ClaimRewardRequest request = new ClaimRewardRequest();
            request.setRewardId(reward.getId());
            request.setQuantity(quantity);
            viewModel.claimReward(request);
        }
        dialog.dismiss();
    }


    /**
     * With a limit, quantity stops at maxQuantity; for example, with a maximum of 2 it goes from 1
     * to 2 and then stays at 2. Without a limit it has no upper bound.
     */
    public final void incrementQuantity(TextView tvQuantity, View v) {
        if (!unlimitedQuantity) {
            if (quantity < maxQuantity) {
                quantity++;
                tvQuantity.setText(String.valueOf(quantity));
            }
        } else {
            quantity++;
            tvQuantity.setText(String.valueOf(quantity));
        }
    }

    /**
     * Quantity never drops below 1, so the stepper's smallest claim is a single item.
     */
    public final void decrementQuantity(TextView tvQuantity, View v) {
        if (quantity > 1) {
            quantity--;
            tvQuantity.setText(String.valueOf(quantity));
        }
    }

    /**
     * Shows the description of the reward returned by the claim. The scrolling movement method
     * lets a long description scroll inside its text view.
     */
    public final void showSuccessDialog(Reward reward) {

        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(LayoutRes.layout_reward_success);
        ImageView ivClose = dialog.findViewById(IdRes.ivClose);
        AppCompatButton btnClaim = dialog.findViewById(IdRes.btnClaim);
        ButtonStyler.styleButton(btnClaim, ButtonStyler.getPrimaryColor(requireContext()), ButtonStyler.getSecondaryColor(requireContext()));
        TextView tvDescription = dialog.findViewById(IdRes.tvDescription);
        tvDescription.setMovementMethod(new ScrollingMovementMethod());
        if (!TextUtils.isEmpty(reward.getDescription())) {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(reward.getDescription());
        }

        btnClaim.setOnClickListener(v -> {
            dialog.dismiss();
        });

        ivClose.setOnClickListener(new ClickListenerWrapper(view -> {
            dialog.dismiss();
        }));
        dialog.show();
        dialog.getWindow();
        dialog.getWindow().setLayout(Utilities.getWidth(requireActivity()) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(requireActivity(), DrawableRes.rounded_corner_for_dialog));
    }

    /**
     * Applies a claim result to the list. The first row whose id equals the result's reward id
     * receives the new counts and is removed if nothing remains.
     */
    public final void updateReward(Reward reward) {
        if (reward != null) {
            try {
                if ((rewards != null) && (!rewards.isEmpty())) {
                    for (int i = 0; i < rewards.size(); i++) {
                        if (rewards.get(i).getId() == reward.getRewardId()) {
                            rewards.get(i).setClaimedCount(reward.getClaimedCount());
                            rewards.get(i).setRemainingQuantity(reward.getRemainingQuantity());
                            rewards.get(i).setMultipleClaimAllowed(reward.isMultipleClaimAllowed());

                            // Removing the row here matches the broadcast receiver's rule: a null
                            // remaining quantity keeps the row and zero or less drops it.
                            if ((rewards.get(i).getRemainingQuantity() != null) && (rewards.get(i).getRemainingQuantity() <= 0)) {
                                rewards.remove(i);
                            }

                            rewardAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                // The success dialog is shown even when no row matches, for example after the
                // claimed reward's page has been replaced by a refresh.
                showSuccessDialog(reward);
            } catch (Exception e) {
                logException(e);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregistering first removes any earlier registration, such as the one from setupViews, so
     * the receiver ends up registered once. Broadcasts are therefore handled only between onResume
     * and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(rewardUpdateReceiver);
                localBroadcastManager.registerReceiver(rewardUpdateReceiver, new IntentFilter("extra_reward_action"));
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(rewardUpdateReceiver);
            }

        } catch (Exception e) {
            logException(e);
        }
        super.onPause();
    }

    /**
     * The receiver is removed again when the view goes away, in case onPause did not run after the
     * last registration.
     */
    @Override
    public void onDestroyView() {
        try {
            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(rewardUpdateReceiver);
            }
        } catch (Exception e) {
            logException(e);
        }
        super.onDestroyView();
    }

    /**
     * Chooses the claim path for a tapped row. Type 1 stays in this fragment's dialogs, and any
     * other type opens ClaimConfirmationDialog with quantity 1.
     */
    @Override
    public void onClaimClicked(Reward reward, int position) {
        selectedPosition = position;
        if (reward.getRewardType() == 1) {
            if (reward.isMultipleClaimAllowed()) {
                showQuantityDialog(reward);
            } else {
                showClaimDialog(reward);
            }
        } else {
            Bundle args = new Bundle();
            ClaimConfirmationDialog orderDialogFragment = ClaimConfirmationDialog.newInstance(args);
            args.putParcelable("extra_user_reward", reward);
            if ((addresses != null) && (!addresses.isEmpty())) {
                // The default address comes from getSelectedAttribute and its converted model.
                // Both are added only when the user has addresses.
                args.putParcelable("extra_user_address_string", toAddressModel(getSelectedAttribute()));
                args.putParcelable("extra_user_attribute_name", getSelectedAttribute());

            }
            args.putInt("extra_user_quantity", 1);
            orderDialogFragment.setListener(this);
            orderDialogFragment.show(requireActivity().getSupportFragmentManager(), ClaimConfirmationDialog.class.getName());
        }
    }

    /**
     * Opens the detail screen with the reward id, row position, title and address list. The empty
     * pairs list means no shared views take part in the transition.
     */
    @Override
    public void onRewardClicked(Reward reward, int position) {
        ArrayList<Pair<View, String>> pairs = new ArrayList<>();
        activityListener.showFragmentWithTransitions(RewardDetailFragment.newInstance(reward.getId(), position, true, reward.getTitle(), addresses), pairs);
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.activity_claim_reward_list;
    }

    /**
     * Applies the saved language first, in its own try block so a failure there does not stop
     * setup. It then builds the views, starts the reward and profile loads and attaches the
     * observers.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        try {
            AppUtils.applyLocale(requireActivity(), NewPreferenceHelper.getLanguage(requireActivity()));
        } catch (Exception e) {
            logException(e);
        }

        try {
            rootView5 = view;
            setToolbarTitle(label);
            setupViews();
            updateColors();
            viewModel.loadRewards(page);
            viewModel.loadUserProfile();
            observeLoadState();
            observeUserData();
            observeLoadingState();
            observeFailures();
            observeDialogErrors();
            observeRewardList();
            observeRewards();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Colours the toolbar, the activity theme and the refresh spinner from the toolbar colours.
     * requireActivity is cast to AppContentActivity here.
     */
    @Override
    public void updateColors() {
        try {
            if (toolbar != null) {
                toolbar.setBackgroundColor(getToolbarBackgroundColor());
            }
            ThemeHelper.applyTheme((AppContentActivity) requireActivity(), getToolbarBackgroundColor());
            if (swipeRefresh != null) {
                swipeRefresh.setColorSchemeColors(getToolbarForegroundColor());
                swipeRefresh.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public Class<ClaimRewardsViewModel> getViewModelClass() {
        return ClaimRewardsViewModel.class;
    }

    /**
     * Reopens the confirmation dialog for selectedReward with the given quantity. A null attribute
     * falls back to the default address, if any; otherwise the chosen attribute and its converted
     * model are passed.
     */
    @Override
    public void onAttributeSelected(UserProfileAttribute userAttribute, int quantity) {
        if (userAttribute == null) {
            Bundle args = new Bundle();
            ClaimConfirmationDialog orderDialogFragment = ClaimConfirmationDialog.newInstance(args);
            args.putParcelable("extra_user_reward", selectedReward);
            if ((addresses != null) && (!addresses.isEmpty())) {
                args.putParcelable("extra_user_address_string", toAddressModel(getSelectedAttribute()));
                args.putParcelable("extra_user_attribute_name", getSelectedAttribute());
            }
            args.putInt("extra_user_quantity", quantity);
            orderDialogFragment.setListener(this);
            orderDialogFragment.show(requireActivity().getSupportFragmentManager(), ClaimConfirmationDialog.class.getName());
        } else {
            Bundle args = new Bundle();
            args.putParcelable("extra_user_address_string", toAddressModel(userAttribute));
            args.putParcelable("extra_user_reward", selectedReward);
            args.putParcelable("extra_user_attribute_name", userAttribute);
            ClaimConfirmationDialog orderDialogFragment = ClaimConfirmationDialog.newInstance(args);
            args.putInt("extra_user_quantity", quantity);
            orderDialogFragment.setListener(this);
            orderDialogFragment.show(requireActivity().getSupportFragmentManager(), ClaimConfirmationDialog.class.getName());
        }
    }

    /**
     * Remembers the reward and opens the address picker with the current address's index, or -1
     * when its id is not found. The picker gets the attributes and their converted models in the
     * same order.
     */
    @Override
    public void onSelectAddress(Reward reward, UserProfileAttribute address, int quantity) {
        selectedReward = reward;
        Bundle args = new Bundle();
        AddressSelectionDialog addressDialogFragment = AddressSelectionDialog.newInstance(args);
        args.putInt("extra_id", findAddressIndex(address.getId()));
        args.putParcelableArrayList("extra_user_address_attribute_list", addresses);
        args.putParcelableArrayList("extra_user_address_list", getAddressModels());
        args.putInt("extra_user_quantity", quantity);
        addressDialogFragment.setListener(this);
        addressDialogFragment.show(requireActivity().getSupportFragmentManager(), AddressSelectionDialog.class.getName());

    }

    /**
     * Launches the address editor in AppContentActivity with an empty country list. Its result
     * returns through addressPickerLauncher to onAddressResult.
     */
    @Override
    public void onEditAddress(Reward reward, UserProfileAttribute userProfileAttribute, AddressModel addressModel) {
        selectedReward = reward;
        Intent intent = new Intent(requireContext(), AppContentActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("extra_country_list", new ArrayList<>());
        extras.putParcelable("extra_user_address_attribute", userProfileAttribute);
        extras.putParcelable("extra_user_address_model", addressModel);
        intent.putExtra("type_to_open_screen", AppContentActivity.ScreenType.EDIT_ADDRESS);
        intent.putExtras(extras);
        addressPickerLauncher.launch(intent);
    }

    /**
     * Builds the models in the same order as addresses, so index i refers to the same address in
     * both lists.
     */
    public final ArrayList<AddressModel> getAddressModels() {
        ArrayList<AddressModel> addressModels = new ArrayList<>();
        if ((addresses != null) && (addresses.size() > 0)) {
            for (int i = 0; i < addresses.size(); i++) {
                addressModels.add(toAddressModel(addresses.get(i)));
            }
        }
        return addressModels;
    }

    /**
     * Converts an attribute's value by serialising it to a Gson JSON tree and passing the object
     * to Utilities.getAddressModel. A null value gives an empty AddressModel. A value that does
     * not serialise to a JSON object makes getAsJsonObject throw.
     */
    public final AddressModel toAddressModel(UserProfileAttribute userAddress) {
        AddressModel addressModel = new AddressModel();
        if (userAddress.getValue() != null) {
            addressModel = Utilities.getAddressModel(new Gson().toJsonTree(userAddress.getValue()).getAsJsonObject());
        }

        return addressModel;
    }

    /**
     * Returns the first address marked as default, or a new empty attribute when there is none, so
     * the result is never null.
     */
    public final UserProfileAttribute getSelectedAttribute() {
        UserProfileAttribute userAddress = new UserProfileAttribute();
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).isDefault()) {
                    userAddress = addresses.get(i);
                    break;
                }
            }
        }
        return userAddress;
    }

    // Also remembers the found index in selectedAddressIndex
    public final int findAddressIndex(int id) {
        // Stays -1 when no id matches, and in that case selectedAddressIndex keeps its old value.
        int index = -1;
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                if (id == addresses.get(i).getId()) {
                    selectedAddressIndex = i;
                    index = i;
                    break;

                }
            }
        }
        return index;
    }

    /**
     * The confirmation dialog's request is sent as it is, and its result returns through the
     * claimed reward and claim error observers.
     */
    @Override
    public void onClaimRequested(ClaimRewardRequest request) {
        viewModel.claimReward(request);
    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    /**
     * Unlike onRefresh, a retry reloads only the first page of rewards, not the user profile.
     */
    @Override
    public void onRetry() {
        resetProgress();
        page = 0;
        viewModel.loadRewards(page);
    }

    /**
     * With arguments but no label key, the default claim title is used; with no arguments at all,
     * label stays empty.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("extra_label")) {
                label = getArguments().getString("extra_label");
            } else {
                label = getString(AppStrings.claim_rewards);
            }
        }
        setHasOptionsMenu(true);
    }

    /**
     * The factory receives the application, the activity and this fragment's arguments for
     * building the view model.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new ClaimRewardsViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }


    @Override
    public void onPermissionDenied(int requestCode) {

    }

    /**
     * Refills addresses with clones of the profile attributes. A null or empty attribute list
     * leaves the previous addresses in place, and an attribute that cannot be cloned is logged and
     * skipped.
     */
    public final void loadAddresses(UserData userData) {
        if (userData.getProfileAttributes() != null) {
            if (!userData.getProfileAttributes().isEmpty()) {
                addresses.clear();
                for (UserProfileAttribute attribute : userData.getProfileAttributes()) {
                    try {
                        // Working on clones means setAddressModel in onAddressResult changes the
                        // copy, not the object held in userData.
                        UserProfileAttribute clonedAttribute = (UserProfileAttribute) attribute.clone();
                        addresses.add(clonedAttribute);
                    } catch (CloneNotSupportedException e) {
                        logException(e);
                    }
                }
            }
        }
    }

    /**
     * Shows the progress bar while a claim is loading and hides it when loading completes. Other
     * states are ignored.
     */
    public final void onProgressStateChanged(LoadingState loadingState) {

        if (loadingState != null) {
            try {
                switch (loadingState) {
                    case LOADING:
                        if (progressBar5 != null) {
                            progressBar5.setVisibility(View.VISIBLE);
                        }
                        break;
                    case LOADING_COMPLETED:
                        if (progressBar5 != null) {
                            progressBar5.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                logException(e);
            }
        }

    }
}
