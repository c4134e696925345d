package com.cybenex.content.new_models.Request;

/** Body of the flag calls: the reason a post, comment or user is reported. */
public class FlagRequest {

    private String reason;
    private boolean flag;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
