package listeners;

import com.cybenex.hechat.new_models.Message;

/** A chat screen's host: a chat was chosen to open, or an item of its list was chosen. */
public interface ScreenListener {

    void onChatSelected(Message message);

    void onItemSelected(int position);
}
