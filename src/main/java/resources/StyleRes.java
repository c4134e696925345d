package resources;

/** Style resources of the app: each field is the R value of the same name. */
public final class StyleRes {
    private StyleRes() {
    }

    public static final int Album_Dialog_Folder = com.cybenex.R.style.Album_Dialog_Folder;
    public static final int AppCompatAlertDialogStyle = com.cybenex.R.style.AppCompatAlertDialogStyle;
    public static final int DialogStyle = com.cybenex.R.style.DialogStyle;
    public static final int Style_Base_Content_Title = com.cybenex.R.style.Style_Base_Content_Title;
}
