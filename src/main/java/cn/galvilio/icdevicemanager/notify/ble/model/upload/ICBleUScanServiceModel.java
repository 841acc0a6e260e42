/*
 * Lists the service identifiers discovered on a device.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import java.util.List;

public class ICBleUScanServiceModel extends ICBleUBaseModel {
    public List<String> services;
}
