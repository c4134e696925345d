package channeljoin;

/** Body of a request to join a closed social channel. */
public class JoinChannelRequest {
    private int channelId;
    private String message;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
