package repository;

import android.content.Context;

import com.cybenex.base.BaseModel;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.util.Utilities;

import api.ApiClient;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/** Chat rooms on the server: a room's chat-list entry, and opening or leaving a room. */
public final class ChatRepository {
    private static final ChatRepository INSTANCE = new ChatRepository();

    private ChatRepository() {
    }

    public static ChatRepository getInstance() {
        return INSTANCE;
    }

    /** The room's chat-list entry; fails when the room is unknown. */
    public Single<Message> getMessageByRoomId(Context context, String roomId) {
        return ApiClient.getInstance().getRoom(roomId).map(BaseModel::getData);
    }

    /** Tells the server the user opened (true) or left (false) the room; failures are only logged. */
    public void openRoom(Context context, String roomId, boolean active) {
        ApiClient.getInstance().openRoom(roomId, active)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> { }, Utilities::Log);
    }
}
