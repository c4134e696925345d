/*
 * Runs three kinds of network calls (creating or replacing a post, loading one page of content,
 * and loading a recognition config) and publishes their results to LiveData for the UI. Each call
 * builds an RxJava chain from ApiClient. The chain posts LOADING to the inherited loadingState on
 * subscribe, unwraps the BaseModel envelope in map, and posts LOADING_COMPLETED on terminate. It
 * then hands the result to one of three shared observers on the main thread. The observers push
 * data into content, pagedContent or recognitionConfig, and wrap failures in ApiException for the
 * inherited loadError or errorToast.
 */
package app.content.vm;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.RecognitionConfig;
import com.cybenex.content.new_models.Request.ContentPostRequest;

import errors.ApiException;
import errors.ErrorInfo;
import errors.ErrorType;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

public class ContentViewModel extends InteractionViewModel {

    /**
     * Receives the results of both postContent and replaceContent, since both subscribe
     * contentPostObserver.
     */
    public MutableLiveData<Content> content = new MutableLiveData<>();

    public MutableLiveData<Content> pagedContent = new MutableLiveData<>();

    public MutableLiveData<RecognitionConfig> recognitionConfig = new MutableLiveData<>();

    /**
     * Holds no per-call state, so one instance serves every post and replace request.
     */
    public Observer<Content> contentPostObserver=new Observer<Content>(){

        @Override
        public void onSubscribe(Disposable d){
        }

        @Override
        public void onNext(Content content){

            getContentLiveDataOf(ContentViewModel.this).postValue(content);

        }

        @Override
        public void onError(Throwable e){

            // Every failure arrives here and is rewrapped as an ERROR_ALERT ApiException,
            // including the ErrorInfo thrown by extractContentOfPost when isSuccess is false.
            ApiException error = new ApiException(e,ErrorType.ERROR_ALERT);
            getContentErrorOf(ContentViewModel.this).postValue(error);
        }

        @Override
        public void onComplete(){

        }
    };


    public Observer<Content> pagedContentObserver=new Observer<Content>(){

        @Override
        public void onSubscribe(Disposable d){
        }

        @Override
        public void onNext(Content content){

            getPagedContentLiveDataOf(ContentViewModel.this).postValue(content);

        }

        @Override
        public void onError(Throwable e){

            ApiException error = new ApiException(e,ErrorType.ERROR_ALERT);
            getPagedContentErrorOf(ContentViewModel.this).postValue(error);
        }

        @Override
        public void onComplete(){

        }
    };

    public Observer<RecognitionConfig> recognitionObserver =new Observer<RecognitionConfig>(){

        @Override
        public void onSubscribe(Disposable d){
        }

        @Override
        public void onNext(RecognitionConfig recognitionConfig){

            getRecognitionLiveDataOf(ContentViewModel.this).postValue(recognitionConfig);

        }

        @Override
        public void onError(Throwable e){

            ApiException error = new ApiException(e,ErrorType.ERROR_ALERT);
            // Recognition failures go to errorToast, while the two content observers post theirs
            // to loadError.
            getRecognitionErrorOf(ContentViewModel.this).postValue(error);
        }

        @Override
        public void onComplete(){

        }
    };

    public ContentViewModel(Application application){
        super(application);
    }









    /**
     * These static accessors return raw MutableLiveData so the anonymous observers can post
     * through ContentViewModel.this. Content errors and paged errors both land in loadError.
     */
    public static MutableLiveData getContentLiveDataOf(ContentViewModel viewModel) {
        return viewModel.content;
    }

    public static MutableLiveData getPagedContentLiveDataOf(ContentViewModel viewModel) {
        return viewModel.pagedContent;
    }

    public static MutableLiveData getRecognitionLiveDataOf(ContentViewModel viewModel) {
        return viewModel.recognitionConfig;
    }

    public static MutableLiveData getContentErrorOf(ContentViewModel viewModel) {
        return viewModel.loadError;
    }

    public static MutableLiveData getPagedContentErrorOf(ContentViewModel viewModel) {
        return viewModel.loadError;
    }

    public static MutableLiveData getRecognitionErrorOf(ContentViewModel viewModel) {
        return viewModel.errorToast;
    }

