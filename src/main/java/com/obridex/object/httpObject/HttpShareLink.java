/*
 * Write-only request body of an account id and a token; setters only.
 */
package com.obridex.object.httpObject;

public class HttpShareLink {
    private String accountId;
    private String token;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
