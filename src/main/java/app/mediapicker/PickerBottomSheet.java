/*
 * Builds a bottom-sheet dialog that offers one tappable option for each requested media type and
 * reports the chosen type. The constructor turns each MediaType into an OptionItem whose tag is
 * the type's name. It shows the items through an OptionAdapter in a four-column grid and routes
 * taps to notifySelection. notifySelection maps the tag back to a MediaType, calls the caller's
 * listener and closes the dialog. onCreate then sizes the window.
 */
package app.mediapicker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import resources.AppStrings;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StyleRes;

public class PickerBottomSheet extends BottomSheetDialog {

    public interface OnSourceSelectedListener {
        void onSelected(MediaPicker.MediaType type);
    }

    /**
     * The order of types sets the order of the options, and each entry adds an item, so a repeated
     * type appears twice.
     */
    public PickerBottomSheet(Activity context, MediaPicker.MediaType[] types, OnSourceSelectedListener listener) {
        super(context, StyleRes.Album_Dialog_Folder);

        // Must run before the lookup below, since the RecyclerView is found in the layout this
        // inflates.
        setContentView(LayoutRes.fragment_bottom_sheet_dialog);
        RecyclerView recyclerView = (RecyclerView) getDelegate().findViewById(IdRes.recyclerview);
        // Four columns: for example, five types fill one row of four and leave the fifth alone on
        // a second row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        ArrayList<OptionItem> items = new ArrayList<>();
        MediaPicker.MediaType type;
        for (int i = 0; i < types.length; i++) {
            type = types[i];

            // A type with no case here adds no option.
            switch (type) {
                case IMAGE: {
                    OptionItem item = new OptionItem();
                    item.setTitle(getContext().getString(AppStrings.images_title));
                    // Each tag must match a case in notifySelection exactly, or tapping it calls
                    // no listener.
                    item.setTag("IMAGE");
                    item.setIconRes(DrawableRes.ic_gallery);
                    items.add(item);
                    break;
                }
                case GIF: {
                    OptionItem item = new OptionItem();
                    // A fixed literal title, not a string resource, so it stays the same in every
                    // locale.
                    item.setTitle("GIF");
                    item.setTag("GIF");
                    item.setIconRes(DrawableRes.ic_gif_icon);
                    items.add(item);
                    break;
                }
                case VIDEO: {
                    OptionItem item = new OptionItem();
                    item.setTitle(getContext().getString(AppStrings.video_title));
                    item.setTag("VIDEO");
                    item.setIconRes(DrawableRes.ic_video_icon);
                    items.add(item);
                    break;
                }
                case IMAGE_VIDEO: {
                    OptionItem item = new OptionItem();
                    item.setTitle("Gallery");
                    item.setTag("IMAGE_VIDEO");
                    item.setIconRes(DrawableRes.ic_gallery);
                    items.add(item);
                    break;
                }
                case PICK_AUDIO: {
                    OptionItem item = new OptionItem();
                    item.setTitle(getContext().getString(AppStrings.audio_title));
                    item.setTag("PICK_AUDIO");
                    item.setIconRes(DrawableRes.ic_aduio);
                    items.add(item);
                    break;
                }
                case PICK_AUDIO_WITH_RECORDER: {
                    OptionItem item = new OptionItem();
                    // Shares the audio title and icon with PICK_AUDIO, so only the tag tells the
                    // two options apart.
                    item.setTitle(getContext().getString(AppStrings.audio_title));
                    item.setTag("PICK_AUDIO_WITH_RECORDER");
                    item.setIconRes(DrawableRes.ic_aduio);
                    items.add(item);
                    break;
                }
                case DOCUMENTS: {
                    OptionItem item = new OptionItem();
                    item.setTitle(getContext().getString(AppStrings.document_title));
                    item.setTag("DOCUMENTS");
                    item.setIconRes(DrawableRes.ic_documents);
                    items.add(item);
                    break;
                }
                case RECORDER: {
                    OptionItem item = new OptionItem();
                    item.setTitle("Recorder");
                    item.setTag("RECORDER");
                    item.setIconRes(DrawableRes.ic_record_icon);
                    items.add(item);
                    break;
                }
            }
        }

        // displayMode is never set on this adapter, so getItemViewType returns 0 and every option
        // uses the grid cell layout.
        OptionAdapter adapter = new OptionAdapter(context, items);
        recyclerView.setAdapter(adapter);

        // Registered after setAdapter; this works because the adapter reads its listener field
        // only when a tap happens.
        adapter.setOnItemClickListener(tag -> {
            notifySelection(listener, tag);
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // getWindow can return null, in which case the default size is kept.
        if (window != null) {

            Display display = window.getWindowManager().getDefaultDisplay();
            DisplayMetrics displaymetrics = new DisplayMetrics();

            // getRealMetrics measures the full display, including the areas that system bars
            // cover.
            display.getRealMetrics(displaymetrics);

            int screenHeight = displaymetrics.heightPixels;

            int screenWidth = displaymetrics.widthPixels;

            // The width is the shorter screen side, so in landscape the sheet is as wide as the
            // screen is tall; for example, 2400 by 1080 gives a width of 1080.
            window.setLayout(Math.min(screenWidth, screenHeight), ViewGroup.LayoutParams.MATCH_PARENT);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    public final void notifySelection(OnSourceSelectedListener listener, String tag) {
        // Reverses the tag strings set in the constructor, so a tag and its case here must change
        // together.
        switch (tag) {
            case "VIDEO":
                listener.onSelected(MediaPicker.MediaType.VIDEO);
                break;
            case "IMAGE":
                listener.onSelected(MediaPicker.MediaType.IMAGE);
                break;
            case "GIF":
                listener.onSelected(MediaPicker.MediaType.GIF);
                break;
            case "PICK_AUDIO":
                listener.onSelected(MediaPicker.MediaType.PICK_AUDIO);
                break;
            case "IMAGE_VIDEO":
                listener.onSelected(MediaPicker.MediaType.IMAGE_VIDEO);
                break;
            case "PICK_AUDIO_WITH_RECORDER":
                listener.onSelected(MediaPicker.MediaType.PICK_AUDIO_WITH_RECORDER);
                break;
            case "DOCUMENTS":
                listener.onSelected(MediaPicker.MediaType.DOCUMENTS);
                break;
            case "RECORDER":
                listener.onSelected(MediaPicker.MediaType.RECORDER);
                break;
        }

        // Runs after the listener returns, for every tag, including one with no matching case.
        dismiss();
    }

}
