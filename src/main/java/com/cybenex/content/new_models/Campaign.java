package com.cybenex.content.new_models;

/** A milestone campaign, listed as a search filter. */
public class Campaign {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
