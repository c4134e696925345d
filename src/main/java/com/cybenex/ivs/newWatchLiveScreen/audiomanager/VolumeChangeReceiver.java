/*
 * On each broadcast it receives, reads the current media-stream volume from AudioManager and hands
 * that level to callbacks.onVolumeChanged. The intent's own extras are not read.
 */
package com.cybenex.ivs.newWatchLiveScreen.audiomanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import rm.FragmentCallbacks;

/** Receives android.media.VOLUME_CHANGED_ACTION and passes the current media volume to its callbacks. */
public class VolumeChangeReceiver extends BroadcastReceiver {

    private final FragmentCallbacks callbacks;

    public VolumeChangeReceiver(FragmentCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // STREAM_MUSIC volume is a step index, not a percentage; its range depends on the device.
        callbacks.onVolumeChanged(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
