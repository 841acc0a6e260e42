/*
 * Carries one result up from the Bluetooth layer: create sets the result kind, the device
 * identifier, a kind-specific ICBleUBaseModel subclass and any error. Receivers downcast model
 * according to type; the settings test, for example, reads a WriteData result as
 * ICBleUWriteDataResultModel and watches for ReadData results.
 */
package cn.galvilio.icdevicemanager.notify.ble.model;

import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;

/**
 * 蓝牙层的结果; identifier 为设备MAC, 出错时error不为空
 */
public class ICBleUploadEvent extends ICBaseEvent {
    public ICBleUploadEventType type;
    public String identifier;
    public ICBleUBaseModel model;
    public Exception error;

    public static ICBleUploadEvent create(ICBleUploadEventType type, String identifier, ICBleUBaseModel model, Exception error) {
        ICBleUploadEvent event = new ICBleUploadEvent();
        event.type = type;
        event.identifier = identifier;
        event.model = model;
        event.error = error;
        return event;
    }

    public enum ICBleUploadEventType {
        ICBleUploadEventTypeStateChanged,
        ICBleUploadEventTypeScanDevice,
        ICBleUploadEventTypeConnectChanged,
        ICBleUploadEventTypeDiscoverService,
        ICBleUploadEventTypeDiscoverCharacteristic,
        ICBleUploadEventTypeSetNotify,
        ICBleUploadEventTypeWriteData,
        ICBleUploadEventTypeReadData,
        ICBleUploadEventTypeReadRSSI,
        /**
         * Per the note on ICBleUScanCharacteristicModel, the new MTU arrives in that model's
         * mtuSize.
         */
        ICBleUploadEventTypeMTUChanged
    }
}
