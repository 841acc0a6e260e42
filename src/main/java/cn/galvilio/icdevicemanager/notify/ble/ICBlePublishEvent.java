/*
 * Carries one request down to the Bluetooth layer: create fills the request kind, the target
 * identifier and an untyped payload in one step. Because data is Object, its receiver must cast it
 * according to type.
 */
package cn.galvilio.icdevicemanager.notify.ble;

import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/**
 * 发给蓝牙层的请求; identifier 为设备MAC
 */
public class ICBlePublishEvent extends ICBaseEvent {
    public ICBlePublishEventType type;
    /**
     * Same key as ICBleUploadEvent.identifier, so a result can be matched to the device it
     * answers.
     */
    public String identifier;
    public Object data;

    public static ICBlePublishEvent create(ICBlePublishEventType type, String identifier, Object data) {
        ICBlePublishEvent event = new ICBlePublishEvent();
        event.type = type;
        event.identifier = identifier;
        event.data = data;
        return event;
    }

    public enum ICBlePublishEventType {
        ICBlePublishEventTypeStartScan,
        ICBlePublishEventTypeStopScan,
        ICBlePublishEventTypeConnect,
        ICBlePublishEventTypeDisconnect,
        ICBlePublishEventTypeDiscoverService,
        ICBlePublishEventTypeDiscoverCharacteristic,
        ICBlePublishEventTypeSetNotify,
        ICBlePublishEventTypeWriteValue,
        ICBlePublishEventTypeReadValue,
        ICBlePublishEventTypeReadRSSI,
        ICBlePublishEventTypeRequestMTU,
        ICBlePublishEventTypePostAdv
    }
}
