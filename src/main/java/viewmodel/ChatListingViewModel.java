/*
 * Sends a chat-opening payload to the rooms endpoint and routes the answer to one of three
 * LiveData streams that the screen observes: group details, a one-room list or a permission flag.
 * Requests run on the IO scheduler and results arrive on the main thread, where setValue is
 * called. Every call is held in one CompositeDisposable that is cleared with the view model.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;

import app.interaction.InteractionViewModel;

import com.cybenex.hechat.new_models.CreateGroupResult;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hechat.new_models.Room;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.HttpException;
import viewmodels.ApiResults;

/**
 * ChatListingGlobalSearchActivity's view model: opens the chat with a person ({"userId": [id]},
 * the room comes back on getRooms) or a group ({"roomId": id}, its details come back on
 * getGroupDetails) through POST rooms. A 403 means the user may not chat.
 */
public class ChatListingViewModel extends InteractionViewModel {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final MutableLiveData<ArrayList<Room>> rooms = new MutableLiveData<>();
    private final MutableLiveData<GroupDetails> groupDetails = new MutableLiveData<>();
    private final MutableLiveData<Boolean> chatPermissionError = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ChatListingViewModel(Application application) {
        super(application);
    }

    public void createChat(JSONObject payload) {
        // The JSON object is sent as a string body, and ApiResults.data turns the response into
        // the CreateGroupResult that onRoom takes.
        disposables.add(ApiClient.getInstance().createGroup(RequestBody.create(payload.toString(), JSON))
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRoom, this::onError));
    }

    /** The group chat of an existing room. */
    public void openRoom(JSONObject payload) {
        createChat(payload);
    }

    /**
     * A result with group details goes only to getGroupDetails. Otherwise only its roomId is
     * copied into a new Room, published as a list of exactly one, so observers of getRooms read
     * index 0.
     */
    private void onRoom(CreateGroupResult result) {
        if (result.getGroupDetails() != null) {
            groupDetails.setValue(result.getGroupDetails());
        } else {
            Room room = new Room();
            room.setRoomId(result.getRoomId());
            ArrayList<Room> list = new ArrayList<>();
            list.add(room);
            rooms.setValue(list);
        }
    }

    /**
     * A 403 raises the permission flag instead of a toast; every other failure, including ones
     * that are not HttpException, becomes a toast error on the inherited errorToast.
     */
    private void onError(Throwable e) {
        if (e instanceof HttpException && ((HttpException) e).code() == HttpURLConnection.HTTP_FORBIDDEN) {
            chatPermissionError.setValue(Boolean.TRUE);
        } else {
            errorToast.setValue(new ApiException(e, ErrorType.ERROR_TOAST));
        }
    }

    public MutableLiveData<ArrayList<Room>> getRooms() {
        return rooms;
    }

    public MutableLiveData<GroupDetails> getGroupDetails() {
        return groupDetails;
    }

    public MutableLiveData<Boolean> getChatPermissionError() {
        return chatPermissionError;
    }

    @Override
    protected void onCleared() {
        // clear() disposes in-flight requests, so their callbacks do not post to LiveData once the
        // view model is gone.
        disposables.clear();
    }
}
