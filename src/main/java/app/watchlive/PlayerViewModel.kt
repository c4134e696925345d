/*
 * Wraps an IVS MediaPlayer and republishes its state as LiveData for a stream screen, while also
 * fetching content details and a viewer count over Rx. Construction applies the saved locale,
 * creates the player, attaches one listener and posts default play state, speed and quality. The
 * listener's duration callback splits the stream into on-demand (positive player duration) or
 * live, and for on-demand starts a 500 ms position poll on a main-looper handler that repeats
 * while bufferingState is false. onCleared stops the poll, detaches the listener and releases the
 * player.
 */
package app.watchlive

import android.app.Application
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import androidx.lifecycle.MutableLiveData
import app.interaction.InteractionViewModel
import app.model.ProgressState
import api.ApiClient
import api.LoadingState
import app.playback.PlayState
import utils.AppUtils
import com.amazonaws.ivs.player.Cue
import com.amazonaws.ivs.player.MediaPlayer
import com.amazonaws.ivs.player.Player
import com.amazonaws.ivs.player.PlayerException
import com.amazonaws.ivs.player.Quality
import com.amazonaws.ivs.player.TextMetadataCue
import com.cybenex.base.BaseModel
import com.cybenex.content.new_models.Content
import com.cybenex.ivs.model.LiveStreamViewerCountModel
import com.cybenex.preferences.NewPreferenceHelper
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import resources.AppStrings
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.ArrayList

/**
 * selectQuality uses player!! and throws if called after onCleared has cleared it; loadQualities
 * uses !! too but catches the exception.
 */
class PlayerViewModel(context: Application) : InteractionViewModel(context) {
    private var player: MediaPlayer? = null
    private val context: Application = context
    var statusText = MutableLiveData<String>()
    val playerStateLiveData = MutableLiveData<Player.State>()
    val playbackState = MutableLiveData<PlayState>()
    val bufferingState = MutableLiveData<Boolean>()
    val playbackSpeed = MutableLiveData<String>()
    val qualityName = MutableLiveData<String>()
    val durationText = MutableLiveData<String>()
    /**
     * Filled from player.position when an on-demand duration arrives; startPlayback seeks back to
     * it.
     */
    val savedPosition = MutableLiveData<Long>()
    val positionText = MutableLiveData<String>()
    val preparedState = MutableLiveData<Boolean>()
    val isLoadingVisible = MutableLiveData<Boolean>()
    val controlsVisible = MutableLiveData<Boolean>()
    /**
     * Written only by setControlsVisible, always with the same value as controlsVisible.
     */
    private val controlsToggled = MutableLiveData<Boolean>()
    val liveState = MutableLiveData<Boolean>()
    val prepared = MutableLiveData<Boolean>()
    /**
     * This and the two below hold the same units as player.position and duration, which formatTime
     * reads as milliseconds, truncated to Int.
     */
    val maxDuration = MutableLiveData<Int>()
    val positionSeconds = MutableLiveData<Int>()
    val bufferedSeconds = MutableLiveData<Int>()
    val videoSize = MutableLiveData<Pair<Int, Int>>()
    val playerError = MutableLiveData<Pair<String, String>>()
    val qualityOptions = MutableLiveData<ArrayList<String>>()
    val progressState = MutableLiveData<ProgressState>()
    var viewerCount = MutableLiveData<Int>()

    private var playerListener: Player.Listener? = null
    /**
     * Main-looper handler that reschedules positionUpdater; onCleared removes its pending
     * callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val contentObserver = object : Observer<Content> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: Content) {}

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    private val viewerCountObserver = object : Observer<LiveStreamViewerCountModel> {
        override fun onSubscribe(d: Disposable) {}

        // Runs on the main thread because fetchViewerCount observes on it; after a failed request
        // it receives the default model from onErrorReturn.
        override fun onNext(t: LiveStreamViewerCountModel) {
            viewerCount.value = t.viewerCount
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }
    /**
     * Order matters: attachPlayerListener adds through player?., so calling it before initPlayer
     * would attach nothing and leave playerListener null.
     */
    init {
        AppUtils.applyLocale(context, NewPreferenceHelper.getLanguage(context))
        initPlayer()
        attachPlayerListener()
        initDefaults()
    }

    /**
     * Used by fetchContent's map to unwrap the response body.
     */
    fun mapping(result: BaseModel<Content>): Content {
        return result.data
    }

    fun mappingLiveStreamViewCount(result: BaseModel<LiveStreamViewerCountModel>): LiveStreamViewerCountModel {
        return result.data
    }

    /**
     * postValue defers these to the main thread, so observers see them after construction
     * finishes.
     */
    fun initDefaults() {
        playbackState.postValue(PlayState.PLAYING)
        playbackSpeed.postValue("1.0")
        qualityName.postValue("Auto")
    }

