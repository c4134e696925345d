package com.cybenex.content.new_models;

import com.cybenex.base.model.UserData;

/** An RSVP of one user to an event, with the event's updated attendee counts. */
public class Attendee {

    private int id;
    private UserData user;
    private int rsvpStatus;
    private int attendeeCount;
    private int guestCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public int getRsvpStatus() {
        return rsvpStatus;
    }

    public void setRsvpStatus(int rsvpStatus) {
        this.rsvpStatus = rsvpStatus;
    }

    public int getAttendeeCount() {
        return attendeeCount;
    }

    public void setAttendeeCount(int attendeeCount) {
        this.attendeeCount = attendeeCount;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }
}
