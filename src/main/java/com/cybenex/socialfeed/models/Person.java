package com.cybenex.socialfeed.models;

/** A user offered in the mention suggestions of a post or comment editor. */
public class Person {

    private String firstName;
    private String lastName;
    private int id;
    private String imageUrl;

    public Person(String firstName, String lastName, int id, String imageUrl) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
