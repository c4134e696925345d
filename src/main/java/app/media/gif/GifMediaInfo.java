package app.media.gif;

import com.giphy.sdk.core.models.Media;

import utils.MediaUtils;

/** The shape of a picked GIF (width over height of its original rendition), kept with the comment's GIF. */
public final class GifMediaInfo {
    private final float aspectRatio;

    private GifMediaInfo(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public static GifMediaInfo of(Media media) {
        return new GifMediaInfo(MediaUtils.getAspectRatio(media));
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}
