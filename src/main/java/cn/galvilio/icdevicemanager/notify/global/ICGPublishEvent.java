/*
 * Broadcasts an SDK-wide event that carries no device identifier. create sets the kind and an
 * untyped model, which each receiver casts according to type.
 */
package cn.galvilio.icdevicemanager.notify.global;

import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/**
 * 发给所有设备的全局事件
 */
public class ICGPublishEvent extends ICBaseEvent {
    public ICGPublishEventType type;
    public Object model;

    public static ICGPublishEvent create(ICGPublishEventType type, Object model) {
        ICGPublishEvent event = new ICGPublishEvent();
        event.type = type;
        event.model = model;
        return event;
    }

    public enum ICGPublishEventType {
        ICGPublishEventTypeMemoryWaring,
        ICGPublishEventTypeUpdateUserInfo,
        ICGPublishEventTypeUpdateUserInfoList
    }
}
