/*
 * Declares an empty class with nothing beyond what Object provides.
 */
package cn.galvilio.icdevicemanager.model.data;

public class ICSkipSoundSettingData {
}
