/*
 * Declares the network endpoints as a Retrofit interface. Each method's annotations fix the HTTP
 * verb and URL template, and its parameters fill path segments, query strings, headers or the
 * request body. Most methods return an RxJava Observable of a BaseModel envelope around the typed
 * payload, so nothing is sent until the caller subscribes. Six methods return a Retrofit Call
 * instead: uploads, the raw PUT, token refresh, a message send and a plain URL fetch. Paths that
 * start with a slash resolve from the host root, and the rest resolve against the base URL's path.
 * Several routes are declared more than once, each time with a different parameter shape or
 * payload type.
 */
package api;

import channeljoin.JoinChannelRequest;

import com.cybenex.app.model.AppReferral;
import com.cybenex.app.model.ChangePasswordRequestModel;
import com.cybenex.app.model.DomainModel;
import com.cybenex.app.model.LegacyAppKeyRequestModel;
import com.cybenex.app.model.RegisterTokenRequestModel;
import com.cybenex.app.model.RequestKeyModel;
import com.cybenex.app.model.TokenModel;
import com.cybenex.app.model.UpdateAccessTokenRequestModel;
import com.cybenex.app.model.UpdateAccessTokenResponseModel;
import com.cybenex.appactivitytrackor.models.ActivityTracker;
import com.cybenex.appactivitytrackor.models.NotificationTracker;
import com.cybenex.appactivitytrackor.models.request.ActivityTrackerRequest;
import com.cybenex.appactivitytrackor.models.request.NotificationTrackerRequest;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.Department;
import com.cybenex.base.model.LeaderboardModel;
import com.cybenex.base.model.SocialChannelDataModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.adminOption.SearchString;
import com.cybenex.content.adminOption.UserSegment;
import com.cybenex.content.adminOption.timeZone;
import com.cybenex.content.new_models.Attendee;
import com.cybenex.content.new_models.Campaign;
import com.cybenex.content.new_models.Category;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.CommentReplies;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.content.new_models.RecognitionConfig;
import com.cybenex.content.new_models.RecognitionTemplate;
import com.cybenex.content.new_models.Request.AcknowledgeRequest;
import com.cybenex.content.new_models.Request.BookmarkRequest;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.content.new_models.Request.RsvpRequest;
import com.cybenex.contentdocument.models.ContentDocument;
import com.cybenex.contentdocument.models.DocumentListModel;
import com.cybenex.dashboard.newmodels.ActivityModel;
import com.cybenex.dashboard.newmodels.EncryptionKeyModel;
import com.cybenex.dashboard.newmodels.GlobalSearchRequestModel;
import com.cybenex.dashboard.newmodels.MilestoneRequestModel;
import com.cybenex.dashboard.newmodels.NotificationChatCount;
import com.cybenex.dashboard.newmodels.OrgChartModel;
import com.cybenex.dashboard.newmodels.PollRequest;
import com.cybenex.dashboard.newmodels.PollResponse;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.menumodels.AppMenuBadgeCount;
import com.cybenex.dashboard.newmodels.notificationmodels.Notification;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteRequestModel;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteResult;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.deeplinking.LegacyContent;
import com.cybenex.display.model.DisplayGroupModel;
import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.DisplayListModel;
import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.hechat.new_models.ChatMediaData;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.StatusRequestBody;
import com.cybenex.interactions.NewInteraction.models.SubmissionModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionApprovalVO;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionModel;
import com.cybenex.interactions.approvalflow.model.ApprovalModel;
import com.cybenex.interactions.approvalflow.model.ApprovalsCount;
import com.cybenex.ivs.model.LiveStreamViewerCountModel;
import com.cybenex.location.new_models.Location;
import com.cybenex.network.RefreshTokenRequest;
import com.cybenex.publiccontent.models.PublicAppStyle;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.settings.models.CountryCode;
import com.cybenex.settings.models.EditProfileRequestModel;
import com.cybenex.settings.models.Language;
import com.cybenex.settings.models.NotificationPermissionRequestModel;
import com.cybenex.settings.models.StateModel;
import com.cybenex.settings.models.UserGroupModel;
import com.cybenex.socialfeed.models.SocialChannelJoinModel;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.newmodels.PostFeedRequestModel;
import com.cybenex.socialfeed.newmodels.UrlPreview;
import com.cybenex.users.newmodels.AppUpdateData;
import com.cybenex.users.newmodels.LeadeboardPeroidModel;
import com.cybenex.users.newmodels.LeaderboardActivityModel;
import com.cybenex.users.newmodels.UserLeaderboard;

import displaytoken.DisplayTokenData;

import retrofit2.Call;

import enableddisplays.EnabledDisplaysData;

import feedlike.LikePostRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import upload.UploadRequest;
import upload.UploadedMediaResponse;

import signedurl.SignedUrl;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

public interface ApiService {
        /**
         * Each map entry becomes a query parameter, with its Object value converted to a string.
         * Retrofit rejects a null key or value with an exception when it builds the request.
         * getLocationList declares the same route with the same map shape.
         */
        @GET("display/location")
        Observable<BaseModel<List<Location>>> getDisplayLocations(@QueryMap Map<String, Object> request_body);

        /**
         * The leading slash makes Retrofit resolve this path from the host root instead of
         * appending it to the base URL's path. The raw BaseModel leaves the payload untyped.
         * getDisplaySocketOn is the matching relogin call with the same body type.
         */
        @POST("/app/display/socket/logout")
        Observable<BaseModel> getDisplaySocketOff(@Body DisplayListModel list);

        /**
         * The uuid is percent-encoded into one path segment, so a slash inside it is sent as %2F
         * and does not open a new segment.
         */
        @GET("document/{uuid}")
        Observable<BaseModel<DocumentListModel>> getDocumentDownloadURL(@Path("uuid") String uuid);

        /**
         * The content id fills the path and offset pages through the users who liked it. Both are
         * primitive ints, so both are always sent, zero included.
         */
        @GET("content/action/{id}/like")
        Observable<BaseModel<List<UserData>>> getFeedLikersList(@Path("id") int id, @Query("offset") int offset);

        /**
         * sort and offset are primitive ints, so each is always present in the query, even when
         * zero.
         */
        @GET("content/post/user/{userId}")
        Observable<BaseModel<ArrayList<UnifiedFeed>>> getPostUsersByUserIdsList(@Path("userId") int id, @Query("sort") int sort, @Query("offset") int offset);

        /**
         * All search criteria travel in the serialized MilestoneRequestModel body rather than in
         * the URL.
         */
        @POST("feed/milestones/search")
        Observable<BaseModel<List<Content>>> getMilestoneSearchList(@Body MilestoneRequestModel milestoneRequestModel);

