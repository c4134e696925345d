package request;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cybenex.hemediapicker.album.DocFile;

import java.io.File;

import files.FilePathResolver;

/** A request whose picks are documents, handed over as DocFiles. */
public abstract class DocFileRequest<R extends DocFileRequest<R>> extends MediaRequest<R, DocFile> {

    protected DocFileRequest(Context context) {
        super(context);
    }

    @Override
    protected String[] defaultMimeTypes() {
        return new String[]{"application/*", "text/*"};
    }

    @Override
    protected DocFile toFile(Context context, Uri uri) {
        DocFile file = new DocFile();
        String path = FilePathResolver.getLocalPath(context, uri, FilePathResolver.getFileName(context, uri));
        String type = context.getContentResolver().getType(uri);
        file.setUri(uri);
        file.setPath(path);
        file.setMimeType(type);
        // Derives the extension from the content's type, e.g. application/pdf gives pdf; it stays
        // null when the resolver reports no type or the map has no entry.
        file.setExtension(type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type));
        file.setChecked(true);
        // Name and size are set only when a local path exists; a null path leaves them unset.
        if (path != null) {
            file.setName(new File(path).getName());
            file.setSize(new File(path).length());
        }
        return file;
    }

    @Override
    protected String pathOf(DocFile file) {
        return file.getPath();
    }
}
