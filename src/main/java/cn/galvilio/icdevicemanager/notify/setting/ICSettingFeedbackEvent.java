/*
 * Reports a setting's outcome and device; feedbackEventId is a boxed Integer, so pair it with the
 * request's eventId using equals, not ==.
 */
package cn.galvilio.icdevicemanager.notify.setting;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/**
 * 设置的结果, feedbackEventId 为设置事件的eventId
 */
public class ICSettingFeedbackEvent extends ICBaseEvent {
    public Integer feedbackEventId;
    public ICConstant.ICSettingCallBackCode code;
    public ICDevice device;
}
