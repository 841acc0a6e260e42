/*
 * Pairs a characteristic identifier with the property bits reported for it.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

public class ICBleCharacteristicModel {
    public String characteristic;
    /** ICBleCharacteristicProperty 按位组合 */
    public int property;
}
