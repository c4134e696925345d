/*
 * Builds one pager page per MediaData item, picking one of three layouts: a video thumbnail with a
 * play button, a Giphy media view loaded by id, or a still or animated image. A tap on a page's
 * root calls the host's DismissListener, the image page's close button finishes the host activity
 * directly, and the play button opens the video player. destroyItem and isViewFromObject treat
 * every page as a RelativeLayout, so each inflated layout's root must be one. Giphy pages start
 * fully transparent and fade in once GiphyCallback gets a result.
 */
package com.cybenex.dragtodismiss

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import com.giphy.sdk.core.models.enums.RenditionType
import com.giphy.sdk.core.network.response.MediaResponse
import com.giphy.sdk.ui.views.GPHMediaView
import com.cybenex.common.activities.VideoPlayerActivity
import com.cybenex.util.Utilities
import listeners.ClickListenerWrapper
import imaging.ImageLoader
import picker.PickerFactory
import giphy.GiphyFetcher
import app.drawable.DrawableRes
import resources.IdRes
import resources.LayoutRes
import java.util.Locale

/**
 * feedItems is public because the host activity reads it to decide whether the start page is a
 * video.
 */
class MediaPagerAdapter(private var mContext: Activity, var feedItems: List<MediaData>,
                                 private val feedId: String
) : PagerAdapter() {
    /**
     * While this is null, taps on a page's root do nothing.
     */
    private var dismissListener: DismissListener? = null
    fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Casts to RelativeLayout; a layout whose root is any other view type would throw here.
        container.removeView(`object` as RelativeLayout)
    }

    override fun getCount(): Int {
        return feedItems.size
    }

    /**
     * isVideo is checked before isGiphy, so an item flagged as both shows as a video. If inflation
     * itself throws, view stays null, yet the code after the branches expects it to be set.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view: View? = null
        val isVideo = feedItems[position].isVideo
        if (isVideo) {
            try {
                val layoutInflater =
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = layoutInflater.inflate(LayoutRes.row_swipe_video, container, false)
                val imageContainer = view.findViewById<View>(IdRes.imageContainer)
                val root = view.findViewById<RelativeLayout>(IdRes.root)
                val imageView = view.findViewById<ImageView>(IdRes.imageView)
                val btnPlay = view.findViewById<ImageView>(IdRes.playButton)
                root.setOnClickListener(onVideoItemClicked)
                btnPlay.setOnClickListener { view: View? -> playVideo(position, view) }
                // TextUtils.isEmpty covers both null and "", and in either case the thumbnail is
                // left unloaded.
                if (!TextUtils.isEmpty(feedItems[position].imageUrl)) {
                    val mediaUrl = toLoadableUrl(feedItems[position].imageUrl)
                    PickerFactory.getInstance().getImageLoader().load(imageView, mediaUrl)
                }
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        }else if(feedItems[position].isGiphy){
            try {
                val layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = layoutInflater.inflate(LayoutRes.row_giphy, container, false)
                val root = view.findViewById<RelativeLayout>(IdRes.rel_main)
                val videoView = view.findViewById<View>(IdRes.gphMediaView) as GPHMediaView
                videoView.setBackgroundVisible(false)
                videoView.isClickable = false
                videoView.isLongClickable = false
                root.setOnClickListener(onGiphyItemClicked)

                // Keep the view hidden until the gif has loaded
                videoView.animate().alpha(0F).duration = 0

                GiphyFetcher.fetch(feedItems[position].giphy_id, GiphyCallback(videoView))
            } catch (e: Exception) {

            }
        } else {
            try {
                val layoutInflater =
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = layoutInflater.inflate(LayoutRes.row_image_chat, container, false)
                val root = view.findViewById<RelativeLayout>(IdRes.root)
                val imageView = view.findViewById<ImageView>(IdRes.imageViewOnSwipe)
                root.setOnClickListener(onImageItemClicked)
                val ivClose = view.findViewById<ImageView>(IdRes.ivClose)
                ivClose.setOnClickListener(ClickListenerWrapper{
                    closeActivity(it)
                })
                // Image URLs go through the same toLoadableUrl step as video thumbnails.
                if (!TextUtils.isEmpty(feedItems[position].imageUrl)) {
                    val mediaUrl = toLoadableUrl(feedItems[position].imageUrl)
                    // The root locale keeps the extension check independent of the device
                    // language, so "PIC.GIF" matches ".gif".
                    val mediaLowerCaseUrl = mediaUrl.lowercase(Locale.ROOT)
                    // Names ending in .gif or .png go to loadGif; everything else goes to load,
                    // all with the same placeholder.
                    if (mediaLowerCaseUrl.endsWith(".gif")) {
                        ImageLoader.getInstance().loadGif(
                            mContext,
                            mediaUrl,
                            imageView,
                            DrawableRes.ic_content_placeholder
                        )
                    } else if (mediaLowerCaseUrl.endsWith(".png")) {
                        ImageLoader.getInstance().loadGif(
                            mContext,
                            mediaUrl,
                            imageView,
                            DrawableRes.ic_content_placeholder
                        )
                    } else {
                        ImageLoader.getInstance().load(
                            mContext,
                            mediaUrl,
                            imageView,
                            DrawableRes.ic_content_placeholder
                        )
                    }
                }
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        }
        container.addView(view)
        return view!!
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object` as RelativeLayout
    }

    private fun toLoadableUrl(url: String): String {
        return if (url.startsWith("http") ||
            url.startsWith("https") ||
            url.contains("file://")
        ) {
            url
        } else {
            "file:///" + url
        }
    }

    private fun playVideo(position: Int, view: View?) {
        try {
            VideoPlayerActivity.launch(mContext, feedItems[position].url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val onGiphyItemClicked = View.OnClickListener { v: View? ->
        dismissListener?.onDismissRequested()
    }

    private val onImageItemClicked = View.OnClickListener {
        dismissListener?.onDismissRequested()
    }

    /**
     * Finishes the host activity directly, bypassing dismissListener and therefore
     * dismissActivity.
     */
    private fun closeActivity(it : View) {
        try {
            mContext.finishAfterTransition()
        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }
    private val onVideoItemClicked = View.OnClickListener {
        dismissListener?.onDismissRequested()
    }

    interface DismissListener {
        fun onDismissRequested()
    }

    /**
     * Implements the two-argument function type so it can be passed to GiphyFetcher as a plain
     * callback. When the result is null, the error is ignored and the view stays at alpha 0.
     */
    private class GiphyCallback(private val videoView: GPHMediaView) :
        (MediaResponse?, Throwable?) -> Unit {
        fun onResult(result: MediaResponse?, e: Throwable?) {
            if (result != null) {
                videoView.setMedia(result.data,  RenditionType.original,null)
                // Fades the view in over 200 ms, from the alpha 0 set in instantiateItem.
                videoView.animate().alpha(1F).duration = 200
                videoView.visibility = View.VISIBLE
            }
        }

        override fun invoke(result: MediaResponse?, e: Throwable?) {
            this.onResult(result,e)
        }

    }

}