        @GET("hub-language")
        Observable<BaseModel<List<Language>>> getHubLanguagesList();

        /**
         * Object values in the map are turned into strings for the query. A null value fails when
         * the request is built.
         */
        @GET("social/channels")
        Observable<BaseModel<ArrayList<SocialChannelModel>>> getSocialChannelsList(@QueryMap Map<String, Object> map);

        @POST("unifiedfeed/search")
        Observable<BaseModel<ArrayList<UnifiedFeed>>> getGlobalSearchList(@Body GlobalSearchRequestModel model);

        /**
         * The argument named title is sent as the tenant header and code as Accept-Language.
         * Retrofit leaves a header out when its argument is null.
         */
        @GET("pub/tos")
        Observable<BaseModel<AppTermsOfService>> getAppTermsOfService(@Header("tenant") String title, @Header("Accept-Language") String code);

        /**
         * contentId is a String path segment here, unlike the int ids used elsewhere. Extra query
         * parameters come from the map, and a null map value fails the call when the request is
         * built.
         */
        @GET("content/{contentId}")
        Observable<BaseModel<Content>> getFeedDetails(@Path("contentId") String id, @QueryMap Map<String, String> map);

        /**
         * The named offset parameter is added alongside the free-form map entries. If the map also
         * has an offset key, both values are sent.
         */
        @GET("campaign/{uuid}")
        Observable<BaseModel<NotificationDetails>> getCampaigns(@Path("uuid") String uuid, @Query("offset") int offset, @QueryMap Map<String, String> map);

        /**
         * A null sort or tabFilter is left out of the URL. Each element of the list becomes its
         * own repeated parameter: for example, [3, 7] gives
         * recognitionTypeIds=3&recognitionTypeIds=7. An empty list adds nothing, and null elements
         * are skipped.
         */
        @GET("feed/recognitions")
        Observable<BaseModel<ArrayList<UnifiedFeed>>> getRecognitionFeed(@Query("offset") int offset, @Query("sort") Integer sort, @Query("tabFilter") Integer num, @Query("recognitionTypeIds") ArrayList<Integer> recognition_type_ids);

        /**
         * Same route and parameters as getUserLeaderboardRanking, so the two calls build identical
         * requests for a given id and offset.
         */
        @GET("leaderboard/{id}")
        Observable<BaseModel<UserLeaderboard>> getLeaderboardList(@Path("id") int id, @Query("offset") int offset);

        /**
         * The RSVP choice for event id goes in the RsvpRequest body, and the response parses as a
         * single Attendee.
         */
        @POST("content/event/{id}/rsvp")
        Observable<BaseModel<Attendee>> rsvpToEvent(@Path("id") int id, @Body RsvpRequest request);

        /**
         * This is one of three declarations of the recognition-type route. It sends only offset
         * and type; getRecognitionTemplatesSearchList adds search and getRecognitionTypeList2 adds
         * canSubmit.
         */
        @GET("recognition-type")
        Observable<BaseModel<List<RecognitionTemplate>>> getRecognitionTemplates(@Query("offset") int offset, @Query("type") int type);

        @GET("ui")
        Observable<BaseModel<AppStyle>> getAppStyle();

        /**
         * The int argument named offset is sent as the type parameter and the Boolean named type
         * as asAdmin. Passing null for the Boolean drops asAdmin from the query entirely.
         */
        @GET("content-category")
        Observable<BaseModel<List<Category>>> getCategoryList(@Query("type") int offset, @Query("asAdmin") Boolean type);

        /**
         * selected_category_ids is one String, so a set of ids must already be formatted before it
         * reaches this call. A null value omits categoryIds. The events route is also declared by
         * getCalendarEventsList and getStreamsEventsList.
         */
        @GET("events")
        Observable<BaseModel<List<Content>>> getEventsList(@Query("offset") int offset, @Query("source") int source, @QueryMap HashMap<String, String> shared_keyValue, @Query("categoryIds") String selected_category_ids);

        /**
         * The body is a bare int rather than an object, so the converter serializes that single
         * number as the whole request body. updateContent and updateFeedStatus send the same
         * shape.
         */
        @PATCH("recognition/{id}")
        Observable<BaseModel<Content>> updateRecognition(@Path("id") String recognition_id, @Body int broadcast);

        /**
         * The request type is written with its fully qualified displayquery name because it is not
         * among the imports. The response parses as one DisplayListModel.
         */
        @POST("display")
        Observable<BaseModel<DisplayListModel>> queryDisplay(@Body displayquery.DisplayQueryRequest request);

        /**
         * submissionFor is a primitive int and is always sent. getInteractionDetails and
         * surveyDetails reach the same forms route, one with a String id and map, the other with
         * an int id and an Integer map.
         */
        @GET("forms/{surveyId}")
        Observable<BaseModel<InteractionDetailsModel>> interactionDetailsApi(@Path("surveyId") int surveyId, @Query("submissionFor") int submissionFor);

        /**
         * A whole batch of view records goes in one PATCH body, and the response parses as a list
         * of NotificationTracker.
         */
        @PATCH("notification/multiple-view")
        Observable<BaseModel<List<NotificationTracker>>> trackNotification(@Body List<NotificationTrackerRequest> list);

        /**
         * The five int parameters are always sent. search is the only one that can be null, and a
         * null search is left out of the URL.
         */
        @GET("product")
        Observable<BaseModel<List<Content>>> getProductListSearch(@Query("offset") int offset,
                @Query("type") int type, @Query("search") String search, @Query("source") int source, @Query("sort") int sort, @Query("limit") int limit);

        /**
         * The fixed offset, type and source parameters are followed by the map entries, then by an
         * optional categoryIds string that is dropped when null.
         */
        @GET("content")
        Observable<BaseModel<List<Content>>> getContentList(@Query("offset") int offset,
                @Query("type") int type, @Query("source") int source, @QueryMap HashMap<String, String> shared_keyValue, @Query("categoryIds") String selected_category_ids);

        /**
         * menuId fills the path, and the response parses as the SocialChannelDataModel tied to
         * that menu.
         */
        @GET("menu/{menuId}")
        Observable<BaseModel<SocialChannelDataModel>> getSocialChannelDataList(@Path("menuId") int menuId);

        /**
         * flag/{id} is declared four times with the same FlagRequest body. Only the parsed payload
         * differs: SocialFeedDataModel here, and UserData, Comment and Content in userProfileFlag,
         * commentFlag and contentFlag.
         */
        @POST("flag/{id}")
        Observable<BaseModel<SocialFeedDataModel>> socialFeedFlag(@Path("id") int id, @Body FlagRequest flagFeedUserRequest);

