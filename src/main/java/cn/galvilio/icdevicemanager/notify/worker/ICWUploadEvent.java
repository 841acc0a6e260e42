/*
 * Carries what a device worker reports upward: create sets the kind, the ICDevice, its identifier
 * string, an untyped data payload and an error in one step. Receivers cast data according to type.
 */
package cn.galvilio.icdevicemanager.notify.worker;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/**
 * 设备处理器上报的事件
 */
public class ICWUploadEvent extends ICBaseEvent {
    public ICWUploadEventType type;
    public ICDevice device;
    /**
     * Kept beside device so receivers can match on the string key alone.
     */
    public String identifier;
    public Object data;
    public Exception error;

    public static ICWUploadEvent create(ICWUploadEventType type, ICDevice device, String identifier, Object data, Exception error) {
        ICWUploadEvent event = new ICWUploadEvent();
        event.type = type;
        event.device = device;
        event.identifier = identifier;
        event.data = data;
        event.error = error;
        return event;
    }

    public enum ICWUploadEventType {
        ICWUploadEventTypeConnected,
        ICWUploadEventTypeDisConnected,
        ICWUploadEventTypeReConnect,
        ICWUploadEventTypeWorkerOver,
        ICWUploadEventTypeUploadDeviceInfo,
        ICWUploadEventTypeUploadData,
        ICWUploadEventTypeUploadDataEx,
        ICWUploadEventTypeUploadHistoryData,
        ICWUploadEventTypeUploadRSSI
    }
}
