/*
 * Write-only request body of a token and a password; setters only, no getters.
 */
package com.obridex.object.httpObject;

public class HttpChangePassword {
    private String token;
    private String password;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
