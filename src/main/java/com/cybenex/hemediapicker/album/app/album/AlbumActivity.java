package com.cybenex.hemediapicker.album.app.album;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.util.ArrayList;

/**
 * The album's shared selection, read and replaced by MediaPicker and the preview (SelectedListActivity). The album
 * screen itself is the system picker that picker.PickerActivity runs, so only this state is left of it.
 */
public final class AlbumActivity {

    /** The files chosen for the preview that is open (or about to open). */
    public static ArrayList<AlbumFile> selectedFiles = new ArrayList<>();

    /** The preview's files as edited there (cropped, trimmed, captioned). */
    public static ArrayList<AlbumFile> checkedAlbumFiles = new ArrayList<>();

    private AlbumActivity() {
    }
}
