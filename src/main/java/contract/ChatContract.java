package contract;

import com.cybenex.hechat.new_models.Message;

/** The screen that shows a chat list: a chat was tapped. */
public interface ChatContract {

    void onChatItemClick(Message message);
}
