/*
 * Inflates the composer layout into this SuggestionsView, looks up each child once into final
 * fields, and hands the comment field and the suggestion list to bindMentions so that people to
 * mention are offered while typing. The only behaviour of its own is the look of the send button.
 * Screens reach every other part through the getters and set listeners, text and visibility
 * themselves.
 */
package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.socialfeed.view.GiphyMediaView;

import app.mentions.ui.SuggestionsView;

/**
 * The comment and reply composer: the mention list, the chosen GIF (with its remove button), the strip of
 * chosen photos, the text field with camera, GIF and send buttons, a character counter, the "comment as admin"
 * switch and the Cancel / Update buttons used when editing. The screens decide which parts show.
 */
public class RichEditorCommentReplyView extends SuggestionsView {

    private final RichEditText etComment;
    private final ImageView ivCamera;
    private final ImageView ivGif;
    private final ImageView ivSend;
    private final FrameLayout ivSendFrame;
    private final ImageView ivDeleteGph;
    private final RecyclerView rvMorePhotos;
    private final RelativeLayout rlGphSelected;
    private final GiphyMediaView gphSelectedMediaView;
    private final SwitchCompat switchAdmin;
    private final RelativeLayout relCommentAsAdmin;
    private final View viewDividerAdmin;
    private final LinearLayout llBottomButtons;
    private final LinearLayout relSendComment;
    private final TextView tvCancelComment;
    private final TextView tvUpdateComment;
    private final TextView tvCount;

    public RichEditorCommentReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout's children are placed directly under this view, so the
        // findViewById calls below search them; each id looked up must be in that layout, or its
        // field is null.
        LayoutInflater.from(context).inflate(R.layout.view_rich_editor_comment_reply, this, true);
        etComment = findViewById(R.id.etComment);
        ivCamera = findViewById(R.id.rich_iv_camera);
        ivGif = findViewById(R.id.rich_iv_gif);
        ivSend = findViewById(R.id.rich_iv_send);
        ivSendFrame = findViewById(R.id.rich_iv_send_frame);
        ivDeleteGph = findViewById(R.id.rich_iv_delete_gph);
        rvMorePhotos = findViewById(R.id.rich_rv_more_photos);
        rlGphSelected = findViewById(R.id.rich_rl_gph_selected);
        gphSelectedMediaView = findViewById(R.id.rich_gph_media);
        switchAdmin = findViewById(R.id.rich_switch_admin);
        relCommentAsAdmin = findViewById(R.id.rich_rel_comment_as_admin);
        viewDividerAdmin = findViewById(R.id.rich_view_divider_admin);
        llBottomButtons = findViewById(R.id.rich_ll_bottom_buttons);
        relSendComment = findViewById(R.id.rich_rel_send_comment);
        tvCancelComment = findViewById(R.id.rich_tv_cancel_comment);
        tvUpdateComment = findViewById(R.id.rich_tv_update_comment);
        tvCount = findViewById(R.id.rich_tv_count);
        // Runs after etComment has been found; the suggestions_list view is cast to ListView
        // without a check, so the layout must provide a ListView with that id.
        bindMentions(etComment, (ListView) findViewById(R.id.suggestions_list));
    }

    /** Shows or hides the editor's own send button (the dialogs send with their own buttons). */
    public void setmShowSendButton(boolean show) {
        // Hides the whole frame rather than just the icon, so the button's space and touch area go
        // with it.
        ivSendFrame.setVisibility(show ? VISIBLE : GONE);
    }

    /** Lets the send button act, or greys it out. */
    public void setSendEnabled(boolean enabled) {
        ivSend.setEnabled(enabled);
        // setEnabled alone stops taps but leaves the icon looking active; an alpha of 0.4 gives
        // the greyed look, and 1 restores it.
        ivSend.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Each getter returns the view found once in the constructor, so listeners and text set
     * through it act on the live view shown on screen.
     */
    public RichEditText getEtComment() {
        return etComment;
    }

    public ImageView getIvCamera() {
        return ivCamera;
    }

    public ImageView getIvGif() {
        return ivGif;
    }

    public ImageView getIvSend() {
        return ivSend;
    }

    public FrameLayout getIvSendFrame() {
        return ivSendFrame;
    }

    public ImageView getIvDeleteGph() {
        return ivDeleteGph;
    }

    public RecyclerView getRvMorePhotos() {
        return rvMorePhotos;
    }

    public RelativeLayout getRlGphSelected() {
        return rlGphSelected;
    }

    public GiphyMediaView getGphSelectedMediaView() {
        return gphSelectedMediaView;
    }

    /**
     * The admin switch, its row and its divider are returned separately, so showing or hiding the
     * admin option means setting the visibility of each of the three.
     */
    public SwitchCompat getSwitch_admin() {
        return switchAdmin;
    }

    public RelativeLayout getRel_comment_as_admin() {
        return relCommentAsAdmin;
    }

    public View getView_divider_admin() {
        return viewDividerAdmin;
    }

    public LinearLayout getLlBottomButtons() {
        return llBottomButtons;
    }

    public LinearLayout getRel_send_comment() {
        return relSendComment;
    }

    /**
     * Cancel and Update are the buttons used while editing; this view attaches no click handlers
     * to them, so the screen has to.
     */
    public TextView getTvCancelComment() {
        return tvCancelComment;
    }

    public TextView getTvUpdateComment() {
        return tvUpdateComment;
    }

    /**
     * The counter is only a TextView here; the screen sets whatever count it shows and keeps it up
     * to date.
     */
    public TextView getTvCount() {
        return tvCount;
    }
}
