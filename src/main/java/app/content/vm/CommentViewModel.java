/*
 * Each action makes one ApiClient call, moves it to the io scheduler and writes the unwrapped
 * result to a LiveData on the main thread. The start of each call runs on the caller's thread, so
 * callers must be on the main thread. Several getters return the same LiveData under other names,
 * so callers using different names share one stream. translateComment and searchUsers report no
 * loading state. Action failures go to error as toast errors, page failures as view errors, and
 * search failures to the inherited errorLog.
 */
package app.content.vm;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.CommentReplies;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.Translation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/**
 * The comment screens' view model (replies screen, comment and edit dialogs, milestone wishes):
 * replies of a comment page by page, new comments and replies, edits, likes, flags, deletes,
 * translations, and the people to mention. Page loads and edits report on getLoadingState, the
 * other actions on getProgressState.
 */
public class CommentViewModel extends InteractionViewModel {

    /**
     * Holds the comment with its latest page of replies, replaced on each page load.
     */
    private final MutableLiveData<Comment> repliesData = new MutableLiveData<>();
    /**
     * Shared by postReply, editComment and likeComment. The value alone does not show which action
     * produced it.
     */
    private final MutableLiveData<Comment> commentResult = new MutableLiveData<>();
    /**
     * Shared by addReply, editReply and likeReply.
     */
    private final MutableLiveData<CommentReplies> replyResult = new MutableLiveData<>();
    /**
     * Shared by deleteComment and deleteReply.
     */
    private final MutableLiveData<DeletedComment> deletedComment = new MutableLiveData<>();
    private final MutableLiveData<Comment> flaggedComment = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<Translation>> translation = new MutableLiveData<>();
    private final MutableLiveData<List<UserData>> users = new MutableLiveData<>();
    /**
     * Separate from the inherited loadingState, so the screen can show an action spinner apart
     * from the page loader.
     */
    private final MutableLiveData<LoadingState> progressState = new MutableLiveData<>();
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True when the last page had replies. An empty page or a failed load ends paging.
     */
    private boolean moreReplies;
    /**
     * True when the last search page returned anyone.
     */
    private boolean moreUsers;
    private int fromSource;
    private boolean canComment;
    private boolean canViewComment;
    private UserData user;

    public CommentViewModel(Application application) {
        super(application);
    }

    /** The replies screen's context: where it was opened from, the rights, the comment's author. */
    public void init(int fromSource, boolean canComment, boolean canViewComment, UserData user) {
        this.fromSource = fromSource;
        this.canComment = canComment;
        this.canViewComment = canViewComment;
        this.user = user;
    }

    /**
     * The page index goes to the API unchanged. If page 3 comes back with no replies,
     * hasMoreReplies turns false.
     */
    public void loadReplies(int commentId, int page) {
        disposables.add(ApiClient.getInstance().getRepliesComments(commentId, page)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(comment -> {
                    moreReplies = comment.getReplies() != null && !comment.getReplies().isEmpty();
                    repliesData.setValue(comment);
                }, e -> {
                    moreReplies = false;
                    error.setValue(new ApiException(e, ErrorType.ERROR_VIEW));
                }));
    }

