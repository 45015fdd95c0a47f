package com.obridex.object;

/**
 * Where one device keeps its copy of a transaction image.
 */
public class ImageSubItem {
    private String deviceId;
    private String imagePath;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
