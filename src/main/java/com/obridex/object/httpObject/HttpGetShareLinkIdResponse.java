/*
 * Holds two share-link id strings, shareLinkId and shareLinkIdTemp, with independent getters and
 * setters; each starts null.
 */
package com.obridex.object.httpObject;

public class HttpGetShareLinkIdResponse {
    private String shareLinkId;
    private String shareLinkIdTemp;

    public String getShareLinkId() {
        return shareLinkId;
    }

    public void setShareLinkId(String shareLinkId) {
        this.shareLinkId = shareLinkId;
    }

    public String getShareLinkIdTemp() {
        return shareLinkIdTemp;
    }

    public void setShareLinkIdTemp(String shareLinkIdTemp) {
        this.shareLinkIdTemp = shareLinkIdTemp;
    }
}
