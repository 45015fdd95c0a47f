/*
 * Result of registering a shared account. It returns the shared Account and its Transactions, a
 * serverUpdatedAt timestamp and an owner email string. It also carries four state flags: blocked,
 * share-to-user deleted, share-link deleted and share-link expired. Everything stays null, false
 * or 0 until set.
 */
package com.obridex.object.httpObject;

import com.obridex.database.entity.Account;
import com.obridex.database.entity.Transaction;

import java.util.List;

public class HttpRegisterShareAccountResponse {
    /**
     * Holds a single Account entity, not a list, unlike the sync response.
     */
    private Account account;
    private List<Transaction> transactionList;
    /**
     * Like the other flags below, this defaults to false, so a response that never sets it reads
     * as not blocked.
     */
    private boolean isBlocked;
    /**
     * Has the same name as the serverUpdatedAt field in HttpRegisterShareAccountUploadData, so the
     * value can be carried across into the next upload.
     */
    private long serverUpdatedAt;
    private String ownerEmail;
    /**
     * This flag and the two after it are separate booleans, so several can be true at once;
     * callers must check each one instead of assuming only one applies.
     */
    private boolean isShareToUserDeleted;
    private boolean isShareLinkDeleted;
    private boolean isShareLinkExpired;
    private String shareLinkId;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public List<Transaction> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(List<Transaction> transactionList) {
        this.transactionList = transactionList;
    }

    /**
     * The getter and setter drop the field's is prefix, as do the accessors of the other three
     * flags.
     */
    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public long getServerUpdatedAt() {
        return serverUpdatedAt;
    }

    public void setServerUpdatedAt(long serverUpdatedAt) {
        this.serverUpdatedAt = serverUpdatedAt;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public boolean isShareToUserDeleted() {
        return isShareToUserDeleted;
    }

    public void setShareToUserDeleted(boolean shareToUserDeleted) {
        isShareToUserDeleted = shareToUserDeleted;
    }

    public boolean isShareLinkDeleted() {
        return isShareLinkDeleted;
    }

    public void setShareLinkDeleted(boolean shareLinkDeleted) {
        isShareLinkDeleted = shareLinkDeleted;
    }

    public boolean isShareLinkExpired() {
        return isShareLinkExpired;
    }

    public void setShareLinkExpired(boolean shareLinkExpired) {
        isShareLinkExpired = shareLinkExpired;
    }

    public String getShareLinkId() {
        return shareLinkId;
    }

    public void setShareLinkId(String shareLinkId) {
        this.shareLinkId = shareLinkId;
    }
}
