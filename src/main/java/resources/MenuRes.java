package resources;

/** Menu resources of the app: each field is the R value of the same name. */
public final class MenuRes {
    private MenuRes() {
    }

    public static final int album_menu_selected_list = com.cybenex.R.menu.album_menu_selected_list;
    public static final int menu_content_details = com.cybenex.R.menu.menu_content_details;
    public static final int menu_done = com.cybenex.R.menu.menu_done;
    public static final int menu_search = com.cybenex.R.menu.menu_search;
    public static final int menu_submitcontent_admin = com.cybenex.R.menu.menu_submitcontent_admin;
    public static final int menu_view_attachment = com.cybenex.R.menu.menu_view_attachment;
    public static final int survey_details_menu = com.cybenex.R.menu.survey_details_menu;
}
