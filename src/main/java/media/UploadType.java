package media;

/** The module an upload belongs to and the kind of file within it; the value is sent to the server. */
public enum UploadType {
    CONTENT("content"),
    CONTENTCOMMENT("contentcomment"),
    SOCIALFEED("socialfeed"),
    CHAT("chat"),
    USER("user"),
    MEDIA_GALLERY("mediagallery"),
    IMAGE("image"),
    VIDEO("video"),
    ATTACHMENT("attachment"),
    DESCRIPTION("description");

    private final String value;

    UploadType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