        /**
         * Unlike getDepartmentData on the same route, this sends no search term, only the page
         * offset.
         */
        @GET("department")
        Observable<BaseModel<List<Department>>> getDeparmentList(@Query("offset") int offset);

        @GET("feed/social")
        Observable<BaseModel<ArrayList<UnifiedFeed>>> getSocialFeedList(@QueryMap Map<String, String> params);

        /**
         * The calendar window goes as startedOn and endedOn strings, and either is omitted when
         * null. calenderView is a primitive boolean and is always sent.
         */
        @GET("events")
        Observable<BaseModel<List<Content>>> getCalendarEventsList(@Query("calenderView") boolean calenderView, @Query("startedOn") String startedOn, @Query("endedOn") String endedOn, @QueryMap HashMap<String, String> shared_keyValue);

        /**
         * display/list, display/setting/list and display/group/list all take a DisplayList body.
         * They differ only in the element type the response list is parsed into.
         */
        @POST("display/list")
        Observable<BaseModel<List<DisplayListModel>>> getDisplayList(@Body DisplayList list);

        @GET("usergroup")
        Observable<BaseModel<ArrayList<UserGroupModel>>> getUsergroup(@QueryMap HashMap<String, Object> param);

        /**
         * The single id is the only identifier in the URL. There is no comment-id segment, unlike
         * deleteReplyComment, which carries both comment and reply ids.
         */
        @DELETE("content/action/{id}/comment")
        Observable<BaseModel<DeletedComment>> deleteComment(@Path("id") int contentId);

        /**
         * Same route as getDisplayGroupList, but with a SearchString body plus a query map, and
         * parsed as DisplayGroupModel instead of HubDisplayGroup.
         */
        @POST("display/group/list")
        Observable<BaseModel<List<DisplayGroupModel>>> searchDisplaysGroup(@Body SearchString searchString, @QueryMap HashMap<String, Object> request_body);

        /**
         * The argument named channelId is sent as search and the Integer named type as offset. A
         * null for either drops that parameter.
         */
        @GET("social/posts/user")
        Observable<BaseModel<List<UserData>>> getUserForSocialPost(@Query("search") String channelId, @Query("offset") Integer type);

        /**
         * The leading slash resolves this path from the host root. The call takes no arguments.
         */
        @GET("/app/user/orgchart")
        Observable<BaseModel<OrgChartModel>> getOrgChartData();

        /**
         * A null userId cannot fill the path, so Retrofit throws IllegalArgumentException when it
         * builds the request. A null search is simply omitted.
         */
        @GET("user/{id}/reportees")
        Observable<BaseModel<List<UserData>>> getDirectReportees(@Path("id") Integer userId, @Query("search") String search, @Query("offset") int offset);

        @HTTP(method = "DELETE", path = "hub/user/device", hasBody = true)
        Observable<BaseModel<Object>> deleteDeviceToken(@Body RegisterTokenRequestModel request_body);

        @GET("hub/app-referral")
        Observable<BaseModel<AppReferral>> getHubAppReferral();

        /**
         * Both ids fill path segments, and offset pages through the users who liked that one
         * comment.
         */
        @GET("content/action/{contentId}/comment/{commentId}/like")
        Observable<BaseModel<List<UserData>>> getCommentLikes(@Path("contentId") int contentId, @Path("commentId") int commentId, @Query("offset") int offset);

        /**
         * The leading slash resolves this admin path from the host root, outside the base URL's
         * path. recognitionFeedApproval is the relative-path counterpart for recognitions.
         */
        @GET("/app/admin/content/{id}/approval")
        Observable<BaseModel<Content>> contentFeedApproval(@Path("id") String id);

        /**
         * The folder is looked up by uuid, with extra query parameters from the map.
         * getFolderDetails reaches folders by numeric id with the same map shape.
         */
        @GET("folder/uuid/{uuid}")
        Observable<BaseModel<ContentDocument>> getFolderByUUID(@Path("uuid") String uuid, @QueryMap Map<String, String> params);

        @POST("display/setting/list")
        Observable<BaseModel<List<HubDisplaySetting>>> getDisplaysSettingList(@Body DisplayList list);

        /**
         * The whole edit model is sent as the PUT body, and the result parses as UserData.
         * getUserProfile reads the same user/edit route with GET.
         */
        @PUT("user/edit")
        Observable<BaseModel<UserData>> editUserProfile(@Body EditProfileRequestModel editProfileRequestModel);

        @GET("social/posts/user/scheduled")
        Observable<BaseModel<ArrayList<UnifiedFeed>>> getScheduledPosts(@Query("offset") int offset);

        /**
         * userId is a String segment. A null selected_filter drops filter, but a null value inside
         * the map fails the build.
         */
        @GET("recognition/user/{userId}")
        Observable<BaseModel<List<Content>>> getUserRecognition(@Path("userId") String userId, @Query("offset") int offset, @Query("source") int source, @QueryMap HashMap<String, String> shared_keyValue, @Query("filter") String selected_filter);

        @GET("recognition/featured")
        Observable<BaseModel<List<HEFeaturedItem>>> getFeaturedRecognition(@Query("type") int type, @Query("source") int source);

        @GET("menu")
        Observable<BaseModel<ArrayList<AppMenu>>> getAppMenu();

        @GET("recognition/user/config")
        Observable<BaseModel<RecognitionConfig>> getRecognitionConfig();

        /**
         * The argument named title is sent as the tenant header. The leading slash resolves the
         * public path from the host root.
         */
        @GET("/pub/content/posts/{uuid}")
        Observable<BaseModel<Content>> getPublicPostDetails(@Path("uuid") String uuid, @Header("tenant") String title);

        @GET("recognition/{id}/approval")
        Observable<BaseModel<Content>> recognitionFeedApproval(@Path("id") String id);

        /**
         * domain is a query value. Retrofit omits it when null instead of failing.
         */
        @GET("hub/encryption")
        Observable<BaseModel<EncryptionKeyModel>> getEncryptionKey(@Query("domain") String domain);

        /**
         * Content is created from a ContentPostRequest body. postCreateRecognition sends the same
         * request type to the recognition route.
         */
        @POST("content")
        Observable<BaseModel<Content>> postCreatePost(@Body ContentPostRequest request);

        /**
         * The response parses as DomainModel, the same type checkHub returns for a hub search.
         */
        @POST("update-legacy-appkey")
        Observable<BaseModel<DomainModel>> updateLegacyAppKey(@Body LegacyAppKeyRequestModel legacy_app_key_model);

        @GET("unifiedfeed")
        Observable<BaseModel<ArrayList<UnifiedFeed>>> getInAppFeeds(@QueryMap Map<String, Object> map);

        @DELETE("social/posts/{id}")
        Observable<BaseModel<SocialFeedDataModel>> deleteSocialPost(@Path("id") int id);

