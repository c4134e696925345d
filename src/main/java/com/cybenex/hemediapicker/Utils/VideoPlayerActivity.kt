/*
 * Plays one video full screen from a URL passed in the launch intent, optionally muted, with a
 * back button that closes the screen. launch packs the URL and mute flag into extras; onCreate
 * reads them and builds a progressive media source once, which is later handed to the player. The
 * ExoPlayer is built on start or resume and released on pause or destroy, and playbackPosition
 * carries the position across so the next player seeks back to it. As the player's listener, the
 * activity toggles the loading spinner and keeps the controller visible.
 */
package com.cybenex.hemediapicker.Utils

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.ui.PlayerView
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import resources.IdRes
import resources.LayoutRes
import theme.ThemeHelper

class VideoPlayerActivity : AppCompatActivity(), Player.Listener {

    companion object VideoPlayerLauncher {

        @JvmStatic
        fun launch(context: Context, url: String?, isMute: Boolean) {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra("extra_url", url)
            intent.putExtra("extra_ismute", isMute)
            context.startActivity(intent)
        }
    }

    private var videoUrl: String? = null
    private var isMuted = false
    private var backButton: ImageView? = null
    private var loadingProgress: ProgressBar? = null

    private var playerView: PlayerView? = null
    private var player: ExoPlayer? = null

    private var mediaSource: MediaSource? = null
    /**
     * Saved by releasePlayer and used as the seek target when playback restarts, so pausing at
     * 12000 ms resumes at 12000 ms rather than at the start.
     */
    private var playbackPosition: Long = 0


    private fun initViews() {
        backButton = findViewById(IdRes.ivBack)
        loadingProgress = findViewById(IdRes.pbLoading)
        playerView = findViewById(IdRes.ep_video_view)

        val dataSourceFactory = DefaultDataSource.Factory(this)

        // Built once per activity, so each player that preparePlayer builds after a release reuses
        // this same source.
        mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
            MediaItem.fromUri(Uri.parse(videoUrl)))

            backButton?.setOnClickListener{
                finish()
            }
    }

    private fun parseIntentExtras(){
        if (intent != null) {
            if (intent.getStringExtra("extra_url") != null) videoUrl = intent.getStringExtra("extra_url")
            // isMuted is only ever set to true here; a false or missing extra leaves the default
            // false.
            if (intent.getBooleanExtra("extra_ismute", false)) isMuted = intent.getBooleanExtra("extra_ismute", false)
        }
    }

    /**
     * Only state 2 shows the loading indicator. States 1, 3 and 4 hide it, and all four call showController on
     * the view.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            // ended
            4 -> {
                loadingProgress!!.visibility = View.GONE
                playerView!!.showController()
            }

            // buffering
            2 -> {
                loadingProgress!!.visibility = View.VISIBLE
                playerView!!.showController()
            }

            // ready
            3 -> {
                loadingProgress!!.visibility = View.GONE
                playerView!!.showController()
            }

            // idle
            1 -> {
                loadingProgress!!.visibility = View.GONE
                playerView!!.showController()

            }

            else -> {
            }
        }
    }

    private fun resumePlayback() {
        // After releasePlayer has set player to null, this rebuilds it and starts playing;
        // otherwise the existing player is prepared with the source again and sought to the saved
        // position.
        if (player == null) {
            preparePlayer(true)
        } else {
            player!!.prepare(mediaSource!!)
            player!!.seekTo(playbackPosition)
            player!!.setPlayWhenReady(true)
        }
    }

    private fun preparePlayer(isResume: Boolean) {
        if (player == null) {
            player = ExoPlayer.Builder(this).build()

            playerView!!.setPlayer(player)
            player!!.setMediaSource(mediaSource!!)
            player!!.prepare()
            player!!.seekTo(playbackPosition)
            // Registers this activity so onPlaybackStateChanged receives state changes from this
            // player.
            player!!.addListener((this))
            player!!.setPlayWhenReady(isResume)

            // isMuted outlives each player, so every rebuilt player gets volume 0 again here.
            if (isMuted) {
                player!!.setVolume(0f)
            }
        } else {
            player!!.setPlayWhenReady(isResume)

        }
    }

    private fun releasePlayer() {
        if (player != null) {
            // The position must be read before release discards the instance; nulling player makes
            // the next resumePlayback take the rebuild branch.
            playbackPosition = player!!.getCurrentPosition()
            player!!.release()
            player = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.setupWindow(this)
        setContentView(LayoutRes.activity_video_player_new)

        try {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // If either call throws, the catch leaves mediaSource null. The catch then finishes the
            // activity, so it does not stay open on a blank screen.
            parseIntentExtras()
            initViews()

        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        try {
            // Exceptions from release are swallowed so a lifecycle callback never crashes the
            // activity.
            releasePlayer()
        } catch (ignored: Exception) {
        }
    }

    public override fun onPause() {
        super.onPause()
        try {
            // Releasing on pause frees the player while the screen is hidden; onResume or onStart
            // builds a fresh one.
            releasePlayer()
        } catch (ignored: Exception) {
        }
    }

    public override fun onResume() {
        super.onResume()
        try {
            resumePlayback()
        } catch (ignored: Exception) {
        }
    }

    /**
     * onStart and onResume both call resumePlayback, so on a normal start the player built here is
     * already present when onResume runs and takes the else branch.
     */
    public override fun onStart() {
        super.onStart()
        try {
            resumePlayback()
        } catch (ignored: Exception) {
        }
    }
}
