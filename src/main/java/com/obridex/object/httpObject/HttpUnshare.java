package com.obridex.object.httpObject;

public class HttpUnshare {
    private String shareLinkId;
    private String token;

    public void setShareLinkId(String shareLinkId) {
        this.shareLinkId = shareLinkId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
