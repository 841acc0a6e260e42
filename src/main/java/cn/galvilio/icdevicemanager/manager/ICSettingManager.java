/*
 * Turns every settings call into a numbered ICSettingPublishEvent posted to ICNotificationCenter,
 * and matches the device's replies back to the caller's callback by event id. post takes the next
 * id from lastEventId and parks the callback under it. onNotificationCallBack removes the callback
 * when a feedback with that id arrives, so each callback runs at most once. The model differs per
 * call: a single value, null, an ordered Arrays.asList of the arguments, or a HashMap built by
 * map. The handler of the publish event has to unpack each model in the same shape.
 */
package cn.galvilio.icdevicemanager.manager;

import cn.galvilio.icdevicemanager.ICDeviceManagerSettingManager;
import cn.galvilio.icdevicemanager.model.data.ICScaleSoundSettingData;
import cn.galvilio.icdevicemanager.model.data.ICSkipLightSettingData;
import cn.galvilio.icdevicemanager.model.data.ICSkipSoundSettingData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICSkipParam;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingFeedbackEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent.ICSettingPublishCode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置: 每次调用发出一个 ICSettingPublishEvent, 设备的 ICSettingFeedbackEvent 回调一次
 */
public class ICSettingManager implements ICDeviceManagerSettingManager, ICNotificationCenter.ICNotificationCallBack {
    /**
     * Pending callbacks by event id; an entry is removed only when feedback with its id arrives.
     */
    private final Map<Integer, ICSettingCallback> callbacks = new HashMap<>();
    /**
     * Starts at 0 and is incremented before use, so the first request gets id 1.
     */
    private int lastEventId;

    public ICSettingManager() {
        // Subscribes in the constructor, so every new instance adds one more feedback subscriber.
        ICNotificationCenter.subscribe(ICSettingFeedbackEvent.class, this);
    }

    @Override
    public void onNotificationCallBack(ICBaseEvent event) {
        // Cast without a check; it relies on this object being subscribed only to
        // ICSettingFeedbackEvent.
        ICSettingFeedbackEvent feedback = (ICSettingFeedbackEvent) event;
        // Removal means a second feedback with the same id finds nothing and is dropped, as is
        // feedback for a request posted with a null callback.
        ICSettingCallback callback = callbacks.remove(feedback.feedbackEventId);
        if (callback != null) {
            callback.onCallBack(feedback.code);
        }
    }

    private void post(ICDevice device, ICSettingPublishCode code, Object model, ICSettingCallback callback) {
        ICSettingPublishEvent event = new ICSettingPublishEvent();
        event.device = device;
        event.type = code;
        event.model = model;
        // The id and the callback are in place before posting, so if post delivers a feedback
        // synchronously, the callback is already registered.
        event.eventId = ++lastEventId;
        if (callback != null) {
            callbacks.put(event.eventId, callback);
        }
        ICNotificationCenter.post(event);
    }

