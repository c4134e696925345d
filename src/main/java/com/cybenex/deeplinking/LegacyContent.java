package com.cybenex.deeplinking;

/** The current content id for a link from an older app version. */
public class LegacyContent {
    private int id;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
