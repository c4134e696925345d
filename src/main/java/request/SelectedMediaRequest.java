package request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;
import com.cybenex.hemediapicker.album.app.album.SelectedListActivity;

import java.util.ArrayList;

/**
 * Add images and videos to the ones already selected. With previewOnly(true) no picker opens: the selected files are
 * shown in the preview (SelectedListActivity), opened at fromDestination, and what the preview hands back is the result.
 */
public class SelectedMediaRequest extends AlbumFileRequest<SelectedMediaRequest> {

    private boolean previewOnly;
    private boolean multiple = true;
    private boolean allowEdit;
    private int startPosition;
    private Widget widget;
    private GroupDetails groupDetails;
    private ArrayList<MentionedUser> mentionedUsers;
    private ArrayList<AlbumFile> files = new ArrayList<>();
    private Action<ArrayList<AlbumFile>> resultAction;
    private Action<String> errorAction;

    public SelectedMediaRequest(Context context) {
        super(context, "image/*", "video/*");
    }

    @Override
    public SelectedMediaRequest previewOnly(boolean previewOnly) {
        this.previewOnly = previewOnly;
        return this;
    }

    @Override
    public SelectedMediaRequest fromDestination(int fromDestination) {
        this.startPosition = fromDestination;
        return this;
    }

    @Override
    public SelectedMediaRequest allowMultiple(boolean allowMultiple) {
        this.multiple = allowMultiple;
        return super.allowMultiple(allowMultiple);
    }

    @Override
    public SelectedMediaRequest allowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
        return this;
    }

    @Override
    public SelectedMediaRequest widget(Widget widget) {
        this.widget = widget;
        return this;
    }

    @Override
    public SelectedMediaRequest groupDetails(GroupDetails groupDetails) {
        this.groupDetails = groupDetails;
        return this;
    }

    @Override
    public SelectedMediaRequest mentionedUsers(ArrayList<MentionedUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
        return this;
    }

    @Override
    public SelectedMediaRequest selectedFiles(ArrayList<AlbumFile> selectedFiles) {
        this.files = selectedFiles == null ? new ArrayList<>() : selectedFiles;
        return super.selectedFiles(selectedFiles);
    }

    @Override
    public SelectedMediaRequest onResult(Action<ArrayList<AlbumFile>> resultAction) {
        this.resultAction = resultAction;
        return super.onResult(resultAction);
    }

    @Override
    public SelectedMediaRequest onError(Action<String> errorAction) {
        this.errorAction = errorAction;
        return super.onError(errorAction);
    }

    @Override
    public void start() {
        if (!previewOnly) {
            super.start();
            return;
        }
        // The preview marks and edits AlbumActivity's shared list at the same positions as its own copy.
        AlbumActivity.checkedAlbumFiles = new ArrayList<>(files);
        SelectedListActivity.selectCallback = result -> {
            if (resultAction != null) {
                resultAction.onAction(result);
            }
        };
        SelectedListActivity.cancelCallback = reason -> {
            if (errorAction != null) {
                errorAction.onAction(reason);
            }
        };
        Intent intent = new Intent(context, SelectedListActivity.class)
                .putExtra("KEY_INPUT_WIDGET", widget != null ? widget : Widget.newBuilder(context).build())
                .putExtra("KEY_INPUT_CHOICE_MODE", multiple ? 1 : 2)
                .putExtra("KEY_INPUT_CURRENT_POSITION", Math.max(0, Math.min(startPosition, files.size() - 1)))
                .putExtra("KEY_INPUT_ALLOW_CAPTION", groupDetails != null)
                .putExtra("KEY_INPUT_CAPTION_MENTION_USER", mentionedUsers != null ? mentionedUsers : new ArrayList<MentionedUser>())
                .putExtra("KEY_INPUT_ALLOW_EDIT", allowEdit)
                .putExtra("extra_group_info", groupDetails)
                .putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", new ArrayList<>(files));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
