/*
 * Write-only request body of an email and a platform; setters only, no getters.
 */
package com.obridex.object.httpObject;

public class HttpForgotPassword {
    private String email;
    private String platform;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
