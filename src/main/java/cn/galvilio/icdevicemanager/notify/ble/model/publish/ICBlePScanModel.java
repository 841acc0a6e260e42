/*
 * Parameters for scanning or discovery: services collects service identifiers, and setService
 * picks one service along with the characteristics wanted under it.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描设备, 或发现服务/特征的参数
 */
public class ICBlePScanModel extends ICBlePBaseModel {
    public ICBlePScanType type;
    public List<String> services = new ArrayList<>();
    public String service;
    public List<String> characteristics = new ArrayList<>();

    public void addServices(List<String> services) {
        // Appends and keeps duplicates; a null list throws NullPointerException.
        this.services.addAll(services);
    }

    public void setService(String service, List<String> characteristics) {
        this.service = service;
        // Stores the caller's list itself, not a copy, replacing the initial empty list.
        this.characteristics = characteristics;
    }

    public enum ICBlePScanType {
        ICBlePScanTypeScanDevice
    }
}
