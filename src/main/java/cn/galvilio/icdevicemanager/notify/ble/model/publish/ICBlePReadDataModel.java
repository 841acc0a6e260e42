/*
 * Names the service and characteristic, by identifier string, that a read request targets.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

public class ICBlePReadDataModel extends ICBlePBaseModel {
    public String service;
    public String characteristic;
}
