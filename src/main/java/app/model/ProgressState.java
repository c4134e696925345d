package app.model;

/** The seek range of the player: the duration, whether it can be sought, and whether there is no range at all (live). */
public class ProgressState {
    private final int duration;
    private final boolean seekable;
    private final boolean empty;

    public ProgressState(int duration, boolean seekable, boolean empty) {
        this.duration = duration;
        this.seekable = seekable;
        this.empty = empty;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isSeekable() {
        return seekable;
    }

    public boolean isEmpty() {
        return empty;
    }
}
