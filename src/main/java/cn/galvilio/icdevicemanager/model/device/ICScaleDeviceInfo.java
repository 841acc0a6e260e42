/*
 * Extends device info with what a scale supports and has enabled: units, user slots, electrodes,
 * impedance settings, measurement switches, battery and sound settings. Both algorithm-type fields
 * start as Unknown, and the other fields keep Java defaults until set.
 */
package cn.galvilio.icdevicemanager.model.device;

import cn.galvilio.icdevicemanager.model.data.ICScaleSoundSettingData;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * 体重秤设备信息
 */
public class ICScaleDeviceInfo extends ICDeviceInfo {
    public int kg_scale_division;
    public int lb_scale_division;
    public boolean isSupportHr;
    public boolean isSupportBalance;
    public boolean isSupportGravity;
    public boolean isSupportOTA;
    public boolean isSupportOffline;
    public int bfDataCalcType;
    public boolean isSupportUserInfo;
    public int maxUserCount;
    public boolean isSupportUnitKg;
    public boolean isSupportUnitLb;
    public boolean isSupportUnitStLb;
    public boolean isSupportUnitJin;
    public boolean isSupportChangePole;
    /** 电极数 */
    public int pole;
    public int impendenceType;
    public int impendenceCount;
    public int impendencePrecision;
    public int impendenceProperty;
    public boolean enableMeasureBalance;
    public boolean enableMeasureImpendence;
    public boolean enableMeasureGravity;
    public boolean enableMeasureHr;
    public int batteryType;
    public ICConstant.ICBFAType bfaType = ICConstant.ICBFAType.ICBFATypeUnknown;
    public ICConstant.ICBFAType bfaType2 = ICConstant.ICBFAType.ICBFATypeUnknown;
    /**
     * The parent's clone is shallow, so the original and its clone share this sound-settings
     * object.
     */
    public ICScaleSoundSettingData icScaleSoundSettingData;

    @Override
    public ICScaleDeviceInfo clone() {
        return (ICScaleDeviceInfo) super.clone();
    }
}
