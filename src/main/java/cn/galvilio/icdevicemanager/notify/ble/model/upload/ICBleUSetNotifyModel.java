/*
 * Confirms a notification setting on one characteristic of a service.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

public class ICBleUSetNotifyModel extends ICBleUBaseModel {
    public String service;
    public ICBleCharacteristicModel characteristic;
}
