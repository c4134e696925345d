/*
 * Pairs a file name with the signed URL for it, as a plain bean whose setters accept any value,
 * null included.
 */
package signedurl;

/** A signed URL for one file name. */
public class SignedUrl {
    private String fileName;
    private String url;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
