package com.cybenex.content.new_models.Request;

/** Body of the flag calls: the reason a post, comment or user is reported. */
public class FlagRequest {

    private String reason;
    private boolean flag;

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
