package utils;

import java.io.File;

/** Sizes of local files, for the upload limits. */
public final class FileSizeUtils {
    private static final double BYTES_PER_MB = 1024.0 * 1024.0;

    private FileSizeUtils() {
    }

    /** The file's size in bytes, 0 when it does not exist. */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /** The file's size in megabytes (1 MB = 1024 x 1024 bytes). */
    public static double getSizeInMb(String path) {
        return getFileSize(path) / BYTES_PER_MB;
    }
}