    fun initPlayer() {
        player = MediaPlayer(context)

    }

    /**
     * The poll is stopped and the listener removed before release, so no callback runs against a
     * released player.
     */
    override fun onCleared() {
        handler.removeCallbacks(positionUpdater)
        playerListener?.let { player?.removeListener(it) }
        playerListener = null
        player?.release()
        player = null
        super.onCleared()
    }

    fun pausePlayback() {
        logException("Pausing playback")
        player?.pause()
    }

    fun startPlaybackNow() {
        logException("Starting playback")
        player?.play()
    }

    fun enableLowLatency() {
        player?.setRebufferToLive(true)
        player?.setLiveLowLatencyEnabled(true)
    }

    fun loadUri(uri: Uri) {
        logException("Loading stream URI: $uri")
        player?.load(uri)
    }

    /**
     * positionText is formatted from player.position read straight after the seek request.
     */
    fun seekToPosition(position: Long) {
        logException("Updating player position: $position")
        player?.seekTo(position)
        positionText.postValue(player?.let { formatTime(it.position) })
    }

    fun setAutoQuality() {
        player?.isAutoQualityMode = true
        qualityName.postValue("Auto")
    }

    /**
     * playerListener keeps the reference so onCleared can remove it; it stays null if no player
     * exists.
     */
    fun attachPlayerListener() {
        val listenerVal = object : Player.Listener() {
            override fun onStateChanged(state: Player.State) {
                logException("State changed: $state")
                playerStateLiveData.postValue(state)
            }

            override fun onVideoSizeChanged(width: Int, height: Int) {
                logException("Video size changed: $width $height")
                videoSize.postValue(Pair(width, height))
            }

            override fun onCue(cue: Cue) {
                if (cue is TextMetadataCue) {
                    logException("Received Text Metadata: ${cue.text}")
                }
            }

            override fun onAnalyticsEvent(key: String, value: String) {

            }

            // The branch tests player.duration, not value. For example, 90000 ms gives maxDuration
            // 90000, durationText "01:30" and ProgressState(90000, true, false); a duration of
            // zero or less is treated as live.
            override fun onDurationChanged(value: Long) {
                logException("Duration changed: $value")
                val isLive: Boolean

                if (player?.duration != null && player!!.duration > 0) {
                    isLive = false
                    val maxTime = value.toInt()
                    maxDuration.postValue(maxTime)
                    // Set synchronously rather than posted, so positionUpdater.run() below already
                    // sees false and reschedules itself.
                    bufferingState.value = isLive
                    val durationValue = formatTime(value)
                    durationText.postValue(durationValue)
                    savedPosition.postValue(player!!.position)
                    preparedState.postValue(true)
                    isLoadingVisible.postValue(false)
                    // Starts the 500 ms poll at once instead of waiting one interval.
                    positionUpdater.run()
                    val state = ProgressState(maxTime, true, false)
                    progressState.value = state
                } else {
                    isLive = true
                    bufferingState.postValue(isLive)
                    preparedState.postValue(false)
                    isLoadingVisible.postValue(false)
                    controlsVisible.postValue(false)
                    // Live streams still report value, cast to Int, in the progress state.
                    val state = ProgressState(value.toInt(), false, true)
                    logException("durationValue changed: ${formatTime(value)}")
                    progressState.value = state
                }
            }

            override fun onError(exception: PlayerException) {
                logException("Error happened: $exception")
                // The numeric error code is sent as a string alongside the message.
                playerError.postValue(Pair(exception.code.toString(),
                    exception.errorMessage))
                prepared.postValue(false)
            }

            override fun onRebuffering() {

            }

            override fun onSeekCompleted(value: Long) {

            }

            override fun onQualityChanged(quality: Quality) {

            }

            override fun onMetadata(data: String, buffer: ByteBuffer) {
                // Only text/plain timed metadata is decoded, as UTF-8; other types are ignored.
                if ("text/plain" == data) {
                    logException("Received Timed Metadata buffer: ${StandardCharsets.UTF_8.decode(buffer)}")
                }
            }
        }
        player?.addListener(listenerVal)
        playerListener = player?.let { listenerVal }
    }

    /**
     * Builds the text from whole seconds. 65000 ms gives "01:05"; 3725000 ms gives hours 1,
     * minutes 2, seconds 5 and, since the hours format has no padding, "1:2:5"; -5000 ms formats 5
     * seconds and prefixes "-" to give "-00:05".
     */
    fun formatTime(tMillis: Long): String {
        val duration = java.time.Duration.ofMillis(tMillis)
        val time = duration.seconds
        val absSeconds = java.lang.Math.abs(time)
        val hours = absSeconds / 3600
        val minutes = absSeconds % 3600 / 60
        val seconds = absSeconds % 60
        var timeString = if (hours.toInt() == 0)
            String.format("%02d:%02d", minutes, seconds)
        else
            String.format("%d:%d:%d", hours, minutes, seconds)
        if (duration.isNegative)
            timeString = "-$timeString"
        return timeString
    }

