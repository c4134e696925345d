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

import dv.b_2;

import enableddisplays.EnabledDisplaysData;

import feedlike.LikePostRequest;

import hv.a_2;
import hv.f_2;
import hv.h_2;
import hv.j_2;
import hv.l_2;
import hv.n_2;
import hv.o_2;
import hv.p_2;
import hv.q_2;
import hv.s_2;
import hv.t_2;
import hv.u_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lr.i_2;

import mediaupload.UploadRequest;
import mediaupload.UploadedMediaResponse;

import signedurl.SignedUrl;

import wt.c0_2;
import wt.e0_2;
import wt.y_2;

/**
 * Declares the app's server endpoints, one method per call. Many paths are declared more than once
 * with a different result type or argument set (flag/{id}, bookmark/{id},
 * content/action/{id}/like, forms/{surveyId}, events, recognition-type, product, location,
 * department). The path is shared, so a change to one endpoint's path or fields has to be carried
 * to every declaration that uses it.
 */
public interface ApiService {
        /**
         * getLocationList declares the same path with the same map type, so both build the same
         * request for the same map.
         */
        @f_2("display/location")
        i_2<BaseModel<List<Location>>> getDisplayLocations(@u_2 Map<String, Object> request_body);

        /**
         * Unlike most paths here, this one starts with a slash and names /app/ itself. The other
         * paths in that form are getDisplaySocketOn, getOrgChartData, contentFeedApproval,
         * getDisplayToken, the comment-like calls, getFeaturedContentFeeds, updateEnabledDisplays,
         * getCountryCode, getStateList, getPublicPostDetails and generatePreSignedURL. Keep each
         * path in the form it has.
         */
        @o_2("/app/display/socket/logout")
        i_2<BaseModel> getDisplaySocketOff(@a_2 DisplayListModel list);

        @f_2("document/{uuid}")
        i_2<BaseModel<DocumentListModel>> getDocumentDownloadURL(@s_2("uuid") String uuid);

        @f_2("content/action/{id}/like")
        i_2<BaseModel<List<UserData>>> getFeedLikersList(@s_2("id") int id, @t_2("offset") int offset);

        @f_2("content/post/user/{userId}")
        i_2<BaseModel<ArrayList<UnifiedFeed>>> getPostUsersByUserIdsList(@s_2("userId") int id, @t_2("sort") int sort, @t_2("offset") int offset);

        @o_2("feed/milestones/search")
        i_2<BaseModel<List<Content>>> getMilestoneSearchList(@a_2 MilestoneRequestModel milestoneRequestModel);

        @f_2("hub-language")
        i_2<BaseModel<List<Language>>> getHubLanguagesList();

        @f_2("social/channels")
        i_2<BaseModel<ArrayList<SocialChannelModel>>> getSocialChannelsList(@u_2 Map<String, Object> map);

        @o_2("unifiedfeed/search")
        i_2<BaseModel<ArrayList<UnifiedFeed>>> getGlobalSearchList(@a_2 GlobalSearchRequestModel model);

        /**
         * title is sent under "tenant" and code under "Accept-Language".
         */
        @f_2("pub/tos")
        i_2<BaseModel<AppTermsOfService>> getAppTermsOfService(@hv.i_2("tenant") String title, @hv.i_2("Accept-Language") String code);

        /**
         * The content id is a String here, while the content/action calls take it as an int.
         */
        @f_2("content/{contentId}")
        i_2<BaseModel<Content>> getFeedDetails(@s_2("contentId") String id, @u_2 Map<String, String> map);

        @f_2("campaign/{uuid}")
        i_2<BaseModel<NotificationDetails>> getCampaigns(@s_2("uuid") String uuid, @t_2("offset") int offset, @u_2 Map<String, String> map);

        /**
         * num is sent as "tabFilter". sort and num are Integer, so a caller may pass null for
         * them, which offset does not allow. Recognition type ids go as a list of Integer, not as
         * one String like categoryIds elsewhere.
         */
        @f_2("feed/recognitions")
        i_2<BaseModel<ArrayList<UnifiedFeed>>> getRecognitionFeed(@t_2("offset") int offset, @t_2("sort") Integer sort, @t_2("tabFilter") Integer num, @t_2("recognitionTypeIds") ArrayList<Integer> recognition_type_ids);

        /**
         * getUserLeaderboardRanking declares the same path, arguments and result type, so both
         * methods build the same request for the same inputs.
         */
        @f_2("leaderboard/{id}")
        i_2<BaseModel<UserLeaderboard>> getLeaderboardList(@s_2("id") int id, @t_2("offset") int offset);

        @o_2("content/event/{id}/rsvp")
        i_2<BaseModel<Attendee>> rsvpToEvent(@s_2("id") int id, @a_2 RsvpRequest request);

        @f_2("recognition-type")
        i_2<BaseModel<List<RecognitionTemplate>>> getRecognitionTemplates(@t_2("offset") int offset, @t_2("type") int type);

        @f_2("ui")
        i_2<BaseModel<AppStyle>> getAppStyle();

        /**
         * Only the quoted names reach the request, whatever the Java parameter names say. The int
         * goes as "type" and the Boolean goes as "asAdmin".
         */
        @f_2("content-category")
        i_2<BaseModel<List<Category>>> getCategoryList(@t_2("type") int offset, @t_2("asAdmin") Boolean type);

