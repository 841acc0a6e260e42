/*
 * Holds the Bluetooth power state, on or off, that a result reports.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

public class ICBleUStateModel extends ICBleUBaseModel {
    public ICConstant.ICBleState state;
}
