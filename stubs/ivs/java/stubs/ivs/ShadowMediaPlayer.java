/*
 * Stand-in for the Amazon IVS player's native part, which can't load under Robolectric: a Robolectric shadow of
 * com.amazonaws.ivs.player.MediaPlayer (registered in src/test/resources/robolectric.properties, so for the start
 * command and the tests). It loads no library and decodes nothing; it keeps the player's state as the real one moves it
 * (idle, ready once a stream is loaded, playing, ready when paused), tells the listeners on the main thread, plays every
 * stream as live (no duration) and offers the renditions a live channel usually has.
 */
package stubs.ivs;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.amazonaws.ivs.player.MediaPlayer;
import com.amazonaws.ivs.player.Player;
import com.amazonaws.ivs.player.Quality;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(MediaPlayer.class)
public class ShadowMediaPlayer {

    private static final String[][] RENDITIONS = {{"1080p", "1920", "1080", "6000000"}, {"720p", "1280", "720", "3000000"},
            {"480p", "852", "480", "1200000"}, {"360p", "640", "360", "600000"}};

    private final List<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Quality> qualities = new LinkedHashSet<>();
    private Player.State state = Player.State.IDLE;
    private Uri stream;
    private Quality quality;
    private boolean autoQuality = true;
    private long position;

    @Implementation
    protected static void __staticInitializer__() {
        // The real one loads the native library.
    }

    @Implementation
    protected void __constructor__(Context context) {
        for (String[] r : RENDITIONS) {
            qualities.add(ReflectionHelpers.callConstructor(Quality.class, ClassParameter.from(String.class, r[0]),
                    ClassParameter.from(String.class, "avc1"), ClassParameter.from(int.class, Integer.parseInt(r[3])),
                    ClassParameter.from(int.class, Integer.parseInt(r[1])), ClassParameter.from(int.class, Integer.parseInt(r[2])),
                    ClassParameter.from(float.class, 30f)));
        }
        quality = qualities.iterator().next();
    }

    @Implementation
    protected void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    @Implementation
    protected void removeListener(Player.Listener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected void load(Uri uri) {
        stream = uri;
        position = 0;
        main.post(() -> {
            for (Player.Listener listener : listeners) {
                listener.onDurationChanged(getDuration());
            }
        });
        moveTo(Player.State.READY);
    }

    @Implementation
    protected void play() {
        if (stream != null) {
            moveTo(Player.State.PLAYING);
        }
    }

    @Implementation
    protected void pause() {
        if (state == Player.State.PLAYING) {
            moveTo(Player.State.READY);
        }
    }

    private void moveTo(Player.State next) {
        state = next;
        main.post(() -> {
            for (Player.Listener listener : listeners) {
                listener.onStateChanged(next);
            }
        });
    }

    @Implementation
    protected Player.State getState() {
        return state;
    }

    @Implementation
    protected void seekTo(long to) {
        position = to;
    }

    @Implementation
    protected long getPosition() {
        return position;
    }

    @Implementation
    protected long getBufferedPosition() {
        return position;
    }

    /** Live: no duration. */
    @Implementation
    protected long getDuration() {
        return -1;
    }

    @Implementation
    protected Set<Quality> getQualities() {
        return qualities;
    }

    @Implementation
    protected Quality getQuality() {
        return quality;
    }

    @Implementation
    protected void setQuality(Quality chosen) {
        quality = chosen;
        autoQuality = false;
    }

    @Implementation
    protected boolean isAutoQualityMode() {
        return autoQuality;
    }

    @Implementation
    protected void setAutoQualityMode(boolean auto) {
        autoQuality = auto;
    }

    @Implementation
    protected void setSurface(Surface surface) {
    }

    @Implementation
    protected void setRebufferToLive(boolean rebuffer) {
    }

    @Implementation
    protected void setLiveLowLatencyEnabled(boolean enabled) {
    }

    @Implementation
    protected void release() {
        listeners.clear();
        state = Player.State.IDLE;
    }
}