        @f_2("events")
        i_2<BaseModel<List<Content>>> getEventsList(@t_2("offset") int offset, @t_2("source") int source, @u_2 HashMap<String, String> shared_keyValue, @t_2("categoryIds") String selected_category_ids);

        /**
         * The recognition id is a String, while updateContent and updateFeedStatus take an int id.
         */
        @n_2("recognition/{id}")
        i_2<BaseModel<Content>> updateRecognition(@s_2("id") String recognition_id, @a_2 int broadcast);

        @o_2("display")
        i_2<BaseModel<DisplayListModel>> queryDisplay(@a_2 displayquery.DisplayQueryRequest request);

        /**
         * forms/{surveyId} is also declared by getInteractionDetails, which takes a String id and
         * a map, and by surveyDetails, which takes an Integer map. surveyAnswer uses the same path
         * with another annotation, a SurveySubmissionModel body and the same kind of map.
         */
        @f_2("forms/{surveyId}")
        i_2<BaseModel<InteractionDetailsModel>> interactionDetailsApi(@s_2("surveyId") int surveyId, @t_2("submissionFor") int submissionFor);

        @n_2("notification/multiple-view")
        i_2<BaseModel<List<NotificationTracker>>> trackNotification(@a_2 List<NotificationTrackerRequest> list);

        /**
         * Same path as getProductList. This form sends search, sort and limit, and does not take
         * the shared map or categoryIds.
         */
        @f_2("product")
        i_2<BaseModel<List<Content>>> getProductListSearch(@t_2("offset") int offset,
                @t_2("type") int type, @t_2("search") String search, @t_2("source") int source, @t_2("sort") int sort, @t_2("limit") int limit);

        @f_2("content")
        i_2<BaseModel<List<Content>>> getContentList(@t_2("offset") int offset,
                @t_2("type") int type, @t_2("source") int source, @u_2 HashMap<String, String> shared_keyValue, @t_2("categoryIds") String selected_category_ids);

        @f_2("menu/{menuId}")
        i_2<BaseModel<SocialChannelDataModel>> getSocialChannelDataList(@s_2("menuId") int menuId);

        /**
         * flag/{id} is declared four times, each with a FlagRequest body. Pick the method by the
         * result type the caller needs: SocialFeedDataModel, UserData, Comment or Content.
         */
        @o_2("flag/{id}")
        i_2<BaseModel<SocialFeedDataModel>> socialFeedFlag(@s_2("id") int id, @a_2 FlagRequest flagFeedUserRequest);

        /**
         * getDepartmentData uses the same path and adds a search term.
         */
        @f_2("department")
        i_2<BaseModel<List<Department>>> getDeparmentList(@t_2("offset") int offset);

        @f_2("feed/social")
        i_2<BaseModel<ArrayList<UnifiedFeed>>> getSocialFeedList(@u_2 Map<String, String> params);

        /**
         * events is also declared by getEventsList (offset, source, map, categoryIds) and
         * getStreamsEventsList (isStreamingEnabled, map). This form filters by calenderView with a
         * start and end string.
         */
        @f_2("events")
        i_2<BaseModel<List<Content>>> getCalendarEventsList(@t_2("calenderView") boolean calenderView, @t_2("startedOn") String startedOn, @t_2("endedOn") String endedOn, @u_2 HashMap<String, String> shared_keyValue);

        @o_2("display/list")
        i_2<BaseModel<List<DisplayListModel>>> getDisplayList(@a_2 DisplayList list);

        @f_2("usergroup")
        i_2<BaseModel<ArrayList<UserGroupModel>>> getUsergroup(@u_2 HashMap<String, Object> param);

        @hv.b_2("content/action/{id}/comment")
        i_2<BaseModel<DeletedComment>> deleteComment(@s_2("id") int contentId);

        /**
         * getDisplayGroupList uses the same path with a DisplayList body and reads
         * HubDisplayGroup. This form sends a SearchString body plus a map and reads
         * DisplayGroupModel.
         */
        @o_2("display/group/list")
        i_2<BaseModel<List<DisplayGroupModel>>> searchDisplaysGroup(@a_2 SearchString searchString, @u_2 HashMap<String, Object> request_body);

        /**
         * channelId is sent as "search" and the Integer named type is sent as "offset".
         */
        @f_2("social/posts/user")
        i_2<BaseModel<List<UserData>>> getUserForSocialPost(@t_2("search") String channelId, @t_2("offset") Integer type);

        @f_2("/app/user/orgchart")
        i_2<BaseModel<OrgChartModel>> getOrgChartData();

        @f_2("user/{id}/reportees")
        i_2<BaseModel<List<UserData>>> getDirectReportees(@s_2("id") Integer userId, @t_2("search") String search, @t_2("offset") int offset);

        /**
         * Spelled out with method, path and hasBody so that this DELETE can carry a
         * RegisterTokenRequestModel body. registerDeviceToken sends the same model type to
         * hub/user/register-device.
         */
        @h_2(method = "DELETE", path = "hub/user/device", hasBody = true)
        i_2<BaseModel<Object>> deleteDeviceToken(@a_2 RegisterTokenRequestModel request_body);

        @f_2("hub/app-referral")
        i_2<BaseModel<AppReferral>> getHubAppReferral();

