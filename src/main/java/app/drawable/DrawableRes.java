/*
 * Gives each drawable a fixed int identifier, so code can name a drawable by field instead of by
 * raw number. The class has no methods and no mutable state, and every field is public static
 * final. Most fields have literal initializers, which makes them compile-time constants. The 29
 * fields declared without an initializer get their values in the single static block, which runs
 * once when the class is first initialized. Taken in declaration order, with each block assignment
 * slotted in at its field, the identifiers strictly increase but leave gaps.
 */
package app.drawable;

/**
 * Drawable resources
 */
public final class DrawableRes {
  /**
   * The literal initializer makes this a constant variable. Other classes compile the value
   * 2131231044 straight into their own code, so a change here reaches them only when they are
   * recompiled. Such fields may also serve as switch case labels and annotation values.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131231044;

  /**
   * The abc_ fields hold consecutive values in name order, each one more than the field before.
   * This one is 2131231045, directly after abc_ab_share_pack_mtrl_alpha at 2131231044.
   */
  public static final int abc_action_bar_item_background_material = 2131231045;

  public static final int abc_btn_borderless_material = 2131231046;

  public static final int abc_btn_check_material = 2131231047;

  public static final int abc_btn_check_material_anim = 2131231048;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131231049;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131231050;

  public static final int abc_btn_colored_material = 2131231051;

  public static final int abc_btn_default_mtrl_shape = 2131231052;

  public static final int abc_btn_radio_material = 2131231053;

  public static final int abc_btn_radio_material_anim = 2131231054;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131231055;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131231056;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231057;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231058;

  public static final int abc_cab_background_internal_bg = 2131231059;

  public static final int abc_cab_background_top_material = 2131231060;

  public static final int abc_cab_background_top_mtrl_alpha = 2131231061;

  public static final int abc_control_background_material = 2131231062;

  public static final int abc_dialog_material_background = 2131231063;

  public static final int abc_edit_text_material = 2131231064;

  public static final int abc_ic_ab_back_material = 2131231065;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131231066;

  public static final int abc_ic_clear_material = 2131231067;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231068;

  public static final int abc_ic_go_search_api_material = 2131231069;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231070;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131231071;

  public static final int abc_ic_menu_overflow_material = 2131231072;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231073;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231074;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131231075;

  public static final int abc_ic_search_api_material = 2131231076;

  public static final int abc_ic_voice_search_api_material = 2131231077;

  public static final int abc_item_background_holo_dark = 2131231078;

  public static final int abc_item_background_holo_light = 2131231079;

  public static final int abc_list_divider_material = 2131231080;

  public static final int abc_list_divider_mtrl_alpha = 2131231081;

  public static final int abc_list_focused_holo = 2131231082;

  public static final int abc_list_longpressed_holo = 2131231083;

  public static final int abc_list_pressed_holo_dark = 2131231084;

  public static final int abc_list_pressed_holo_light = 2131231085;

  public static final int abc_list_selector_background_transition_holo_dark = 2131231086;

  public static final int abc_list_selector_background_transition_holo_light = 2131231087;

  public static final int abc_list_selector_disabled_holo_dark = 2131231088;

  public static final int abc_list_selector_disabled_holo_light = 2131231089;

  public static final int abc_list_selector_holo_dark = 2131231090;

  public static final int abc_list_selector_holo_light = 2131231091;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231092;

  public static final int abc_popup_background_mtrl_mult = 2131231093;

  public static final int abc_ratingbar_indicator_material = 2131231094;

  public static final int abc_ratingbar_material = 2131231095;

  public static final int abc_ratingbar_small_material = 2131231096;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131231097;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231098;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231099;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131231100;

  public static final int abc_scrubber_track_mtrl_alpha = 2131231101;

  public static final int abc_seekbar_thumb_material = 2131231102;

  public static final int abc_seekbar_tick_mark_material = 2131231103;

  public static final int abc_seekbar_track_material = 2131231104;

  public static final int abc_spinner_mtrl_am_alpha = 2131231105;

  public static final int abc_spinner_textfield_background_material = 2131231106;

  public static final int abc_star_black_48dp = 2131231107;

  public static final int abc_star_half_black_48dp = 2131231108;

  public static final int abc_switch_thumb_material = 2131231109;

  public static final int abc_switch_track_mtrl_alpha = 2131231110;

  public static final int abc_tab_indicator_material = 2131231111;

  public static final int abc_tab_indicator_mtrl_alpha = 2131231112;

  public static final int abc_text_cursor_material = 2131231113;

