/*
 * A mutable holder for the fields of a request for signed upload URLs: a guid, type, module,
 * category, media and content types, and the list of file names. Each value is set separately and
 * kept as given, and any field never set stays null.
 */
package upload;

import java.util.List;

/** Body that asks for signed upload URLs for a set of file names. */
public class UploadRequest {
    private String guid;
    private String type;
    private String module;
    private String category;
    private String mediaType;
    private String contentType;
    /**
     * Stored by reference, so changes made to the list after setFileNames show through
     * getFileNames.
     */
    private List<String> fileNames;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }
}