        /**
         * offset goes in the query while tenant and language travel as headers, and a null header
         * is dropped.
         */
        @GET("pub/content/posts")
        Observable<BaseModel<List<Content>>> getPublicPostsList(@Query("offset") int offset, @Header("tenant") String title, @Header("Accept-Language") String language);

        /**
         * This absolute path resolves from the host root and parses SignedUrl items.
         * generatePreSignedMediaURL posts the same UploadRequest body to media/signed-url but
         * parses UploadedMediaResponse items.
         */
        @POST("/getSignedUrl")
        Observable<BaseModel<List<SignedUrl>>> generatePreSignedURL(@Body UploadRequest uploadRequest);

        /**
         * getFeaturedPosts, getFeaturedProducts and getFeaturedRecognition share the int type and
         * source parameters. The first two also take an optional categoryIds string.
         */
        @GET("content/featured")
        Observable<BaseModel<List<HEFeaturedItem>>> getFeaturedPosts(@Query("type") int type, @Query("source") int source, @Query("categoryIds") String selected_category_ids);

        /**
         * Same product route as getProductListSearch, but with map entries and categoryIds in
         * place of search, sort and limit.
         */
        @GET("product")
        Observable<BaseModel<List<Content>>> getProductList(@Query("offset") int offset,
                @Query("type") int type, @Query("source") int source, @QueryMap HashMap<String, String> shared_keyValue, @Query("categoryIds") String selected_category_ids);

        /**
         * offset pages the top-level comments on content id. Replies under a comment come from
         * getRepliesComments.
         */
        @GET("content/action/{id}/comment")
        Observable<BaseModel<List<Comment>>> getFeedCommentsList(@Path("id") int id, @Query("offset") int offset);

        @GET("reward")
        Observable<BaseModel<ArrayList<Reward>>> getRewardsList(@Query("offset") int offset);

        /**
         * Both ids fill path segments, and the CommentRequest body replaces that comment.
         * editCommentReply does the same one level down, with a third reply id.
         */
        @PUT("content/action/{id}/comment/{commentId}")
        Observable<BaseModel<Comment>> editComment(@Path("id") int id, @Path("commentId") int commentId, @Body CommentRequest commentRequest);

        @GET("hub")
        Observable<BaseModel<AppHub>> getAppHubAPICall(@Query("domain") String domain);

        /**
         * feed_id fills the path, and every translation option comes from the map. translateFeed
         * is the comment-level counterpart.
         */
        @GET("social/posts/{feed_id}/translate")
        Observable<BaseModel<Translation>> translateSocialPost(@Path("feed_id") int feed_id, @QueryMap Map<String, String> request_body);

        @GET("leaderboard/{id}/list")
        Observable<BaseModel<LeadeboardPeroidModel>> getLeaderboardPeriodModel(@Path("id") int id, @Query("offset") int offset);

        @GET("reward/claim")
        Observable<BaseModel<ArrayList<RewardClaim>>> getRewardClaim(@Query("offset") int offset);

        @GET("menu/badges")
        Observable<BaseModel<ArrayList<AppMenuBadgeCount>>> getMenuBadges();

        @GET("events/{id}/stream/count")
        Observable<BaseModel<LiveStreamViewerCountModel>> getLiveStreamViewerCount(@Path("id") int id);

        /**
         * The result is Call<ResponseBody>, not a BaseModel wrapper. The {type} segment comes from the
         * String argument, so it is not checked against a fixed set here.
         */
        @Multipart
        @POST("rooms/attachment/{type}")
        Call<ResponseBody> uploadImage(@Part List<MultipartBody.Part> list, @Path("type") String type);

        /**
         * Both ids are int path segments, and options come only from the map, where a null value
         * throws while the request is built.
         */
        @GET("content/{contentId}/comment/{commentId}/translate")
        Observable<BaseModel<Translation>> translateFeed(@Path("contentId") int content_id, @Path("commentId") int comment_id, @QueryMap Map<String, String> request_body);

        @GET("location/{id}")
        Observable<BaseModel<Location>> getLocationAPI(@Path("id") int id);

        /**
         * The leading slash resolves from the host root. The id fills the path, and the nested
         * TokenRequest type is the body.
         */
        @POST("/app/display/token/{id}")
        Observable<BaseModel<DisplayListModel>> getDisplayToken(@Path("id") int id, @Body DisplayTokenData.TokenRequest displayTokenRequest);

        @GET("leaderboard")
        Observable<BaseModel<ArrayList<LeaderboardModel>>> getLeaderboard();

        /**
         * The route is scoped to form id but parses the same UserLeaderboard type as the
         * leaderboard/{id} calls.
         */
        @GET("forms/{id}/leaderboard")
        Observable<BaseModel<UserLeaderboard>> getSurveyLeaderboard(@Path("id") int id, @Query("offset") int offset);

        /**
         * contentId is a String segment, and the map supplies extra query parameters, none of
         * which may be null.
         */
        @GET("recognition/{contentId}")
        Observable<BaseModel<Content>> getRecognitionDetails(@Path("contentId") String contentId, @QueryMap Map<String, String> params);

        /**
         * content/action/{id}/like is declared three times. This one sends LikePostRequest, while
         * likeSocialFeed and likeFeed send LikeRequest and parse SocialFeedDataModel or Content.
         */
        @POST("content/action/{id}/like")
        Observable<BaseModel<SocialFeedDataModel>> likePost(@Path("id") int id, @Body LikePostRequest likeFeedUserRequest);

        // Sends the body with PUT to an absolute URL, with the given extra headers.
        @PUT
        Call<ResponseBody> editImage(@Url String endUrl, @Body RequestBody file, @HeaderMap Map<String, String> headers);

        @GET("reward/claim/{id}")
        Observable<BaseModel<RewardClaim>> getClaimDetails(@Path("id") int id);

        /**
         * The target url is sent as a query value, so Retrofit percent-encodes characters such as
         * / ? & in it, and they cannot break the outer query string.
         */
        @GET("link-preview")
        Observable<BaseModel<UrlPreview>> getUrlMetaDetails(@Query("url") String url);

        @HTTP(method = "DELETE", path = "notification/delete-all", hasBody = true)
        Observable<BaseModel<NotificationDeleteResult>> deleteAllNotifications(@Body NotificationDeleteRequestModel request_body);

        /**
         * The notification id fills the path, and offset pages through its linked feed.
         */
        @GET("notification/{id}/feed")
        Observable<BaseModel<NotificationDetails>> getNotificationFeedDetails(@Path("id") int id, @Query("offset") int offset);

