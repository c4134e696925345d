package com.cybenex.settings.models;

import com.google.gson.annotations.SerializedName;

/** A language the app's texts come in; the code is the locale tag (also how the server names it). */
public enum Language {
    @SerializedName("en")
    ENGLISH("en", "English"),
    @SerializedName("es")
    SPANISH("es", "Español"),
    @SerializedName("fr")
    FRENCH("fr", "Français"),
    @SerializedName("de")
    GERMAN("de", "Deutsch"),
    @SerializedName("pt")
    PORTUGUESE("pt", "Português"),
    @SerializedName("zh-Hans")
    CHINESE_SIMPLIFIED("zh-Hans", "简体中文"),
    @SerializedName("zh-Hant")
    CHINESE_TRADITIONAL("zh-Hant", "繁體中文");

    private final String code;
    private final String name;

    Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The language with exactly this code, or null. */
    public static Language fromCode(String code) {
        for (Language language : values()) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
