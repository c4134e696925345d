package filecopy;

import com.cybenex.hemediapicker.album.AlbumFile;

/** What a file copy is for: the picked file the copy replaces, or null when the copies become new files. */
public class FileCopyParams {
    private final AlbumFile albumFile;

    public FileCopyParams(AlbumFile albumFile) {
        this.albumFile = albumFile;
    }

    public AlbumFile getAlbumFile() {
        return albumFile;
    }
}