  public static final int abc_text_select_handle_left_mtrl = 2131231114;

  public static final int abc_text_select_handle_middle_mtrl = 2131231115;

  public static final int abc_text_select_handle_right_mtrl = 2131231116;

  public static final int abc_textfield_activated_mtrl_alpha = 2131231117;

  public static final int abc_textfield_default_mtrl_alpha = 2131231118;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131231119;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131231120;

  public static final int abc_textfield_search_material = 2131231121;

  /**
   * abc_vector_test closes an unbroken run of 79 values from 2131231044. The next field,
   * avd_hide_password, jumps to 2131231155, so code must not walk these identifiers by adding one.
   */
  public static final int abc_vector_test = 2131231122;

  public static final int avd_hide_password = 2131231155;

  public static final int avd_show_password = 2131231156;

  /**
   * The eight btn_ fields run without gaps from 2131231230 to 2131231237. The design_ group that
   * follows restarts at 2131231333.
   */
  public static final int btn_checkbox_checked_mtrl = 2131231230;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231231;

  public static final int btn_checkbox_unchecked_mtrl = 2131231232;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231233;

  public static final int btn_radio_off_mtrl = 2131231234;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131231235;

  public static final int btn_radio_on_mtrl = 2131231236;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131231237;

  /**
   * The five design_ fields are consecutive, 2131231333 through 2131231337. expand_icon then skips
   * ahead to 2131231431.
   */
  public static final int design_fab_background = 2131231333;

  public static final int design_ic_visibility = 2131231334;

  public static final int design_ic_visibility_off = 2131231335;

  public static final int design_password_eye = 2131231336;

  public static final int design_snackbar_background = 2131231337;

  public static final int expand_icon = 2131231431;

  /**
   * The gph_ group mixes literal fields with blank finals set in the static block. Taken together,
   * its values climb from 2131231450 to 2131231496 with no number skipped.
   */
  public static final int gph_action_background = 2131231450;

  public static final int gph_avatar_default = 2131231451;

  /**
   * A blank final, so the static block below must assign it exactly once, or the class does not
   * compile. Its value, 2131231452, falls between gph_avatar_default at 2131231451 and
   * gph_grid_view_selector_pressed at 2131231454.
   */
  public static final int gph_drag_spot;

  public static final int gph_gif_branding;

  public static final int gph_grid_view_selector_pressed = 2131231454;

  /**
   * Set to 2131231455 in the static block, directly below gph_ic_back_white at 2131231456. Because
   * it is not a constant variable, it cannot be a switch case label, although gph_ic_back_white
   * can.
   */
  public static final int gph_ic_back;

  public static final int gph_ic_back_white = 2131231456;

  public static final int gph_ic_caption_off;

  public static final int gph_ic_caption_on;

  public static final int gph_ic_clips;

  public static final int gph_ic_close = 2131231460;

  public static final int gph_ic_emoji;

  public static final int gph_ic_gif;

  public static final int gph_ic_info_toolbar = 2131231463;

  /**
   * A blank final assigned 2131231464, one below gph_ic_loader_1a. Code that reads it loads the
   * value from the field at run time rather than from an inlined literal.
   */
  public static final int gph_ic_loader;

  /**
   * The nine gph_ic_loader_ fields from 1a to 3c hold consecutive literals, 2131231465 through
   * 2131231473, in the same order as their suffixes.
   */
  public static final int gph_ic_loader_1a = 2131231465;

  public static final int gph_ic_loader_1b = 2131231466;

  public static final int gph_ic_loader_1c = 2131231467;

  public static final int gph_ic_loader_2a = 2131231468;

  public static final int gph_ic_loader_2b = 2131231469;

  public static final int gph_ic_loader_2c = 2131231470;

  public static final int gph_ic_loader_3a = 2131231471;

  public static final int gph_ic_loader_3b = 2131231472;

  public static final int gph_ic_loader_3c = 2131231473;

  /**
   * From here through gph_ic_verified_user, thirteen blank finals in a row take the values
   * 2131231474 through 2131231486 from the static block.
   */
  public static final int gph_ic_locked_red;

  public static final int gph_ic_no_sound;

  public static final int gph_ic_recent;

  public static final int gph_ic_search_black;

  public static final int gph_ic_search_pink;

  public static final int gph_ic_search_white;

  public static final int gph_ic_sound;

  public static final int gph_ic_sticker;

  public static final int gph_ic_text;

  public static final int gph_ic_text_pink;

  public static final int gph_ic_text_white;

