package com.obridex.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The unique index on account_id allows at most one share link row per account. AccountRepository
 * removes that row by account id when it deletes the account.
 */
@Entity(tableName = "sharelink",indices = {@Index(value = "account_id",unique = true)})
public class ShareLink {

    // Room assigns local_id on insert. sharelink_id is a separate string with no index.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "local_id")
    private long localId;
    @ColumnInfo(name = "account_id")
    private String accountId;
    @ColumnInfo(name = "owner_email")
    private String ownerEmail;
    @ColumnInfo(name = "sharelink_id")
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
