package rm;

/** Told by VolumeChangeReceiver of the media volume after each change. */
public interface FragmentCallbacks {

    void onVolumeChanged(int volume);
}
