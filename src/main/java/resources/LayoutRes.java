/*
 * Gathers the app's layout resource ids under one class so other packages can reach them without
 * naming the R class of the app module. Each field simply copies the R.layout value of the same
 * name, and the fields are kept in alphabetical order, which also keeps the activity_, fragment_,
 * item_, layout_ and row_ groups together. Nothing here inflates a view; callers pass these ids on
 * to the framework.
 */
package resources;

/** Layout resources of the app: each field is the R value of the same name. */
public final class LayoutRes {
    /**
     * Private, so the class is never instantiated; it is only a holder of static fields.
     */
    private LayoutRes() {
    }

    /**
     * Each value is an int id, not a View; it is what setContentView or LayoutInflater.inflate
     * takes to build the layout.
     */
    public static final int activity_admin_manage = com.cybenex.R.layout.activity_admin_manage;
    public static final int activity_approval_flow = com.cybenex.R.layout.activity_approval_flow;
    /**
     * A field name mirrors a file name under res/layout, since that is where the R.layout field
     * gets its name; renaming or deleting the file removes that R field, and this line then stops
     * compiling until it is changed or removed.
     */
    public static final int activity_attachment_selection_handler_list = com.cybenex.R.layout.activity_attachment_selection_handler_list;
    public static final int activity_category_list = com.cybenex.R.layout.activity_category_list;
    public static final int activity_change_password = com.cybenex.R.layout.activity_change_password;
    public static final int activity_chat_listing_global_search = com.cybenex.R.layout.activity_chat_listing_global_search;
    public static final int activity_choice_selector = com.cybenex.R.layout.activity_choice_selector;
    public static final int activity_claim_reward_list = com.cybenex.R.layout.activity_claim_reward_list;
    public static final int activity_comments_likes = com.cybenex.R.layout.activity_comments_likes;
    public static final int activity_content_load = com.cybenex.R.layout.activity_content_load;
    public static final int activity_create_group = com.cybenex.R.layout.activity_create_group;
    /**
     * To add a layout here, the layout file must exist first so that its R.layout field is
     * generated; then add the line at its alphabetical place.
     */
    public static final int activity_dashboard = com.cybenex.R.layout.activity_dashboard;
    public static final int activity_drag_to_dismiss = com.cybenex.R.layout.activity_drag_to_dismiss;
    public static final int activity_drag_to_dismiss_giphy = com.cybenex.R.layout.activity_drag_to_dismiss_giphy;
    public static final int activity_drag_to_dismiss_list = com.cybenex.R.layout.activity_drag_to_dismiss_list;
    public static final int activity_drag_to_dismiss_with_detail = com.cybenex.R.layout.activity_drag_to_dismiss_with_detail;
    public static final int activity_dropdown_selector = com.cybenex.R.layout.activity_dropdown_selector;
    public static final int activity_edit_profile = com.cybenex.R.layout.activity_edit_profile;
    public static final int activity_enter_key_screen = com.cybenex.R.layout.activity_enter_key_screen;
    public static final int activity_greeting = com.cybenex.R.layout.activity_greeting;
    public static final int activity_hepost_recognation = com.cybenex.R.layout.activity_hepost_recognation;
    public static final int activity_interaction_welcome = com.cybenex.R.layout.activity_interaction_welcome;
    public static final int activity_message_info = com.cybenex.R.layout.activity_message_info;
    public static final int activity_public_content = com.cybenex.R.layout.activity_public_content;
    public static final int activity_recognition_type = com.cybenex.R.layout.activity_recognition_type;
    public static final int activity_rich_text_editor = com.cybenex.R.layout.activity_rich_text_editor;
    public static final int activity_signature = com.cybenex.R.layout.activity_signature;
    public static final int activity_single_full_image = com.cybenex.R.layout.activity_single_full_image;
    public static final int activity_social_channel_pick = com.cybenex.R.layout.activity_social_channel_pick;
    public static final int activity_survey_reportee = com.cybenex.R.layout.activity_survey_reportee;
    public static final int activity_survey_web_view = com.cybenex.R.layout.activity_survey_web_view;
    public static final int activity_user_list = com.cybenex.R.layout.activity_user_list;
    public static final int activity_user_profile_image_view = com.cybenex.R.layout.activity_user_profile_image_view;
    public static final int activity_usergroup_list = com.cybenex.R.layout.activity_usergroup_list;
    public static final int activity_video_player_new = com.cybenex.R.layout.activity_video_player_new;
    /**
     * Resource ids are generated anew by each build and can differ between builds, so store a
     * layout's name rather than this number if it must outlive the process.
     */
    public static final int addrewardpoint_new = com.cybenex.R.layout.addrewardpoint_new;
    public static final int album_activity_selceted_list = com.cybenex.R.layout.album_activity_selceted_list;
    public static final int arrow_menu_layout = com.cybenex.R.layout.arrow_menu_layout;
    public static final int dialog_wish = com.cybenex.R.layout.dialog_wish;
    /**
     * The fields are static final and set when the class is first initialised, so every R.layout
     * value listed here is read at that moment and cannot be reassigned later.
     */
    public static final int fragment_auth_display = com.cybenex.R.layout.fragment_auth_display;
    public static final int fragment_bottom_sheet_dialog = com.cybenex.R.layout.fragment_bottom_sheet_dialog;
    public static final int fragment_bottomsheet_sort = com.cybenex.R.layout.fragment_bottomsheet_sort;
    public static final int fragment_comment_reply = com.cybenex.R.layout.fragment_comment_reply;
    public static final int fragment_content_specific_document = com.cybenex.R.layout.fragment_content_specific_document;
    public static final int fragment_create_display = com.cybenex.R.layout.fragment_create_display;
    public static final int fragment_global_search = com.cybenex.R.layout.fragment_global_search;
    public static final int fragment_leaderboard_activities_points = com.cybenex.R.layout.fragment_leaderboard_activities_points;
    public static final int fragment_org_chart = com.cybenex.R.layout.fragment_org_chart;
    public static final int fragment_search = com.cybenex.R.layout.fragment_search;
    public static final int fragment_survey_webview = com.cybenex.R.layout.fragment_survey_webview;
    /**
     * Item layouts are usually inflated once per list row, so the same id is passed to the
     * inflater many times; the value itself never changes.
     */
    public static final int item_bottom_sheet = com.cybenex.R.layout.item_bottom_sheet;
    public static final int item_bottom_sheet_list = com.cybenex.R.layout.item_bottom_sheet_list;
    public static final int item_document = com.cybenex.R.layout.item_document;
    public static final int item_profile_attribute = com.cybenex.R.layout.item_profile_attribute;
    public static final int language_item_layout = com.cybenex.R.layout.language_item_layout;
    public static final int layout_reward_fail = com.cybenex.R.layout.layout_reward_fail;
    public static final int layout_reward_success = com.cybenex.R.layout.layout_reward_success;
    public static final int layout_stepper_dialog = com.cybenex.R.layout.layout_stepper_dialog;
    public static final int layout_submitcontentbyadmin = com.cybenex.R.layout.layout_submitcontentbyadmin;
    public static final int layout_toolbar_only_title = com.cybenex.R.layout.layout_toolbar_only_title;
    public static final int layout_usersegmant = com.cybenex.R.layout.layout_usersegmant;
    /**
     * Java rejects two fields of the same name, so a layout can appear here only once; several
     * screens may share one id by reading the same field.
     */
    public static final int new_activity_content_detail = com.cybenex.R.layout.new_activity_content_detail;
    public static final int row_giphy = com.cybenex.R.layout.row_giphy;
    public static final int row_image_chat = com.cybenex.R.layout.row_image_chat;
    public static final int row_swipe_video = com.cybenex.R.layout.row_swipe_video;
    /**
     * The last field in alphabetical order; a new layout whose name sorts after this one goes
     * below it.
     */
    public static final int sheet_document_options = com.cybenex.R.layout.sheet_document_options;
}
