/*
 * Wraps the reply to a send in three fields: a success flag that stays false when not set, a
 * message string, and the stored MessageHistory in data, which may be null.
 */
package com.cybenex.hechat.new_models;

/** The server's answer to a sent chat message. */
public class SendMessageResponse {
    private boolean success;
    private String message;
    private MessageHistory data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MessageHistory getData() {
        return data;
    }

    public void setData(MessageHistory data) {
        this.data = data;
    }
}
