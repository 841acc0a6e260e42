/*
 * Holds a scale's sound settings as plain public fields, with no checks or behaviour.
 */
package cn.galvilio.icdevicemanager.model.data;

import java.util.List;

/**
 * 秤的声音设置
 */
public class ICScaleSoundSettingData {
    public int soundLanguageCode;
    public int soundVolume;
    public boolean soundBroadcastOn;
    public boolean soundEffectsOn;
    /** 秤支持的语言 */
    public List listSoundSupportLanguage;
}
