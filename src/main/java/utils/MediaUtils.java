package utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;

import files.FilePathResolver;

/** Media picked from the system picker: its kind, its AlbumFile for upload, and GIF sizes. */
public final class MediaUtils {

    /** AlbumFile media types. */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private MediaUtils() {
    }

    public static boolean isVideo(Context context, Uri uri) {
        String type = mimeType(context, uri);
        return type != null && type.startsWith("video/");
    }

    /** An AlbumFile for the URI: a readable file path, the extension and image or video type. */
    public static AlbumFile toAlbumFile(Context context, Uri uri) {
        AlbumFile file = new AlbumFile();
        String path = FilePathResolver.getLocalPath(context, uri, FilePathResolver.getFileName(context, uri));
        file.setPath(path);
        file.setOriginalPath(path);
        file.setMediaType(isVideo(context, uri) ? TYPE_VIDEO : TYPE_IMAGE);
        String type = mimeType(context, uri);
        file.setExtension(type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type));
        return file;
    }

    /** Width over height of the GIF's original rendition (1 when unknown). */
    public static float getAspectRatio(Media media) {
        Image original = media.getImages() == null ? null : media.getImages().getOriginal();
        if (original == null || original.getHeight() == 0) {
            return 1f;
        }
        return original.getWidth() / (float) original.getHeight();
    }

    /** The URL of the GIF's original rendition. */
    public static String getMediaUrl(Media media) {
        return media.getImages().getOriginal().getGifUrl();
    }

    private static String mimeType(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
