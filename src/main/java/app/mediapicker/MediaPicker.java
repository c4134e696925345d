/*
 * Opens image, video, GIF, audio, recorder and document pickers by filling a latest or basic
 * request from PickerFactory with settings held in public static fields, then routes each result
 * or error to the caller's PickResultCallback. The open* entry points call resetState, copy their
 * arguments into the statics and hand off to a dispatch method. The dispatch method chooses a
 * launcher from useNewPicker, and the launcher builds and starts the request. Each result comes
 * back through a notify method that tags it with a MediaType and, for album-based types, empties
 * the shared AlbumActivity.selectedFiles list. Shared-file entry points copy incoming URIs to
 * local files first and show them in a preview-only album. All settings are static, so each call
 * starts from whatever the previous one left, apart from what resetState restores.
 */
package app.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cybenex.base.ShareIntentData;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;
import com.cybenex.util.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import files.FilePathResolver;

import picker.PickerFactory;

import styling.ButtonStyler;

import request.AlbumRequest;
import request.AudioRequest;
import request.BasicAudioRequest;
import request.BasicDocumentRequest;
import request.BasicGifRequest;
import request.BasicImageRequest;
import request.BasicImageVideoRequest;
import request.BasicVideoRequest;
import request.DocumentRequest;
import request.GifRequest;
import request.ImageVideoRequest;
import request.RecorderRequest;
import request.SelectedMediaRequest;
import request.VideoRequest;

import filecopy.FileCopyParams;
import filecopy.FileCopyTask;

/**
 * Has no instance members; callers use it only through its static fields and methods.
 */
public class MediaPicker {
    /**
     * Passed as selectionLimit to the image, video and image-video requests. Only resetState
     * assigns it in this class, always back to 3.
     */
    public static int selectionLimit = 3;
    /**
     * Item cap for the latest audio, document, GIF, image, image-video and video requests,
     * restored to 10 by resetState. The limited document launcher passes its own documentLimit
     * instead.
     */
    public static int itemLimit = 10;
    /**
     * Chooses between the latest and basic launcher in every dispatch method. resetState leaves it
     * alone, so each open* method sets it from useLatestUI, and pickMedia inherits the last value.
     * The shared-file flows go straight to launchAlbum and never read it.
     */
    public static boolean useNewPicker = true;
    /**
     * resetState sets it back to true. openMediaPicker, openImagePicker and openVideoPicker
     * overwrite it. The album, image, image-video and video requests read it.
     */
    public static boolean allowMultiple = true;
    public static boolean allowEdit = false;
    /**
     * Not restored by resetState. openImagePicker sets showPreview but not showFolder, so
     * showFolder can carry over from an earlier media or document pick.
     */
    public static boolean showPreview = false;
    public static boolean showFolder = false;
    /**
     * Only openMediaPicker assigns it, and resetState never clears it, so other openers pass the
     * previous caller's group to the image, video and document requests. launchAlbum takes its own
     * groupDetails parameter instead.
     */
    public static GroupDetails groupDetails;
    /**
     * Read by both audio launchers when they build their request, so dispatchMediaPick must set it
     * before dispatching. openAudioPicker leaves it at true from resetState.
     */
    public static boolean audioWithRecorder = true;
    /**
     * Nothing in this class assigns it, so it stays false unless outside code changes it.
     */
    public static boolean showTitle = false;
    /**
     * Toolbar title for every Widget built here, reset to an empty string by resetState.
     */
    public static String title = "";
    /**
     * filter and mentionedUsers are assigned only by openMediaPicker and are not reset. They reach
     * the image, image-video, basic video, latest document and album requests.
     */
    public static String filter = "";
    public static ArrayList<MentionedUser> mentionedUsers = new ArrayList<>();
    /**
     * Preselection for the latest image, image-video, video and GIF requests. openMediaPicker
     * replaces it with an empty list, and launchAlbum replaces it with a copy of the files it is
     * given.
     */
    public static ArrayList<AlbumFile> albumFiles;
    /**
     * This class never assigns audioFiles, so the latest audio request's preselection is whatever
     * outside code stored here, possibly null.
     */
    public static ArrayList<AudioFile> audioFiles;
    /**
     * The document openers store the caller's own list, not a copy. openMediaPicker starts it
     * empty.
     */
    public static ArrayList<DocFile> docFiles;
    /**
     * Set only in openMediaPicker, from the activity passed there. The DOCUMENTS branch of
     * dispatchMediaPick calls it on API 30 and above.
     */
    public static StorageAccessListener storageAccessListener;
    /**
     * Overwritten by both document openers and left alone by resetState, so a later document pick
     * keeps the last caller's limit. It is passed to every document request.
     */
    public static double maxFileSize = 100;
    public static double minFileSize = 20;
    public static double maxDimension = 250;
    /**
     * The defaults resetState and applyThemeColors fall back to. Every launcher runs each color
     * string through Color.parseColor, which throws IllegalArgumentException for text it cannot
     * parse, so these must stay in #RRGGBB or #AARRGGBB form.
     */
    public static String defaultStatusBarColor = "#1e88e5";
    public static String defaultToolbarColor = "#1e88e5";
    /**
     * Start equal to the defaults at class load. applyThemeColors, resetState and the shared-file
     * methods change them before each launch.
     */
    public static String statusBarColor = defaultStatusBarColor;
    public static String toolbarColor = defaultToolbarColor;
    public static String toolbarTextColor = "#FFFFFF";
    /**
     * Holds the most recent chooser sheet. Each multi-type chooser call replaces it with a new
     * one.
     */
    public static PickerBottomSheet bottomSheet;

