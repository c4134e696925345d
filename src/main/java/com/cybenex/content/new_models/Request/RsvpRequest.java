package com.cybenex.content.new_models.Request;

/** Body of rsvpToEvent: the answer (going, maybe, not going) and the number of guests. */
public class RsvpRequest {

    private int status;
    private int guestCount;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }
}
