/*
 * Plays a stream or recorded videos on a SurfaceView and drives its screen from PlayerViewModel
 * LiveData. onViewCreated reads the arguments, binds views, registers the observers and picks a
 * mode. recordingCount stays -1 for a live event, or holds the number of recording URLs once the
 * event has ended. The player-state observer switches the status badge, controls, viewer-count
 * polling and the refresh retry timer. Surface callbacks hand the surface to the view model, and
 * onStart/onStop resume or pause playback and register or unregister the volume receiver behind
 * the mute menu items. The methods share recordingCount, loadingUrl, streamUrl, two one-shot Rx
 * timers and a main-thread handler for auto-hiding the controls.
 */
package app.watchlive

import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.ivs.player.Player
import com.cybenex.content.new_models.Content
import com.cybenex.ivs.newWatchLiveScreen.audiomanager.VolumeChangeReceiver
import com.cybenex.util.Utilities
import io.reactivex.schedulers.Schedulers
import listeners.ClickListenerWrapper
import com.cybenex.R
import io.reactivex.Observable
import styling.ButtonStyler
import io.reactivex.android.schedulers.AndroidSchedulers
import app.model.ProgressState
import io.reactivex.disposables.Disposable
import qm.RecordingsAdapter
import rm.FragmentCallbacks
import sm.CoroutineUtils
import app.playback.PlayState
import utils.AppUtils
import utils.DateUtils
import app.interaction.BaseFragment
import java.util.concurrent.TimeUnit

/**
 * Plays on the SurfaceView through the SurfaceHolder.Callback methods below and receives quality
 * picks through onQualitySelected. Its view lookups, observers and listeners are all set up from
 * onViewCreated.
 */