        @f_2("content/action/{contentId}/comment/{commentId}/like")
        i_2<BaseModel<List<UserData>>> getCommentLikes(@s_2("contentId") int contentId, @s_2("commentId") int commentId, @t_2("offset") int offset);

        @f_2("/app/admin/content/{id}/approval")
        i_2<BaseModel<Content>> contentFeedApproval(@s_2("id") String id);

        @f_2("folder/uuid/{uuid}")
        i_2<BaseModel<ContentDocument>> getFolderByUUID(@s_2("uuid") String uuid, @u_2 Map<String, String> params);

        @o_2("display/setting/list")
        i_2<BaseModel<List<HubDisplaySetting>>> getDisplaysSettingList(@a_2 DisplayList list);

        /**
         * getUserProfile uses this same path with another annotation and no body.
         */
        @p_2("user/edit")
        i_2<BaseModel<UserData>> editUserProfile(@a_2 EditProfileRequestModel editProfileRequestModel);

        @f_2("social/posts/user/scheduled")
        i_2<BaseModel<ArrayList<UnifiedFeed>>> getScheduledPosts(@t_2("offset") int offset);

        @f_2("recognition/user/{userId}")
        i_2<BaseModel<List<Content>>> getUserRecognition(@s_2("userId") String userId, @t_2("offset") int offset, @t_2("source") int source, @u_2 HashMap<String, String> shared_keyValue, @t_2("filter") String selected_filter);

        @f_2("recognition/featured")
        i_2<BaseModel<List<HEFeaturedItem>>> getFeaturedRecognition(@t_2("type") int type, @t_2("source") int source);

        @f_2("menu")
        i_2<BaseModel<ArrayList<AppMenu>>> getAppMenu();

        @f_2("recognition/user/config")
        i_2<BaseModel<RecognitionConfig>> getRecognitionConfig();

        /**
         * Public call. The tenant has to be supplied by the caller, and no other identity value is
         * passed here.
         */
        @f_2("/pub/content/posts/{uuid}")
        i_2<BaseModel<Content>> getPublicPostDetails(@s_2("uuid") String uuid, @hv.i_2("tenant") String title);

        @f_2("recognition/{id}/approval")
        i_2<BaseModel<Content>> recognitionFeedApproval(@s_2("id") String id);

        @f_2("hub/encryption")
        i_2<BaseModel<EncryptionKeyModel>> getEncryptionKey(@t_2("domain") String domain);

        @o_2("content")
        i_2<BaseModel<Content>> postCreatePost(@a_2 ContentPostRequest request);

        @o_2("update-legacy-appkey")
        i_2<BaseModel<DomainModel>> updateLegacyAppKey(@a_2 LegacyAppKeyRequestModel legacy_app_key_model);

        @f_2("unifiedfeed")
        i_2<BaseModel<ArrayList<UnifiedFeed>>> getInAppFeeds(@u_2 Map<String, Object> map);

        @hv.b_2("social/posts/{id}")
        i_2<BaseModel<SocialFeedDataModel>> deleteSocialPost(@s_2("id") int id);

        /**
         * Public list. Tenant and language are caller-supplied, and pages are chosen by offset.
         */
        @f_2("pub/content/posts")
        i_2<BaseModel<List<Content>>> getPublicPostsList(@t_2("offset") int offset, @hv.i_2("tenant") String title, @hv.i_2("Accept-Language") String language);

        /**
         * generatePreSignedMediaURL takes the same UploadRequest but posts to media/signed-url and
         * reads UploadedMediaResponse instead of SignedUrl.
         */
        @o_2("/getSignedUrl")
        i_2<BaseModel<List<SignedUrl>>> generatePreSignedURL(@a_2 UploadRequest uploadRequest);

        @f_2("content/featured")
        i_2<BaseModel<List<HEFeaturedItem>>> getFeaturedPosts(@t_2("type") int type, @t_2("source") int source, @t_2("categoryIds") String selected_category_ids);

        @f_2("product")
        i_2<BaseModel<List<Content>>> getProductList(@t_2("offset") int offset,
                @t_2("type") int type, @t_2("source") int source, @u_2 HashMap<String, String> shared_keyValue, @t_2("categoryIds") String selected_category_ids);

        @f_2("content/action/{id}/comment")
        i_2<BaseModel<List<Comment>>> getFeedCommentsList(@s_2("id") int id, @t_2("offset") int offset);

        @f_2("reward")
        i_2<BaseModel<ArrayList<Reward>>> getRewardsList(@t_2("offset") int offset);

        @p_2("content/action/{id}/comment/{commentId}")
        i_2<BaseModel<Comment>> editComment(@s_2("id") int id, @s_2("commentId") int commentId, @a_2 CommentRequest commentRequest);

        @f_2("hub")
        i_2<BaseModel<AppHub>> getAppHubAPICall(@t_2("domain") String domain);

        @f_2("social/posts/{feed_id}/translate")
        i_2<BaseModel<Translation>> translateSocialPost(@s_2("feed_id") int feed_id, @u_2 Map<String, String> request_body);

        @f_2("leaderboard/{id}/list")
        i_2<BaseModel<LeadeboardPeroidModel>> getLeaderboardPeriodModel(@s_2("id") int id, @t_2("offset") int offset);

        @f_2("reward/claim")
        i_2<BaseModel<ArrayList<RewardClaim>>> getRewardClaim(@t_2("offset") int offset);