        /**
         * The POST has no body parameter, so Retrofit sends an empty body. The id alone identifies
         * the terms being accepted.
         */
        @POST("tos/{id}")
        Observable<BaseModel<AppTermsOfService>> acceptAppTermsOfService(@Path("id") int id);

        @GET("recognition-type")
        Observable<BaseModel<List<RecognitionTemplate>>> getRecognitionTemplatesSearchList(@Query("offset") int offset, @Query("type") int type, @Query("search") String search);

        /**
         * Every map entry becomes a query parameter. A null Integer value throws when the request
         * is built.
         */
        @GET("milestone/list")
        Observable<BaseModel<List<Content>>> getMilestoneFeedsList(@QueryMap HashMap<String, Integer> map);

        /**
         * The tenant and language headers are the only inputs, and a null one is left out of the
         * request.
         */
        @GET("pub/hub")
        Observable<BaseModel<PublicAppStyle>> getPublicAppStyle(@Header("tenant") String tenant, @Header("Accept-Language") String language);

        @GET("leaderboard/{id}")
        Observable<BaseModel<UserLeaderboard>> getUserLeaderboardRanking(@Path("id") int id, @Query("offset") int offset);

        /**
         * There is no categoryIds parameter here, unlike getContentList; extra filters can only
         * come through the map.
         */
        @GET("recognition")
        Observable<BaseModel<List<Content>>> getContentRecognition(@Query("offset") int offset,
                @Query("type") int type, @Query("source") int source, @QueryMap HashMap<String, String> shared_keyValue);

        /**
         * A String id plus free-form query entries. This route is the same forms/{surveyId} used
         * by interactionDetailsApi and surveyDetails.
         */
        @GET("forms/{surveyId}")
        Observable<BaseModel<InteractionDetailsModel>> getInteractionDetails(@Path("surveyId") String surveyId, @QueryMap Map<String, String> queryParams);

        /**
         * A batch of activity records goes in one POST body. getActivity reads the user/activity
         * route with GET.
         */
        @POST("user/activity")
        Observable<BaseModel<List<ActivityTracker>>> uploadAppActivity(@Body List<ActivityTrackerRequest> request_body);

        /**
         * A null selected_category_ids drops categoryIds, while type and source are always sent.
         */
        @GET("product/featured")
        Observable<BaseModel<List<HEFeaturedItem>>> getFeaturedProducts(@Query("type") int type, @Query("source") int source, @Query("categoryIds") String selected_category_ids);

        /**
         * bookmark/{id} is declared three times with the same BookmarkRequest body. Only the
         * parsed payload differs: SocialFeedDataModel here, InteractionDetailsModel in
         * saveBookmark and Content in saveBookmarkContent.
         */
        @POST("bookmark/{id}")
        Observable<BaseModel<SocialFeedDataModel>> saveBookmarkSocial(@Path("id") int id, @Body BookmarkRequest surveyReq);

        /**
         * The Integer named type is sent as offset, and null drops it.
         */
        @GET("forms/user")
        Observable<BaseModel<List<UserData>>> getFormUserList(@Query("search") String search, @Query("offset") Integer type);

        @POST("flag/{id}")
        Observable<BaseModel<UserData>> userProfileFlag(@Path("id") int id, @Body FlagRequest flagFeedUserRequest);

        /**
         * The submissions for form id are filtered by map entries. getUserSumbissionsAPI narrows
         * the same list to one user id in the path.
         */
        @GET("forms/{id}/submissions")
        Observable<BaseModel<List<SubmissionModel>>> getSurveySubmissionsAPI(@Path("id") int id, @QueryMap Map<String, String> request_body);

        @PATCH("user/timezone")
        Observable<BaseModel<UserData>> updateTimeZone(@Body timeZone timeZone);

        /**
         * This GET reads the approval view for one submission. postSurveyApprovals POSTs a
         * StatusRequestBody to the same two-segment path pattern.
         */
        @GET("forms/{contentId}/submissions/approval/{submissionId}")
        Observable<BaseModel<InteractionDetailsModel>> submissionApproval(@Path("contentId") int content_id, @Path("submissionId") int submission_id);

        @GET("recognition-type/{id}")
        Observable<BaseModel<RecognitionTemplate>> getRecognitionCountAPI(@Path("id") int recognition_id);

        /**
         * The argument named surveyId fills the event id segment. status and offset are primitive
         * ints and always sent.
         */
        @GET("content/event/{id}/rsvp")
        Observable<BaseModel<List<Attendee>>> getInteractionRSVPList(@Path("id") int surveyId, @Query("status") int status, @Query("offset") int offset);

        /**
         * Unlike most calls here, the response is not wrapped in BaseModel and parses directly as
         * SendMessageResponse. That type is written fully qualified because it is not imported.
         */
        @POST("sendMessage")
        Observable<com.cybenex.hechat.new_models.SendMessageResponse> sendedMessage(@Body MessageHistory messageRequest);

        @GET("feed/content")
        Observable<BaseModel<ArrayList<UnifiedFeed>>> getContentFeedList(@QueryMap Map<String, Object> map);

        /**
         * GET on the same user/edit route that editUserProfile sends its PUT to.
         */
        @GET("user/edit")
        Observable<BaseModel<UserData>> getUserProfile();

        /**
         * The leading slash resolves from the host root. likeCommentReplies posts to the identical
         * URL with the same body type but parses CommentReplies instead of Comment.
         */
        @POST("/app/content/action/{contentId}/comment/{commentId}/like")
        Observable<BaseModel<Comment>> likeComment(@Path("contentId") int contentId, @Path("commentId") int commentId, @Body LikeRequest likeCommentRequest);

        /**
         * contentId is a String segment with extra map parameters. getProductDetailsByBarcode
         * reaches product content through a barcode path instead.
         */
        @GET("product/{contentId}")
        Observable<BaseModel<Content>> getProductDetailsDeeplink(@Path("contentId") String contentId, @QueryMap Map<String, String> request_body);

        /**
         * The leading slash resolves from the host root, and the Object values in the map are
         * stringified as query parameters.
         */
        @GET("/app/feed/content/featured")
        Observable<BaseModel<ArrayList<HEFeaturedItem>>> getFeaturedContentFeeds(@QueryMap Map<String, Object> params);

        @GET("userdocument/user/{id}")
        Observable<BaseModel<ContentDocument>> getUserDocument(@Path("id") int id, @QueryMap Map<String, String> shared_keyValue);

        @GET("recognition/user")
        Observable<BaseModel<List<UserData>>> getRecognitionUser(@Query("search") String search, @Query("offset") Integer type);

        @POST("media/signed-url")
        Observable<BaseModel<List<UploadedMediaResponse>>> generatePreSignedMediaURL(@Body UploadRequest uploadRequest);

