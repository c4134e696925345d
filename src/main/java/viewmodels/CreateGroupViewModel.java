/*
 * Serializes a group as JSON and sends it to either the create or the update endpoint, posting the
 * unwrapped result to createGroupLiveData or groupDetailLiveData. Both calls share one error
 * handler, which splits failures by cause. An HTTP 403 reply sets permissionDeniedLiveData to
 * true, and every other failure is posted unchanged to errorLiveData. Neither call touches a
 * loading state.
 */
package viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;

import app.interaction.InteractionViewModel;

import com.cybenex.hechat.new_models.CreateGroupResult;
import com.cybenex.hechat.new_models.GroupDetailResult;

import java.net.HttpURLConnection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Creates a chat group or updates one. A 403 answer (the user may not use chat) goes to
 * getPermissionDeniedLiveData(), any other failure to getErrorLiveData().
 */
public class CreateGroupViewModel extends InteractionViewModel {

    /**
     * Content type of both request bodies; the JSON text is sent as UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final MutableLiveData<CreateGroupResult> createGroupLiveData = new MutableLiveData<>();
    private final MutableLiveData<GroupDetailResult> groupDetailLiveData = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errorLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> permissionDeniedLiveData = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public CreateGroupViewModel(Application application) {
        super(application);
    }

    public void createGroup(JSONObject group) {
        // group.toString() gives the object's JSON text. An unsuccessful answer or missing data
        // becomes an ErrorInfo through ApiResults.data and reaches onError.
        disposables.add(ApiClient.getInstance().createGroup(RequestBody.create(group.toString(), JSON))
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createGroupLiveData::setValue, this::onError));
    }

    public void updateGroup(JSONObject group) {
        disposables.add(ApiClient.getInstance().updateGroup(RequestBody.create(group.toString(), JSON))
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupDetailLiveData::setValue, this::onError));
    }

    private void onError(Throwable e) {
        // Only a Retrofit HttpException carries a status code. A 403 reply goes to permission
        // denied. A 500 reply, a network failure or an ErrorInfo from an unsuccessful 200 answer
        // all go to errorLiveData.
        if (e instanceof HttpException && ((HttpException) e).code() == HttpURLConnection.HTTP_FORBIDDEN) {
            permissionDeniedLiveData.setValue(Boolean.TRUE);
        } else {
            errorLiveData.setValue(e);
        }
    }

    public MutableLiveData<CreateGroupResult> getCreateGroupLiveData() {
        return createGroupLiveData;
    }

    public MutableLiveData<GroupDetailResult> getGroupDetailLiveData() {
        return groupDetailLiveData;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<Boolean> getPermissionDeniedLiveData() {
        return permissionDeniedLiveData;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