        @f_2("menu/badges")
        i_2<BaseModel<ArrayList<AppMenuBadgeCount>>> getMenuBadges();

        @f_2("events/{id}/stream/count")
        i_2<BaseModel<LiveStreamViewerCountModel>> getLiveStreamViewerCount(@s_2("id") int id);

        /**
         * The result is b_2<e0_2>, not a BaseModel wrapper. The {type} segment comes from the
         * String argument, so it is not checked against a fixed set here.
         */
        @l_2
        @o_2("rooms/attachment/{type}")
        b_2<e0_2> uploadImage(@q_2 List<y_2.c_2> list, @s_2("type") String type);

        @f_2("content/{contentId}/comment/{commentId}/translate")
        i_2<BaseModel<Translation>> translateFeed(@s_2("contentId") int content_id, @s_2("commentId") int comment_id, @u_2 Map<String, String> request_body);

        @f_2("location/{id}")
        i_2<BaseModel<Location>> getLocationAPI(@s_2("id") int id);

        @o_2("/app/display/token/{id}")
        i_2<BaseModel<DisplayListModel>> getDisplayToken(@s_2("id") int id, @a_2 DisplayTokenData.TokenRequest displayTokenRequest);

        @f_2("leaderboard")
        i_2<BaseModel<ArrayList<LeaderboardModel>>> getLeaderboard();

        @f_2("forms/{id}/leaderboard")
        i_2<BaseModel<UserLeaderboard>> getSurveyLeaderboard(@s_2("id") int id, @t_2("offset") int offset);

        @f_2("recognition/{contentId}")
        i_2<BaseModel<Content>> getRecognitionDetails(@s_2("contentId") String contentId, @u_2 Map<String, String> params);

        /**
         * content/action/{id}/like is declared three times. This one sends LikePostRequest and
         * reads SocialFeedDataModel. likeSocialFeed and likeFeed send LikeRequest instead and read
         * SocialFeedDataModel and Content. getFeedLikersList uses the same path with another
         * annotation to page through likers.
         */
        @o_2("content/action/{id}/like")
        i_2<BaseModel<SocialFeedDataModel>> likePost(@s_2("id") int id, @a_2 LikePostRequest likeFeedUserRequest);

        // Sends the body with PUT to an absolute URL, with the given extra headers.
        @p_2
        b_2<e0_2> editImage(@hv.y_2 String endUrl, @a_2 c0_2 file, @j_2 Map<String, String> headers);

        @f_2("reward/claim/{id}")
        i_2<BaseModel<RewardClaim>> getClaimDetails(@s_2("id") int id);

        @f_2("link-preview")
        i_2<BaseModel<UrlPreview>> getUrlMetaDetails(@t_2("url") String url);

        /**
         * Same form as deleteDeviceToken: a DELETE that carries NotificationDeleteRequestModel as
         * its body.
         */
        @h_2(method = "DELETE", path = "notification/delete-all", hasBody = true)
        i_2<BaseModel<NotificationDeleteResult>> deleteAllNotifications(@a_2 NotificationDeleteRequestModel request_body);

        @f_2("notification/{id}/feed")
        i_2<BaseModel<NotificationDetails>> getNotificationFeedDetails(@s_2("id") int id, @t_2("offset") int offset);

        /**
         * No body. Only the id in the path goes with the call.
         */
        @o_2("tos/{id}")
        i_2<BaseModel<AppTermsOfService>> acceptAppTermsOfService(@s_2("id") int id);

        @f_2("recognition-type")
        i_2<BaseModel<List<RecognitionTemplate>>> getRecognitionTemplatesSearchList(@t_2("offset") int offset, @t_2("type") int type, @t_2("search") String search);

        @f_2("milestone/list")
        i_2<BaseModel<List<Content>>> getMilestoneFeedsList(@u_2 HashMap<String, Integer> map);

        /**
         * Public hub style. Tenant and language are caller-supplied, as in getAppTermsOfService.
         */
        @f_2("pub/hub")
        i_2<BaseModel<PublicAppStyle>> getPublicAppStyle(@hv.i_2("tenant") String tenant, @hv.i_2("Accept-Language") String language);

        @f_2("leaderboard/{id}")
        i_2<BaseModel<UserLeaderboard>> getUserLeaderboardRanking(@s_2("id") int id, @t_2("offset") int offset);

        @f_2("recognition")
        i_2<BaseModel<List<Content>>> getContentRecognition(@t_2("offset") int offset,
                @t_2("type") int type, @t_2("source") int source, @u_2 HashMap<String, String> shared_keyValue);

        @f_2("forms/{surveyId}")
        i_2<BaseModel<InteractionDetailsModel>> getInteractionDetails(@s_2("surveyId") String surveyId, @u_2 Map<String, String> queryParams);

        /**
         * getActivity uses the same path with another annotation and no body, and reads
         * ActivityModel instead of ActivityTracker.
         */
        @o_2("user/activity")
        i_2<BaseModel<List<ActivityTracker>>> uploadAppActivity(@a_2 List<ActivityTrackerRequest> request_body);

        @f_2("product/featured")
        i_2<BaseModel<List<HEFeaturedItem>>> getFeaturedProducts(@t_2("type") int type, @t_2("source") int source, @t_2("categoryIds") String selected_category_ids);

