/*
 * Describes a scanned device: its address, connect or broadcast communication, and its sub-type
 * and protocol numbers.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * 扫描到的设备, 字段取自广播
 */
public class ICBleUScanDeviceModel extends ICBleUBaseModel {
    public String macAddr;
    public ICConstant.ICDeviceCommunicationType communication_type;
    public int deviceSubType;
    public int protocol_ver;
}
