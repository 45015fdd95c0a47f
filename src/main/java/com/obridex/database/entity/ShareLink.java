package com.obridex.database.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The unique index on accountId allows at most one share link row per account. AccountRepository
 * removes that row by account id when it deletes the account.
 */
@Entity(indices = {@Index(value = "accountId",unique = true)})
public class ShareLink {

    // Room assigns localId on insert. shareLinkId is a separate string with no index.
    @PrimaryKey(autoGenerate = true)
    private long localId;
    private String accountId;
    private String ownerEmail;
    private String shareLinkId;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public String getShareLinkId() {
        return shareLinkId;
    }

    public void setShareLinkId(String shareLinkId) {
        this.shareLinkId = shareLinkId;
    }
}
