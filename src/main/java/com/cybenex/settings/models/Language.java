/*
 * Lists the languages the app offers, each with a locale code and a display name, and converts
 * them to and from JSON through the nested TypeAdapter that @JsonAdapter attaches to the enum.
 * Writing emits a code/name object. Reading keeps only the code and maps it back with fromCode, so
 * the name in the JSON never affects the result.
 */
package com.cybenex.settings.models;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/** A language the app's texts come in; the code is the locale tag, which is how the server names it. */
@JsonAdapter(Language.JsonForm.class)
public enum Language {
    ENGLISH("en", "English"),
    SPANISH("es", "Español"),
    FRENCH("fr", "Français"),
    GERMAN("de", "Deutsch"),
    PORTUGUESE("pt", "Português"),
    CHINESE_SIMPLIFIED("zh-Hans", "简体中文"),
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
        // Linear scan over the seven constants with a case-sensitive match, so "EN" or "zh-hans"
        // give null; a null code also gives null, because equals is called on the constant's own
        // code.
        for (Language language : values()) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return null;
    }

    /**
     * Returns the display name, so anything that shows the value through toString shows "Deutsch"
     * rather than "GERMAN".
     */
    @Override
    public String toString() {
        return name;
    }

    /** The server sends a language as {"code": .., "name": ..}; unknown codes read as null. */
    public static class JsonForm extends TypeAdapter<Language> {
        @Override
        public void write(JsonWriter out, Language language) throws IOException {
            if (language == null) {
                out.nullValue();
                return;
            }
            out.beginObject().name("code").value(language.code).name("name").value(language.name).endObject();
        }

        @Override
        public Language read(JsonReader in) throws IOException {
            // A JSON null has to be consumed with nextNull before returning, or the reader would
            // stay on that token.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String code = null;
            in.beginObject();
            while (in.hasNext()) {
                // Keys other than "code", such as "name", are skipped with skipValue to keep the
                // reader in step; if "code" is absent, code stays null and the result is null.
                if (in.nextName().equals("code")) {
                    code = in.nextString();
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
            return fromCode(code);
        }
    }
}
