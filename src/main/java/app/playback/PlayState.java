package app.playback;

/** Whether the player is playing or paused. */
public enum PlayState {
    PLAYING,
    PAUSED
}
