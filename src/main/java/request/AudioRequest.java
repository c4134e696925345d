package request;

import android.content.Context;

/** Pick audio clips (album screen). */
public class AudioRequest extends AudioFileRequest<AudioRequest> {

    public AudioRequest(Context context) {
        super(context);
    }
}
