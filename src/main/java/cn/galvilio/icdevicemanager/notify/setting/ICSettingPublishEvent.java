/*
 * Carries one setting request to a device: type names the operation and model carries its
 * argument, while eventId lets the answering ICSettingFeedbackEvent be paired with it. With no
 * create factory, senders set the four public fields directly.
 */
package cn.galvilio.icdevicemanager.notify.setting;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/**
 * 发给设备的设置, 由 ICSettingFeedbackEvent 回复
 */
public class ICSettingPublishEvent extends ICBaseEvent {
    /**
     * The target device; ICSettingFeedbackEvent returns a device as well, so results can be told
     * apart when several devices are being set at once.
     */
    public ICDevice device;
    public ICSettingPublishCode type;
    /**
     * Its class must suit type; a receiver that casts it to another class throws
     * ClassCastException.
     */
    public Object model;
    /**
     * Boxed, so it may be null and should be compared with equals; Integer caches only -128 to
     * 127, so == can fail for equal larger ids.
     */
    public Integer eventId;

    /** 每个设置方法一个编号 */
    public enum ICSettingPublishCode {
        ICSettingPublishCodeSendData,
        ICSettingPublishCodeCancelSendData,
        ICSettingPublishCodeSetScaleUnit,
        ICSettingPublishCodeSetKitchenScaleUnit,
        ICSettingPublishCodeSetNutritionFacts,
        ICSettingPublishCodeSetWeight,
        ICSettingPublishCodeSetScaleUIItem,
        ICSettingPublishCodeSetUserList,
        ICSettingPublishCodeSetUserInfo,
        ICSettingPublishCodeSetNickNameInfo,
        ICSettingPublishCodeReadUserInfo,
        ICSettingPublishCodeDeleteTareWeight,
        ICSettingPublishCodeSetScaleSoundSetting,
        ICSettingPublishCodeCommand,
        ICSettingPublishCodeSetVolume,
        ICSettingPublishCodeStartSkipMode,
        ICSettingPublishCodeStartSkipExt,
        ICSettingPublishCodeResumeSkip,
        ICSettingPublishCodePauseSkip,
        ICSettingPublishCodeStopSkip,
        ICSettingPublishCodeLockStSkip,
        ICSettingPublishCodeLockStSkipEx,
        ICSettingPublishCodeSetSkipLightSetting,
        ICSettingPublishCodeSetSkipPlayFreq,
        ICSettingPublishCodeSetSkipSoundSetting,
        ICSettingPublishCodeSetRootNodeId,
        ICSettingPublishCodeSetRulerUnit,
        ICSettingPublishCodeSetRulerMeasureMode,
        ICSettingPublishCodeSetClientNodeId,
        ICSettingPublishCodeSetRulerBodyPartsType,
        ICSettingPublishCodeSetDeviceKey,
        ICSettingPublishCodeSetScaleConfigWifi,
        ICSettingPublishCodeSetScaleServerUrl,
        ICSettingPublishCodeExitNetwork,
        ICSettingPublishCodeBindHRDevice,
        ICSettingPublishCodeRemoveNodeIds,
        ICSettingPublishCodeSetHRMax,
        ICSettingPublishCodeSetHR,
        ICSettingPublishCodeSetBPM,
        ICSettingPublishCodeQueryStAllNode,
        ICSettingPublishCodeChangeStName,
        ICSettingPublishCodeChangeStNo,
        ICSettingPublishCodePowerOffKitchenScale
    }
}
