package downloader;

/** Downloads a URL into a file, reporting to a Listener. */
public interface Downloader {

    void download(String url, String destinationPath);

    /** Progress, failure and the finished file of a download. */
    interface Listener {
        void onDownloadSuccess(String url, String destinationFilePath);

        void onError(Exception e);

        void onProgress(int progress, int progressMax);
    }
}
