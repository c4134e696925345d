package resources;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.apphubmodels.FeatureAccess;
import com.cybenex.hechat.activities.InternalShareActivity;
import com.cybenex.hechat.new_models.InternalShare;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/** Content actions: sharing, the like summary, links and files, and HTML for the web view. */
public final class ContentHelper {

    private ContentHelper() {
    }

    /** Shares the content item (its title and link) into chats the user picks. */
    public static void shareToFeed(Activity activity, Content content) {
        InternalShare share = new InternalShare();
        share.setType("content");
        share.setId(content.getId());
        share.setTitle(content.getTitle());
        share.setUrl(content.getShareUrl());
        InternalShareActivity.Companion.launch(activity, share);
    }

    /** Offers the text to other apps through the system share sheet. */
    public static void shareText(Activity activity, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, null));
    }

    /** True when the user may share content inside the app (to the feed or chat). */
    public static boolean isInternalShareEnabled(Context context) {
        FeatureAccess features = AppHelper.getFeatureAccess(context);
        return features != null && features.isInternalShareEnabled();
    }

    /** "You and 3 others like this", "Ann and Bob like this", "" with no likes. */
    public static String getLikeSummary(Context context, Content content) {
        return getLikeSummary(context, content.getLikeCount(), content.getLikedUsers());
    }

    /** The like summary of a feed post. */
    public static String getLikeSummary(Context context, SocialFeedDataModel feed) {
        return getLikeSummary(context, feed.getLikeCount(), feed.getLikedUsers());
    }

    /** Offers a content item's link to other apps through the system share sheet. */
    public static void shareContent(Context context, Content content) {
        share(context, content.getShareUrl());
    }

    /** Offers a feed post's link (set on the post before sharing) to other apps. */
    public static void shareFeed(Activity activity, SocialFeedDataModel feed) {
        share(activity, feed.getShareUrl());
    }

    private static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static String getLikeSummary(Context context, int count, List<UserData> likedUsers) {
        if (count <= 0) {
            return "";
        }
        List<UserData> users = likedUsers == null ? new ArrayList<>() : likedUsers;
        String first = users.isEmpty() ? null : name(context, users.get(0));
        if (first == null) {
            return context.getResources().getQuantityString(R.plurals.c2_like_count, count, count);
        }
        if (count == 1) {
            return context.getString(R.string.c2_like_one, first);
        }
        if (count == 2 && users.size() > 1) {
            return context.getString(R.string.c2_like_two, first, name(context, users.get(1)));
        }
        return context.getResources().getQuantityString(R.plurals.c2_like_others, count - 1, first, count - 1);
    }

    private static String name(Context context, UserData user) {
        UserData me = NewPreferenceHelper.getUserData(context);
        if (me != null && me.getId() == user.getId()) {
            return context.getString(R.string.c2_like_you);
        }
        return Utilities.getUserName(user.getFirstName(), user.getLastName());
    }

    /** Opens a "read more" link in the app's web screen, or in the browser when external. */
    public static void openLink(Activity activity, String url, String title, boolean external) {
        AppHelper.openWeblink(activity, url, title, false, external);
    }

    /** Opens a file with an app that can view its type, or in the browser. */
    public static void openFile(Context context, String url, String title, boolean download, boolean external) {
        String extension = Utilities.getFileExtension(Utilities.getFileUrl(url));
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (TextUtils.isEmpty(mime)) {
            intent.setData(Uri.parse(url));
        } else {
            intent.setDataAndType(Uri.parse(url), mime);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(intent.getFlags());
            context.startActivity(browser);
        }
    }

    /** The body HTML as a whole page for the web view: UTF-8, fitted to the screen, images no wider than it. */
    public static String encodeHtml(String html) {
        return "<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;word-wrap:break-word}img,video,iframe{max-width:100%;height:auto}</style>"
                + "</head><body>" + (html == null ? "" : html) + "</body></html>";
    }
}
