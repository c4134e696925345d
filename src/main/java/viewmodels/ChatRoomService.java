package viewmodels;

import com.cybenex.base.BaseModel;
import com.cybenex.hechat.new_models.CreateGroupResult;
import com.cybenex.hechat.new_models.GroupDetailResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.PATCH;
import retrofit2.http.POST;

/**
 * The chat group calls, which ApiService does not declare. Bodies are the JSON objects the
 * group screen builds (create: name, image, participants, isHistoryEnabled; update: roomId and
 * the changed fields).
 */
public interface ChatRoomService {

    @POST("rooms")
    Observable<BaseModel<CreateGroupResult>> createGroup(@Body RequestBody group);

    @PATCH("rooms")
    Observable<BaseModel<GroupDetailResult>> updateGroup(@Body RequestBody group);
}
