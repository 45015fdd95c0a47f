/*
 * Upload body for a shared account: a token, the share link id it targets, the Transactions to
 * send and the serverUpdatedAt timestamp the sender holds.
 */
package com.obridex.object.httpObject;

import com.obridex.database.entity.Transaction;

import java.util.List;

public class HttpRegisterShareAccountUploadData {
    private String token;
    private String shareLinkId;
    /**
     * The setter keeps the caller's list by reference, so later changes to that list change what
     * is sent.
     */
    private List<Transaction> transactionList;
    /**
     * Defaults to 0 when unset; it has the same name as the serverUpdatedAt field in
     * HttpRegisterShareAccountResponse.
     */
    private long serverUpdatedAt;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getShareLinkId() {
        return shareLinkId;
    }

    public void setShareLinkId(String shareLinkId) {
        this.shareLinkId = shareLinkId;
    }

    public List<Transaction> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(List<Transaction> transactionList) {
        this.transactionList = transactionList;
    }

    public long getServerUpdatedAt() {
        return serverUpdatedAt;
    }

    public void setServerUpdatedAt(long serverUpdatedAt) {
        this.serverUpdatedAt = serverUpdatedAt;
    }
}
