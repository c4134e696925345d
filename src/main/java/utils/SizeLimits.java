package utils;

import android.content.Context;

/** Upload size limits: images up to 20 MB, videos up to 100 MB (the picker's maxFileSize). */
public final class SizeLimits {
    public static final int MAX_SIZE = 100;
    public static final int maxImageSizeMb = 20;

    private SizeLimits() {
    }

    public static boolean isImageWithinLimit(Context context, String path) {
        return FileSizeUtils.getSizeInMb(path) <= maxImageSizeMb;
    }

    public static boolean isVideoWithinLimit(String path) {
        return FileSizeUtils.getSizeInMb(path) <= MAX_SIZE;
    }
}