        /**
         * bookmark/{id} is declared three times with a BookmarkRequest body. Only the result type
         * differs: SocialFeedDataModel, InteractionDetailsModel or Content.
         */
        @o_2("bookmark/{id}")
        i_2<BaseModel<SocialFeedDataModel>> saveBookmarkSocial(@s_2("id") int id, @a_2 BookmarkRequest surveyReq);

        /**
         * The Integer named type is sent as "offset".
         */
        @f_2("forms/user")
        i_2<BaseModel<List<UserData>>> getFormUserList(@t_2("search") String search, @t_2("offset") Integer type);

        @o_2("flag/{id}")
        i_2<BaseModel<UserData>> userProfileFlag(@s_2("id") int id, @a_2 FlagRequest flagFeedUserRequest);

        @f_2("forms/{id}/submissions")
        i_2<BaseModel<List<SubmissionModel>>> getSurveySubmissionsAPI(@s_2("id") int id, @u_2 Map<String, String> request_body);

        @n_2("user/timezone")
        i_2<BaseModel<UserData>> updateTimeZone(@a_2 timeZone timeZone);

        @f_2("forms/{contentId}/submissions/approval/{submissionId}")
        i_2<BaseModel<InteractionDetailsModel>> submissionApproval(@s_2("contentId") int content_id, @s_2("submissionId") int submission_id);

        @f_2("recognition-type/{id}")
        i_2<BaseModel<RecognitionTemplate>> getRecognitionCountAPI(@s_2("id") int recognition_id);

        /**
         * surveyId fills the {id} of content/event/{id}/rsvp. rsvpToEvent uses the same path with
         * an RsvpRequest body, and this call filters by status and pages by offset.
         */
        @f_2("content/event/{id}/rsvp")
        i_2<BaseModel<List<Attendee>>> getInteractionRSVPList(@s_2("id") int surveyId, @t_2("status") int status, @t_2("offset") int offset);

        /**
         * The result is SendMessageResponse itself, not wrapped in BaseModel like nearly every
         * other call. The path is "sendMessage" exactly as written.
         */
        @o_2("sendMessage")
        i_2<com.cybenex.hechat.new_models.SendMessageResponse> sendedMessage(@a_2 MessageHistory messageRequest);

        @f_2("feed/content")
        i_2<BaseModel<ArrayList<UnifiedFeed>>> getContentFeedList(@u_2 Map<String, Object> map);

        @f_2("user/edit")
        i_2<BaseModel<UserData>> getUserProfile();

        /**
         * likeCommentReplies uses the same path and body type. Only the result type differs:
         * Comment here, CommentReplies there.
         */
        @o_2("/app/content/action/{contentId}/comment/{commentId}/like")
        i_2<BaseModel<Comment>> likeComment(@s_2("contentId") int contentId, @s_2("commentId") int commentId, @a_2 LikeRequest likeCommentRequest);

        @f_2("product/{contentId}")
        i_2<BaseModel<Content>> getProductDetailsDeeplink(@s_2("contentId") String contentId, @u_2 Map<String, String> request_body);

        @f_2("/app/feed/content/featured")
        i_2<BaseModel<ArrayList<HEFeaturedItem>>> getFeaturedContentFeeds(@u_2 Map<String, Object> params);

        @f_2("userdocument/user/{id}")
        i_2<BaseModel<ContentDocument>> getUserDocument(@s_2("id") int id, @u_2 Map<String, String> shared_keyValue);

        /**
         * The Integer named type is sent as "offset".
         */
        @f_2("recognition/user")
        i_2<BaseModel<List<UserData>>> getRecognitionUser(@t_2("search") String search, @t_2("offset") Integer type);

        @o_2("media/signed-url")
        i_2<BaseModel<List<UploadedMediaResponse>>> generatePreSignedMediaURL(@a_2 UploadRequest uploadRequest);

        /**
         * One of the few calls that return b_2 rather than i_2. Its body is still a
         * BaseModel<TokenModel>.
         */
        @o_2("refresh-token")
        b_2<BaseModel<TokenModel>> refreshRetrofitToken(@a_2 RefreshTokenRequest refresh_token_request);

        @f_2("approvals/count")
        i_2<BaseModel<ApprovalsCount>> getApprovalsCount();

        /**
         * The placeholder name contains a hyphen. The s_2 name must match it character for
         * character, or the barcode has no slot to fill.
         */
        @f_2("product/barcode/{barcode-string}")
        i_2<BaseModel<Content>> getProductDetailsByBarcode(@s_2("barcode-string") String barcodeValue, @t_2("origin") String barcodeType);

        /**
         * getNotificationPermissionSettings reads from the same path and returns the same model
         * type this call sends.
         */
        @o_2("user/notification-permission")
        i_2<BaseModel<NotificationPermissionRequestModel>> editNotificationPermissionSettings(@a_2 NotificationPermissionRequestModel requestModel);

        @f_2("user/{userId}")
        i_2<BaseModel<UserData>> getUserProfileById(@s_2("userId") String userId, @u_2 Map<String, String> request_body);

        @o_2("social/channels/{channel_id}/join")
        i_2<BaseModel<SocialChannelModel>> joinLeaveChannelFeed(@s_2("channel_id") int channelId, @a_2 SocialChannelJoinModel joinChannelRequest);

        @o_2("social/posts")
        i_2<BaseModel<SocialFeedDataModel>> createSocialFeedPost(@a_2 PostFeedRequestModel feedRequest);