  public static final int gph_ic_trending_line;

  public static final int gph_ic_verified_user;

  /**
   * A literal again, 2131231487, one above the last blank final in the run before it.
   */
  public static final int gph_player_progress = 2131231487;

  public static final int gph_purple_btn_selector = 2131231488;

  public static final int gph_search_btn_bg = 2131231489;

  public static final int gph_sticker_bg = 2131231490;

  /**
   * This field and the next are blank finals set to 2131231491 and 2131231492. They fill the gap
   * between gph_sticker_bg at 2131231490 and gph_sticker_bg_light at 2131231493.
   */
  public static final int gph_sticker_bg_drawable;

  public static final int gph_sticker_bg_drawable_light;

  public static final int gph_sticker_bg_light = 2131231493;

  public static final int gph_suggestion_item_shape = 2131231494;

  public static final int gph_user_profile_info_dialog_shape = 2131231495;

  public static final int gph_video_player_controls_background = 2131231496;

  /**
   * A blank final set to 2131231498. No field in this class holds 2131231497, so
   * gph_video_player_controls_background at 2131231496 is not directly followed.
   */
  public static final int grid_view_selector;

  public static final int ic_arrow_back_black_24 = 2131231542;

  /**
   * The four ic_channel_ fields are blank finals with uneven spacing: 2131231590, 2131231592,
   * 2131231594 and 2131231595. Reading any of them, as with any static field that is not a
   * constant variable, first triggers initialization of DrawableRes if it has not run yet.
   */
  public static final int ic_channel_facebook;

  public static final int ic_channel_insta;

  public static final int ic_channel_tumblr;

  public static final int ic_channel_twitter;

  /**
   * A literal, 2131231600, above all four ic_channel_ values assigned in the static block.
   */
  public static final int ic_clear_black_24 = 2131231600;

  public static final int ic_clock_black_24dp = 2131231602;

  public static final int ic_keyboard_black_24dp = 2131231709;

  /**
   * The three ic_m3_chip_ fields are consecutive from 2131231730. The ic_mtrl_ fields that follow
   * restart at 2131231756.
   */
  public static final int ic_m3_chip_check = 2131231730;

  public static final int ic_m3_chip_checked_circle = 2131231731;

  public static final int ic_m3_chip_close = 2131231732;

  public static final int ic_mtrl_checked_circle = 2131231756;

  public static final int ic_mtrl_chip_checked_black = 2131231757;

  public static final int ic_mtrl_chip_checked_circle = 2131231758;

  public static final int ic_mtrl_chip_close_circle = 2131231759;

  public static final int ic_search_black_24 = 2131231844;

  public static final int ic_verified_badge = 2131231888;

  /**
   * The m3_ fields skip 2131231949 between m3_avd_show_password at 2131231948 and m3_password_eye
   * at 2131231950. Otherwise they run on without gaps into the material_ fields, which end at
   * 2131231967.
   */
  public static final int m3_appbar_background = 2131231946;

  public static final int m3_avd_hide_password = 2131231947;

  public static final int m3_avd_show_password = 2131231948;

  public static final int m3_password_eye = 2131231950;

  public static final int m3_popupmenu_background_overlay = 2131231951;

  public static final int m3_radiobutton_ripple = 2131231952;

  public static final int m3_selection_control_ripple = 2131231953;

  public static final int m3_tabs_background = 2131231954;

  public static final int m3_tabs_line_indicator = 2131231955;

  public static final int m3_tabs_rounded_line_indicator = 2131231956;

  public static final int m3_tabs_transparent_background = 2131231957;

  public static final int material_cursor_drawable = 2131231958;

  public static final int material_ic_calendar_black_24dp = 2131231959;

  public static final int material_ic_clear_black_24dp = 2131231960;

  public static final int material_ic_edit_black_24dp = 2131231961;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231962;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231963;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231964;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231965;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131231966;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131231967;

  /**
   * From here through navigation_empty_icon, 38 fields hold consecutive values, 2131231995 through
   * 2131232032.
   */
  public static final int mtrl_bottomsheet_drag_handle = 2131231995;

  public static final int mtrl_checkbox_button = 2131231996;

  public static final int mtrl_checkbox_button_checked_unchecked = 2131231997;

  public static final int mtrl_checkbox_button_icon = 2131231998;

  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231999;

  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131232000;

  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131232001;

  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131232002;

  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131232003;

  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131232004;

  public static final int mtrl_checkbox_button_unchecked_checked = 2131232005;

  public static final int mtrl_dialog_background = 2131232006;

