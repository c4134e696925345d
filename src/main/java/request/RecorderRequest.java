package request;

import android.content.Context;

/** Record a new audio clip with the device's sound recorder. */
public class RecorderRequest extends AudioFileRequest<RecorderRequest> {

    public RecorderRequest(Context context) {
        super(context);
    }

    @Override
    public boolean isRecording() {
        return true;
    }
}
