/*
 * Holds one signal-strength reading; the tests expect -58 while connected.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

public class ICBleUReadRSSIModel extends ICBleUBaseModel {
    public int rssi;
}