    /** A new comment on the content (the milestone screen's wish). */
    public void postReply(int contentId, CommentRequest request) {
        disposables.add(ApiClient.getInstance().makeComment(contentId, request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> progressState.setValue(LoadingState.LOADING))
                .doFinally(() -> progressState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(commentResult::setValue, this::onActionError));
    }

    /**
     * The created reply arrives on getReplyResult and getEditedReply.
     */
    public void addReply(int contentId, int commentId, CommentRequest request) {
        disposables.add(ApiClient.getInstance().postReplyComment(contentId, commentId, request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> progressState.setValue(LoadingState.LOADING))
                .doFinally(() -> progressState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(replyResult::setValue, this::onActionError));
    }

    /**
     * Reports on loadingState, not progressState, unlike the other write actions.
     */
    public void editComment(int contentId, int commentId, CommentRequest request) {
        disposables.add(ApiClient.getInstance().editComment(contentId, commentId, request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(commentResult::setValue, this::onActionError));
    }

    /**
     * Also reports on loadingState. The updated reply goes to replyResult.
     */
    public void editReply(int contentId, int commentId, int replyId, CommentRequest request) {
        disposables.add(ApiClient.getInstance().editCommentReply(contentId, commentId, replyId, request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(replyResult::setValue, this::onActionError));
    }

    /** The updated comment (liked flag, like count) comes back on getEditedComment / getReplyPosted. */
    public void likeComment(Comment comment, int contentId, int commentId, LikeRequest request) {
        disposables.add(ApiClient.getInstance().likeComment(contentId, commentId, request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> progressState.setValue(LoadingState.LOADING))
                .doFinally(() -> progressState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(commentResult::setValue, this::onActionError));
    }

    /**
     * Addressed by contentId and replyId. The updated reply goes to replyResult.
     */
    public void likeReply(CommentReplies reply, int contentId, int replyId, LikeRequest request) {
        disposables.add(ApiClient.getInstance().likeCommentReplies(contentId, replyId, request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> progressState.setValue(LoadingState.LOADING))
                .doFinally(() -> progressState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(replyResult::setValue, this::onActionError));
    }

    /** type: what is flagged (2 a comment, 4 a reply); the flag request carries the reason. */
    public void flagComment(int commentId, String reason, int type) {
        FlagRequest request = new FlagRequest();
        request.setReason(reason);
        request.setFlag(true);
        disposables.add(ApiClient.getInstance().commentFlag(commentId, request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> progressState.setValue(LoadingState.LOADING))
                .doFinally(() -> progressState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(flaggedComment::setValue, this::onActionError));
    }

    /**
     * Shows progress on progressState. The result goes to deletedComment, which deleteReply also
     * writes.
     */
    public void deleteComment(int commentId) {
        disposables.add(ApiClient.getInstance().deleteComment(commentId)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> progressState.setValue(LoadingState.LOADING))
                .doFinally(() -> progressState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(deletedComment::setValue, this::onActionError));
    }

    /**
     * Needs both the parent comment id and the reply id.
     */
    public void deleteReply(int commentId, int replyId) {
        disposables.add(ApiClient.getInstance().deleteReplyComment(commentId, replyId)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> progressState.setValue(LoadingState.LOADING))
                .doFinally(() -> progressState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(deletedComment::setValue, this::onActionError));
    }

    /** Translates a comment or reply into the app's language. */
    public void translateComment(int contentId, int commentId) {
        // The target language is read from preferences on each call. ApiResults::success keeps the
        // whole BaseModel rather than just its data.
        Map<String, String> params = new HashMap<>();
        params.put("language", NewPreferenceHelper.getLanguage(getApplication()));
        disposables.add(ApiClient.getInstance().translateFeed(contentId, commentId, params)
                .map(ApiResults::success)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(translation::setValue, this::onActionError));
    }

    /** People whose names start with the typed mention, page by page. */
    public void searchUsers(String query, int page) {
        // The five nulls leave the other filters of the user list unset. An empty page sets
        // moreUsers false, which stops further paging.
        disposables.add(ApiClient.getInstance().getUserList(query, page, null, null, null, null, null)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    moreUsers = !list.isEmpty();
                    users.setValue(list);
                }, e -> {
                    moreUsers = false;
                    // Search failures go to errorLog as ERROR_LOG, so they show no toast and do
                    // not reach getError.
                    errorLog.setValue(new ApiException(e, ErrorType.ERROR_LOG));
                }));
    }

    /**
     * Every write and translate failure becomes a toast-type ApiException on error.
     */
    private void onActionError(Throwable e) {
        error.setValue(new ApiException(e, ErrorType.ERROR_TOAST));
    }

    public boolean hasMoreReplies() {
        return moreReplies;
    }

    public boolean hasMoreUsers() {
        return moreUsers;
    }

    /** CommentDialog's name for hasMoreUsers. */
    public boolean hasMorePages() {
        return moreUsers;
    }

    public MutableLiveData<Comment> getRepliesData() {
        return repliesData;
    }

    /**
     * The same object as getReplyPosted, so new comments, edits and likes all arrive here.
     */
    public MutableLiveData<Comment> getEditedComment() {
        return commentResult;
    }

    /** SearchResultsFragment's name for getEditedComment (new comment, liked comment). */
    public MutableLiveData<Comment> getReplyPosted() {
        return commentResult;
    }

    /**
     * The same object as getEditedReply.
     */
    public MutableLiveData<CommentReplies> getReplyResult() {
        return replyResult;
    }

    /** EditCommentDialog's name for getReplyResult. */
    public MutableLiveData<CommentReplies> getEditedReply() {
        return replyResult;
    }

    public MutableLiveData<DeletedComment> getDeletedComment() {
        return deletedComment;
    }

    /** SearchResultsFragment's name for getDeletedComment. */
    public MutableLiveData<DeletedComment> getCommentDeleted() {
        return deletedComment;
    }

    public MutableLiveData<Comment> getFlaggedComment() {
        return flaggedComment;
    }

    /** SearchResultsFragment's name for getFlaggedComment. */
    public MutableLiveData<Comment> getFlagResult() {
        return flaggedComment;
    }

    public MutableLiveData<BaseModel<Translation>> getTranslation() {
        return translation;
    }

    public MutableLiveData<List<UserData>> getUsers() {
        return users;
    }

    /** EditCommentDialog's name for getUsers. */
    public MutableLiveData<List<UserData>> getUserSuggestions() {
        return users;
    }

    /**
     * getErrors and getCommentErrors return this same LiveData.
     */
    public MutableLiveData<Throwable> getError() {
        return error;
    }

    /** EditCommentDialog's name for getError. */
    public MutableLiveData<Throwable> getErrors() {
        return error;
    }

    /** SearchResultsFragment's name for getError. */
    public MutableLiveData<Throwable> getCommentErrors() {
        return error;
    }

    /**
     * The inherited loadingState, used by page loads and edits.
     */
    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    /**
     * The same object as getCommentLoading, used by posting, liking, flagging and deleting.
     */
    public MutableLiveData<LoadingState> getProgressState() {
        return progressState;
    }

    /** SearchResultsFragment's name for getProgressState (posting a wish, liking). */
    public MutableLiveData<LoadingState> getCommentLoading() {
        return progressState;
    }

    @Override
    protected void onCleared() {
        // Disposes any request still in flight so no LiveData is written after clearing.
        disposables.clear();
    }
}
