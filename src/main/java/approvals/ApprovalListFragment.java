/*
 * Subclasses supply the view model for their status through createViewModel, which onViewCreated
 * calls before wiring up the list. The first page loads at once. After that, the pagination
 * listener asks for the next page from the view model's offset while hasMorePages holds. Each
 * posted page either replaces approvals, when its load started at 0, or is appended to them. A
 * TRUE refresh event reloads from 0, errors are shown in the empty text, and the submission live
 * data opens the survey page. approvals is the adapter's only data and is also handed out through
 * getApprovals.
 */
package approvals;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.interaction.PaginationScrollListener;

import approvalmodels.ApprovalListViewModel;

import com.cybenex.R;
import com.cybenex.common.activities.SurveyWebViewActivity;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.interactions.approvalflow.model.ApprovalModel;

import java.util.ArrayList;
import java.util.List;

import utils.AppUtils;

/**
 * One tab of the approvals inbox (ApprovalFlowActivity): the approvals of the tab's status, of the content type the
 * screen was opened for ("approval_type", 0 for all), paged as the list scrolls. An item opens its survey submission
 * on its approval page, or its content.
 */
public abstract class ApprovalListFragment extends Fragment {

    /**
     * The adapter's backing list, which onPageLoaded clears and refills.
     */
    private final List<ApprovalModel> approvals = new ArrayList<>();
    private ApprovalListViewModel viewModel;
    private RecyclerView list;
    private TextView emptyText;
    /**
     * The content type the screen was opened for, read from the arguments; it is 0 when absent.
     */
    private int contentType;

    protected abstract ApprovalListViewModel createViewModel();

    /**
     * Sets the arguments and returns this, so the call can be chained after a subclass
     * constructor.
     */
    public ApprovalListFragment withArguments(Bundle arguments) {
        setArguments(arguments);
        return this;
    }

    public List<ApprovalModel> getApprovals() {
        return approvals;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approval_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentType = getArguments() != null ? getArguments().getInt("approval_type", 0) : 0;
        // Called before any observer is registered, so the subclass can keep its shared reference
        // before pages arrive.
        viewModel = createViewModel();
        emptyText = view.findViewById(R.id.tvApprovalsEmpty);
        list = view.findViewById(R.id.rvApprovals);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(new ApprovalAdapter());
        // Only hasMorePages and loadNextPage drive paging here; the scroll-state callbacks are
        // left empty.
        list.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public boolean hasMorePages() {
                return viewModel.hasMorePages();
            }

            @Override
            public void loadNextPage() {
                // getOffset is the index past the last received item, for example 20 after two
                // pages of 10.
                viewModel.load(viewModel.getOffset(), contentType);
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onSettling() {
            }

            @Override
            public void onAtTop() {
            }

            @Override
            public void onNotAtTop() {
            }
        });
        viewModel.getPage().observe(getViewLifecycleOwner(), this::onPageLoaded);
        viewModel.getErrors().observe(getViewLifecycleOwner(), this::showError);
        viewModel.getSubmission().observe(getViewLifecycleOwner(), submission -> {
            if (submission != null && !TextUtils.isEmpty(submission.getWebLink())) {
                // The value is cleared before the screen opens, so a value delivered again, such
                // as after the view is re-created, does not reopen the survey. The null that this
                // posts fails the check above.
                viewModel.getSubmission().setValue(null);
                startActivity(new Intent(getContext(), SurveyWebViewActivity.class)
                        .putExtra("SELECTED_INTERACTION_ID", submission.getId())
                        .putExtra("SELECTED_INTERACTION_WEBLINK", submission.getWebLink())
                        .putExtra("LABEL", submission.getLabel())
                        .putExtra("SURVEY_DATA_RESULT", submission));
            }
        });
        viewModel.getRefreshEvent().observe(getViewLifecycleOwner(), refresh -> {
            // Only TRUE reloads; FALSE or null does nothing.
            if (Boolean.TRUE.equals(refresh)) {
                viewModel.load(0, contentType);
            }
        });
        viewModel.load(0, contentType);
    }

    private void onPageLoaded(List<ApprovalModel> page) {
        // isFirstPage reads from of the latest load, so a page that started at 0 replaces the list
        // and any later page is appended.
        if (viewModel.isFirstPage()) {
            approvals.clear();
        }
        approvals.addAll(page);
        list.getAdapter().notifyDataSetChanged();
        // The text is reset on every page because showError may have replaced it with an error
        // message.
        emptyText.setText(R.string.no_data_found);
        emptyText.setVisibility(approvals.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showError(Throwable error) {
        String[] messages = AppUtils.getErrorMessages(getContext(), error);
        // Shows the first error message when there is one, and otherwise the no-data text.
        emptyText.setText(messages != null && !TextUtils.isEmpty(messages[0]) ? messages[0] : getString(R.string.no_data_found));
        emptyText.setVisibility(View.VISIBLE);
    }

    private void open(ApprovalModel item) {
        // A positive submission id means a survey submission, which is fetched through the view
        // model; otherwise, for example with id 0, the content's detail screen opens.
        if (item.getSubmissionId() > 0) {
            viewModel.openSubmission(item);
        } else {
            Bundle extras = new Bundle();
            extras.putInt("extra_content_id", item.getContentId());
            extras.putInt("CONTENT_TYPE", item.getContentType());
            AppContentActivity.startScreen(requireActivity(), AppContentActivity.ScreenType.CONTENT_DETAILS, extras);
        }
    }

    private class ApprovalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous holder; its views are looked up again on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_approval, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ApprovalModel item = approvals.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tvApprovalTitle)).setText(item.getTitle());
            ((TextView) holder.itemView.findViewById(R.id.tvApprovalUser)).setText(item.getUser() != null ? item.getUser().getFullName() : "");
            ((TextView) holder.itemView.findViewById(R.id.tvApprovalDate)).setText(item.getCreatedAt());
            // The click is bound to the item at this position when the row is bound.
            holder.itemView.setOnClickListener(v -> open(item));
        }

        @Override
        public int getItemCount() {
            return approvals.size();
        }
    }
}
