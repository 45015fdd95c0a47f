/*
 * Both texts start as empty strings, so readers get "" rather than null until a setter runs; a
 * setter can still store null.
 */
package com.obridex.object;

/**
 * Title and signature printed on a single transaction.
 */
public class PrintSingleTransSetting {
    private String title = "";
    private String signature = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
