/*
 * Holds two fixed lists of MIME type strings in a class that cannot be instantiated.
 */
package yg;

/** The file types the document picker offers: chat takes any common file, post attachments take documents. */
public final class MimeTypes {
    /**
     * Nine document types: PDF, the legacy and OpenXML word-processing, spreadsheet and
     * presentation formats, plain text and CSV.
     */
    public static final String[] ATTACHMENT_MIME_Type = {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain",
            "text/csv"
    };

    public static final String[] ARR_MIME_Type = {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain",
            "text/csv",
            "application/zip",
            "image/*",
            "video/*",
            "audio/*"
    };

    private MimeTypes() {
    }
}