        @hv.b_2("content/action/comment/{commentId}/reply/{replyId}")
        i_2<BaseModel<DeletedComment>> deleteReplyComment(@s_2("commentId") int commentId, @s_2("replyId") int replyId);

        @f_2("hub/domain")
        i_2<BaseModel<DomainModel>> checkHub(@t_2("search") String search);

        /**
         * The Integer named type is sent as "tabFilter".
         */
        @f_2("feed/milestones")
        i_2<BaseModel<ArrayList<MilestoneData>>> getMilestoneFeed(@t_2("offset") int offset, @t_2("tabFilter") Integer type);

        @f_2("approvals")
        i_2<BaseModel<List<ApprovalModel>>> getApprovalList(@t_2("status") int status, @t_2("order") String order, @t_2("offset") int offset, @t_2("contentType") Integer type);

        @f_2("menu/details/{uuid}")
        i_2<BaseModel<AppMenu>> getMenuDetailsFromUUID(@s_2("uuid") String uuid);

        @p_2("social/posts/{id}")
        i_2<BaseModel<SocialFeedDataModel>> editSocialFeedPost(@s_2("id") Integer id, @a_2 PostFeedRequestModel feedRequest);

        /**
         * check is sent as "search".
         */
        @f_2("/app/country")
        i_2<BaseModel<List<CountryCode>>> getCountryCode(@t_2("search") String check);

        @o_2("forms/{surveyId}/submissions/approval/{id}")
        i_2<BaseModel<SurveySubmissionApprovalVO>> postSurveyApprovals(@s_2("surveyId") int surveyId, @s_2("id") int id, @a_2 StatusRequestBody submissions);

        /**
         * getRewardClaim uses the same path with another annotation to page through RewardClaim
         * entries by offset.
         */
        @o_2("reward/claim")
        i_2<BaseModel<Reward>> claimReward(@a_2 ClaimRewardRequest reward);

        @o_2("bookmark/{id}")
        i_2<BaseModel<InteractionDetailsModel>> saveBookmark(@s_2("id") int id, @a_2 BookmarkRequest surveyReq);

        @o_2("content/action/{content_id}/comment/{comment_id}/reply")
        i_2<BaseModel<CommentReplies>> postReplyComment(@s_2("content_id") int content_id, @s_2("comment_id") int comment_id, @a_2 CommentRequest commentRequest);

        /**
         * The Integer named type is sent as "offset". getChatList has the same argument shape but
         * uses chat/list.
         */
        @f_2("chat/user")
        i_2<BaseModel<List<UserData>>> getChatAndStartedConversationList(@t_2("search") String search, @t_2("offset") Integer type);

        /**
         * The caller supplies all four values for this call, including the Authorization token to
         * log out.
         */
        @f_2("logout")
        i_2<BaseModel> logoutUser(@hv.i_2("Authorization") String userAuthToken, @hv.i_2("Accept-Language") String language, @hv.i_2("deviceId") String uniqueId, @hv.i_2("tenant") String title);

        @f_2("user/addresses")
        i_2<BaseModel<UserData>> getUserAddresses();

        @f_2("leaderboard/{id}/activities")
        i_2<BaseModel<LeaderboardActivityModel>> getLeaderboardActivities(@s_2("id") int id);

        @f_2("reward/{id}")
        i_2<BaseModel<Reward>> getReward(@s_2("id") String id, @u_2 Map<String, String> params);

        @f_2("forms/{surveyId}")
        i_2<BaseModel<InteractionDetailsModel>> surveyDetails(@s_2("surveyId") int surveyId, @u_2 HashMap<String, Integer> shared_keyValue);

        /**
         * The whole body is the broadcast int, not an object. updateRecognition and
         * updateFeedStatus send theirs the same way.
         */
        @n_2("content/{id}")
        i_2<BaseModel<Content>> updateContent(@s_2("id") int postId, @a_2 int broadcast);

        @o_2("support")
        i_2<BaseModel> submitSupportRequest(@a_2 RequestKeyModel url);

        @f_2("usersegment")
        i_2<BaseModel<List<UserSegment>>> getUserSegmentList(@u_2 HashMap<String, Object> param);

        @o_2("/app/content/action/{contentId}/comment/{commentId}/like")
        i_2<BaseModel<CommentReplies>> likeCommentReplies(@s_2("contentId") int contentId, @s_2("commentId") int commentId, @a_2 LikeRequest likeCommentRequest);

        @f_2("user/notification-permission")
        i_2<BaseModel<NotificationPermissionRequestModel>> getNotificationPermissionSettings();

        @f_2("social/posts/{id}")
        i_2<BaseModel<SocialFeedDataModel>> getSocialFeedDetails(@s_2("id") String id, @u_2 Map<String, String> params);

        @f_2("milestone/wish")
        i_2<BaseModel<List<Content>>> getMilestoneWishes(@t_2("fromNotification") boolean fromNotification);

        @p_2("/app/display/enabled")
        i_2<BaseModel<List<DisplayListModel>>> updateEnabledDisplays(@a_2 EnabledDisplaysData.EnabledDisplaysRequest enabledDisplaysRequestModel);

        @o_2("display/group/list")
        i_2<BaseModel<List<HubDisplayGroup>>> getDisplayGroupList(@a_2 DisplayList list);

        @f_2("bookmark")
        i_2<BaseModel<ArrayList<UnifiedFeed>>> getSavedBookmark(@u_2 Map<String, Object> map);

