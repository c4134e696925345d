/*
 * Each load call asks the API for one page of this status's approvals, starting at an item index,
 * and posts the items to page. A failed load goes to errors as an ApiException shown in the error
 * view, and a failed submission request is shown as a toast. offset, from, loading and morePages
 * hold the paging state that the list reads between loads through getOffset, isFirstPage and
 * hasMorePages. A new load cancels any request still running, and all subscriptions are disposed
 * when the view model is cleared.
 */
package approvalmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import api.ApiClient;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.approvalflow.model.ApprovalModel;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import errors.ApiException;
import errors.ErrorType;

import viewmodels.ApiResults;

/**
 * One tab of the approvals inbox: the user's approvals of one status (0 pending, 1 approved, 2 rejected), newest
 * first, paged by offset. Other screens post TRUE to getRefreshEvent() after an approval changed; the tab reloads on it.
 */
public class ApprovalListViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> refreshEvent = new MutableLiveData<>();
    private final MutableLiveData<List<ApprovalModel>> page = new MutableLiveData<>();
    private final MutableLiveData<InteractionDetailsModel> submission = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The status sent to the API, fixed by each subclass's constructor.
     */
    private final int status;

    /**
     * The index where the next page starts. It is set to from when a load begins and moved past
     * the received items when the load ends, so from 20 with 10 items gives 30.
     */
    private int offset;
    /**
     * The start index of the latest load, which tells a first page from a later one.
     */
    private int from;
    private boolean loading;
    /**
     * Becomes false after an empty page and stays false until a load returns items again.
     */
    private boolean morePages = true;

    public ApprovalListViewModel(Application application, int status) {
        super(application);
        this.status = status;
    }

    /** Loads from the first item again when from is 0, else the next page; contentType 0 is every type. */
    public void load(int from, int contentType) {
        // clear disposes every pending request, including an openSubmission call that is still
        // running.
        if (loading) {
            disposables.clear();
        }
        loading = true;
        offset = from;
        this.from = from;
        // The type is sent as null for 0 and as itself otherwise (0 gives null, 5 gives 5); the
        // order is "desc".
        disposables.add(ApiClient.getInstance().getApprovalList(status, "desc", from, contentType == 0 ? null : contentType)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loading = false)
                .subscribe(items -> {
                    // Only an empty page stops paging; a page shorter than usual does not.
                    morePages = !items.isEmpty();
                    offset = from + items.size();
                    page.setValue(items);
                }, e -> errors.setValue(new ApiException(e, ErrorType.ERROR_VIEW))));
    }

    public boolean hasMorePages() {
        // Returns false while a page is in flight, so scrolling does not start a second request.
        return morePages && !loading;
    }

    public boolean isFirstPage() {
        return from == 0;
    }

    public int getOffset() {
        return offset;
    }

    /** A survey submission waiting for approval, with the page the approver decides on. */
    public void openSubmission(ApprovalModel item) {
        disposables.add(ApiClient.getInstance().submissionApproval(item.getContentId(), item.getSubmissionId())
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(submission::setValue, e -> errors.setValue(new ApiException(e, ErrorType.ERROR_TOAST))));
    }

    public MutableLiveData<Boolean> getRefreshEvent() {
        return refreshEvent;
    }

    public MutableLiveData<List<ApprovalModel>> getPage() {
        return page;
    }

    public MutableLiveData<InteractionDetailsModel> getSubmission() {
        return submission;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errors;
    }

    @Override
    protected void onCleared() {
        // Disposing the requests stops any result from being posted after the view model is gone.
        disposables.clear();
    }
}
