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

    public UserData getUser() {
        return user;
    }

    public int getRsvpStatus() {
        return rsvpStatus;
    }

    public int getAttendeeCount() {
        return attendeeCount;
    }

    public int getGuestCount() {
        return guestCount;
    }
}
