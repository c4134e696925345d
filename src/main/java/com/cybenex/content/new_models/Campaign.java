package com.cybenex.content.new_models;

/** A milestone campaign, listed as a search filter. */
public class Campaign {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
