/*
 * Read-only reply entry: no setters, so email and both flags come only from parsing, and the flags
 * default to false.
 */
package com.obridex.object.httpObject;

/**
 * One user an account is shared with.
 */
public class HttpShareToUserListResponse {
    private String email;
    private boolean isBlocked;
    private boolean isAdmin;

    public String getEmail() {
        return email;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public boolean isAdmin() {
        return isAdmin;
    }
}
