package com.obridex.object.httpObject;

/**
 * Share state of one shared account, from the sync reply.
 */
public class AccountShareStatus {
    private String accountId;
    private boolean isBlocked;
    private boolean isShareDeleted;

    public String getAccountId() {
        return accountId;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public boolean isShareDeleted() {
        return isShareDeleted;
    }
}