    fun setControlsVisible(visible: Boolean) {
        logException("Toggling controls: $visible")
        controlsToggled.postValue(visible)
        controlsVisible.postValue(visible)
    }

    /**
     * Fetches on the io scheduler and delivers on the main thread; a failure is replaced by an
     * empty Content, so the stream still completes and posts LOADING_COMPLETED, and
     * contentObserver ignores every callback.
     */
    fun fetchContent(id: Int) {
        ApiClient.getInstance().getContentDetails(id, false)
            .doOnSubscribe { }
            .doOnComplete { loadingState.postValue(LoadingState.LOADING_COMPLETED) }
            .map(::mapping)
            .onErrorReturn { Content() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(contentObserver)
    }
    /**
     * A label starting with the localized auto string (case-sensitive) switches to auto mode;
     * otherwise the first player quality whose name matches ignoring case is set, and no match
     * leaves the quality unchanged.
     */
    fun selectQuality(selectedQuality: String) {
        if (!selectedQuality.startsWith(context.resources.getString(
                AppStrings.auto
            ), false)) {
            val qualities: Collection<Quality> = player!!.qualities
            for (qualityItem in qualities) {
                if (qualityItem.name.equals(selectedQuality, true)) {
                    Log.i("IVSPlayer", "Quality Selected: $qualityItem")
                    player!!.quality = qualityItem
                    break
                }
            }
        } else {
            setAutoQuality()
        }
    }
    fun setSurface(surface: Surface?) {
        logException("Updating player surface: $surface")
        player?.setSurface(surface)
    }
    /**
     * Only seeks to savedPosition when one exists; it does not call play.
     */
    fun startPlayback() {
        logException("Starting playback")
        savedPosition.value?.let { pos ->
            player?.seekTo(pos)
        }
    }
    /**
     * Posts position, buffered position and formatted time each run.
     */
    private val positionUpdater = object : Runnable {
        override fun run() {
            positionText.postValue(player?.let { formatTime(it.position) })
            positionSeconds.postValue(player?.position?.toInt())
            bufferedSeconds.postValue(player?.bufferedPosition?.toInt())
            // Repeats only while bufferingState is exactly false; a null value stops the poll as
            // well as true does.
            if(bufferingState.value==false) {
                handler.postDelayed(this, 500)
            }
        }
    }

    /**
     * Same pipeline as fetchContent; a failure yields a default LiveStreamViewerCountModel, which
     * still reaches viewerCountObserver.onNext.
     */
    fun fetchViewerCount(id: Int) {
        ApiClient.getInstance().getLiveStreamViewerCount(id)
            .doOnSubscribe { }
            .doOnComplete { loadingState.postValue(LoadingState.LOADING_COMPLETED) }
            .map(::mappingLiveStreamViewCount)
            .onErrorReturn { LiveStreamViewerCountModel() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(viewerCountObserver)
    }

/**
 * Collects the player's quality names plus the localized auto label and posts them highest first.
 * For example "480p", "1080p", "720p", "Auto" becomes "1080p", "720p", "480p", "Auto". Any
 * exception, such as a null player failing the !! below, is swallowed and qualityOptions keeps its
 * previous value.
 */
fun loadQualities (){
    try {
        val autoLabel = context.resources.getString(AppStrings.auto)
        val currentQualityLabel: String? = player?.quality?.name
        if (player?.isAutoQualityMode == true) {
            TextUtils.isEmpty(currentQualityLabel)
        }
        val arrayList = ArrayList<String>()
        val qualities: Collection<Quality> = player?.qualities!!
        qualities.forEach { quality -> arrayList.add(quality.name) }
        arrayList.add(autoLabel)
        // Highest first; the Auto entry ranks as 0
        val sortComparator =
            compareByDescending<String> { x ->
                when {
                    // Other labels rank by the number in them, e.g. "720p" ranks as 720.
                    x == context.resources.getString(AppStrings.auto) -> 0
                    else -> Regex("\\d+").find(x)?.value?.toInt() ?: 0
                }
            }
        // sortedWith is stable, so names without digits tie with the auto label at 0 and keep
        // their insertion order after all numbered entries.
        val mAllQualities =
            arrayList.sortedWith(sortComparator)
        // The sorted result is copied back into the same list instance that gets posted.
        arrayList.clear()
        arrayList.addAll(mAllQualities)
        qualityOptions.postValue(arrayList)

    }catch (e:Exception){

    }

    }


}