        @f_2("user/apppermission")
        i_2<BaseModel<AppPermissions>> getUserAppPermission();

        @f_2("location")
        i_2<BaseModel<List<Location>>> getLocationTypeList(@t_2("offset") int offset, @u_2 Map<String, String> shared_keyValue);

        @f_2("social/posts")
        i_2<BaseModel<List<SocialFeedDataModel>>> getSocialFeeds(@u_2 Map<String, String> shared_keyValue);

        @f_2("recognition-type")
        i_2<BaseModel<List<RecognitionTemplate>>> getRecognitionTypeList2(@t_2("offset") int offset, @t_2("type") int type, @t_2("canSubmit") Integer canSumbit);

        @f_2("social/channels/{id}")
        i_2<BaseModel<SocialChannelModel>> getSocialChannelDetails(@s_2("id") String id);

        @f_2("leaderboard/{id}/list/{leaderboardCycleId}")
        i_2<BaseModel<UserLeaderboard>> getLeaderboardByCycle(@s_2("id") int id, @s_2("leaderboardCycleId") int cycle_id, @t_2("offset") int offset);

        @f_2("notification")
        i_2<BaseModel<ArrayList<Notification>>> getNotificationsList(@t_2("offset") int offset);

        /**
         * No body. Only the id in the path goes with the call.
         */
        @o_2("content/action/{id}/share")
        i_2<BaseModel<ExternalShare>> shareContentExternally(@s_2("id") int socialPostId);

        @f_2("chat/list")
        i_2<BaseModel<List<UserData>>> getChatList(@t_2("search") String search, @t_2("offset") Integer type);

        /**
         * The result is one Comment, not a list, even though the call pages by an Integer offset.
         */
        @f_2("content/action/comment/{commentId}/replies")
        i_2<BaseModel<Comment>> getRepliesComments(@s_2("commentId") int commentId, @t_2("offset") Integer offset);

        @o_2("/app/display/socket/relogin")
        i_2<BaseModel> getDisplaySocketOn(@a_2 DisplayListModel list);

        /**
         * deviceId and tenant are passed as arguments alongside the token request body.
         */
        @o_2("update-legacy-token")
        i_2<BaseModel<UpdateAccessTokenResponseModel>> updateLegacyAccessToken(@a_2 UpdateAccessTokenRequestModel token_request_model, @hv.i_2("deviceId") String uniqueDeviceId, @hv.i_2("tenant") String title);

        @f_2("user/activity")
        i_2<BaseModel<ArrayList<ActivityModel>>> getActivity();

        @o_2("content/action/{id}/acknowledge")
        i_2<BaseModel<Content>> acknowledgeContent(@s_2("id") int postId, @a_2 AcknowledgeRequest request);

        @f_2("forms/{id}/summary")
        i_2<BaseModel<InteractionDetailsModel>> getFeedSurveySummery(@s_2("id") int surveyId);

        @o_2("social/channels/{channel_id}/join-request")
        i_2<BaseModel<SocialChannelModel>> sendRequestToJoinSubscribeFeed(@s_2("channel_id") int channelId, @a_2 JoinChannelRequest channelRequest);

        /**
         * title is sent as "search". getLocationTypeList uses the same path without a search term.
         */
        @f_2("location")
        i_2<BaseModel<List<Location>>> searchLocation(@t_2("search") String title, @t_2("offset") int offset, @u_2 Map<String, String> params);

        @f_2("/app/country/{countryId}/state")
        i_2<BaseModel<List<StateModel>>> getStateList(@s_2("countryId") String countryId);

        @o_2("content/action/{id}/comment")
        i_2<BaseModel<Comment>> makeComment(@s_2("id") int id, @a_2 CommentRequest commentRequest);

        /**
         * The argument named status is sent as "milestoneType".
         */
        @f_2("campaign/milestones")
        i_2<BaseModel<List<Campaign>>> getMilestoneCampaigns(@t_2("milestoneType") int status, @t_2("offset") int offset);

        @f_2("forms")
        i_2<BaseModel<ArrayList<InteractionDetailsModel>>> getFeedSurveyList(@u_2 Map<String, String> shared_keyValue);

        @p_2("user/reset-password")
        i_2<BaseModel> resetPassword(@a_2 ChangePasswordRequestModel changePasswordRequestModel);

        @o_2("recognition")
        i_2<BaseModel<Content>> postCreateRecognition(@a_2 ContentPostRequest recognitionRequest);

        @f_2("milestone/anniversary")
        i_2<BaseModel<List<Content>>> getMilestoneAnniverseries(@t_2("offset") int offset);

        /**
         * A DELETE with a SocialChannelJoinModel body. joinLeaveChannelFeed sends the same model
         * type to the join path of the same channel.
         */
        @h_2(method = "DELETE", path = "social/channels/{channel_id}/leave-channel", hasBody = true)
        i_2<BaseModel<SocialChannelModel>> leaveChannelFeed(@s_2("channel_id") int socialChannelId, @a_2 SocialChannelJoinModel joinChannelRequest);

        /**
         * The language code fills user/{...}, the same shape getUserProfileById uses for a user
         * id. Only the annotation tells the two requests apart.
         */
        @n_2("user/{langCode}")
        i_2<BaseModel<UserData>> updateUserSelectedLanguage(@s_2("langCode") String language_code);

