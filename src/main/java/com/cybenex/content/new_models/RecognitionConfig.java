/*
 * Holds the current user's recognition allowance. The three limits are boxed Integers that stay
 * null when no value is set, while canSubmit defaults to false.
 */
package com.cybenex.content.new_models;

/** The current user's recognition allowance. */
public class RecognitionConfig {

    private boolean canSubmit;
    private Integer availablePoints;
    private Integer availableSubmissions;
    private Integer maxUsers;

    /**
     * May return null. Callers must check before unboxing.
     */
    public Integer getAvailablePoints() {
        return availablePoints;
    }

    public Integer getAvailableSubmissions() {
        return availableSubmissions;
    }

    public Integer getMaxUsers() {
        return maxUsers;
    }

    public boolean canSubmit() {
        return canSubmit;
    }
}