        /**
         * One of the few calls that return Call rather than Observable. Its body is still a
         * BaseModel<TokenModel>.
         */
        @POST("refresh-token")
        Call<BaseModel<TokenModel>> refreshRetrofitToken(@Body RefreshTokenRequest refresh_token_request);

        @GET("approvals/count")
        Observable<BaseModel<ApprovalsCount>> getApprovalsCount();

        /**
         * The placeholder name contains a hyphen. The Path name must match it character for
         * character, or the barcode has no slot to fill.
         */
        @GET("product/barcode/{barcode-string}")
        Observable<BaseModel<Content>> getProductDetailsByBarcode(@Path("barcode-string") String barcodeValue, @Query("origin") String barcodeType);

        /**
         * The body and the response share the NotificationPermissionRequestModel type.
         * getNotificationPermissionSettings reads the same route with GET.
         */
        @POST("user/notification-permission")
        Observable<BaseModel<NotificationPermissionRequestModel>> editNotificationPermissionSettings(@Body NotificationPermissionRequestModel requestModel);

        /**
         * A null userId fails path replacement, and a null map value fails the query.
         */
        @GET("user/{userId}")
        Observable<BaseModel<UserData>> getUserProfileById(@Path("userId") String userId, @QueryMap Map<String, String> request_body);

        /**
         * The join model is the body. leaveChannelFeed sends the same model type on a DELETE, and
         * sendRequestToJoinSubscribeFeed posts a JoinChannelRequest to join-request.
         */
        @POST("social/channels/{channel_id}/join")
        Observable<BaseModel<SocialChannelModel>> joinLeaveChannelFeed(@Path("channel_id") int channelId, @Body SocialChannelJoinModel joinChannelRequest);

        /**
         * editSocialFeedPost PUTs the same PostFeedRequestModel to social/posts/{id} to change an
         * existing post.
         */
        @POST("social/posts")
        Observable<BaseModel<SocialFeedDataModel>> createSocialFeedPost(@Body PostFeedRequestModel feedRequest);

        /**
         * Deleting a reply needs the comment and reply ids but no content id, unlike
         * editCommentReply, which also takes contentId.
         */
        @DELETE("content/action/comment/{commentId}/reply/{replyId}")
        Observable<BaseModel<DeletedComment>> deleteReplyComment(@Path("commentId") int commentId, @Path("replyId") int replyId);

        @GET("hub/domain")
        Observable<BaseModel<DomainModel>> checkHub(@Query("search") String search);

        /**
         * A null tabFilter is omitted, while offset is a primitive and always sent.
         */
        @GET("feed/milestones")
        Observable<BaseModel<ArrayList<MilestoneData>>> getMilestoneFeed(@Query("offset") int offset, @Query("tabFilter") Integer type);

        /**
         * order is a String and contentType a boxed Integer; a null for either drops that
         * parameter. status and offset are always sent.
         */
        @GET("approvals")
        Observable<BaseModel<List<ApprovalModel>>> getApprovalList(@Query("status") int status, @Query("order") String order, @Query("offset") int offset, @Query("contentType") Integer type);

        @GET("menu/details/{uuid}")
        Observable<BaseModel<AppMenu>> getMenuDetailsFromUUID(@Path("uuid") String uuid);

        /**
         * The id is a boxed Integer, so passing null throws when Retrofit fills the path.
         */
        @PUT("social/posts/{id}")
        Observable<BaseModel<SocialFeedDataModel>> editSocialFeedPost(@Path("id") Integer id, @Body PostFeedRequestModel feedRequest);

        /**
         * The leading slash resolves from the host root. The argument named check is sent as
         * search and omitted when null.
         */
        @GET("/app/country")
        Observable<BaseModel<List<CountryCode>>> getCountryCode(@Query("search") String check);

        @POST("forms/{surveyId}/submissions/approval/{id}")
        Observable<BaseModel<SurveySubmissionApprovalVO>> postSurveyApprovals(@Path("surveyId") int surveyId, @Path("id") int id, @Body StatusRequestBody submissions);

        @POST("reward/claim")
        Observable<BaseModel<Reward>> claimReward(@Body ClaimRewardRequest reward);

        @POST("bookmark/{id}")
        Observable<BaseModel<InteractionDetailsModel>> saveBookmark(@Path("id") int id, @Body BookmarkRequest surveyReq);

        @POST("content/action/{content_id}/comment/{comment_id}/reply")
        Observable<BaseModel<CommentReplies>> postReplyComment(@Path("content_id") int content_id, @Path("comment_id") int comment_id, @Body CommentRequest commentRequest);

        @GET("chat/user")
        Observable<BaseModel<List<UserData>>> getChatAndStartedConversationList(@Query("search") String search, @Query("offset") Integer type);

        /**
         * The auth token, language, device id and tenant are each sent as their own header on this
         * call. A null argument leaves that header out.
         */
        @GET("logout")
        Observable<BaseModel> logoutUser(@Header("Authorization") String userAuthToken, @Header("Accept-Language") String language, @Header("deviceId") String uniqueId, @Header("tenant") String title);

        @GET("user/addresses")
        Observable<BaseModel<UserData>> getUserAddresses();

        @GET("leaderboard/{id}/activities")
        Observable<BaseModel<LeaderboardActivityModel>> getLeaderboardActivities(@Path("id") int id);

        /**
         * id is a String segment, and the map adds query parameters, none of which may be null.
         */
        @GET("reward/{id}")
        Observable<BaseModel<Reward>> getReward(@Path("id") String id, @QueryMap Map<String, String> params);

        /**
         * The Integer map values become query parameters, and a null value throws while the
         * request is built.
         */
        @GET("forms/{surveyId}")
        Observable<BaseModel<InteractionDetailsModel>> surveyDetails(@Path("surveyId") int surveyId, @QueryMap HashMap<String, Integer> shared_keyValue);

        /**
         * Same bare-int PATCH body as updateRecognition, but addressed by a numeric id segment.
         */
        @PATCH("content/{id}")
        Observable<BaseModel<Content>> updateContent(@Path("id") int postId, @Body int broadcast);

        /**
         * The RequestKeyModel body is named url. The raw BaseModel return leaves the reply
         * untyped.
         */
        @POST("support")
        Observable<BaseModel> submitSupportRequest(@Body RequestKeyModel url);

        @GET("usersegment")
        Observable<BaseModel<List<UserSegment>>> getUserSegmentList(@QueryMap HashMap<String, Object> param);

        @POST("/app/content/action/{contentId}/comment/{commentId}/like")
        Observable<BaseModel<CommentReplies>> likeCommentReplies(@Path("contentId") int contentId, @Path("commentId") int commentId, @Body LikeRequest likeCommentRequest);