  public static final int mtrl_dropdown_arrow = 2131232007;

  public static final int mtrl_ic_arrow_drop_down = 2131232008;

  public static final int mtrl_ic_arrow_drop_up = 2131232009;

  public static final int mtrl_ic_cancel = 2131232010;

  public static final int mtrl_ic_check_mark = 2131232011;

  public static final int mtrl_ic_checkbox_checked = 2131232012;

  public static final int mtrl_ic_checkbox_unchecked = 2131232013;

  public static final int mtrl_ic_error = 2131232014;

  public static final int mtrl_ic_indeterminate = 2131232015;

  public static final int mtrl_navigation_bar_item_background = 2131232016;

  public static final int mtrl_popupmenu_background = 2131232017;

  public static final int mtrl_popupmenu_background_overlay = 2131232018;

  public static final int mtrl_switch_thumb = 2131232019;

  public static final int mtrl_switch_thumb_checked = 2131232020;

  public static final int mtrl_switch_thumb_checked_pressed = 2131232021;

  public static final int mtrl_switch_thumb_checked_unchecked = 2131232022;

  public static final int mtrl_switch_thumb_pressed = 2131232023;

  public static final int mtrl_switch_thumb_pressed_checked = 2131232024;

  public static final int mtrl_switch_thumb_pressed_unchecked = 2131232025;

  public static final int mtrl_switch_thumb_unchecked = 2131232026;

  public static final int mtrl_switch_thumb_unchecked_checked = 2131232027;

  public static final int mtrl_switch_thumb_unchecked_pressed = 2131232028;

  public static final int mtrl_switch_track = 2131232029;

  public static final int mtrl_switch_track_decoration = 2131232030;

  public static final int mtrl_tabs_default_indicator = 2131232031;

  public static final int navigation_empty_icon = 2131232032;

  /**
   * The notification_ values are not contiguous: 2131232054, then 2131232056 to 2131232061, then
   * 2131232063 and 2131232066 to 2131232068.
   */
  public static final int notification_action_background = 2131232054;

  public static final int notification_bg = 2131232056;

  public static final int notification_bg_low = 2131232057;

  public static final int notification_bg_low_normal = 2131232058;

  public static final int notification_bg_low_pressed = 2131232059;

  public static final int notification_bg_normal = 2131232060;

  public static final int notification_bg_normal_pressed = 2131232061;

  public static final int notification_icon_background = 2131232063;

  public static final int notification_template_icon_bg = 2131232066;

  public static final int notification_template_icon_low_bg = 2131232067;

  public static final int notification_tile_bg = 2131232068;

  public static final int notify_panel_notification_icon_bg = 2131232071;

  /**
   * test_level_drawable is 2131232159 and tooltip_frame_dark is 2131232161, so this pair is not
   * adjacent either.
   */
  public static final int test_level_drawable = 2131232159;

  public static final int tooltip_frame_dark = 2131232161;

  public static final int tooltip_frame_light = 2131232162;

  // Assigned at class initialization, so these are not compile-time constants.
  static {
    // The block runs once, during class initialization. Each line stores a literal into a
    // different blank final, so the order of these assignments does not change the values seen
    // once initialization finishes.
    gph_drag_spot = 2131231452;
    gph_gif_branding = 2131231453;
    gph_ic_back = 2131231455;
    gph_ic_caption_off = 2131231457;
    gph_ic_caption_on = 2131231458;
    gph_ic_clips = 2131231459;
    gph_ic_emoji = 2131231461;
    gph_ic_gif = 2131231462;
    // This assignment sits between gph_ic_gif at 2131231462 and gph_ic_locked_red at 2131231474.
    // Those gaps are filled by the gph_ic_info_toolbar and gph_ic_loader_ literals declared above.
    gph_ic_loader = 2131231464;
    gph_ic_locked_red = 2131231474;
    gph_ic_no_sound = 2131231475;
    gph_ic_recent = 2131231476;
    gph_ic_search_black = 2131231477;
    gph_ic_search_pink = 2131231478;
    gph_ic_search_white = 2131231479;
    gph_ic_sound = 2131231480;
    gph_ic_sticker = 2131231481;
    gph_ic_text = 2131231482;
    gph_ic_text_pink = 2131231483;
    gph_ic_text_white = 2131231484;
    gph_ic_trending_line = 2131231485;
    gph_ic_verified_user = 2131231486;
    // These two values, 2131231491 and 2131231492, are the only block assignments that fall
    // between two literal gph_sticker_bg fields.
    gph_sticker_bg_drawable = 2131231491;
    gph_sticker_bg_drawable_light = 2131231492;
    // A gap of two from the gph_sticker_bg_drawable_light assignment just above, matching the jump
    // noted at the field's declaration.
    grid_view_selector = 2131231498;
    // The ic_channel_ assignments keep the ascending order of their declarations, and all four lie
    // below ic_clear_black_24 at 2131231600.
    ic_channel_facebook = 2131231590;
    ic_channel_insta = 2131231592;
    ic_channel_tumblr = 2131231594;
    ic_channel_twitter = 2131231595;
  }

