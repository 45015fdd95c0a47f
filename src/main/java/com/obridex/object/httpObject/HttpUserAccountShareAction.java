package com.obridex.object.httpObject;

/**
 * blockAction is a Constant.BlockAction value.
 */
public class HttpUserAccountShareAction {
    private String accountId;
    private String blockAction;
    private String email;
    private String token;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setBlockAction(String blockAction) {
        this.blockAction = blockAction;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
