/*
 * Lists the calls a presenter makes to drive the picked-media preview. They cover the bar title
 * and colours, the loading state, the pager's adapter and files, the current item, and per-item
 * state such as the edited, original, trim and remote flags.
 */
package contract;

import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;

import java.util.ArrayList;

import presenter.SelectedAdapter;

/** What SelectedListActivity (the picked-media preview) asks of its presenter: the preview's bars, pager and item state. */
public interface SelectedListPresenter {

    void setTitle(String title);

    void setCaptionAndEditEnabled(boolean captionEnabled, boolean editEnabled);

    void setTopBarColor(int color);

    void setBottomBarColor(int color);

    void setLoading(boolean loading);

    void setGroupDetails(GroupDetails groupDetails);

    /**
     * The adapter and files are handed over together, so positions in later setCurrentItem and
     * updateItem calls index into this same files list.
     */
    void bindData(int choiceMode, SelectedAdapter adapter, ArrayList<AlbumFile> files);

    void setCurrentItem(int position);

    void bindItemInfo(AlbumFile file);

    void showEditedState(boolean edited);

    /** 1 image, 2 video, 3 other file. */
    void setMediaType(int mediaType);

    void setOriginalChecked(boolean checked);

    void bindVideo(AlbumFile file);

    void setTrimEnabled(boolean enabled);

    void setRemote(boolean remote);

    void updateItem(int position, AlbumFile file);
}
