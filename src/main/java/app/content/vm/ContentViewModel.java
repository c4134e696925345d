package app.content.vm;

import android.app.Application;

import androidx.lifecycle.a0_2;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.RecognitionConfig;
import com.cybenex.content.new_models.Request.ContentPostRequest;

import error.ApiException;
import error.ErrorInfo;
import error.ErrorType;

import lr.k_2;

import or.b_2;

/**
 * Holds the latest posted, paged and recognition results for observers. Failures go to the
 * inherited error holders, and all requests share the inherited loading state.
 */
public class ContentViewModel extends InteractionViewModel {

    public a0_2<Content> content = new a0_2<>();

    public a0_2<Content> pagedContent = new a0_2<>();

    public a0_2<RecognitionConfig> recognitionConfig = new a0_2<>();

    /**
     * Shared by postContent and replaceContent, so both results land in content and both failures
     * in loadError. A subscriber cannot tell which request produced a value.
     */
    public k_2<Content> contentPostObserver=new k_2<Content>(){

        @Override
        public void a(b_2 d){
        }

        @Override
        public void e(Content content){

            getContentLiveDataOf(ContentViewModel.this).l(content);

        }

        @Override
        public void onError(Throwable e){

            // Every failure is rewrapped with the alert error type before it is published.
            ApiException error = new ApiException(e,ErrorType.ERROR_ALERT);
            getContentErrorOf(ContentViewModel.this).l(error);
        }

        @Override
        public void onComplete(){

        }
    };


    /**
     * Failures go to the same loadError as post and replace failures, so a page error and a post
     * error look alike.
     */
    public k_2<Content> pagedContentObserver=new k_2<Content>(){

        @Override
        public void a(b_2 d){
        }

        @Override
        public void e(Content content){

            getPagedContentLiveDataOf(ContentViewModel.this).l(content);

        }

        @Override
        public void onError(Throwable e){

            ApiException error = new ApiException(e,ErrorType.ERROR_ALERT);
            getPagedContentErrorOf(ContentViewModel.this).l(error);
        }

        @Override
        public void onComplete(){

        }
    };

    /**
     * Unlike the content observers, this one sends failures to errorToast rather than loadError.
     */
    public k_2<RecognitionConfig> recognitionObserver =new k_2<RecognitionConfig>(){

        @Override
        public void a(b_2 d){
        }

        @Override
        public void e(RecognitionConfig recognitionConfig){

            getRecognitionLiveDataOf(ContentViewModel.this).l(recognitionConfig);

        }

        @Override
        public void onError(Throwable e){

            ApiException error = new ApiException(e,ErrorType.ERROR_ALERT);
            getRecognitionErrorOf(ContentViewModel.this).l(error);
        }

        @Override
        public void onComplete(){

        }
    };

    public ContentViewModel(Application application){
        super(application);
    }









    public static a0_2 getContentLiveDataOf(ContentViewModel viewModel) {
        return viewModel.content;
    }

    public static a0_2 getPagedContentLiveDataOf(ContentViewModel viewModel) {
        return viewModel.pagedContent;
    }

    public static a0_2 getRecognitionLiveDataOf(ContentViewModel viewModel) {
        return viewModel.recognitionConfig;
    }

    /**
     * Content and paged content share loadError, while recognition uses errorToast.
     */
    public static a0_2 getContentErrorOf(ContentViewModel viewModel) {
        return viewModel.loadError;
    }

    public static a0_2 getPagedContentErrorOf(ContentViewModel viewModel) {
        return viewModel.loadError;
    }

    public static a0_2 getRecognitionErrorOf(ContentViewModel viewModel) {
        return viewModel.errorToast;
    }

    /**
     * The show and hide pairs for replace, page, config and post all write the same loadingState.
     * With overlapping requests, it shows whichever step ran last.
     */
    public final void showLoadingForReplace(b_2 d) throws Exception {
        loadingState.l(LoadingState.LOADING);
    }

    public final void hideLoadingForReplace() throws Exception {
        loadingState.l(LoadingState.LOADING_COMPLETED);
    }

    public final void showLoadingForPage(b_2 d) throws Exception {
        loadingState.l(LoadingState.LOADING);
    }

    public final void hideLoadingForPage() throws Exception {
        loadingState.l(LoadingState.LOADING_COMPLETED);
    }

    public final Content extractContentOfPost(BaseModel<Content> contentBaseModel) throws Exception {

        // A non-success response ends the chain with an ErrorInfo carrying the server's message
        // instead of data.
        if(!contentBaseModel.isSuccess()){
            throw new ErrorInfo(contentBaseModel.getMessage(), ErrorType.ERROR_ALERT);
        }
        return contentBaseModel.getData();
    }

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


    public void postContent(ContentPostRequest request) {

        ApiClient.getInstance()
                .postContent(request)
                .l(d -> showLoadingForPost(d))
                .j(() -> hideLoadingForPost())
                .y(contentBaseModel -> extractContentOfPost(contentBaseModel))
                .I(fs.a_2.b())
                .z(nr.a_2.a())
                .b(contentPostObserver);
    }

    public void replaceContent(ContentPostRequest request) {


        // Reuses the post extractor and observer, so a replaced item is delivered exactly like a
        // newly posted one.
        ApiClient.getInstance()
                .replaceContent(request)
                .l(d -> showLoadingForReplace(d))
                .j(() -> hideLoadingForReplace())
                .y(contentBaseModel -> extractContentOfPost(contentBaseModel))
                .I(fs.a_2.b())
                .z(nr.a_2.a())
                .b(contentPostObserver);
    }

    public void loadPagedContent(int page) {


        ApiClient.getInstance()
                .getPagedContent(page,1)
                .l(d -> showLoadingForPage(d))
                .j(() -> hideLoadingForPage())
                .y(contentBaseModel -> extractContentOfPage(contentBaseModel))
                .I(fs.a_2.b())
                .z(nr.a_2.a())
                .b(pagedContentObserver);
    }

    /**
     * Recognition failures arrive here, and content and paged failures arrive through
     * getErrorLiveData.
     */
    public a0_2<Throwable> getLoadErrorLiveData() {
        return errorToast;
    }

    public a0_2<Throwable> getErrorLiveData() {
        return loadError;
    }

    public a0_2<Content> getContentLiveData() {
        return content;
    }

    public a0_2<Content> getPagedContentLiveData() {
        return pagedContent;
    }



    public void loadRecognitionConfig() {

        ApiClient.getInstance()
                .getRecognitionConfig()
                .l(disposable -> showLoadingForConfig(disposable))
                .j(() -> hideLoadingForConfig())
                .y(baseModel -> extractRecognitionConfig(baseModel))
                .I(fs.a_2.b())
                .z(nr.a_2.a())
                .b(recognitionObserver);
    }




    public a0_2<RecognitionConfig> getRecognitionConfigLiveData(){
        return recognitionConfig;
    }

    public a0_2<LoadingState> getLoadingStateLiveData(){
        return loadingState;
    }

    public final void showLoadingForConfig(b_2 disposable) throws Exception {
        loadingState.l(LoadingState.LOADING);
    }

    public final void hideLoadingForConfig() throws Exception {
        loadingState.l(LoadingState.LOADING_COMPLETED);
    }

    public final void showLoadingForPost(b_2 d) throws Exception {
        loadingState.l(LoadingState.LOADING);
    }

    public final void hideLoadingForPost() throws Exception {
        loadingState.l(LoadingState.LOADING_COMPLETED);
    }






}