        @GET("user/notification-permission")
        Observable<BaseModel<NotificationPermissionRequestModel>> getNotificationPermissionSettings();

        @GET("social/posts/{id}")
        Observable<BaseModel<SocialFeedDataModel>> getSocialFeedDetails(@Path("id") String id, @QueryMap Map<String, String> params);

        /**
         * fromNotification is a primitive boolean, so it is always sent as true or false.
         */
        @GET("milestone/wish")
        Observable<BaseModel<List<Content>>> getMilestoneWishes(@Query("fromNotification") boolean fromNotification);

        /**
         * The leading slash resolves from the host root. The body is the nested
         * EnabledDisplaysRequest type, and the response lists DisplayListModel entries.
         */
        @PUT("/app/display/enabled")
        Observable<BaseModel<List<DisplayListModel>>> updateEnabledDisplays(@Body EnabledDisplaysData.EnabledDisplaysRequest enabledDisplaysRequestModel);

        @POST("display/group/list")
        Observable<BaseModel<List<HubDisplayGroup>>> getDisplayGroupList(@Body DisplayList list);

        @GET("bookmark")
        Observable<BaseModel<ArrayList<UnifiedFeed>>> getSavedBookmark(@QueryMap Map<String, Object> map);

        @GET("user/apppermission")
        Observable<BaseModel<AppPermissions>> getUserAppPermission();

        /**
         * The location route is also used by searchLocation, which adds a search term before the
         * map entries.
         */
        @GET("location")
        Observable<BaseModel<List<Location>>> getLocationTypeList(@Query("offset") int offset, @QueryMap Map<String, String> shared_keyValue);

        @GET("social/posts")
        Observable<BaseModel<List<SocialFeedDataModel>>> getSocialFeeds(@QueryMap Map<String, String> shared_keyValue);

        /**
         * With a null canSubmit, the parameter is dropped and the request becomes identical to
         * getRecognitionTemplates for the same offset and type.
         */
        @GET("recognition-type")
        Observable<BaseModel<List<RecognitionTemplate>>> getRecognitionTypeList2(@Query("offset") int offset, @Query("type") int type, @Query("canSubmit") Integer canSumbit);

        @GET("social/channels/{id}")
        Observable<BaseModel<SocialChannelModel>> getSocialChannelDetails(@Path("id") String id);

        /**
         * Both ints fill path segments, selecting one leaderboard cycle, and offset pages its
         * entries.
         */
        @GET("leaderboard/{id}/list/{leaderboardCycleId}")
        Observable<BaseModel<UserLeaderboard>> getLeaderboardByCycle(@Path("id") int id, @Path("leaderboardCycleId") int cycle_id, @Query("offset") int offset);

        @GET("notification")
        Observable<BaseModel<ArrayList<Notification>>> getNotificationsList(@Query("offset") int offset);

        /**
         * No body parameter is declared, so Retrofit sends an empty POST body. The path id alone
         * names the post being shared.
         */
        @POST("content/action/{id}/share")
        Observable<BaseModel<ExternalShare>> shareContentExternally(@Path("id") int socialPostId);

        @GET("chat/list")
        Observable<BaseModel<List<UserData>>> getChatList(@Query("search") String search, @Query("offset") Integer type);

        /**
         * A null offset is omitted, leaving paging to whatever the server applies without it.
         */
        @GET("content/action/comment/{commentId}/replies")
        Observable<BaseModel<Comment>> getRepliesComments(@Path("commentId") int commentId, @Query("offset") Integer offset);

        @POST("/app/display/socket/relogin")
        Observable<BaseModel> getDisplaySocketOn(@Body DisplayListModel list);

        /**
         * The token request is the body, while the device id and tenant go as headers; a null
         * header argument is dropped.
         */
        @POST("update-legacy-token")
        Observable<BaseModel<UpdateAccessTokenResponseModel>> updateLegacyAccessToken(@Body UpdateAccessTokenRequestModel token_request_model, @Header("deviceId") String uniqueDeviceId, @Header("tenant") String title);

        @GET("user/activity")
        Observable<BaseModel<ArrayList<ActivityModel>>> getActivity();

        @POST("content/action/{id}/acknowledge")
        Observable<BaseModel<Content>> acknowledgeContent(@Path("id") int postId, @Body AcknowledgeRequest request);

        @GET("forms/{id}/summary")
        Observable<BaseModel<InteractionDetailsModel>> getFeedSurveySummery(@Path("id") int surveyId);

        @POST("social/channels/{channel_id}/join-request")
        Observable<BaseModel<SocialChannelModel>> sendRequestToJoinSubscribeFeed(@Path("channel_id") int channelId, @Body JoinChannelRequest channelRequest);

        /**
         * The argument named title is sent as search, offset is always sent and the map adds
         * further filters.
         */
        @GET("location")
        Observable<BaseModel<List<Location>>> searchLocation(@Query("search") String title, @Query("offset") int offset, @QueryMap Map<String, String> params);

        /**
         * The leading slash resolves from the host root, and countryId is a String path segment.
         */
        @GET("/app/country/{countryId}/state")
        Observable<BaseModel<List<StateModel>>> getStateList(@Path("countryId") String countryId);

        /**
         * This creates a top-level comment on content id. postReplyComment adds a reply under an
         * existing comment instead.
         */
        @POST("content/action/{id}/comment")
        Observable<BaseModel<Comment>> makeComment(@Path("id") int id, @Body CommentRequest commentRequest);

        /**
         * The argument named status is sent as milestoneType.
         */
        @GET("campaign/milestones")
        Observable<BaseModel<List<Campaign>>> getMilestoneCampaigns(@Query("milestoneType") int status, @Query("offset") int offset);

        @GET("forms")
        Observable<BaseModel<ArrayList<InteractionDetailsModel>>> getFeedSurveyList(@QueryMap Map<String, String> shared_keyValue);

        /**
         * The password change model is the PUT body, and the reply is the untyped raw BaseModel.
         */
        @PUT("user/reset-password")
        Observable<BaseModel> resetPassword(@Body ChangePasswordRequestModel changePasswordRequestModel);

        @POST("recognition")
        Observable<BaseModel<Content>> postCreateRecognition(@Body ContentPostRequest recognitionRequest);

        @GET("milestone/anniversary")
        Observable<BaseModel<List<Content>>> getMilestoneAnniverseries(@Query("offset") int offset);

        @HTTP(method = "DELETE", path = "social/channels/{channel_id}/leave-channel", hasBody = true)
        Observable<BaseModel<SocialChannelModel>> leaveChannelFeed(@Path("channel_id") int socialChannelId, @Body SocialChannelJoinModel joinChannelRequest);

