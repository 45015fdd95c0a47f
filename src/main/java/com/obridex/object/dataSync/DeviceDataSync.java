/*
 * Binds BaseDataSync to Device from the object package, not a database entity.
 */
package com.obridex.object.dataSync;

import com.obridex.object.Device;

public class DeviceDataSync extends BaseDataSync<Device> {
}
