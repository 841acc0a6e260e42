/*
 * Carries bytes received from a characteristic, with its service and property bits.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

public class ICBleUReadDataModel extends ICBleUBaseModel {
    public String service;
    public ICBleCharacteristicModel characteristic;
    public byte[] data;
}