class WatchLiveFragment: BaseFragment<PlayerViewModel>(),SurfaceHolder.Callback,
    QualitySheetFragment.QualitySheetListener,FragmentCallbacks, RecordingsAdapter.RecordingClickListener{
        companion object {
            @JvmStatic
            fun newInstance(bundle: Bundle?): WatchLiveFragment = WatchLiveFragment().apply {
                arguments = bundle
            }
        }

    private lateinit var playerControls: ConstraintLayout
    private lateinit var watchLiveDescLayout: ConstraintLayout
    private lateinit var mainLayout: ConstraintLayout
    private lateinit var watchLiveMainLayout: RelativeLayout
    private lateinit var recordingsLayout: ConstraintLayout
    private lateinit var recordingsList: RecyclerView
    private var recordingsAdapter: RecordingsAdapter? = null
    private lateinit var appBar: Toolbar
    private lateinit var statusText: TextView
    private lateinit var settingsButton: ImageView
    private lateinit var qualityText: TextView
    private lateinit var eventDateText: TextView
    private lateinit var watchLiveTitle: TextView
    private lateinit var watchLiveDesc: TextView
    private lateinit var durationText: TextView
    private lateinit var progressText: TextView
    private lateinit var playerRoot: FrameLayout
    private lateinit var qualitySheet: LinearLayout
    private lateinit var playButton: ImageView
    private lateinit var liveIcon: ImageView
    private lateinit var watchLiveProgress: ProgressBar
    private lateinit var refreshButton: AppCompatButton
    private lateinit var surfaceView: SurfaceView
    private lateinit var seekBar: SeekBar
    private lateinit var countLayout: LinearLayout
    private lateinit var countImage: ImageView
    private lateinit var countText: TextView

    /**
     * One-shot 10-second timer that triggers a single viewer-count fetch. startStreamPolling
     * replaces it, and cancelRefresh disposes it and sets it back to null.
     */
    private var pollDisposable: Disposable? = null
    /**
     * Main-looper handler used only to delay hideControlsRunnable.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Hides the controls and app bar only in live mode (recordingCount < 0). In recordings mode a
     * scheduled hide does nothing, so the controls stay up.
     */
    private val hideControlsRunnable = Runnable {
        if (recordingCount < 0) {
            CoroutineUtils.launchOnMain {
                Log.d("AmazonIVS", "Hiding controls")
                playerControls.visibility = View.GONE
                appBar.visibility = View.GONE
            }
        }
    }

    /**
     * -1 means live mode. onViewCreated sets it to the recording URL count when the event has
     * ended. It decides auto-hide, the retry timer, home-button handling, leaving after ENDED and
     * the offline toast.
     */
    var recordingCount = -1
        private set
    /**
     * Set by onUrlSelected when a recording is loaded and cleared by showControls. While it is
     * true, exitFullscreen ignores back and navigation presses.
     */
    var loadingUrl: Boolean = false
        private set
    lateinit var title: String
    /**
     * Starts as the "extra_url" argument. onUrlSelected replaces it with the chosen recording URL,
     * so a later refresh reloads that recording.
     */
    lateinit var streamUrl: String
    lateinit var content: Content
    private var backCallback: OnBackPressedCallback? = null
    /**
     * onStart replaces this with a fresh receiver before registering it, and onStop unregisters
     * that same instance. The instance created here is never registered.
     */
    private var m_persistantReceiver = VolumeChangeReceiver(this)
    /**
     * Assigned in onCreateOptionsMenu. setMuted or the PLAYING/ENDED branches need the menu to
     * exist first, or the lateinit access throws.
     */
    private lateinit var muteItem: MenuItem
    private lateinit var unmuteItem: MenuItem
    /**
     * Most recent sheet created by observeQualities. showControls dismisses it.
     */
    var qualityDialog: QualitySheetFragment? = null
    /**
     * One-shot 5-second timer that clicks the refresh button. startRetryTimer creates it, and
     * cancelRetry disposes it and sets it back to null.
     */
    private var retryDisposable: Disposable? = null

    override fun shouldUseToast(): Boolean = false

    /**
     * Also resets loadingUrl and closes any open quality sheet. An end or an error therefore
     * leaves the controls visible with no pending hide; a tap schedules the hide afterwards.
     */
    fun showControls() {
        loadingUrl = false
        handler.removeCallbacks(hideControlsRunnable)
        playerControls.visibility = View.VISIBLE
        appBar.visibility = View.VISIBLE
        qualityDialog?.dismiss()
    }

    /**
     * Removing the pending runnable first restarts the 10-second window rather than stacking
     * hides. For example, a tap at 0 s and another call at 7 s hide the controls at 17 s.
     */
    fun scheduleHideControls() {
        handler.removeCallbacks(hideControlsRunnable)
        handler.postDelayed(hideControlsRunnable, 10000L)
    }

    /**
     * Shows the action for the opposite state: when muted, only the unmute item is visible.
     */
    fun setMuted(isMuted: Boolean) {
        muteItem.isVisible = !isMuted
        unmuteItem.isVisible = isMuted
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Needs an attached context, because casting a null result to the non-null AudioManager
        // type throws.
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (item.itemId == android.R.id.home) {
            // Applies only in recordings mode with more than one recording and a recording loaded.
            // Playback pauses and the controls return, but the fragment stays open so another
            // recording can be picked.
            if (loadingUrl && recordingCount > 1) {
                exitPlayer()
                return true
            } else {
                // Goes through backCallback to exitFullscreen, which does nothing while loadingUrl
                // is true. With a single recording loaded, a home press is therefore ignored until
                // showControls clears the flag.
                requireActivity().onBackPressed()
            }
        } else if (item == muteItem) {
            setMuted(true)
            audioManager.adjustVolume(AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI)
        } else if (item == unmuteItem) {
            setMuted(false)
            audioManager.adjustVolume(AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // rootView must be set before bindViews, because every lookup there goes through it.
        rootView = view
        // Keeps the screen awake while playing. Nothing in this class clears the flag.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Tied to viewLifecycleOwner, so the dispatcher drops it when the view is destroyed.
        backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = exitFullscreen()
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback!!)

        // toString() turns a missing label or URL into the text "null" instead of throwing. A
        // missing content value throws through the !! below.
        title = requireArguments().getString("extra_label").toString()
        streamUrl = requireArguments().getString("extra_url").toString()
        content = requireArguments().getParcelable<Content>("extra_content")!!

        // Must run before anything touches a view. It also registers all the LiveData observers
        // and calls fetchContent.
        bindViews()

        // Recordings mode needs an end date, an event that DateUtils reports as ended and a
        // non-empty first recording URL. Otherwise recordingCount stays -1.
        if (!TextUtils.isEmpty(content.endDate)) {
            val eventEnded: Boolean = DateUtils.isEventEnded(content.endDate)
            if (eventEnded && !TextUtils.isEmpty(content.getRecordingUrl(0))) {
                recordingCount = content.recordings.urls.size
                watchLiveDescLayout.visibility = View.GONE
                recordingsLayout.visibility = View.VISIBLE
                // A single recording starts playing 200 ms later through playRecordingDelayed.
                // Several recordings are listed instead, with this fragment as the adapter's click
                // listener.
                if (content.recordings.urls.size == 1) {
                    watchLiveDescLayout.postDelayed({ playRecordingDelayed() }, 200)
                } else {
                    watchLiveDescLayout.visibility = View.GONE
                    recordingsLayout.visibility = View.VISIBLE
                    recordingsAdapter = RecordingsAdapter(this, content.recordings.urls, streamUrl)
                    val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    recordingsList.layoutManager = layoutManager
                    recordingsList.adapter = recordingsAdapter
                    recordingsAdapter!!.notifyDataSetChanged()
                }
            }
        }
        // Without this, onCreateOptionsMenu would not run and the mute items would stay
        // uninitialised.
        setHasOptionsMenu(true)
        showEventDate()
        setupListeners()
        setupPlayButton()
        statusText.setOnClickListener(ClickListenerWrapper(this))
        settingsButton.setOnClickListener(ClickListenerWrapper(this))
        // Starts the 5-second refresh timer in live mode only.
        startRetryTimer()
        updateColors()
    }

    /**
     * Ignored while a recording is loaded. Otherwise the callback is disabled before
     * re-dispatching, so onBackPressed reaches the next handler instead of looping back here.
     */
    private fun exitFullscreen() {
        if (activity != null && !loadingUrl) {
            backCallback?.isEnabled = false
            requireActivity().onBackPressed()
        }
    }

    /**
     * Formats the start time and, when present, the end time with a pattern whose first comma
     * field is "hh:mm aaa". If both first fields match (for example both "07:30 PM"), the text
     * shows the start time alone followed by the full end. Otherwise it shows the full start and
     * the full end. formatDate returning null throws through the !!.
     */
    private fun showEventDate() {
        if (content != null) {
            eventDateText.visibility = View.VISIBLE
            val eventStartTimee = DateUtils.formatDate(content.startDate, "hh:mm aaa, EEE, d MMM, yyyy")!!
            val eventStartTime = eventStartTimee.split(",".toRegex()).toTypedArray()
            val formattedStartDate = eventStartTime.first()

            if (!TextUtils.isEmpty(content.endDate)) {
                val endTime = DateUtils.formatDate(content.endDate, "hh:mm aaa, EEE, d MMM, yyyy")!!
                val listStruct2 = endTime.split(",".toRegex()).toTypedArray()
                val formattedEndDate = listStruct2.first()

                if (formattedStartDate.equals(formattedEndDate, ignoreCase = true)) {
                    // trimIndent strips the shared indentation, leaving two lines: the "from"
                    // label plus the start, and the "to" label plus the end.
                    eventDateText.text = """
            ${requireContext().getString(R.string.only_form)}${eventStartTime[0]}
            ${requireContext().getString(R.string.only_to)}$endTime
            """.trimIndent()
                } else {
                    eventDateText.text = """
            ${requireContext().getString(R.string.only_form)}$eventStartTimee
            ${requireContext().getString(R.string.only_to)}$endTime
            """.trimIndent()
                }
            } else {
                eventDateText.text = eventStartTimee
            }
        }
    }

    /**
     * Reapplies the last known video size. Before any size arrives it does nothing. setupListeners
     * posts it so the parent has been measured first.
     */
    private fun onRotationChanged() {
        val videoWidth = viewModel?.videoSize?.value?.first
        val videoHeight = viewModel?.videoSize?.value?.second
        Log.d("AmazonIVS", "On rotation player layout params changed $videoWidth $videoHeight")
        if (videoWidth != null && videoHeight != null) {
            resizeSurface(surfaceView, videoWidth, videoHeight)
        }
    }

    private fun bindViews() {
        playerControls = rootView.findViewById(R.id.player_controls)
        watchLiveDescLayout = rootView.findViewById(R.id.watchlivedeslay)
        mainLayout = rootView.findViewById(R.id.mainLay)
        watchLiveMainLayout = rootView.findViewById(R.id.watchLiveMain)
        recordingsLayout = rootView.findViewById(R.id.recordingslay)
        recordingsList = rootView.findViewById(R.id.rvRecordingList)
        appBar = rootView.findViewById(R.id.app_bar)
        statusText = rootView.findViewById(R.id.status_text)
        settingsButton = rootView.findViewById(R.id.settings)
        qualityText = rootView.findViewById(R.id.quality)
        eventDateText = rootView.findViewById(R.id.tvEventDate)
        watchLiveTitle = rootView.findViewById(R.id.watchLive_title)
        watchLiveDesc = rootView.findViewById(R.id.watchLive_des)
        durationText = rootView.findViewById(R.id.tv_duration_text)
        progressText = rootView.findViewById(R.id.tv_progress_text)
        playerRoot = rootView.findViewById(R.id.player_root)
        qualitySheet = rootView.findViewById(R.id.quality_sheet)
        playButton = rootView.findViewById(R.id.play_button_view)
        liveIcon = rootView.findViewById(R.id.liveIcon)
        watchLiveProgress = rootView.findViewById(R.id.watchLiveProgress)
        refreshButton = rootView.findViewById(R.id.RefreshBtn)
        surfaceView = rootView.findViewById(R.id.surface_view)
        seekBar = rootView.findViewById(R.id.seek_bar)
        countLayout = rootView.findViewById(R.id.lin_count)
        countImage = rootView.findViewById(R.id.img_count)
        countText = rootView.findViewById(R.id.txt_count)

        setToolbarTitle(title)
        // The navigation icon follows the same rule as the back button through exitFullscreen.
        toolbar?.setNavigationOnClickListener { exitFullscreen() }

        surfaceView.holder.addCallback(this)
        refreshButton.setOnClickListener(ClickListenerWrapper(this))

        viewModel?.statusText?.value = streamUrl

        // Each branch writes playbackState, and its observer mirrors that into prepared. BUFFERING
        // sets liveState true and counts as playing; IDLE and READY count as paused.
        viewModel?.playerStateLiveData?.observe(viewLifecycleOwner) { state ->
            when (state) {
                Player.State.BUFFERING -> {
                    watchLiveProgress.setVisibility(View.GONE)
                    viewModel?.liveState?.setValue(true)
                    viewModel?.playbackState?.setValue(PlayState.PLAYING)
                    statusText.background = context?.getResources()?.getDrawable(R.drawable.yellowcurved)
                    statusText.setTextColor(Color.WHITE)
                    statusText.setText(getString(R.string.buffering))
                }
                Player.State.IDLE -> {
                    viewModel?.liveState?.setValue(false)
                    viewModel?.playbackState?.setValue(PlayState.PAUSED)
                    statusText.background = context?.getResources()?.getDrawable(R.drawable.yellowcurved)
                    statusText.setTextColor(Color.WHITE)
                    statusText.setText(getString(R.string.paused))
                    // Stops viewer-count polling and hides the count while idle.
                    cancelRefresh()
                    hideCountLayoutNow()
                }
                Player.State.READY -> {
                    // READY reveals the player area but still reports paused until PLAYING
                    // arrives.
                    mainLayout.setVisibility(View.VISIBLE)
                    viewModel?.liveState?.setValue(false)
                    viewModel?.playbackState?.setValue(PlayState.PAUSED)
                    statusText.background = context?.getResources()?.getDrawable(R.drawable.yellowcurved)
                    statusText.setTextColor(Color.WHITE)

                    statusText.setText(getString(R.string.paused))
                }
                // showControls here also clears loadingUrl and cancels any pending hide. Quality
                // resets to auto and both mute items are hidden. The seek controls hide, which
                // brings back the status badge.
                Player.State.ENDED -> {
                    watchLiveProgress.setVisibility(View.GONE)
                    showControls()
                    mainLayout.setVisibility(View.GONE)
                    viewModel?.liveState?.setValue(false)
                    viewModel?.playbackState?.setValue(PlayState.PAUSED)
                    statusText.background = context?.getResources()?.getDrawable(R.drawable.yellowcurved)
                    statusText.setTextColor(Color.WHITE)
                    statusText.setText(getString(R.string.ended))

                    // In live mode, the refresh button is clicked again 5 s after the stream ends.
                    if (recordingCount < 0) {
                        startRetryTimer()
                    }
                    qualityText.setText(context?.getResources()?.getString(R.string.auto))
                    viewModel?.selectQuality(qualityText.getText().toString())
                    muteItem.isVisible = false
                    unmuteItem.isVisible = false

                    setControlsVisibility(View.GONE)

                    // With one recording, the view leaves after playback. loadingUrl was just
                    // cleared by showControls, so exitFullscreen lets the back press through.
                    if (recordingCount == 1) {
                        requireActivity().onBackPressed()
                    }

                    cancelRefresh()
                    hideCountLayoutNow()
                }
                // Mute icons follow the STREAM_MUSIC volume. The pending retry is cancelled so
                // refresh is not clicked during playback, and one viewer-count fetch is scheduled.
                Player.State.PLAYING -> {
                    val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                        setMuted(false)
                    } else {
                        setMuted(true)
                    }
                    cancelRetry()
                    startStreamPolling()
                    watchLiveProgress.setVisibility(View.GONE)
                    mainLayout.setVisibility(View.VISIBLE)
                    viewModel?.liveState?.setValue(false)
                    viewModel?.playbackState?.setValue(PlayState.PLAYING)
                    statusText.setTextColor(Color.WHITE)
                    statusText.background = context?.getResources()?.getDrawable(R.drawable.circle_red)
                    // The badge reads live_status only when bufferingState is true. Both null and
                    // false give vod_status.
                    statusText.setText(
                        if (viewModel?.bufferingState?.value != null) {
                            if (viewModel?.bufferingState!!.value == true)
                                getString(R.string.live_status)
                            else
                                getString(R.string.vod_status)
                        } else {
                            getString(R.string.vod_status)
                        }
                    )
                }
                else -> {
                    Log.d("AmazonIVS", "playerState : Ignored")
                    cancelRefresh()
                    hideCountLayoutNow()
                }
            }
        }

        viewModel?.videoSize?.observe(viewLifecycleOwner) { videoSize ->
            resizeSurface(surfaceView, videoSize.first, videoSize.second)
        }
        viewModel?.positionText?.observe(viewLifecycleOwner) { progressText.text = it }
        viewModel?.durationText?.observe(viewLifecycleOwner) { durationText.text = it }
        // positionSeconds drives the seek bar, so the bar's units are the ones seekToPosition
        // receives. A null value throws through the !!.
        viewModel?.positionSeconds?.observe(viewLifecycleOwner) { seekBar.progress = it!! }
        viewModel?.bufferedSeconds?.observe(viewLifecycleOwner) { seekBar.secondaryProgress = it!! }
        viewModel?.progressState?.observe(viewLifecycleOwner, Observer { updateSeekRange(it) })
        viewModel?.fetchContent(content.id)

        viewModel?.playbackState?.observe(viewLifecycleOwner, Observer { playState ->
            onPlayStateChanged(playState)
        })
        observeQualities()
        observePlayerError()
        observeCount()
    }

    private fun onPlayStateChanged(playState: PlayState?) {
        viewModel?.prepared?.value = (playState == PlayState.PLAYING)
    }

    /**
     * Null or empty progress hides the seek controls, which shows the status badge. A non-zero
     * duration becomes the bar maximum, so 3600 gives a 0–3600 range. A zero duration keeps the
     * previous maximum but still shows the controls.
     */
    private fun updateSeekRange(progressState: ProgressState?) {
        if (progressState == null || progressState.isEmpty()) {
            setControlsVisibility(View.GONE)
        } else {
            if (progressState.duration != 0) {
                seekBar.max = progressState.duration
            }
            setControlsVisibility(View.VISIBLE)
        }
    }

    override fun onRetry() {}

    /**
     * Acts only while a recording is loaded. showControls clears loadingUrl and then playback
     * pauses.
     */
    fun exitPlayer() {
        if (loadingUrl) {
            showControls()
            viewModel?.pausePlayback()
        }
    }

    override fun onPermissionDenied(code: Int) {
        // Not used
    }

    /**
     * A volume of 0 switches the icons to the muted state, and any positive volume switches them
     * to unmuted.
     */
    override fun onVolumeChanged(volume: Int) {
        if (volume > 0) {
            setMuted(false)
        } else {
            setMuted(true)
        }
    }

    /**
     * A null quality leaves the selection and label unchanged, but the quality sheet layout is
     * still hidden.
     */
    override fun onQualitySelected(index: Int, quality: String?) {
        if (quality != null) {
            viewModel?.selectQuality(quality)
            qualityText.text = quality
        }
        qualitySheet.visibility = View.GONE
    }

    /**
     * The surface fits the parent while keeping the video ratio height/width. For 1920x1080 video
     * the ratio is 0.5625. In a 1080x1920 parent, 1920 > 607.5, so the surface is 1080x607. In a
     * 2000x900 parent, 900 ≤ 1125, so the surface is 1600x900. A zero video width makes the ratio
     * non-finite, and an unmeasured parent yields 0x0.
     */
    fun resizeSurface(view: SurfaceView, videoWidth: Int, videoHeight: Int) {
        val parent = (view.parent as View)
        var parentWidth = parent.width
        var parentHeight = parent.height
        val videoAspect = videoHeight.toFloat() / videoWidth
        val parentAspect = parentHeight.toFloat()
        if (parentAspect > parentWidth * videoAspect) {
            parentHeight = (parentWidth * videoAspect).toInt()
        } else {
            parentWidth = (parentAspect / videoAspect).toInt()
        }
        val surfaceParams = view.layoutParams
        surfaceParams.width = parentWidth
        surfaceParams.height = parentHeight
        view.layoutParams = surfaceParams
    }

    override fun getLayoutId(): Int = R.layout.fragment_watch_live_new

    /**
     * The status badge is shown exactly when the seek controls are hidden.
     */
    fun setControlsVisibility(visibility: Int) {
        seekBar.visibility = visibility
        progressText.visibility = visibility
        durationText.visibility = visibility
        if (visibility == View.VISIBLE) {
            statusText.visibility = View.GONE
        } else {
            statusText.visibility = View.VISIBLE
        }
    }

    /**
     * settingsButton, playerRoot, statusText, playButton and refreshButton reach this through
     * ClickListenerWrapper.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when {
            view === settingsButton -> showQualityOptions()
            view === playerRoot -> {
                Log.d("AmazonIVS", "Player screen clicked")
                when (playerControls.visibility) {
                    // This branch only informs the view model; it hides no view itself.
                    View.VISIBLE -> viewModel?.setControlsVisible(false)

                    View.GONE -> {
                        viewModel?.setControlsVisible(true)
                        // Shows the controls and then arms the 10-second hide, which takes effect
                        // only in live mode.
                        showControls()
                        scheduleHideControls()
                    }
                }
            }
            view === statusText -> viewModel?.enableLowLatency()
            view === playButton -> {
                // playbackState is set ahead of the player callback. The state observer later
                // overwrites it from the real player state.
                if (viewModel?.playbackState?.value == PlayState.PLAYING) {
                    viewModel?.playbackState?.setValue(PlayState.PAUSED)
                    viewModel?.pausePlayback()
                    playButton.setImageDrawable(context?.getResources()?.getDrawable(R.drawable.ivs_video_play))
                } else {
                    viewModel?.playbackState?.setValue(PlayState.PLAYING)
                    viewModel?.startPlaybackNow()
                    playButton.setImageDrawable(context?.getResources()?.getDrawable(R.drawable.ivs_video_pause))
                }
            }
            // Needs network; offline, the click does nothing and sets no new retry. It resets
            // quality to auto and reloads streamUrl, which may be a selected recording. The retry
            // timer also triggers this through performClick.
            view === refreshButton -> {
                if (AppUtils.isNetworkAvailable(context)) {
                    watchLiveProgress.setVisibility(View.VISIBLE)
                    qualityText.setText(context?.getResources()?.getString(R.string.auto))
                    viewModel?.selectQuality(qualityText.getText().toString())
                    viewModel?.loadUri(Uri.parse(streamUrl))
                    viewModel?.startPlaybackNow()
                    scheduleHideControls()
                }
            }
        }
    }

    /**
     * The result arrives through the qualityOptions observer, which shows the sheet.
     */
    fun showQualityOptions() {
        viewModel?.loadQualities()
    }

    /**
     * Every emission creates and shows a new sheet with the current label preselected. Because
     * LiveData delivers its current value to a new observer, a value already present at
     * registration shows a sheet at once.
     */
    fun observeQualities() {
        viewModel?.qualityOptions?.observe(viewLifecycleOwner) {
            val qualities = viewModel?.qualityOptions!!.value
            val args = Bundle()
            qualityDialog = QualitySheetFragment.newInstance(args, qualities, qualityText.getText().toString())
            qualityDialog?.setListener(this)
            qualityDialog?.show(
                requireActivity().getSupportFragmentManager(),
                QualitySheetFragment::class.java.getName()
            )
        }
    }

    /**
     * Calling it with nothing pending does nothing. Exceptions are logged, not thrown.
     */
    fun cancelRefresh() {
        try {
            if (pollDisposable != null && !pollDisposable!!.isDisposed()) {
                pollDisposable!!.dispose()
                pollDisposable = null
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun cancelRetry() {
        try {
            if (retryDisposable != null && !retryDisposable!!.isDisposed()) {
                retryDisposable!!.dispose()
                retryDisposable = null
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    fun observePlayerError() {
        viewModel?.playerError?.observe(viewLifecycleOwner, Observer { error ->
            onPlayerError(error)
        })
    }

    /**
     * The error pair itself is not read. showControls clears loadingUrl, and the offline toast
     * appears only in recordings mode.
     */
    private fun onPlayerError(error: Pair<String, String>?) {
        mainLayout.visibility = View.GONE
        countLayout.visibility = View.GONE
        watchLiveProgress.visibility = View.GONE
        showControls()
        if (recordingCount > 0 && !AppUtils.isNetworkAvailable(activity))
            Toast.makeText(
                context,
                resources.getString(R.string.connection_issue),
                Toast.LENGTH_SHORT
            ).show()
    }

    /**
     * A negative count hides the badge. A null value throws through the !!.
     */
    private fun observeCount() {
        viewModel?.viewerCount?.observe(viewLifecycleOwner) { count ->
            if (count!! >= 0) {
                countLayout.visibility = View.VISIBLE
                countText.setText(AppUtils.formatCount(count))

            } else {
                countLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Runs only when bufferingState is true. Observable.timer emits once, so each call gives one
     * fetch after 10 s, and every PLAYING state arms it again.
     */
    fun startStreamPolling() {
        try {
            if (viewModel?.bufferingState?.value != null) {
                if (viewModel?.bufferingState!!.value == true) {
                    cancelRefresh()
                    pollDisposable = Observable.timer(10, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            viewModel?.fetchViewerCount(content.id)
                        }
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    fun hideCountLayoutNow() {
        countLayout.visibility = View.GONE
    }

    /**
     * Pauses playback and unregisters the receiver that onStart registered. The two calls must
     * stay paired.
     */
    override fun onStop() {
        super.onStop()
        viewModel?.pausePlayback()
        requireActivity().unregisterReceiver(m_persistantReceiver)
    }

    /**
     * Resumes playback whenever the fragment becomes visible and registers a new, non-exported
     * volume receiver for this start.
     */
    override fun onStart() {
        super.onStart()
        viewModel?.startPlaybackNow()
        val filter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        m_persistantReceiver = VolumeChangeReceiver(this)
        requireActivity().registerReceiver(m_persistantReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Live mode only. It replaces any pending timer. PLAYING cancels it and ENDED or a refresh
     * cycle rearms it.
     */
    private fun startRetryTimer() {
        try {
            if (recordingCount < 0) {
                cancelRetry()
                retryDisposable = Observable.timer(5, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        refreshButton.performClick()
                    }
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun playRecordingDelayed() {
        // Used for the single-recording case to play the first URL.
        onUrlSelected(0, content.getRecordingUrl(0))
    }

    /**
     * A null URL is ignored and position is unused. Otherwise it marks a recording as loaded,
     * swaps streamUrl, shows the spinner, loads, plays and arms the hide.
     */
    override fun onUrlSelected(position: Int, selectedUrl: String?) {
        if (selectedUrl != null) {
            loadingUrl = true
            streamUrl = selectedUrl
            watchLiveProgress.visibility = View.VISIBLE
            viewModel?.loadUri(Uri.parse(streamUrl))
            viewModel?.startPlaybackNow()
            scheduleHideControls()
        }
    }

    fun setupListeners() {
        // Posted so the parent is laid out before the surface is sized.
        surfaceView.post { onRotationChanged() }

        surfaceView.holder.addCallback(this)
        playerRoot.setOnClickListener(ClickListenerWrapper(this))
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Programmatic updates from positionSeconds also land here, so while the position
            // keeps changing the hide timer keeps restarting. Only user drags seek.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                scheduleHideControls()
                if (fromUser) {
                    viewModel?.seekToPosition(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Not used
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Not used
            }
        })
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Not used
    }

    /**
     * The player renders into this surface from creation until surfaceDestroyed clears it.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        viewModel?.setSurface(holder.surface)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Passing null detaches the player from the surface that is being destroyed.
        viewModel?.setSurface(null)
    }

    override fun getViewModelClass(): Class<PlayerViewModel> = PlayerViewModel::class.java

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        // The view model is built from the application, the activity and this fragment's
        // arguments.
        return PlayerViewModelFactory(
            requireActivity().application,
            activity,
            arguments
        )
    }

    /**
     * Inflates into the fragment's toolbar, not the menu passed in. Clearing first keeps repeated
     * calls from duplicating items, and the mute items are assigned here.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        toolbar?.let {
            it.menu?.clear()
            it.inflateMenu(R.menu.menu_live)
            it.menu?.let { menuInstance ->
                muteItem = menuInstance.findItem(R.id.action_mute)
                unmuteItem = menuInstance.findItem(R.id.action_unmute)
                tintMenu(menuInstance)
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Applies the configured colours. Both branches style the refresh button, and a colour near
     * white also sets its text colour. Any exception stops the remaining colours from being
     * applied. SRC_IN tints the live icon while keeping its alpha.
     */
    override fun updateColors() {
        try {
            playerRoot.setBackgroundColor(ButtonStyler.backgroundColor(context))
            watchLiveMainLayout.setBackgroundColor(ButtonStyler.backgroundColor(context))
            eventDateText.setTextColor(ButtonStyler.textColor(context))
            watchLiveTitle.setTextColor(ButtonStyler.textColor(context))
            watchLiveDesc.setTextColor(ButtonStyler.textColor(context))
            if (Utilities.isTooCloseToWhiteButtonBg(ButtonStyler.buttonColor(context))) {
                ButtonStyler.styleButton(refreshButton, ButtonStyler.textColor(context))
                refreshButton.setTextColor(ButtonStyler.textColor(context))
            } else {
                ButtonStyler.styleButton(refreshButton, ButtonStyler.textColor(context))
            }
            liveIcon.drawable.colorFilter =
                PorterDuffColorFilter(ButtonStyler.textColor(context), PorterDuff.Mode.SRC_IN)
        } catch (ignore: Exception) {
        }
    }

    fun setupPlayButton() {
        playButton.setOnClickListener(ClickListenerWrapper(this))
        // Arms the first auto-hide 10 s after view creation.
        scheduleHideControls()
    }

    /**
     * Timers and the pending hide are cancelled before super, so none fires against a destroyed
     * view.
     */
    override fun onDestroyView() {
        cancelRetry()
        cancelRefresh()
        handler.removeCallbacks(hideControlsRunnable)
        super.onDestroyView()
        try {
            surfaceView.holder.removeCallback(this)
        } catch (ignore: Exception) {
        }
    }

    /**
     * onResume follows onViewCreated and onStart, so it also cancels the retry timer started
     * during view creation. The viewer count stays hidden until the next PLAYING state schedules a
     * fetch.
     */
    override fun onResume() {
        super.onResume()
        cancelRetry()
        cancelRefresh()
        hideCountLayoutNow()
    }
}
