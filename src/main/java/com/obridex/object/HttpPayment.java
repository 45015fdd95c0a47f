/*
 * Write-only request body: every field has only a setter, so its values leave this object only
 * through serialization.
 */
package com.obridex.object;

/**
 * A store purchase sent to the server; jsonData is the purchase's original JSON.
 */
public class HttpPayment {
    private String token;
    private String jsonData;
    private String orderId;
    private String productId;
    /**
     * A plain long, unlike the Date fields of User and Device.
     */
    private long purchaseTime;
    private boolean isAutoRenewing;

    public void setToken(String token) {
        this.token = token;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        isAutoRenewing = autoRenewing;
    }
}
