package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;

/** Loads remote or local images into views through Glide. */
public final class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** Shows the placeholder while loading and when the image cannot be had. */
    public void load(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /** Loads an animated GIF (or a still image) with a placeholder. */
    public void loadGif(Context context, String url, ImageView imageView, int placeholder) {
        if (url != null && url.toLowerCase(java.util.Locale.ROOT).endsWith(".gif")) {
            Glide.with(context).asGif().load(url).placeholder(placeholder).error(placeholder).into(imageView);
        } else {
            load(context, url, imageView, placeholder);
        }
    }

    /** Decodes the image into a bitmap handed to the target. */
    public void loadBitmap(Context context, String url, CustomTarget<Bitmap> target) {
        Glide.with(context).asBitmap().load(url).into(target);
    }
}
