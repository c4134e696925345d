/*
 * Wires the preview screen's views once in the constructor, then acts as a passive display. The
 * screen calls the setters and bind methods here, and every tap, page change and caption edit is
 * forwarded back to the view interface. The edit permission, trim permission, remote flag and
 * media type all feed updateEditControls, which each of their setters calls, so the crop and trim
 * buttons reflect the latest combination. bindData supplies the file list and adapter. The caption
 * watcher reads that list and the current page to decide which item an edit belongs to.
 */
package presenter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.cybenex.R;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import contract.SelectedListPresenter;
import contract.SelectedListView;

/**
 * Runs the picked-media preview's views (layout album_activity_selceted_list): toolbar, pager, caption and the
 * bottom bar's crop, trim, original, delete and done controls. Taps and edits go to the screen (the view). The mute
 * option (allowMute) has no control here.
 */
public class SelectedListPresenterImpl<V extends SelectedListView> implements SelectedListPresenter {

    private final Activity activity;
    private final V view;
    private final Toolbar toolbar;
    private final ViewPager viewPager;
    private final ProgressBar progressBar;
    private final View bottomBar;
    private final EditText captionView;
    private final TextView infoView;
    private final TextView editedView;
    private final View cropButton;
    private final View trimButton;
    private final CheckBox originalBox;
    private boolean editEnabled;
    private boolean trimEnabled;
    private boolean remote;
    /**
     * Starts at 1, the case in which updateEditControls may show crop, until setMediaType is
     * called.
     */
    private int mediaType = 1;
    /**
     * True only while bindItemInfo writes the caption field, so the watcher can tell text set by
     * code from text the user types.
     */
    private boolean binding;
    private GroupDetails groupDetails;
    private SelectedAdapter adapter;
    /**
     * Starts empty so the caption watcher's bounds check holds before bindData runs.
     */
    private ArrayList<AlbumFile> files = new ArrayList<>();

    public SelectedListPresenterImpl(Activity activity, Widget widget, V view, boolean allowMute) {
        this.activity = activity;
        this.view = view;
        toolbar = activity.findViewById(R.id.app_bar);
        viewPager = activity.findViewById(R.id.view_pager);
        progressBar = activity.findViewById(R.id.progress_bar);
        bottomBar = activity.findViewById(R.id.layout_selected_bottom);
        captionView = activity.findViewById(R.id.et_selected_caption);
        infoView = activity.findViewById(R.id.tv_selected_info);
        editedView = activity.findViewById(R.id.tv_selected_edited);
        cropButton = activity.findViewById(R.id.btn_selected_crop);
        trimButton = activity.findViewById(R.id.btn_selected_trim);
        originalBox = activity.findViewById(R.id.cb_selected_original);
        Button deleteButton = activity.findViewById(R.id.btn_selected_delete);
        Button doneButton = activity.findViewById(R.id.btn_selected_done);

        if (widget != null) {
            toolbar.setTitleTextColor(widget.getTitleColor());
        }
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reports each newly selected page position to the view.
                view.showItem(position);
            }
        });
        captionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int position = viewPager.getCurrentItem();
                // Edits made while binding, or on a position past the list, are ignored: with no
                // files yet, position 0 fails 0 < 0, so loading a caption never writes it back.
                if (!binding && position < files.size()) {
                    view.setItemCaption(position, s.toString());
                    view.updateCaption(position, s.toString());
                }
            }
        });
        cropButton.setOnClickListener(v -> view.startCrop());
        trimButton.setOnClickListener(v -> view.trimVideo());
        originalBox.setOnClickListener(v -> view.toggleOriginal());
        deleteButton.setOnClickListener(v -> view.delete());
        // Done does not finish on its own; the view checks the size limits first.
        doneButton.setOnClickListener(v -> view.checkSizeLimits());
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setCaptionAndEditEnabled(boolean captionEnabled, boolean editEnabled) {
        this.editEnabled = editEnabled;
        captionView.setVisibility(captionEnabled ? View.VISIBLE : View.GONE);
        // Caption visibility is applied here directly, but crop and trim also depend on remote,
        // media type and trim permission, so they are recomputed.
        updateEditControls();
    }

    @Override
    public void setTopBarColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    @Override
    public void setBottomBarColor(int color) {
        bottomBar.setBackgroundColor(color);
    }

    @Override
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setGroupDetails(GroupDetails groupDetails) {
        this.groupDetails = groupDetails;
    }

    @Override
    public void bindData(int choiceMode, SelectedAdapter adapter, ArrayList<AlbumFile> files) {
        this.adapter = adapter;
        // Keeps the screen's own list, not a copy, so the caption watcher sees later changes the
        // screen makes to it.
        this.files = files;
        viewPager.setAdapter(adapter);
    }

    @Override
    public void setCurrentItem(int position) {
        // Moves only when the position differs, and jumps without smooth scrolling.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void bindItemInfo(AlbumFile file) {
        binding = true;
        // The raw caption wins when it is set; the binding flag around this call keeps the watcher
        // from echoing the text back.
        captionView.setText(file.getRawCaption() != null ? file.getRawCaption() : file.getCaption());
        binding = false;
        // For media type 2 the info line is left to bindVideo, which writes the duration; other
        // types show the file name.
        if (file.getMediaType() != 2) {
            infoView.setText(file.getPath() == null ? "" : new File(file.getPath()).getName());
        }
    }

    @Override
    public void showEditedState(boolean edited) {
        editedView.setVisibility(edited ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
        // The original checkbox is shown only for media type 2.
        originalBox.setVisibility(mediaType == 2 ? View.VISIBLE : View.GONE);
        updateEditControls();
    }

    @Override
    public void setOriginalChecked(boolean checked) {
        originalBox.setChecked(checked);
    }

    @Override
    public void bindVideo(AlbumFile file) {
        // The duration is in milliseconds and becomes m:ss with Locale.US digits, e.g. 125400 ms
        // becomes 125 s, shown as "2:05"; minutes are not capped, so 3725 s shows "62:05".
        long seconds = file.getDuration() / 1000;
        infoView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void setTrimEnabled(boolean enabled) {
        trimEnabled = enabled;
        updateEditControls();
    }

    @Override
    public void setRemote(boolean remote) {
        this.remote = remote;
        updateEditControls();
    }

    @Override
    public void updateItem(int position, AlbumFile file) {
        if (adapter != null) {
            // SelectedAdapter returns POSITION_NONE, so this rebuilds every page, including the
            // edited one.
            adapter.notifyDataSetChanged();
        }
        // Only the page on screen rebinds its caption and info line.
        if (position == viewPager.getCurrentItem()) {
            bindItemInfo(file);
        }
    }

    /** Crop for local images and trim for local videos, when editing is allowed. */
    private void updateEditControls() {
        // E.g. editEnabled true, remote false and mediaType 1 shows crop and hides trim; mediaType
        // 2 with trimEnabled false hides both.
        cropButton.setVisibility(editEnabled && !remote && mediaType == 1 ? View.VISIBLE : View.GONE);
        trimButton.setVisibility(editEnabled && !remote && mediaType == 2 && trimEnabled ? View.VISIBLE : View.GONE);
    }
}