    /**
     * Tag reported to PickResultCallback.onSuccess and the selector used by dispatchMediaPick.
     * GIPHY has no branch there, so choosing it starts nothing and never calls the callback.
     */
    public enum MediaType {
        /**
         * Image media type.
         */
        IMAGE,
        /**
         * Video media type.
         */
        VIDEO,
        /**
         * Image video media type.
         */
        IMAGE_VIDEO,
        /**
         * Gif media type.
         */
        GIF,
        /**
         * Recorder media type.
         */
        RECORDER,
        /**
         * Pick audio media type.
         */
        PICK_AUDIO,
        /**
         * Pick audio with recorder media type.
         */
        PICK_AUDIO_WITH_RECORDER,
        /**
         * Documents media type.
         */
        DOCUMENTS,
        /**
         * Giphy media type.
         */
        GIPHY;

        /**
         * Builds a new array on every call, in declaration order. A caller can change the returned
         * array without affecting other callers.
         */
        public static MediaType[] all() {
            return new MediaType[]{IMAGE, VIDEO, IMAGE_VIDEO, GIF, RECORDER, PICK_AUDIO, PICK_AUDIO_WITH_RECORDER, DOCUMENTS, GIPHY};
        }
    }

    /**
     * Every method in this class uses the raw type, so the compiler does not check the item type
     * T. The concrete element type depends on which request produced the list.
     */
    public interface PickResultCallback<T> {
        void onError(String error);

        /**
         * mediaType is fixed by the notify method, not by what was picked. Both audio launchers
         * report PICK_AUDIO, and the shared-file and album flows report IMAGE_VIDEO.
         */
        void onSuccess(MediaType mediaType, ArrayList<T> items);
    }

    public enum ViewMode {
        LIST,
        GRID;

        /**
         * Returns a new array in declaration order on each call.
         */
        public static ViewMode[] all() {
            return new ViewMode[]{LIST, GRID};
        }
    }

    public enum SortOrder {
        SORT_DATE,
        SORT_COMMENT,
        SORT_LIKE;

        /**
         * Returns a new array in declaration order on each call.
         */
        public static SortOrder[] all() {
            return new SortOrder[]{SORT_DATE, SORT_COMMENT, SORT_LIKE};
        }
    }

    public enum ShareTarget {
        EXTERNAL_SHARE,
        INTERNAL_SHARE;

        /**
         * Returns a new array in declaration order on each call.
         */
        public static ShareTarget[] all() {
            return new ShareTarget[]{EXTERNAL_SHARE, INTERNAL_SHARE};
        }
    }

    public interface StorageAccessListener {
        /**
         * The DOCUMENTS branch calls this with enabled true, the chosen media type and the current
         * useNewPicker value. The PickResultCallback is not passed along, so the host must start
         * the document pick itself afterwards.
         */
        void requestStorageAccess(Boolean enabled, MediaType mediaType, boolean useLatestUI);
    }

    /**
     * Does not call resetState, so it runs with whatever settings the statics already hold. The
     * chooser sheet reaches the picker through here.
     */
    public static void pickMedia(Context context, MediaType mediaType, PickResultCallback callback) {
        dispatchMediaPick(context, mediaType, callback);
    }

