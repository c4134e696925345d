package picker;

import android.content.Context;
import android.widget.ImageView;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.util.ArrayList;

import imaging.ImageLoader;
import request.AlbumFileRequest;
import request.AlbumRequest;
import request.AudioRequest;
import request.BasicAudioRequest;
import request.BasicDocumentRequest;
import request.BasicGifRequest;
import request.BasicImageRequest;
import request.BasicImageVideoRequest;
import request.BasicVideoRequest;
import request.DocumentRequest;
import request.GalleryRequest;
import request.GifRequest;
import request.ImageVideoRequest;
import request.RecorderRequest;
import request.SelectedMediaRequest;
import request.VideoRequest;

/** Entry point of the media picker: a request per kind of media, in the newer ("latest") or plain ("basic") form. */
public final class PickerFactory {

    private static final PickerFactory INSTANCE = new PickerFactory();
    private final AlbumImageLoader imageLoader = new AlbumImageLoader();

    /** The two forms of a request for one kind of media. */
    public static final class Choice<L, B> {
        private final L latest;
        private final B basic;

        Choice(L latest, B basic) {
            this.latest = latest;
            this.basic = basic;
        }

        public L latest() {
            return latest;
        }

        public B basic() {
            return basic;
        }

        /** An image pick with these files ticked (the request of image(context)). */
        public CheckedAlbumRequest checkedList(ArrayList<AlbumFile> files) {
            return new CheckedAlbumRequest((AlbumFileRequest<?>) latest, files);
        }
    }

    /** Loads the pictures shown by the picker's screens. */
    public static final class AlbumImageLoader {
        public void load(ImageView imageView, String url) {
            ImageLoader.getInstance().load(imageView.getContext(), url, imageView);
        }
    }

    private PickerFactory() {
    }

    public static PickerFactory getInstance() {
        return INSTANCE;
    }

    public AlbumImageLoader getImageLoader() {
        return imageLoader;
    }

    public static Choice<AlbumRequest, BasicImageRequest> image(Context context) {
        return new Choice<>(new AlbumRequest(context), new BasicImageRequest(context));
    }

    public static Choice<ImageVideoRequest, BasicImageVideoRequest> imageVideo(Context context) {
        return new Choice<>(new ImageVideoRequest(context), new BasicImageVideoRequest(context));
    }

    public static Choice<VideoRequest, BasicVideoRequest> video(Context context) {
        return new Choice<>(new VideoRequest(context), new BasicVideoRequest(context));
    }

    public static Choice<GifRequest, BasicGifRequest> gif(Context context) {
        return new Choice<>(new GifRequest(context), new BasicGifRequest(context));
    }

    public static Choice<AudioRequest, BasicAudioRequest> audio(Context context) {
        return new Choice<>(new AudioRequest(context), new BasicAudioRequest(context));
    }

    public static Choice<DocumentRequest, BasicDocumentRequest> document(Context context) {
        return new Choice<>(new DocumentRequest(context), new BasicDocumentRequest(context));
    }

    public static RecorderRequest recorder(Context context) {
        return new RecorderRequest(context);
    }

    /** Adds to media already selected (images and videos). */
    public static SelectedMediaRequest album(Context context) {
        return new SelectedMediaRequest(context);
    }

    /** Shows media already picked, to take it or go back. */
    public static GalleryRequest gallery(Context context) {
        return new GalleryRequest(context);
    }
}