    /**
     * Arguments alternate key, value. A non-String key throws ClassCastException, and an odd count
     * throws ArrayIndexOutOfBoundsException at the last key. Null values are kept as entries, so
     * map("a", null) has one entry.
     */
    private static HashMap<String, Object> map(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Override
    public void sendData(ICDevice device, ICConstant.ICSendDataType sendDataType, long dataId, Object data, ICSettingCallback callback) {
        // dataId is narrowed to int, so values above Integer.MAX_VALUE wrap: 1L gives 1, and
        // 4294967297L also gives 1.
        post(device, ICSettingPublishCode.ICSettingPublishCodeSendData, map("type", sendDataType, "userId", (int) dataId, "obj", data), callback);
    }

    @Override
    public void cancelSendData(ICDevice device, ICSettingCallback callback) {
        // Posts a null model, carrying only the device and the code.
        post(device, ICSettingPublishCode.ICSettingPublishCodeCancelSendData, null, callback);
    }

    @Override
    public void setScaleUnit(ICDevice scale, ICConstant.ICWeightUnit weightUnit, ICSettingCallback callback) {
        // The unit enum itself is the model.
        post(scale, ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit, weightUnit, callback);
    }

    @Override
    public void setKitchenScaleUnit(ICDevice scale, ICConstant.ICKitchenScaleUnit unit, ICSettingCallback callback) {
        post(scale, ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleUnit, unit, callback);
    }

    @Override
    public void setNutritionFacts(ICDevice scale, ICConstant.ICKitchenScaleNutritionFactType type, Integer value, ICSettingCallback callback) {
        // The model is the two-element list [type, value], and value may be null.
        post(scale, ICSettingPublishCode.ICSettingPublishCodeSetNutritionFacts, Arrays.asList(type, value), callback);
    }

    @Override
    public void setWeight(ICDevice scale, Integer weightKg, ICSettingCallback callback) {
        // The Integer is posted as is and may be null.
        post(scale, ICSettingPublishCode.ICSettingPublishCodeSetWeight, weightKg, callback);
    }

    @Override
    public void setScaleUIItems(ICDevice scale, List<Integer> uiItems, ICSettingCallback callback) {
        // Wrapped in a map under "items", unlike setUserList, which posts the bare list.
        post(scale, ICSettingPublishCode.ICSettingPublishCodeSetScaleUIItem, map("items", uiItems), callback);
    }

    @Override
    public void setUserList(ICDevice scale, List<ICUserInfo> userList, ICSettingCallback callback) {
        // The caller's list object itself is posted.
        post(scale, ICSettingPublishCode.ICSettingPublishCodeSetUserList, userList, callback);
    }

    @Override
    public void setUserInfo(ICDevice scale, ICUserInfo userInfo, ICSettingCallback callback) {
        post(scale, ICSettingPublishCode.ICSettingPublishCodeSetUserInfo, userInfo, callback);
    }

    @Override
    public void setNickNameInfo(ICDevice scale, int userIndex, String nickName, int sex, int age, int height, int weight, ICSettingCallback callback) {
        // A six-element list in fixed order: index, name, sex, age, height, weight; the handler
        // reads the items by position.
        post(scale, ICSettingPublishCode.ICSettingPublishCodeSetNickNameInfo, Arrays.asList(userIndex, nickName, sex, age, height, weight), callback);
    }

    @Override
    public void readUserInfo(ICDevice scale, ICSettingCallback callback) {
        // Null model; the reply comes only through the feedback code.
        post(scale, ICSettingPublishCode.ICSettingPublishCodeReadUserInfo, null, callback);
    }

    @Override
    public void deleteTareWeight(ICDevice scale, ICSettingCallback callback) {
        post(scale, ICSettingPublishCode.ICSettingPublishCodeDeleteTareWeight, null, callback);
    }

    @Override
    public void setScaleSoundSetting(ICDevice scale, ICScaleSoundSettingData settingData, ICSettingCallback callback) {
        post(scale, ICSettingPublishCode.ICSettingPublishCodeSetScaleSoundSetting, settingData, callback);
    }

    @Override
    public void setOtherParams(ICDevice scale, int type, Object data, ICSettingCallback callback) {
        // type goes under "cmd" and data under "param".
        post(scale, ICSettingPublishCode.ICSettingPublishCodeCommand, map("cmd", type, "param", data), callback);
    }

    @Override
    public void setVolume(ICDevice device, int volume, ICSettingCallback callback) {
        post(device, ICSettingPublishCode.ICSettingPublishCodeSetVolume, volume, callback);
    }

    @Override
    public void startSkipMode(ICDevice device, ICConstant.ICSkipMode mode, Integer value, ICSettingCallback callback) {
        // The model is [mode, value].
        post(device, ICSettingPublishCode.ICSettingPublishCodeStartSkipMode, Arrays.asList(mode, value), callback);
    }

    @Override
    public void startSkipExt(ICDevice device, ICSkipParam param, ICSettingCallback callback) {
        post(device, ICSettingPublishCode.ICSettingPublishCodeStartSkipExt, param, callback);
    }

    @Override
    public void resumeSkip(ICDevice device, ICSettingCallback callback) {
        post(device, ICSettingPublishCode.ICSettingPublishCodeResumeSkip, null, callback);
    }

    @Override
    public void pauseSkip(ICDevice device, ICSettingCallback callback) {
        post(device, ICSettingPublishCode.ICSettingPublishCodePauseSkip, null, callback);
    }

    @Override
    public void stopSkip(ICDevice device, ICSettingCallback callback) {
        post(device, ICSettingPublishCode.ICSettingPublishCodeStopSkip, null, callback);
    }

    @Override
    public void lockStSkip(ICDevice device, ICSettingCallback callback) {
        post(device, ICSettingPublishCode.ICSettingPublishCodeLockStSkip, null, callback);
    }

    @Override
    public void lockStSkipEx(ICDevice device, ICSkipParam param, ICSettingCallback callback) {
        post(device, ICSettingPublishCode.ICSettingPublishCodeLockStSkipEx, param, callback);
    }

    @Override
    public void setSkipLightSetting(ICDevice device, List<ICSkipLightSettingData> settingDataList, ICConstant.ICSkipLightMode mode, ICSettingCallback callback) {
        // The model is [settingDataList, mode], so its first element is itself a list.
        post(device, ICSettingPublishCode.ICSettingPublishCodeSetSkipLightSetting, Arrays.asList(settingDataList, mode), callback);
    }

    @Override
    public void setSkipPlayFreq(ICDevice device, int num, ICSettingCallback callback) {
        post(device, ICSettingPublishCode.ICSettingPublishCodeSetSkipPlayFreq, num, callback);
    }

    @Override
    public void setSkipSoundSetting(ICDevice device, ICSkipSoundSettingData settingData, ICSettingCallback callback) {
        post(device, ICSettingPublishCode.ICSettingPublishCodeSetSkipSoundSetting, settingData, callback);
    }

    @Override
    public void setRootNodeId(ICDevice rulerDevice, int rootNodeId, ICSettingCallback callback) {
        post(rulerDevice, ICSettingPublishCode.ICSettingPublishCodeSetRootNodeId, rootNodeId, callback);
    }

    @Override
    public void setRulerUnit(ICDevice rulerDevice, ICConstant.ICRulerUnit unit, ICSettingCallback callback) {
        post(rulerDevice, ICSettingPublishCode.ICSettingPublishCodeSetRulerUnit, unit, callback);
    }

    @Override
    public void setRulerMeasureMode(ICDevice rulerDevice, ICConstant.ICRulerMeasureMode measureMode, ICSettingCallback callback) {
        post(rulerDevice, ICSettingPublishCode.ICSettingPublishCodeSetRulerMeasureMode, measureMode, callback);
    }

    @Override
    public void setClientNodeId(ICDevice rulerDevice, ICSettingCallback callback) {
        post(rulerDevice, ICSettingPublishCode.ICSettingPublishCodeSetClientNodeId, null, callback);
    }

    @Override
    public void setRulerBodyPartsType(ICDevice rulerDevice, ICConstant.ICRulerBodyPartsType type, ICSettingCallback callback) {
        post(rulerDevice, ICSettingPublishCode.ICSettingPublishCodeSetRulerBodyPartsType, type, callback);
    }

    @Override
    public void setDeviceKey(ICDevice scale, String key, ICSettingCallback callback) {
        post(scale, ICSettingPublishCode.ICSettingPublishCodeSetDeviceKey, key, callback);
    }

    @Override
    public void configWifi(ICDevice scale, ICConstant.ICConfigWifiMode mode, String ssid, String password, ICSettingCallback callback) {
        // A map with "ssid", "password" and "mode" entries; null strings are kept as null values.
        post(scale, ICSettingPublishCode.ICSettingPublishCodeSetScaleConfigWifi, map("ssid", ssid, "password", password, "mode", mode), callback);
    }

    @Override
    public void exitNetwork(ICDevice scale, ICSettingCallback callback) {
        post(scale, ICSettingPublishCode.ICSettingPublishCodeExitNetwork, null, callback);
    }

    @Override
    public void bindHRDevice(ICDevice wifiDevice, int hrNodeId, String hrMac, ICSettingCallback callback) {
        // The model is [hrNodeId, hrMac].
        post(wifiDevice, ICSettingPublishCode.ICSettingPublishCodeBindHRDevice, Arrays.asList(hrNodeId, hrMac), callback);
    }

    @Override
    public void removeNodeIds(ICDevice wifiDevice, List<Integer> nodeIds, ICSettingCallback callback) {
        post(wifiDevice, ICSettingPublishCode.ICSettingPublishCodeRemoveNodeIds, nodeIds, callback);
    }

    @Override
    public void setHRMax(ICDevice hrDevice, int hrMax, ICSettingCallback callback) {
        post(hrDevice, ICSettingPublishCode.ICSettingPublishCodeSetHRMax, hrMax, callback);
    }

    @Override
    public void setHR(ICDevice hrDevice, int hr, ICSettingCallback callback) {
        post(hrDevice, ICSettingPublishCode.ICSettingPublishCodeSetHR, hr, callback);
    }

    @Override
    public void setBPM(ICDevice bpDevice, ICConstant.ICBPMType type, int pressure, ICSettingCallback callback) {
        // The model is [type, pressure].
        post(bpDevice, ICSettingPublishCode.ICSettingPublishCodeSetBPM, Arrays.asList(type, pressure), callback);
    }

    @Override
    public void queryStAllNode(ICDevice wifiDevice, ICSettingCallback callback) {
        post(wifiDevice, ICSettingPublishCode.ICSettingPublishCodeQueryStAllNode, null, callback);
    }

    @Override
    public void changeStName(ICDevice wifiDevice, String name, ICSettingCallback callback) {
        post(wifiDevice, ICSettingPublishCode.ICSettingPublishCodeChangeStName, name, callback);
    }

    @Override
    public void changeStNo(ICDevice wifiDevice, int oldType, int newType, ICSettingCallback callback) {
        // The model is [oldType, newType], in that order.
        post(wifiDevice, ICSettingPublishCode.ICSettingPublishCodeChangeStNo, Arrays.asList(oldType, newType), callback);
    }

    @Override
    public void powerOffKitchenScale(ICDevice wifiDevice, ICSettingCallback callback) {
        // Null model; the target is whatever device is passed in.
        post(wifiDevice, ICSettingPublishCode.ICSettingPublishCodePowerOffKitchenScale, null, callback);
    }
}
