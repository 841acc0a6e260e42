/*
 * Identifies a device by its MAC address string; the getter returns the public field unchanged.
 */
package cn.galvilio.icdevicemanager.model.device;

/**
 * 设备, 以MAC地址标识
 */
public class ICDevice {
    public String macAddr;

    public String getMacAddr() {
        return macAddr;
    }
}
