/*
 * Targets one characteristic within a service and turns its notifications on or off through
 * enable.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

public class ICBlePSetNotifyModel extends ICBlePBaseModel {
    public String service;
    public String characteristic;
    public boolean enable;
}
