package com.cybenex.settings.models;

import com.google.gson.annotations.SerializedName;

/** A language the hub offers its content in. */
public class Language {
    private String code;
    private String name;
    @SerializedName("default")
    private boolean isDefault;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
