/*
 * Read-only reply wrapper; deviceList has no setter and is null unless parsing fills it.
 */
package com.obridex.object.httpObject;

import com.obridex.object.Device;

import java.util.List;

public class HttpDeviceList {
    private List<Device> deviceList;

    public List<Device> getDeviceList() {
        return deviceList;
    }
}
