package com.cybenex.hemediapicker.album.api.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/** The look of the media picker screens: title and the colours of the bars. */
public class Widget implements Parcelable {
    private String title;
    private int titleColor;
    private int statusBarColor;
    private int toolBarColor;
    private int navigationBarColor;

    private Widget(Builder builder) {
        title = builder.title;
        titleColor = builder.titleColor;
        statusBarColor = builder.statusBarColor;
        toolBarColor = builder.toolBarColor;
        navigationBarColor = builder.navigationBarColor;
    }

    protected Widget(Parcel in) {
        title = in.readString();
        titleColor = in.readInt();
        statusBarColor = in.readInt();
        toolBarColor = in.readInt();
        navigationBarColor = in.readInt();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getToolBarColor() {
        return toolBarColor;
    }

    public int getNavigationBarColor() {
        return navigationBarColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(titleColor);
        dest.writeInt(statusBarColor);
        dest.writeInt(toolBarColor);
        dest.writeInt(navigationBarColor);
    }

    public static final Creator<Widget> CREATOR = new Creator<Widget>() {
        @Override
        public Widget createFromParcel(Parcel in) {
            return new Widget(in);
        }

        @Override
        public Widget[] newArray(int size) {
            return new Widget[size];
        }
    };

    /** Builds a Widget; unset colours are black bars with a white title. */
    public static class Builder {
        private String title = "";
        private int titleColor = Color.WHITE;
        private int statusBarColor = Color.BLACK;
        private int toolBarColor = Color.BLACK;
        private int navigationBarColor = Color.BLACK;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder statusBarColor(int color) {
            this.statusBarColor = color;
            return this;
        }

        public Builder toolbarColor(int color) {
            this.toolBarColor = color;
            return this;
        }

        public Builder navigationBarColor(int color) {
            this.navigationBarColor = color;
            return this;
        }

        public Widget build() {
            return new Widget(this);
        }
    }
}
