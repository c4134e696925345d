package request;

import android.content.Context;
import android.net.Uri;

import com.cybenex.hemediapicker.album.AudioFile;

import java.io.File;

import files.FilePathResolver;

/** A request whose picks are audio clips, handed over as AudioFiles. */
public abstract class AudioFileRequest<R extends AudioFileRequest<R>> extends MediaRequest<R, AudioFile> {

    protected AudioFileRequest(Context context) {
        super(context);
    }

    @Override
    protected String[] defaultMimeTypes() {
        return new String[]{"audio/*"};
    }

    @Override
    protected AudioFile toFile(Context context, Uri uri) {
        AudioFile file = new AudioFile();
        // The path can be null, for example when no local copy is made; the file is still
        // returned, with its name and size left unset.
        String path = FilePathResolver.getLocalPath(context, uri, FilePathResolver.getFileName(context, uri));
        file.setPath(path);
        file.setMimeType(context.getContentResolver().getType(uri));
        if (path != null) {
            file.setName(new File(path).getName());
            file.setSize(new File(path).length());
        }
        return file;
    }

    @Override
    protected String pathOf(AudioFile file) {
        return file.getPath();
    }
}