        /**
         * The language code fills the segment directly after user/, the same position
         * getUserProfileById uses for userId, but this call uses PATCH.
         */
        @PATCH("user/{langCode}")
        Observable<BaseModel<UserData>> updateUserSelectedLanguage(@Path("langCode") String language_code);

        @POST("content/action/{id}/like")
        Observable<BaseModel<SocialFeedDataModel>> likeSocialFeed(@Path("id") int id, @Body LikeRequest likeFeedUserRequest);

        /**
         * The bare int is the whole PATCH body, the same shape as updateContent on a different
         * admin route.
         */
        @PATCH("admin/content/{id}/status")
        Observable<BaseModel<Content>> updateFeedStatus(@Path("id") int postId, @Body int broadcast);

        // Plain GET to an absolute URL; the response body is ignored.
        @GET
        Call<Void> requestUrl(@Url String url);

        /**
         * type fills a path segment, so it changes which route is hit. offset and limit are
         * primitives and always sent.
         */
        @GET("rooms/{roomId}/{type}")
        Observable<BaseModel<List<ChatMediaData>>> getMediaAndFileList(@Path("roomId") String roomId, @Path("type") String type, @Query("offset") int offset, @Query("limit") int limit);

        @POST("flag/{id}")
        Observable<BaseModel<Comment>> commentFlag(@Path("id") int id, @Body FlagRequest flagFeedUserRequest);

        @POST("hub/user/register-device")
        Observable<BaseModel<Object>> registerDeviceToken(@Body RegisterTokenRequestModel request_body);

        /**
         * isHost is always sent. There is no body parameter, so Retrofit supplies an empty POST
         * body.
         */
        @POST("events/{id}/join")
        Observable<BaseModel<Content>> createJoinEventsInLink(@Path("id") int event_id, @Query("isHost") boolean isHost);

        @GET("notification/count")
        Observable<BaseModel<NotificationChatCount>> getNotificationCount();

        @GET("hub/app-update")
        Observable<BaseModel<AppUpdateData>> getAppUpdateData(@Query("domain") String domain);

        @POST("bookmark/{id}")
        Observable<BaseModel<Content>> saveBookmarkContent(@Path("id") int id, @Body BookmarkRequest surveyReq);

        /**
         * The folder is looked up by int id with extra query entries. getFolderByUUID reaches the
         * same model type through a uuid.
         */
        @GET("folder/{id}")
        Observable<BaseModel<ContentDocument>> getFolderDetails(@Path("id") int id, @QueryMap Map<String, String> params);

        /**
         * A null search is omitted, which gives the same request getDeparmentList sends for that
         * offset.
         */
        @GET("department")
        Observable<BaseModel<List<Department>>> getDepartmentData(@Query("search") String search, @Query("offset") int offset);

        @GET("milestone/count")
        Observable<BaseModel<ArrayList<MilestoneData>>> getMilestoneCount(@Query("filter") int filter);

        /**
         * milestoneId is a String segment, and the map's Object values are stringified as query
         * parameters.
         */
        @GET("milestone/{milestoneId}")
        Observable<BaseModel<Content>> getMilestoneDetails(@Path("milestoneId") String milestoneId, @QueryMap Map<String, Object> params);

        /**
         * The answers go in the body, while extra Integer flags go as query parameters from the
         * map, where a null value throws.
         */
        @POST("forms/{surveyId}")
        Observable<BaseModel<SurveyResultModel>> surveyAnswer(@Path("surveyId") int surveyId, @Body SurveySubmissionModel answer, @QueryMap HashMap<String, Integer> shared_keyValue);

        /**
         * Both the form id and the user id are int path segments, and filters come from the map.
         */
        @GET("forms/{id}/submissions/{userId}")
        Observable<BaseModel<List<SubmissionModel>>> getUserSumbissionsAPI(@Path("id") int id, @Path("userId") int userId, @QueryMap Map<String, String> request_body);

        /**
         * Each MultipartBody.Part in the list becomes one part of the multipart body. Unlike
         * uploadImage, the path has no type segment.
         */
        @Multipart
        @POST("rooms/image")
        Call<ResponseBody> uploadRoomImage(@Part List<MultipartBody.Part> list);

        @GET("display/location")
        Observable<BaseModel<List<Location>>> getLocationList(@QueryMap Map<String, Object> shared_keyValue);

        /**
         * All three ids fill path segments. The CommentRequest body replaces the reply.
         */
        @PUT("content/action/{contentId}/comment/{commentId}/reply/{replyId}")
        Observable<BaseModel<CommentReplies>> editCommentReply(@Path("contentId") int contentId, @Path("commentId") int commentId, @Path("replyId") int replyId, @Body CommentRequest commentRequest);

        /**
         * Unlike getAppTermsOfService, no tenant or language header is passed explicitly here.
         */
        @GET("tos")
        Observable<BaseModel<AppTermsOfService>> getTermsOfService();

        @POST("content/action/{id}/like")
        Observable<BaseModel<Content>> likeFeed(@Path("id") int id, @Body LikeRequest likeFeedUserRequest);

        /**
         * The vote travels entirely in the PollRequest body, and the result parses as
         * PollResponse.
         */
        @POST("unifiedfeed/poll")
        Observable<BaseModel<PollResponse>> addPollVote(@Body PollRequest pollRequest);

        /**
         * isStreamingEnabled is a primitive boolean and always sent, followed by the map entries.
         */
        @GET("events")
        Observable<BaseModel<ArrayList<Content>>> getStreamsEventsList(@Query("isStreamingEnabled") boolean isStreamingEnabled, @QueryMap HashMap<String, String> shared_keyValue);

        @POST("flag/{id}")
        Observable<BaseModel<Content>> contentFlag(@Path("id") int id, @Body FlagRequest flagFeedUserRequest);

        /**
         * type is a nullable String, while id is a primitive int and always sent.
         */
        @GET("content/legacy")
        Observable<BaseModel<LegacyContent>> getLegacyPost(@Query("type") String checkProperty, @Query("id") int legacyID);

        /**
         * A null sort is omitted, leaving the request with no query string at all.
         */
        @GET("feed/recognitions/featured")
        Observable<BaseModel<ArrayList<HEFeaturedItem>>> getFeaturedRecognitionsSocialFeed(@Query("sort") Integer sort);

        /**
         * Each id filter is a single pre-formatted String. Any of them, search, or a null offset
         * is omitted when null, so passing only a search gives just search plus offset.
         */
        @GET("user")
        Observable<BaseModel<List<UserData>>> getUserList(@Query("search") String search, @Query("offset") Integer offset, @Query("groupIds") String temp_groups,
                @Query("userSegmentIds") String temp_user_segments, @Query("userIds") String temp_users, @Query("locationIds") String temp_locations, @Query("departmentIds") String temp_departments);
}