    /**
     * Handles only the first shared URI: copies it to a local file, marks the copy as selected and
     * opens it in a preview-only album. getUris() must hold at least one entry, or get(0) throws
     * IndexOutOfBoundsException. If no local path can be made, nothing opens and the callback is
     * never called.
     */
    public static void pickSharedFile(Context context, ShareIntentData shareIntentData, PickResultCallback callback) {
        try {
            // Masking with 0xFFFFFF drops the alpha byte and %06X keeps leading zeros. For
            // example, 0xFF1E88E5 becomes 0x1E88E5, which formats as "#1E88E5", a string
            // Color.parseColor accepts. launchAlbum later replaces these values with the map from
            // ButtonStyler.getThemeColors.
            toolbarColor = String.format("#%06X", (0xFFFFFF & ButtonStyler.getPrimaryColor(context)));
            statusBarColor = String.format("#%06X", (0xFFFFFF & ButtonStyler.getPrimaryColor(context)));
            toolbarTextColor = String.format("#%06X", (0xFFFFFF & ButtonStyler.getSecondaryColor(context)));
        } catch (Exception e) {
            toolbarColor = defaultToolbarColor;
            statusBarColor = defaultStatusBarColor;
            toolbarTextColor = "#FFFFFF";
            Utilities.Log(e);
        }
        shareIntentData.getType();

        String path = shareIntentData.getPath();
        ArrayList<Uri> uris = shareIntentData.getUris();
        Uri uri = uris.get(0);
        String displayName = FilePathResolver.getFileName(context, uri);
        // Falls back to the last path segment when the provider gives no display name. For
        // example, "/storage/emulated/0/Download/report.pdf" yields "report.pdf". A path without
        // "/" gives lastIndexOf -1, and +1 makes it substring(0), the whole path. A null path
        // combined with an empty display name throws.
        String filename = TextUtils.isEmpty(displayName) ? path.substring(path.lastIndexOf("/") + 1) : displayName;
        String localPath = FilePathResolver.getLocalPath(context, uri, filename);
        // An empty or null local path skips the copy entirely, and the caller gets no callback.
        if (!TextUtils.isEmpty(localPath)) {
            FileCopyParams params = new FileCopyParams(null);
            new FileCopyTask(params, new FileCopyTask.FileCopyListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onFilesReady(ArrayList<AlbumFile> files) {
                    AlbumActivity.selectedFiles = new ArrayList<>();
                    AlbumActivity.selectedFiles = files;
                    // Marks every copied file as checked so the preview album opens with all of
                    // them selected.
                    for (int y = 0; y < files.size(); y++) {
                        files.get(y).setChecked(true);
                    }

                    // fromDestination 0, allowEdit false and no group details. launchAlbum copies
                    // files into albumFiles and points AlbumActivity.selectedFiles back at this
                    // same list.
                    launchAlbum(context, 0, false, null, files, new PickResultCallback() {
                        @Override
                        public void onSuccess(MediaType mediaType, ArrayList items) {
                            if (callback != null) {
                                // The callback receives a copy of this list, because
                                // clearSelectedImages empties it in place right after the callback
                                // returns.
                                AlbumActivity.selectedFiles = items;
                                // Always reported as IMAGE_VIDEO, whatever kinds of file were
                                // shared.
                                callback.onSuccess(MediaType.IMAGE_VIDEO, new ArrayList<>(items));
                            }
                            // notifyAlbumPicked clears again after this callback returns. The
                            // second clear finds an empty list and does nothing.
                            clearSelectedImages();
                        }

                        @Override
                        public void onError(String error) {
                            // An error only empties the shared selection. The outer callback
                            // receives neither onError nor onSuccess.
                            clearSelectedImages();
                        }
                    });
                }
            }).execute(new String[]{localPath});
        }
    }

    /**
     * Multi-URI form of pickSharedFile. Each URI is resolved to a local copy, and all copies that
     * resolve are shown together in one preview-only album. URIs that fail to resolve are dropped
     * silently. If none resolve, nothing opens and the callback is never called.
     */
    public static void pickSharedFiles(Context context, ShareIntentData shareIntentData, PickResultCallback callback) {
        try {
            toolbarColor = String.format("#%06X", (0xFFFFFF & ButtonStyler.getPrimaryColor(context)));
            statusBarColor = String.format("#%06X", (0xFFFFFF & ButtonStyler.getPrimaryColor(context)));
            toolbarTextColor = String.format("#%06X", (0xFFFFFF & ButtonStyler.getSecondaryColor(context)));
        } catch (Exception e) {
            toolbarColor = defaultToolbarColor;
            statusBarColor = defaultStatusBarColor;
            toolbarTextColor = "#FFFFFF";
            Utilities.Log(e);
        }

        String path = shareIntentData.getPath();
        ArrayList<Uri> uris = shareIntentData.getUris();
        ArrayList<String> localPaths = new ArrayList<>();
        // Every URI without a display name gets the same fallback name, taken from
        // shareIntentData.getPath(). Two such URIs therefore share one filename.
        for (Uri uri : uris) {
            String displayName = FilePathResolver.getFileName(context, uri);
            String filename = TextUtils.isEmpty(displayName) ? path.substring(path.lastIndexOf("/") + 1) : displayName;
            String localPath = FilePathResolver.getLocalPath(context, uri, filename);
            // Only null is filtered here, so an empty string from getLocalPath is still passed to
            // the copy task.
            if (localPath != null) {
                localPaths.add(localPath);
            }
        }

        if (!localPaths.isEmpty()) {
            FileCopyParams params = new FileCopyParams(null);
            new FileCopyTask(params, new FileCopyTask.FileCopyListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onFilesReady(ArrayList<AlbumFile> files) {
                    // Points the shared selection at the copied files before launchAlbum sets it
                    // again to the same list.
                    AlbumActivity.selectedFiles = files;
                    for (int y = 0; y < files.size(); y++) {
                        files.get(y).setChecked(true);
                    }

                    // Same preview setup and result handling as pickSharedFile: results are
                    // reported as IMAGE_VIDEO and errors only clear the selection.
                    launchAlbum(context, 0, false, null, files, new PickResultCallback() {
                        @Override
                        public void onSuccess(MediaType mediaType, ArrayList items) {
                            if (callback != null) {
                                // The callback receives a copy of this list, because
                                // clearSelectedImages empties it in place right after the callback
                                // returns.
                                AlbumActivity.selectedFiles = items;
                                callback.onSuccess(MediaType.IMAGE_VIDEO, new ArrayList<>(items));
                            }
                            clearSelectedImages();
                        }

                        @Override
                        public void onError(String error) {
                            clearSelectedImages();
                        }
                    });
                }
            }).execute(localPaths.toArray(new String[0]));
        }
    }

    /**
     * Reads toolbar colors from a theme map and falls back to the defaults for missing keys. A
     * null map makes containsKey throw inside the try, and the catch restores all three defaults.
     */
    public static void applyThemeColors(HashMap<String, String> themeColors) {
        try {
            // Status bar and toolbar both come from the same background key, so a theme cannot
            // color them differently here. For example, {"app_toolbar_background_color":
            // "#112233"} sets both to "#112233" and leaves the text color at "#FFFFFF".
            statusBarColor = themeColors.containsKey("app_toolbar_background_color") ? themeColors.get("app_toolbar_background_color") : defaultStatusBarColor;
            toolbarColor = themeColors.containsKey("app_toolbar_background_color") ? themeColors.get("app_toolbar_background_color") : defaultToolbarColor;
            toolbarTextColor = themeColors.containsKey("app_toolbar_foreground_color") ? themeColors.get("app_toolbar_foreground_color") : "#FFFFFF";
        } catch (Exception e) {
            statusBarColor = defaultStatusBarColor;
            toolbarColor = defaultToolbarColor;
            toolbarTextColor = "#FFFFFF";
        }
    }

    /**
     * Main entry point for a multi-type pick. It resets shared state, stores the arguments in the
     * statics, clears both preselection lists, then either shows a chooser or dispatches the only
     * type given. activity must implement StorageAccessListener, and mediaTypes must hold at least
     * one entry.
     */
    public static void openMediaPicker(Activity activity,
                                       MediaType[] mediaTypes,
                                       boolean useLatestUI,
                                       boolean allowMultiple,
                                       boolean allowEdit,
                                       String filter,
                                       ArrayList<MentionedUser> mentionedUsers,
                                       GroupDetails groupDetails,
                                       boolean showPreview,
                                       boolean showFolder,
                                       HashMap<String, String> themeColors,
                                       PickResultCallback callback) {
        // Must come first: the assignments below overwrite parts of what resetState restores, and
        // reversing the order would wipe the caller's settings.
        resetState();

        // A ClassCastException is thrown here if the activity does not implement
        // StorageAccessListener. This is the only place the listener is set.
        storageAccessListener = (StorageAccessListener) activity;
        MediaPicker.allowMultiple = allowMultiple;
        MediaPicker.allowEdit = allowEdit;
        MediaPicker.filter = filter;
        MediaPicker.mentionedUsers = mentionedUsers;
        // Replaces the colors resetState just restored with the caller's theme, or with the
        // defaults if themeColors is null.
        MediaPicker.applyThemeColors(themeColors);
        MediaPicker.useNewPicker = useLatestUI;
        MediaPicker.groupDetails = groupDetails;
        MediaPicker.showPreview = showPreview;
        MediaPicker.showFolder = showFolder;
        // New empty lists, so neither the document nor the album requests carry selections over
        // from a previous pick.
        docFiles = new ArrayList<>();
        albumFiles = new ArrayList<>();
        showMediaTypeChooser(activity, mediaTypes, callback);
    }

    /**
     * Leaves filter, mentionedUsers, groupDetails, showFolder and albumFiles as earlier calls left
     * them. Only the fields assigned here and those resetState restores are fresh.
     */
    public static void openImagePicker(Activity activity, boolean useLatestUI,
                                       boolean allowMultiple,
                                       boolean allowEdit,
                                       boolean showPreview,
                                       HashMap<String, String> themeColors,
                                       PickResultCallback callback) {
        resetState();
        MediaPicker.allowMultiple = allowMultiple;
        MediaPicker.allowEdit = allowEdit;
        MediaPicker.applyThemeColors(themeColors);
        MediaPicker.useNewPicker = useLatestUI;
        MediaPicker.showPreview = showPreview;
        dispatchImagePicker(activity, callback);
    }

    /**
     * Does not touch showPreview, filter, mentionedUsers, groupDetails or albumFiles, so those
     * keep their previous values.
     */
    public static void openVideoPicker(Activity activity, boolean useLatestUI,
                                       boolean allowMultiple,
                                       boolean allowEdit,
                                       HashMap<String, String> themeColors,
                                       PickResultCallback callback) {
        resetState();
        MediaPicker.allowMultiple = allowMultiple;
        MediaPicker.allowEdit = allowEdit;
        MediaPicker.applyThemeColors(themeColors);
        MediaPicker.useNewPicker = useLatestUI;
        dispatchVideoPicker(activity, callback);
    }

    /**
     * audioWithRecorder stays true from resetState, so the audio picker opens with the recorder.
     * audioFiles is not reset.
     */
    public static void openAudioPicker(Activity activity, boolean useLatestUI,
                                       HashMap<String, String> themeColors,
                                       PickResultCallback callback) {
        resetState();
        MediaPicker.applyThemeColors(themeColors);
        MediaPicker.useNewPicker = useLatestUI;
        dispatchAudioPicker(activity, callback);
    }

    /**
     * Stores the caller's docFiles list directly as the preselection. maxFileSize persists after
     * this call because resetState does not restore it.
     */
    public static void openDocumentPicker(Activity activity, boolean useLatestUI,
                                          boolean showPreview,
                                          boolean showFolder,
                                          ArrayList<DocFile> docFiles,
                                          double maxFileSize,
                                          HashMap<String, String> themeColors,
                                          PickResultCallback callback) {
        resetState();
        MediaPicker.docFiles = docFiles;
        MediaPicker.applyThemeColors(themeColors);
        MediaPicker.useNewPicker = useLatestUI;
        MediaPicker.maxFileSize = maxFileSize;
        MediaPicker.showPreview = showPreview;
        MediaPicker.showFolder = showFolder;
        dispatchDocumentPicker(activity, callback);
    }

    /**
     * Same setup as openDocumentPicker, but the item cap comes from documentLimit rather than
     * itemLimit.
     */
    public static void openDocumentPickerWithLimit(Activity activity, boolean useLatestUI,
                                                   boolean showPreview,
                                                   boolean showFolder,
                                                   int documentLimit,
                                                   ArrayList<DocFile> docFiles,
                                                   double maxFileSize,
                                                   HashMap<String, String> themeColors,
                                                   PickResultCallback callback) {
        resetState();
        MediaPicker.docFiles = docFiles;
        MediaPicker.applyThemeColors(themeColors);
        MediaPicker.useNewPicker = useLatestUI;
        MediaPicker.maxFileSize = maxFileSize;
        MediaPicker.showPreview = showPreview;
        MediaPicker.showFolder = showFolder;
        dispatchDocumentPickerWithLimit(activity, documentLimit, callback);
    }

    /**
     * documentLimit is used only by the latest picker. The basic document picker receives no limit
     * at all.
     */
    public static void dispatchDocumentPickerWithLimit(Context context, int documentLimit, PickResultCallback callback) {
        if (useNewPicker) {
            launchDocumentsPickerWithLimit(context, documentLimit, callback);
        } else {
            launchBasicDocumentPicker(context, callback);
        }
    }

    /**
     * Restores limits, the multi-select and edit flags, the recorder flag, the title and the three
     * colors. It leaves useNewPicker, showPreview, showFolder, showTitle, filter, mentionedUsers,
     * groupDetails, the file lists, maxFileSize and the listener untouched.
     */
    public static void resetState() {
        selectionLimit = 3;
        itemLimit = 10;
        allowMultiple = true;
        allowEdit = false;
        audioWithRecorder = true;
        title = "";
        statusBarColor = defaultStatusBarColor;
        toolbarColor = defaultToolbarColor;
        toolbarTextColor = "#FFFFFF";
    }

    /**
     * With more than one type, shows a bottom sheet whose selection goes to pickMedia. With
     * exactly one, dispatches it directly. Does nothing when the activity is null or finishing.
     */
    public static void showMediaTypeChooser(Activity activity, MediaType[] mediaTypes, PickResultCallback callback) {
        WeakReference<Activity> reference = new WeakReference<>(activity);
        // The reference is created and read immediately, so this amounts to a null and isFinishing
        // check on the activity passed in.
        if (reference.get() != null && !reference.get().isFinishing()) {
            if (mediaTypes.length > 1) {
                bottomSheet = new PickerBottomSheet(activity, mediaTypes, new PickerBottomSheet.OnSourceSelectedListener() {
                    @Override
                    public void onSelected(MediaType mediaType) {
                        pickMedia(activity, mediaType, callback);
                    }
                });
                // The sheet was just constructed, so this check guards only against a sheet that
                // reports itself showing on creation.
                if (!bottomSheet.isShowing()) {
                    bottomSheet.show();
                }
            } else {
                // An empty mediaTypes array throws ArrayIndexOutOfBoundsException here.
                dispatchMediaPick(activity, mediaTypes[0], callback);
            }
        }
    }

    /**
     * Maps a MediaType to its dispatch or launch method. Recorder launches have no basic variant.
     * GIPHY and any unmatched type fall through to default and start nothing.
     */
    public static void dispatchMediaPick(Context context, MediaType mediaType, PickResultCallback callback) {
        switch (mediaType) {
            case IMAGE:
                dispatchImagePicker(context, callback);
                break;
            case VIDEO:
                dispatchVideoPicker(context, callback);
                break;
            case IMAGE_VIDEO:
                dispatchImageVideoPicker(context, callback);
                break;
            case GIF:
                dispatchGifPicker(context, callback);
                break;
            case RECORDER:
                launchRecorder(context, callback);
                break;
            case PICK_AUDIO:
                // Set before dispatching because both audio launchers read the static when they
                // build the request.
                audioWithRecorder = false;
                dispatchAudioPicker(context, callback);
                break;
            case PICK_AUDIO_WITH_RECORDER:
                audioWithRecorder = true;
                dispatchAudioPicker(context, callback);
                break;
            case DOCUMENTS:
                // On API 30 and above the request is handed to the host activity
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Relies on storageAccessListener from an earlier openMediaPicker call. The
                    // callback passed here is not used on this path.
                    storageAccessListener.requestStorageAccess(true, mediaType, useNewPicker);
                } else {
                    dispatchDocumentPicker(context, callback);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each dispatch method chooses on useNewPicker alone. Its result reaches the caller through
     * the chosen launcher's notify method.
     */
    public static void dispatchAudioPicker(Context context, PickResultCallback callback) {
        if (useNewPicker) {
            launchAudioPicker(context, callback);
        } else {
            launchAudioPickerLegacy(context, callback);
        }
    }

    public static void dispatchDocumentPicker(Context context, PickResultCallback callback) {
        if (useNewPicker) {
            launchDocumentsPicker(context, callback);
        } else {
            launchBasicDocumentPicker(context, callback);
        }
    }

    public static void dispatchImageVideoPicker(Context context, PickResultCallback callback) {
        if (useNewPicker) {
            launchImageVideoPicker(context, callback);
        } else {
            launchImageVideoBasicPicker(context, callback);
        }
    }

    public static void dispatchGifPicker(Context context, PickResultCallback callback) {
        if (useNewPicker) {
            launchGifPicker(context, callback);
        } else {
            launchGifBasicPicker(context, callback);
        }
    }

    public static void dispatchImagePicker(Context context, PickResultCallback callback) {
        if (useNewPicker) {
            launchImageAlbum(context, callback);
        } else {
            launchImageBasicPicker(context, callback);
        }
    }

    public static void dispatchVideoPicker(Context context, PickResultCallback callback) {
        if (useNewPicker) {
            launchVideoPicker(context, callback);
        } else {
            launchVideoBasicPicker(context, callback);
        }
    }

    /**
     * Reads audioWithRecorder, itemLimit and audioFiles as they stand at call time. Results are
     * reported as PICK_AUDIO whether or not the recorder was used, and the album selection is left
     * untouched.
     */
    public static void launchAudioPicker(Context context, PickResultCallback callback) {
        AudioRequest request = PickerFactory.audio(context).latest();
        request
                .withRecorder(audioWithRecorder)
                .itemLimit(itemLimit)
                .selectedFiles(audioFiles)
                .widget(
                        Widget
                                .newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyAudioRecorderPicked(callback, result))
                .onError(error -> notifyAudioRecorderError(callback, error))
                .start();
    }


    /**
     * Basic audio request: no item limit and no preselection, only the recorder flag and the
     * widget colors.
     */
    public static void launchAudioPickerLegacy(Context context, PickResultCallback callback) {
        BasicAudioRequest request = PickerFactory.audio(context).basic();
        request
                .withRecorder(audioWithRecorder)
                .widget(
                        Widget
                                .newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyAudioPicked(callback, result))
                .onError(error -> notifyAudioPickerError(callback, error))
                .start();
    }

    /**
     * Latest document request carrying edit, group, filter, mentions, limit, preview, folder,
     * preselection and size settings. Its notify methods do not clear AlbumActivity.selectedFiles.
     */
    public static void launchDocumentsPicker(Context context, PickResultCallback callback) {
        DocumentRequest request = PickerFactory.document(context).latest();
        request
                .allowEdit(allowEdit)
                .groupDetails(groupDetails)
                .filter(filter)
                .mentionedUsers(mentionedUsers)
                .itemLimit(itemLimit)
                .showPreview(showPreview)
                .showFolder(showFolder)
                .selectedFiles(docFiles)
                .maxFileSize(maxFileSize)
                .widget(
                        Widget
                                .newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyDocumentsPicked(callback, result))
                .onError(error -> notifyDocumentError(callback, error))
                .start();
    }

    /**
     * Differs from launchDocumentsPicker in taking the item cap from documentLimit and in sending
     * no filter or mentionedUsers.
     */
    public static void launchDocumentsPickerWithLimit(Context context, int documentLimit, PickResultCallback callback) {
        DocumentRequest request = PickerFactory.document(context).latest();
        request
                .allowEdit(allowEdit)
                .groupDetails(groupDetails)
                .itemLimit(documentLimit)
                .showPreview(showPreview)
                .showFolder(showFolder)
                .selectedFiles(docFiles)
                .maxFileSize(maxFileSize)
                .widget(
                        Widget
                                .newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyLimitedDocumentsPicked(callback, result))
                .onError(error -> notifyLimitedDocumentError(callback, error))
                .start();
    }

    /**
     * Only the size limit and widget colors are passed. Limits, preselection and preview settings
     * do not reach the basic document request.
     */
    public static void launchBasicDocumentPicker(Context context, PickResultCallback callback) {
        BasicDocumentRequest request = PickerFactory.document(context).basic();
        request
                .maxFileSize(maxFileSize)
                .widget(
                        Widget
                                .newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyBasicDocumentsPicked(callback, result))
                .onError(error -> notifyBasicDocumentError(callback, error))
                .start();
    }

    /**
     * Reached only from the RECORDER case. It has no basic variant and does not read useNewPicker.
     * Results are tagged RECORDER.
     */
    public static void launchRecorder(Context context, PickResultCallback callback) {
        RecorderRequest request = PickerFactory.recorder(context);
        request
                .widget(
                        Widget
                                .newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyRecorderPicked(callback, result))
                .onError(error -> notifyRecorderError(callback, error))
                .start();
    }

    /**
     * Latest image-video request. Unlike its basic counterpart, it also sends itemLimit and
     * albumFiles as the preselection.
     */
    public static void launchImageVideoPicker(Context context, PickResultCallback callback) {
        ImageVideoRequest request = PickerFactory.imageVideo(context).latest();
        request
                .selectionLimit(selectionLimit)
                .allowEdit(allowEdit)
                .filter(filter)
                .mentionedUsers(mentionedUsers)
                .allowMultiple(allowMultiple)
                .showPreview(showPreview)
                .showTitle(showTitle)
                .itemLimit(itemLimit)
                .selectedFiles(albumFiles)
                .widget(
                        Widget.newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyImageVideoPicked(callback, result))
                .onError(error -> notifyImageVideoError(callback, error))
                .start();
    }

    /**
     * Latest image request. It is the only image-side launcher besides the basic image one that
     * sends groupDetails.
     */
    public static void launchImageAlbum(Context context, PickResultCallback callback) {
        AlbumRequest request = PickerFactory.image(context).latest();
        request
                .selectionLimit(selectionLimit)
                .allowEdit(allowEdit)
                .filter(filter)
                .mentionedUsers(mentionedUsers)
                .groupDetails(groupDetails)
                .allowMultiple(allowMultiple)
                .showPreview(showPreview)
                .showTitle(showTitle)
                .itemLimit(itemLimit)
                .selectedFiles(albumFiles)
                .widget(
                        Widget.newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyImagePicked(callback, result))
                .onError(error -> notifyImageError(callback, error))
                .start();
    }

    /**
     * Carries selection and display settings but no item limit or preselection. Results are still
     * tagged IMAGE_VIDEO.
     */
    public static void launchImageVideoBasicPicker(Context context, PickResultCallback callback) {
        BasicImageVideoRequest request = PickerFactory.imageVideo(context).basic();
        request
                .selectionLimit(selectionLimit)
                .allowEdit(allowEdit)
                .filter(filter)
                .mentionedUsers(mentionedUsers)
                .allowMultiple(allowMultiple)
                .showPreview(showPreview)
                .showTitle(showTitle)
                .widget(
                        Widget
                                .newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyImageVideoBasicPicked(callback, result))
                .onError(error -> notifyImageVideoBasicError(callback, error))
                .start();
    }

    /**
     * Latest video request. It sends groupDetails, itemLimit and albumFiles but not filter,
     * mentionedUsers or showPreview.
     */
    public static void launchVideoPicker(Context context, PickResultCallback callback) {
        VideoRequest request = PickerFactory.video(context).latest();
        request
                .selectionLimit(selectionLimit)
                .allowEdit(allowEdit)
                .groupDetails(groupDetails)
                .allowMultiple(allowMultiple)
                .showTitle(showTitle)
                .itemLimit(itemLimit)
                .selectedFiles(albumFiles)
                .widget(
                        Widget
                                .newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyVideoPicked(callback, result))
                .onError(error -> notifyVideoError(callback, error))
                .start();
    }

    /**
     * Basic video request. It sends filter and mentionedUsers, which the latest video request
     * omits, but no item limit or preselection.
     */
    public static void launchVideoBasicPicker(Context context, PickResultCallback callback) {
        BasicVideoRequest request = PickerFactory.video(context).basic();
        request
                .selectionLimit(selectionLimit)
                .allowEdit(allowEdit)
                .filter(filter)
                .mentionedUsers(mentionedUsers)
                .allowMultiple(allowMultiple)
                .showTitle(showTitle)
                .widget(
                        Widget
                                .newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyVideoBasicPicked(callback, result))
                .onError(error -> notifyVideoBasicError(callback, error))
                .start();
    }

    /**
     * Latest GIF request. Only the item limit, preselection and widget colors are set.
     */
    public static void launchGifPicker(Context context, PickResultCallback callback) {
        GifRequest request = PickerFactory.gif(context).latest();
        request
                .itemLimit(itemLimit)
                .selectedFiles(albumFiles)
                .widget(
                        Widget
                                .newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyGifPicked(callback, result))
                .onError(error -> notifyGifError(callback, error))
                .start();
    }

    /**
     * Basic GIF request configured with the widget colors alone.
     */
    public static void launchGifBasicPicker(Context context, PickResultCallback callback) {
        BasicGifRequest request = PickerFactory.gif(context).basic();
        request
                .widget(
                        Widget
                                .newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyGifBasicPicked(callback, result))
                .onError(error -> notifyGifBasicError(callback, error))
                .start();
    }

    /**
     * Basic image request. It mirrors the latest one but without itemLimit or albumFiles.
     */
    public static void launchImageBasicPicker(Context context, PickResultCallback callback) {
        BasicImageRequest request = PickerFactory.image(context).basic();
        request
                .selectionLimit(selectionLimit)
                .allowEdit(allowEdit)
                .filter(filter)
                .mentionedUsers(mentionedUsers)
                .groupDetails(groupDetails)
                .allowMultiple(allowMultiple)
                .showPreview(showPreview)
                .showTitle(showTitle)
                .widget(
                        Widget
                                .newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyImageBasicPicked(callback, result))
                .onError(error -> notifyImageBasicError(callback, error))
                .start();
    }

    /**
     * Opens the given files in a preview-only album. albumFiles gets a copy of selectedImages,
     * while AlbumActivity.selectedFiles points at the caller's list itself. The allowEdit and
     * groupDetails parameters shadow the statics of the same name; allowMultiple, filter,
     * mentionedUsers and showTitle come from the statics.
     */
    public static void launchAlbum(Context context, int fromDestination, boolean allowEdit, GroupDetails groupDetails, ArrayList<AlbumFile> selectedImages, PickResultCallback callback) {
        // A new list, so later changes to albumFiles do not alter the caller's selectedImages.
        albumFiles = new ArrayList<>();
        albumFiles.addAll(selectedImages);
        AlbumActivity.selectedFiles = selectedImages;
        // Overwrites the three color statics with the app's theme map on every call, including
        // colors a shared-file caller set just before.
        HashMap<String, String> themeColors = ButtonStyler.getThemeColors(context);
        MediaPicker.applyThemeColors(themeColors);
        SelectedMediaRequest request = PickerFactory.album(context);
        // selectionMode(1) and previewOnly(true) are fixed here. fromDestination and the
        // preselection come from the arguments.
        request
                .allowEdit(allowEdit)
                .filter(filter)
                .mentionedUsers(mentionedUsers)
                .groupDetails(groupDetails)
                .allowMultiple(allowMultiple)
                .selectionMode(1)
                .showTitle(showTitle)
                .previewOnly(true)
                .fromDestination(fromDestination)
                .selectedFiles(albumFiles)
                .widget(
                        Widget.newBuilder(context)
                                .title(title)
                                .toolbarColor(Color.parseColor(toolbarColor))
                                .statusBarColor(Color.parseColor(statusBarColor))
                                .titleColor(Color.parseColor(toolbarTextColor))
                                .build()
                )
                .onResult(result -> notifyAlbumPicked(callback, result))
                .onError(error -> notifyAlbumError(callback, error))
                .start();
    }

    /**
     * Empties the shared list in place rather than replacing it, so any other holder of the same
     * list object sees it emptied too. A null or already-empty list is left as it is.
     */
    public static void clearSelectedImages() {
        if (AlbumActivity.selectedFiles != null && !AlbumActivity.selectedFiles.isEmpty()) {
            AlbumActivity.selectedFiles.clear();
        }
    }

    /**
     * The callback runs before the clear, so while it runs AlbumActivity.selectedFiles still holds
     * the picked entries. Once it returns they are gone.
     */
    public static void notifyImagePicked(PickResultCallback callback, ArrayList albumFiles) {
        if (callback != null) {
            callback.onSuccess(MediaType.IMAGE, albumFiles);
        }
        clearSelectedImages();
    }

    /**
     * Errors clear the shared selection as well, so the next album pick starts empty even after a
     * failure.
     */
    public static void notifyImageError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
        clearSelectedImages();
    }

    /**
     * Same forward-then-clear order as notifyImagePicked, with the result tagged IMAGE_VIDEO.
     */
    public static void notifyImageVideoPicked(PickResultCallback callback, ArrayList albumFiles) {
        if (callback != null) {
            callback.onSuccess(MediaType.IMAGE_VIDEO, albumFiles);
        }
        clearSelectedImages();
    }

    public static void notifyImageVideoError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
        clearSelectedImages();
    }

    /**
     * The basic image-video flow reports the same IMAGE_VIDEO tag as the latest one, so callers
     * cannot tell the two apart from the tag.
     */
    public static void notifyImageVideoBasicPicked(PickResultCallback callback, ArrayList albumFiles) {
        if (callback != null) {
            callback.onSuccess(MediaType.IMAGE_VIDEO, albumFiles);
        }
        clearSelectedImages();
    }

    public static void notifyImageVideoBasicError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
        clearSelectedImages();
    }

    /**
     * Tags video results as VIDEO, then clears the shared album selection.
     */
    public static void notifyVideoPicked(PickResultCallback callback, ArrayList albumFiles) {
        if (callback != null) {
            callback.onSuccess(MediaType.VIDEO, albumFiles);
        }
        clearSelectedImages();
    }

    public static void notifyVideoError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
        clearSelectedImages();
    }

    /**
     * The basic video results get the same VIDEO tag and the same clearing as the latest flow.
     */
    public static void notifyVideoBasicPicked(PickResultCallback callback, ArrayList albumFiles) {
        if (callback != null) {
            callback.onSuccess(MediaType.VIDEO, albumFiles);
        }
        clearSelectedImages();
    }

    public static void notifyVideoBasicError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
        clearSelectedImages();
    }

    /**
     * Tags GIF results as GIF. The basic GIF notifier below behaves the same way.
     */
    public static void notifyGifPicked(PickResultCallback callback, ArrayList albumFiles) {
        if (callback != null) {
            callback.onSuccess(MediaType.GIF, albumFiles);
        }
        clearSelectedImages();
    }

    public static void notifyGifError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
        clearSelectedImages();
    }

    public static void notifyGifBasicPicked(PickResultCallback callback, ArrayList albumFiles) {
        if (callback != null) {
            callback.onSuccess(MediaType.GIF, albumFiles);
        }
        clearSelectedImages();
    }

    public static void notifyGifBasicError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
        clearSelectedImages();
    }

    public static void notifyImageBasicPicked(PickResultCallback callback, ArrayList albumFiles) {
        if (callback != null) {
            callback.onSuccess(MediaType.IMAGE, albumFiles);
        }
        clearSelectedImages();
    }

    public static void notifyImageBasicError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
        clearSelectedImages();
    }

    /**
     * Completes launchAlbum. The shared-file callbacks pass through here, so for them the
     * selection is cleared twice.
     */
    public static void notifyAlbumPicked(PickResultCallback callback, ArrayList albumFiles) {
        if (callback != null) {
            callback.onSuccess(MediaType.IMAGE_VIDEO, albumFiles);
        }
        clearSelectedImages();
    }

    public static void notifyAlbumError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
        clearSelectedImages();
    }

    /**
     * Unlike the album-based notifiers, this and the audio and document notifiers below do not
     * call clearSelectedImages.
     */
    public static void notifyRecorderPicked(PickResultCallback callback, ArrayList albumFiles) {
        if (callback != null) {
            callback.onSuccess(MediaType.RECORDER, albumFiles);
        }
    }

    public static void notifyRecorderError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Reports PICK_AUDIO even when the recorder was offered or used, so the tag does not say how
     * the audio was obtained.
     */
    public static void notifyAudioRecorderPicked(PickResultCallback callback, ArrayList albumFiles) {
        if (callback != null) {
            callback.onSuccess(MediaType.PICK_AUDIO, albumFiles);
        }
    }

    public static void notifyAudioRecorderError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * All three document notifiers, latest, limited and basic, report DOCUMENTS and leave
     * AlbumActivity.selectedFiles alone.
     */
    public static void notifyDocumentsPicked(PickResultCallback callback, ArrayList files) {
        if (callback != null) {
            callback.onSuccess(MediaType.DOCUMENTS, files);
        }
    }

    public static void notifyDocumentError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    public static void notifyLimitedDocumentsPicked(PickResultCallback callback, ArrayList files) {
        if (callback != null) {
            callback.onSuccess(MediaType.DOCUMENTS, files);
        }
    }

    public static void notifyLimitedDocumentError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    public static void notifyBasicDocumentsPicked(PickResultCallback callback, ArrayList files) {
        if (callback != null) {
            callback.onSuccess(MediaType.DOCUMENTS, files);
        }
    }

    public static void notifyBasicDocumentError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Completes the basic audio flow with the same PICK_AUDIO tag as the latest audio picker.
     */
    public static void notifyAudioPicked(PickResultCallback callback, ArrayList files) {
        if (callback != null) {
            callback.onSuccess(MediaType.PICK_AUDIO, files);
        }
    }

    public static void notifyAudioPickerError(PickResultCallback callback, String error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}
