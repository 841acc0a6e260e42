/*
 * Lists the characteristics found under one service; the same class carries mtuSize when the MTU
 * changes.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import java.util.List;

/**
 * 发现的特征, 也用于MTU改变
 */
public class ICBleUScanCharacteristicModel extends ICBleUBaseModel {
    public String service;
    public List<ICBleCharacteristicModel> characteristics;
    public int mtuSize;
}
