/*
 * Tracks one group of files through an upload: the caller sets the local file paths, and the
 * upload results (media ids, names, signed URLs) are stored back on the same object. Several
 * methods work on the same field: getType, getUploadType and getContentType all return
 * contentType, and getPaths and setPaths read and write filePaths. Lists are stored by reference,
 * not copied, except that setMediaIds builds a fresh list.
 */
package com.cybenex.content.new_models;

import java.util.ArrayList;
import java.util.List;
import media.UploadType;

/** One group of files to upload (gallery, image, video, attachment...) for a module, with what the upload returned. */
public class UploadMediaType {

    private UploadType contentType;
    private UploadType mediaType;
    private String name;
    private ArrayList<String> filePaths;
    private ArrayList<Integer> mediaIds;
    private ArrayList<String> mediaNames;
    private ArrayList<String> signedUrls;
    private int mediaId;
    private String mediaName;
    private String signedUrl;
    private String url;
    private String uploadedUrl;

    /**
     * Leaves mediaType null; the three-argument constructor is the one that sets a separate media
     * type.
     */
    public UploadMediaType(UploadType contentType, String name) {
        this.contentType = contentType;
        this.name = name;
    }

    public UploadMediaType(UploadType contentType, UploadType mediaType, String name) {
        this.contentType = contentType;
        this.mediaType = mediaType;
        this.name = name;
    }

    public UploadType getContentType() {
        return contentType;
    }

    public UploadType getMediaType() {
        return mediaType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(ArrayList<String> filePaths) {
        this.filePaths = filePaths;
    }

    public ArrayList<Integer> getMediaIds() {
        return mediaIds;
    }

    public void setMediaNames(ArrayList<String> mediaNames) {
        this.mediaNames = mediaNames;
    }

    public ArrayList<String> getSignedUrls() {
        return signedUrls;
    }

    public void setSignedUrls(ArrayList<String> signedUrls) {
        this.signedUrls = signedUrls;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public void setSignedUrl(String signedUrl) {
        this.signedUrl = signedUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUploadedUrl(String uploadedUrl) {
        this.uploadedUrl = uploadedUrl;
    }

    public UploadType getType() {
        return contentType;
    }

    public UploadType getUploadType() {
        return contentType;
    }

    public ArrayList<String> getPaths() {
        return filePaths;
    }

    public void setPaths(ArrayList<String> paths) {
        this.filePaths = paths;
    }

    /**
     * Replaces any earlier ids with a new list. Each element is turned into text and parsed, so 7
     * and "7" both give 7, while text that is not a plain integer, such as "7.0", throws
     * NumberFormatException. A null list throws NullPointerException.
     */
    public void setMediaIds(List<?> ids) {
        mediaIds = new ArrayList<>();
        for (Object id : ids) {
            mediaIds.add(Integer.valueOf(String.valueOf(id)));
        }
    }
}
