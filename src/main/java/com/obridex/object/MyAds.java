/*
 * Mutable bean holding two ints, randInt and drawableId, and an appId string; until a setter runs,
 * the ints read 0 and appId reads null, so callers must not treat 0 as a chosen value.
 */
package com.obridex.object;

public class MyAds {

    private int randInt;
    private int drawableId;
    private String appId;

    public int getRandInt() {
        return randInt;
    }

    public void setRandInt(int randInt) {
        this.randInt = randInt;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
