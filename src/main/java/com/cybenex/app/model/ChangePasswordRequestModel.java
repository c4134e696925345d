/*
 * Stores the current password and the new password twice, as three strings set through setters.
 * Nothing here compares password with confirmPassword or checks them in any way, and unset fields
 * stay null.
 */
package com.cybenex.app.model;

/** Body of the reset-password call. */
public class ChangePasswordRequestModel {
    private String currentPassword;
    private String password;
    private String confirmPassword;

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
