package api;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.hechat.new_models.CreateGroupResult;
import com.cybenex.hechat.new_models.GroupDetailResult;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import com.cybenex.hechat.new_models.Message;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app's one Retrofit client (Gson, RxJava 2, OkHttp): every ApiService endpoint plus the few
 * the callers use in another form or ApiService lacks. getInstance() builds it for the current
 * server address.
 */
public interface ApiClient extends ApiService {

    static ApiClient getInstance() {
        return ApiClientFactory.get();
    }

    @GET("forms/{surveyId}")
    Observable<BaseModel<InteractionDetailsModel>> getInteraction(@Path("surveyId") int surveyId, @QueryMap Map<String, String> queryParams);

    @GET("content/{contentId}")
    Observable<BaseModel<Content>> getContentDetails(@Path("contentId") int contentId, @Query("asAdmin") boolean asAdmin);

    @PUT("content")
    Observable<BaseModel<Content>> replaceContent(@Body ContentPostRequest request);

    /** One content item of the type: the one at the offset (ContentViewModel's paged observer takes one Content). */
    @GET("content")
    Observable<BaseModel<Content>> getPagedContent(@Query("offset") int offset, @Query("type") int type);

    /** Chat group: the JSON the group screen builds (name, image, participants, isHistoryEnabled). */
    @POST("rooms")
    Observable<BaseModel<CreateGroupResult>> createGroup(@Body RequestBody group);

    /** Chat group: roomId and the changed fields. */
    @PATCH("rooms")
    Observable<BaseModel<GroupDetailResult>> updateGroup(@Body RequestBody group);

    /** Chat: the room's entry in the chat list (last message, unread count). */
    @GET("rooms/{roomId}")
    Single<BaseModel<Message>> getRoom(@Path("roomId") String roomId);

    /** Chat: marks the room opened (joined for reading) or left by this user. */
    @POST("rooms/{roomId}/open")
    Observable<BaseModel> openRoom(@Path("roomId") String roomId, @Query("active") boolean active);

    /** One display with its login details (username, auth status); AuthDisplayViewModel. */
    @GET("display/{id}")
    Observable<BaseModel<com.cybenex.display.model.DisplayListModel>> getDisplayDetails(@Path("id") int displayId);

    /** The members a chat message was delivered to / read by; MessageInfoViewModel. */
    @GET("rooms/messages/{messageId}/info")
    Observable<BaseModel<List<UserData>>> getMessageInfo(@Path("messageId") String messageId);

    /** Chat search: the user's chats with their messages that contain the text, by page index (offset). */
    @GET("rooms/messages/search")
    Observable<BaseModel<List<models.SearchRoom>>> searchMessages(@Query("search") String search, @Query("offset") int offset);
}
