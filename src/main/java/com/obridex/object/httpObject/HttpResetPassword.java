/*
 * Holds a change-password token and the new password as two plain strings, each null until set.
 */
package com.obridex.object.httpObject;

public class HttpResetPassword {
    private String changePasswordToken;
    private String password;

    public String getChangePasswordToken() {
        return changePasswordToken;
    }

    public void setChangePasswordToken(String changePasswordToken) {
        this.changePasswordToken = changePasswordToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
