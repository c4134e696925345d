/*
 * Carries one key/value pair of a profile edit with its id and a default-value flag; the value is
 * typed as Object, so a value of any type can be set.
 */
package com.cybenex.settings.models;

/** One changed profile attribute in an edit-profile request. */
public class EditProfileAttribute {
    private int id;
    private String key;
    private Object value;
    private boolean defaultValue;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}
