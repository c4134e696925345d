/*
 * Plays one video, given as a URL in an intent extra, with a Media3 ExoPlayer and shows a spinner
 * while it buffers. launch stores the URL, onCreate reads it, and initViews turns it into a
 * progressive media source before preparePlayer builds the player. onPause releases the player and
 * keeps its position and play flag. onResume rebuilds the player only after a pause, and that
 * rebuild starts paused. The saved instance state carries the position and play flag, and
 * onRestoreInstanceState applies them to whatever player already exists.
 */
package com.cybenex.common.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import com.cybenex.R
import com.cybenex.base.BaseActivity
import app.interaction.InteractionViewModel
import java.util.HashMap
import theme.ThemeHelper
import styling.ButtonStyler

/**
 * Implements Player.Listener so that createPlayer can register the activity itself for state and
 * error callbacks. The view and player fields stay null until initViews runs.
 */
class VideoPlayerActivity : BaseActivity<InteractionViewModel>(),
    Player.Listener {

    companion object {
        /**
         * The extra key has to match the one that readIntentUrl reads. A null url is stored as it
         * is.
         */
        @JvmStatic
        fun launch(context: Context, url: String?) {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra("extra_url", url)
            context.startActivity(intent)
        }
    }

    /**
     * Set only by readIntentUrl, and initViews reads it to build the media source.
     */
    private var videoUrl: String? = null
    private var backButton: ImageView? = null
    /**
     * Updated on release and on restore, then written out in onSaveInstanceState. preparePlayer
     * does not read it when choosing whether to play.
     */
    private var isVideoPlaying = false
    private var playerView: PlayerView? = null
    private var player: ExoPlayer? = null
    private var progressBar: ProgressBar? = null
    private var mediaSource: MediaSource? = null
    /**
     * Playback position in milliseconds, taken from getCurrentPosition. Every new player seeks
     * here, and it starts at 0.
     */
    private var playbackPosition: Long = 0
    /**
     * Set true in onPause and never reset. The first onResume after onCreate therefore skips
     * preparePlayer, because initViews has already built the player.
     */
    private var wasPaused = false

    /**
     * Sends the back icon through the dispatcher so that it reaches the callback registered in
     * setupBackHandler, which finishes the activity.
     */
    private  fun handleBackClick(activity: VideoPlayerActivity, v: View) {
        activity.onBackPressedDispatcher.onBackPressed()
    }

    private fun setupBackHandler() {
        // The callback is enabled from the start and tied to this activity's lifecycle, so every
        // back press finishes the screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    /**
     * These hooks are required by BaseActivity. This screen does nothing on retry or connectivity
     * changes.
     */
    override fun onRetry() {
    }

    override fun isContentShown(): Boolean {
        return false
    }

    override fun onConnectionRestored() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_video_player_new
    }

    override fun getViewModelClass(): Class<InteractionViewModel> {
        return InteractionViewModel::class.java
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun onReconnected() {}

    fun readIntentUrl() {
        if (intent != null) videoUrl = intent.getStringExtra("extra_url")
    }

    override fun onPermissionGranted(requestType: Int) {}

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Any exception from window setup or view init is logged and the activity finishes, so it
        // does not stay open on a spinner with no player.
        try {
            val window = window
            // Clearing the translucent flag and letting the window draw the bar background is what
            // makes statusBarColor take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = toolbarBackgroundColor
            ThemeHelper.applyTheme(this, toolbarBackgroundColor)
            // The URL must be read before initViews, because initViews parses videoUrl into the
            // media source.
            readIntentUrl()
            initViews()
            setupBackHandler()
        } catch (e: Exception) {
            logException(e)
            finish()
        }
    }

    private fun initViews() {
        backButton = findViewById(R.id.ivBack)
        // The back icon is tinted only when the theme map has the foreground key. Color.parseColor
        // throws IllegalArgumentException on a bad string, and onCreate's catch handles that.
        val extraStyles: HashMap<String, String>? = ButtonStyler.getThemeColors(this)
        if(extraStyles != null) {
            if (extraStyles.containsKey("app_toolbar_foreground_color")) {
                backButton?.setColorFilter(Color.parseColor(extraStyles.get("app_toolbar_foreground_color")), PorterDuff.Mode.SRC_IN)
            }
        }

        progressBar = findViewById(R.id.pbLoading)
        playerView = findViewById(R.id.ep_video_view)
        // DefaultDataSource serves network, file, content and asset URIs. ProgressiveMediaSource
        // treats the URL as a single media file.
        val dataSourceFactory = DefaultDataSource.Factory(this)
        mediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)))
        // On the first call the player is null and wasPaused is false, so the player is created
        // with playWhenReady true and autoplays.
        preparePlayer()

        backButton?.setOnClickListener { v: View -> handleBackClick(this, v) }
    }

    /**
     * With no player, one is built that plays only if no pause has happened. Example: after
     * onPause the rebuilt player seeks to the saved position and waits for a tap. If a player
     * exists, the source is added, prepared, seeked and played.
     */
    private fun preparePlayer() {
        if (player == null) {
            if (wasPaused) {
                createPlayer(false)
            } else {
                createPlayer(true)
            }
        } else {
            player!!.addMediaSource(mediaSource!!)
            player!!.prepare()
            player!!.seekTo(playbackPosition)
            player!!.setPlayWhenReady(true)
        }
    }

    // Builds the player, attaches it to the view and loads the media source
    private fun createPlayer(isPlayWhenReady: Boolean) {
        // Does nothing if a player already exists or no source was built.
        if (player == null && mediaSource != null) {
            player = ExoPlayer.Builder(this).build()
            // 0 is Player.REPEAT_MODE_OFF, so the video plays once and stops.
            player!!.setRepeatMode(0)
            playerView!!.player = player
            player!!.addMediaSource(mediaSource!!)
            player!!.prepare()
            player!!.seekTo(playbackPosition)
            player!!.addListener(this)
            player!!.setPlayWhenReady(isPlayWhenReady)
        }
    }

    // Remembers position and play state, then frees the player
    private fun releasePlayer() {
        if (player != null) {
            // Position and play flag are read before release, because a released player is set to
            // null right after and its state is gone.
            playbackPosition = player!!.getCurrentPosition()
            isVideoPlaying = player!!.getPlayWhenReady()
            player!!.release()
            // Clearing the field lets preparePlayer and createPlayer build a fresh player.
            player = null
        }
    }

    /**
     * This does nothing when onPause has already released the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            releasePlayer()
        } catch (e: Exception) {
            logException(e)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            releasePlayer()
            // The flag is set only if the release did not throw.
            wasPaused = true
        } catch (e: Exception) {
            logException(e)
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Rebuilds only after a real pause. The player from onCreate covers the first resume.
            if (wasPaused) preparePlayer()
        } catch (e: Exception) {
            logException(e)
        }
    }

    // Shows the loading indicator only while buffering
    override fun onPlaybackStateChanged(state: Int) {
        // Every state shows the controller. The spinner is visible only in STATE_BUFFERING, so a
        // move from BUFFERING to READY hides it again.
        when (state) {
            Player.STATE_READY -> {
                progressBar!!.visibility = View.GONE
                playerView!!.showController()
            }
            Player.STATE_BUFFERING -> {
                progressBar!!.visibility = View.VISIBLE
                playerView!!.showController()
            }
            Player.STATE_ENDED -> {
                Log.e("video_ended", "Video Player Finish video")
                progressBar!!.visibility = View.GONE
                playerView!!.showController()
            }
            Player.STATE_IDLE -> {
                progressBar!!.visibility = View.GONE
                playerView!!.showController()
            }
            else -> {

            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        playerView!!.hideController()
    }

    override fun setLoadingState(isLoading: Boolean) {
    }

    /**
     * These values come from the last releasePlayer call or restore, not from a live player query.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isVideoPlaying", isVideoPlaying)
        outState.putLong("currentPosition", playbackPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The keys match the ones written in onSaveInstanceState. playbackPosition itself is left
        // unchanged here.
        val currentPosition = savedInstanceState.getLong("currentPosition")
        isVideoPlaying = savedInstanceState.getBoolean("isVideoPlaying")
        val player = player
        // onRestoreInstanceState runs between onStart and onResume, so this uses the player built
        // in onCreate, if one was built.
        player?.seekTo(currentPosition)
        player?.setPlayWhenReady(isVideoPlaying)
    }
}
