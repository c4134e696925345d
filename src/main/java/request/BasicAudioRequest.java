package request;

import android.content.Context;

/** Pick audio clips (plain screen). */
public class BasicAudioRequest extends AudioFileRequest<BasicAudioRequest> {

    public BasicAudioRequest(Context context) {
        super(context);
    }
}
