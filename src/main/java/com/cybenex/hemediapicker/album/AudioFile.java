package com.cybenex.hemediapicker.album;

import java.io.Serializable;

/** An audio clip picked or recorded for upload. */
public class AudioFile implements Serializable {

    private String name;
    private String path;
    private String mimeType;
    private long size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