        @o_2("content/action/{id}/like")
        i_2<BaseModel<SocialFeedDataModel>> likeSocialFeed(@s_2("id") int id, @a_2 LikeRequest likeFeedUserRequest);

        @n_2("admin/content/{id}/status")
        i_2<BaseModel<Content>> updateFeedStatus(@s_2("id") int postId, @a_2 int broadcast);

        // Plain GET to an absolute URL; the response body is ignored.
        @f_2
        b_2<Void> requestUrl(@hv.y_2 String url);

        @f_2("rooms/{roomId}/{type}")
        i_2<BaseModel<List<ChatMediaData>>> getMediaAndFileList(@s_2("roomId") String roomId, @s_2("type") String type, @t_2("offset") int offset, @t_2("limit") int limit);

        @o_2("flag/{id}")
        i_2<BaseModel<Comment>> commentFlag(@s_2("id") int id, @a_2 FlagRequest flagFeedUserRequest);

        @o_2("hub/user/register-device")
        i_2<BaseModel<Object>> registerDeviceToken(@a_2 RegisterTokenRequestModel request_body);

        /**
         * No body. Only the event id and the isHost flag go with the call.
         */
        @o_2("events/{id}/join")
        i_2<BaseModel<Content>> createJoinEventsInLink(@s_2("id") int event_id, @t_2("isHost") boolean isHost);

        @f_2("notification/count")
        i_2<BaseModel<NotificationChatCount>> getNotificationCount();

        @f_2("hub/app-update")
        i_2<BaseModel<AppUpdateData>> getAppUpdateData(@t_2("domain") String domain);

        @o_2("bookmark/{id}")
        i_2<BaseModel<Content>> saveBookmarkContent(@s_2("id") int id, @a_2 BookmarkRequest surveyReq);

        @f_2("folder/{id}")
        i_2<BaseModel<ContentDocument>> getFolderDetails(@s_2("id") int id, @u_2 Map<String, String> params);

        @f_2("department")
        i_2<BaseModel<List<Department>>> getDepartmentData(@t_2("search") String search, @t_2("offset") int offset);

        @f_2("milestone/count")
        i_2<BaseModel<ArrayList<MilestoneData>>> getMilestoneCount(@t_2("filter") int filter);

        @f_2("milestone/{milestoneId}")
        i_2<BaseModel<Content>> getMilestoneDetails(@s_2("milestoneId") String milestoneId, @u_2 Map<String, Object> params);

        @o_2("forms/{surveyId}")
        i_2<BaseModel<SurveyResultModel>> surveyAnswer(@s_2("surveyId") int surveyId, @a_2 SurveySubmissionModel answer, @u_2 HashMap<String, Integer> shared_keyValue);

        @f_2("forms/{id}/submissions/{userId}")
        i_2<BaseModel<List<SubmissionModel>>> getUserSumbissionsAPI(@s_2("id") int id, @s_2("userId") int userId, @u_2 Map<String, String> request_body);

        /**
         * Same result type as uploadImage, but the path has no type segment.
         */
        @l_2
        @o_2("rooms/image")
        b_2<e0_2> uploadRoomImage(@q_2 List<y_2.c_2> list);

        @f_2("display/location")
        i_2<BaseModel<List<Location>>> getLocationList(@u_2 Map<String, Object> shared_keyValue);

        @p_2("content/action/{contentId}/comment/{commentId}/reply/{replyId}")
        i_2<BaseModel<CommentReplies>> editCommentReply(@s_2("contentId") int contentId, @s_2("commentId") int commentId, @s_2("replyId") int replyId, @a_2 CommentRequest commentRequest);

        @f_2("tos")
        i_2<BaseModel<AppTermsOfService>> getTermsOfService();

        @o_2("content/action/{id}/like")
        i_2<BaseModel<Content>> likeFeed(@s_2("id") int id, @a_2 LikeRequest likeFeedUserRequest);

        @o_2("unifiedfeed/poll")
        i_2<BaseModel<PollResponse>> addPollVote(@a_2 PollRequest pollRequest);

        @f_2("events")
        i_2<BaseModel<ArrayList<Content>>> getStreamsEventsList(@t_2("isStreamingEnabled") boolean isStreamingEnabled, @u_2 HashMap<String, String> shared_keyValue);

        @o_2("flag/{id}")
        i_2<BaseModel<Content>> contentFlag(@s_2("id") int id, @a_2 FlagRequest flagFeedUserRequest);

        @f_2("content/legacy")
        i_2<BaseModel<LegacyContent>> getLegacyPost(@t_2("type") String checkProperty, @t_2("id") int legacyID);

        @f_2("feed/recognitions/featured")
        i_2<BaseModel<ArrayList<HEFeaturedItem>>> getFeaturedRecognitionsSocialFeed(@t_2("sort") Integer sort);

        /**
         * Each filter goes as a single String, so the caller has to pack any list of ids into it.
         * offset is an Integer and may be passed as null.
         */
        @f_2("user")
        i_2<BaseModel<List<UserData>>> getUserList(@t_2("search") String search, @t_2("offset") Integer offset, @t_2("groupIds") String temp_groups,
                @t_2("userSegmentIds") String temp_user_segments, @t_2("userIds") String temp_users, @t_2("locationIds") String temp_locations, @t_2("departmentIds") String temp_departments);
}
