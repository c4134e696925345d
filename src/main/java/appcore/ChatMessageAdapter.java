package appcore;

import com.cybenex.hechat.new_models.Message;

/** Chat messages shown outside the chat screen; the host opens the chat of a tapped message. */
public final class ChatMessageAdapter {

    private ChatMessageAdapter() {
    }

    public interface OnMessageClickListener {
        void onMessageClick(Message message);
    }
}
