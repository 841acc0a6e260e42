/*
 * Names where a completed write went; the settings test spots FFB4 writes through it.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

public class ICBleUWriteDataResultModel extends ICBleUBaseModel {
    public String service;
    public ICBleCharacteristicModel characteristic;
}
