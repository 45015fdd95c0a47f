/*
 * Write-only request body naming an account, a share link id and a token; setters only, and unset
 * fields stay null.
 */
package com.obridex.object.httpObject;

public class HttpShareToUserList {
    private String accountId;
    private String token;
    private String shareLinkId;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setShareLinkId(String shareLinkId) {
        this.shareLinkId = shareLinkId;
    }
}