    /**
     * Runs in doOnSubscribe, which sits above subscribeOn(Schedulers.io()) and so executes on the
     * io thread. postValue is needed there because setValue must be called on the main thread.
     */
    public final void showLoadingForReplace(Disposable d) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    /**
     * Called from doOnTerminate, so it runs on both the success path and the error path.
     */
    public final void hideLoadingForReplace() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    public final void showLoadingForPage(Disposable d) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    public final void hideLoadingForPage() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Unwraps the server envelope. For example, a BaseModel with isSuccess false and message m
     * throws ErrorInfo(m, ERROR_ALERT), which RxJava routes to onError. Otherwise getData is
     * returned. A null from getData is rejected by RxJava 2's map and also reaches onError.
     */
    public final Content extractContentOfPost(BaseModel<Content> contentBaseModel) throws Exception {

        if(!contentBaseModel.isSuccess()){
            throw new ErrorInfo(contentBaseModel.getMessage(), ErrorType.ERROR_ALERT);
        }
        return contentBaseModel.getData();
    }

    /**
     * Applies the same check as extractContentOfPost, but is used by the paged chain.
     */
    public final Content extractContentOfPage(BaseModel<Content> contentBaseModel) throws Exception {

        if(!contentBaseModel.isSuccess()){
            throw new ErrorInfo(contentBaseModel.getMessage(), ErrorType.ERROR_ALERT);
        }
        return contentBaseModel.getData();
    }

    public final RecognitionConfig extractRecognitionConfig(BaseModel<RecognitionConfig> baseModel) throws Exception {

        if(!baseModel.isSuccess()){
            throw new ErrorInfo(baseModel.getMessage(),ErrorType.ERROR_ALERT);
        }else{
            return baseModel.getData();
        }
    }


    /**
     * loadingState is one field shared by all chains. With two calls in flight, the first to
     * finish posts LOADING_COMPLETED while the other is still running.
     */
    public void postContent(ContentPostRequest request) {

        ApiClient.getInstance()
                .postCreatePost(request)
                .doOnSubscribe(d -> showLoadingForPost(d))
                .map(contentBaseModel -> extractContentOfPost(contentBaseModel))
                .doOnTerminate(() -> hideLoadingForPost())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentPostObserver);
    }

    /**
     * Uses the post extractor and the post observer, so a replaced item arrives through content
     * and its errors through loadError, exactly as with postContent.
     */
    public void replaceContent(ContentPostRequest request) {


        ApiClient.getInstance()
                .replaceContent(request)
                .doOnSubscribe(d -> showLoadingForReplace(d))
                .map(contentBaseModel -> extractContentOfPost(contentBaseModel))
                .doOnTerminate(() -> hideLoadingForReplace())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentPostObserver);
    }

    /**
     * Each call emits into pagedContent, replacing the previous page instead of accumulating
     * pages.
     */
    public void loadPagedContent(int page) {


        ApiClient.getInstance()
                .getPagedContent(page,1)
                .doOnSubscribe(d -> showLoadingForPage(d))
                .map(contentBaseModel -> extractContentOfPage(contentBaseModel))
                .doOnTerminate(() -> hideLoadingForPage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pagedContentObserver);
    }

    /**
     * Returns errorToast, which is the channel that recognition failures are posted to.
     */
    public MutableLiveData<Throwable> getLoadErrorLiveData() {
        return errorToast;
    }

    /**
     * Returns loadError, which receives content and paged-content failures.
     */
    public MutableLiveData<Throwable> getErrorLiveData() {
        return loadError;
    }

    public MutableLiveData<Content> getContentLiveData() {
        return content;
    }

    public MutableLiveData<Content> getPagedContentLiveData() {
        return pagedContent;
    }



    /**
     * Follows the same chain shape as the content calls. Results go to recognitionConfig and
     * failures go to errorToast.
     */
    public void loadRecognitionConfig() {

        ApiClient.getInstance()
                .getRecognitionConfig()
                .doOnSubscribe(disposable -> showLoadingForConfig(disposable))
                .map(baseModel -> extractRecognitionConfig(baseModel))
                .doOnTerminate(() -> hideLoadingForConfig())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recognitionObserver);
    }




    public MutableLiveData<RecognitionConfig> getRecognitionConfigLiveData(){
        return recognitionConfig;
    }

    public MutableLiveData<LoadingState> getLoadingStateLiveData(){
        return loadingState;
    }

    public final void showLoadingForConfig(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    public final void hideLoadingForConfig() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    public final void showLoadingForPost(Disposable d) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    public final void hideLoadingForPost() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }






}
