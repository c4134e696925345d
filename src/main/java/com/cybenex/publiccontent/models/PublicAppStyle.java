/*
 * Holds a tenant's public-site theme, about text and language list, and carries them between
 * Android components as a Parcel. The outer class and the nested Theme each write their fields in
 * a fixed order and read them back in that same order in their protected Parcel constructors,
 * which their CREATORs call. Theme and languages go through writeValue, which tags each value with
 * its type, so either may be null and comes back as null.
 */
package com.cybenex.publiccontent.models;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/** The look and languages of a tenant's public content site. */
public class PublicAppStyle implements Parcelable {

    private Theme theme;
    private String about;
    private ArrayList<PublicLanguage> languages;

    public PublicAppStyle() {
    }

    public Theme getTheme() {
        return theme;
    }

    public String getAbout() {
        return about;
    }

    public ArrayList<PublicLanguage> getLanguages() {
        return languages;
    }

    protected PublicAppStyle(Parcel in) {
        // readValue returns whatever type was tagged on write; this cast holds only while
        // writeToParcel writes a Theme or null first.
        theme = (Theme) in.readValue(PublicAppStyle.class.getClassLoader());
        about = in.readString();
        // Unchecked cast: the list is rebuilt from the type tags writeValue stored, and each
        // PublicLanguage element is found through the class loader given here.
        languages = (ArrayList<PublicLanguage>) in.readValue(PublicAppStyle.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: theme, about, languages. Reordering one side
        // alone misreads every field after the change.
        dest.writeValue(theme);
        dest.writeString(about);
        dest.writeValue(languages);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    public static final Creator<PublicAppStyle> CREATOR = new Creator<PublicAppStyle>() {
        @Override
        public PublicAppStyle createFromParcel(Parcel in) {
            return new PublicAppStyle(in);
        }

        @Override
        public PublicAppStyle[] newArray(int size) {
            return new PublicAppStyle[size];
        }
    };

    /** Toolbar colours and logo of the public site. */
    public static class Theme implements Parcelable {

        /**
         * Colours stay as the strings received; nothing here parses or checks them.
         */
        private String backgroundColor;
        private String textColor;
        private String logoUrl;

        public Theme() {
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        /**
         * Reads in the order writeToParcel writes; a null string comes back as null.
         */
        protected Theme(Parcel in) {
            backgroundColor = in.readString();
            textColor = in.readString();
            logoUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(backgroundColor);
            dest.writeString(textColor);
            dest.writeString(logoUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Theme> CREATOR = new Creator<Theme>() {
            @Override
            public Theme createFromParcel(Parcel in) {
                return new Theme(in);
            }

            @Override
            public Theme[] newArray(int size) {
                return new Theme[size];
            }
        };
    }
}
