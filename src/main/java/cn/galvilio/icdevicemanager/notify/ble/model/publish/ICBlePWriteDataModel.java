/*
 * Describes one write: the bytes, the service and characteristic they go to, and whether the write
 * expects a response.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

public class ICBlePWriteDataModel extends ICBlePBaseModel {
    public String service;
    public String characteristic;
    public byte[] data;
    public ICBlePWriteDataType type;

    public enum ICBlePWriteDataType {
        ICBlePWriteDataTypeWriteWithResponse,
        ICBlePWriteDataTypeWriteWithoutResponse
    }
}
