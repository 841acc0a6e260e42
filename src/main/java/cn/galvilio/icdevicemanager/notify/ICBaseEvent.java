package cn.galvilio.icdevicemanager.notify;

/**
 * 通知中心传递的事件
 */
public class ICBaseEvent {
}