  /**
   * Declared after the static block, yet still a constant variable, so its value is fixed at
   * compile time and does not depend on the block having run. It continues from
   * tooltip_frame_light: 2131232163 follows 2131232162.
   */
  public static final int acked_icon = 2131232163;

  /**
   * From acked_icon to the end of the class, the 57 fields hold consecutive values, 2131232163
   * through 2131232219, and they are sorted by name.
   */
  public static final int acknowledged_detail_drawable = 2131232164;

  public static final int bg_darkgray_border = 2131232165;

  public static final int bg_gray_border = 2131232166;

  public static final int bg_white_rounded = 2131232167;

  public static final int disabled_acknowledge_detail_drawable = 2131232168;

  public static final int divider_socialfeed_item = 2131232169;

  public static final int empty_drawable = 2131232170;

  public static final int enabled_acknowledge_detail_drawable = 2131232171;

  public static final int filter_active = 2131232172;

  /**
   * The three ic_actionable_error_ fields hold 2131232173 through 2131232175. They come before the
   * ic_error_ fields because of name order, not because of any link between the two groups.
   */
  public static final int ic_actionable_error_milestone_celebration = 2131232173;

  public static final int ic_actionable_error_post_likes = 2131232174;

  public static final int ic_actionable_error_recognition_applaudded = 2131232175;

  public static final int ic_aduio = 2131232176;

  public static final int ic_back_arrow_shadow = 2131232177;

  public static final int ic_bookmark = 2131232178;

  public static final int ic_bookmark_white = 2131232179;

  public static final int ic_bookmarked = 2131232180;

  public static final int ic_bookmarked_white = 2131232181;

  public static final int ic_connection_error = 2131232182;

  public static final int ic_content_placeholder = 2131232183;

  public static final int ic_curved_border = 2131232184;

  public static final int ic_delete_post = 2131232185;

  public static final int ic_documents = 2131232186;

  public static final int ic_edit_post = 2131232187;

  public static final int ic_empty_news = 2131232188;

  public static final int ic_error_comment = 2131232189;

  public static final int ic_error_global_search = 2131232190;

  public static final int ic_error_milestone_celebration = 2131232191;

  public static final int ic_error_notification = 2131232192;

  public static final int ic_error_post_likes = 2131232193;

  public static final int ic_error_recognition_applaud = 2131232194;

  public static final int ic_error_search_user = 2131232195;

  public static final int ic_error_server_maintainance = 2131232196;

  /**
   * ic_error_something_went_wrong, at 2131232197, is the last of the eleven ic_error_ fields,
   * which are consecutive from 2131232187.
   */
  public static final int ic_error_something_went_wrong = 2131232197;

  public static final int ic_event_empty = 2131232198;

  public static final int ic_filter = 2131232199;

  public static final int ic_flag_grey = 2131232200;

  public static final int ic_gallery = 2131232201;

  public static final int ic_gif_icon = 2131232202;

  public static final int ic_gift_img = 2131232203;

  public static final int ic_leaderboard_empty = 2131232204;

  public static final int ic_leaderboard_empty_new = 2131232205;

  public static final int ic_like = 2131232206;

  public static final int ic_like_comment = 2131232207;

  public static final int ic_liked = 2131232208;

  public static final int ic_nav_back = 2131232209;

  public static final int ic_pick_user_interaction = 2131232210;

  public static final int ic_record_icon = 2131232211;

  public static final int ic_reward_empty_new = 2131232212;

  public static final int ic_search = 2131232213;

  public static final int ic_social_empty = 2131232214;

  public static final int ic_survey_empty_new = 2131232215;

  public static final int ic_tick_icon = 2131232216;

  public static final int ic_video_icon = 2131232217;

  public static final int new_ic_share = 2131232218;

  /**
   * The final field, holding 2131232219, the largest identifier in the class.
   */
  public static final int rounded_corner_for_dialog = 2131232219;
}
