package cn.galvilio.icdevicemanager;

import cn.galvilio.icdevicemanager.model.data.ICScaleSoundSettingData;
import cn.galvilio.icdevicemanager.model.data.ICSkipLightSettingData;
import cn.galvilio.icdevicemanager.model.data.ICSkipSoundSettingData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICSkipParam;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

/**
 * sdk 设置公用类
 */

public interface ICDeviceManagerSettingManager {

    /** 发送数据 */
    void sendData(ICDevice device, ICConstant.ICSendDataType sendDataType, long dataId, Object data, ICSettingCallback callback);

    /** 取消发送数据 */
    void cancelSendData(ICDevice device, ICSettingCallback callback);

    /**
     * 设置体重单位
     *
     * @param scale        电子秤
     * @param weightUnit   体重单位
     * @param callback
     */
    void setScaleUnit(ICDevice scale, ICConstant.ICWeightUnit weightUnit, ICSettingCallback callback);


    /**
     * 设置厨房秤单位
     *
     * @param scale        电子秤
     * @param unit   单位
     * @param callback
     */
    void setKitchenScaleUnit(ICDevice scale, ICConstant.ICKitchenScaleUnit unit, ICSettingCallback callback);


    /**
    * 设置营养成分
    *
    * @param scale        电子秤
    * @param type   营养成分类型
    * @param value   营养成分
    * @param callback
    */
    void setNutritionFacts(ICDevice scale, ICConstant.ICKitchenScaleNutritionFactType type, Integer value, ICSettingCallback callback);

    /**
     * 设置体重称体重
     *
     * @param scale        电子秤
     * @param weightKg   体重
     * @param callback
     */
    void setWeight(ICDevice scale, Integer weightKg, ICSettingCallback callback);


    /**
     * 设置体重称屏幕参数
     *
     * @param scale        电子秤
     * @param uiItems   屏幕参数
     * @param callback
     */
    void setScaleUIItems(ICDevice scale, List<Integer> uiItems, ICSettingCallback callback);


    /**
     *  设置用户列表
     *
     * @param scale        电子秤
     * @param userList   用户列表
     * @param callback
     */
    void setUserList(ICDevice scale, List<ICUserInfo> userList, ICSettingCallback callback);

    /**
     *  绑定用户
     *
     * @param scale        电子秤
     * @param userInfo   用户信息
     * @param callback
     */
    void setUserInfo(ICDevice scale, ICUserInfo userInfo, ICSettingCallback callback);

    /**
     *  设置昵称
     *
     * @param scale        电子秤
     * @param userIndex   用户下标
     * @param nickName   昵称
     * @param sex   性别
     * @param age   年龄
     * @param height   身高
     * @param weight   体重
     * @param callback
     */
    void setNickNameInfo(ICDevice scale, int userIndex, String nickName, int sex, int age, int height, int weight, ICSettingCallback callback);

    /**
     *  读取用户列表
     *
     * @param scale        电子秤
     * @param callback
     */
    void readUserInfo(ICDevice scale, ICSettingCallback callback);

    /**
     *  删除皮重
     *
     * @param scale        电子秤
     * @param callback
     */
    void deleteTareWeight(ICDevice scale, ICSettingCallback callback);


    /**
     * 设置秤的声音
     * @param scale  设备
     * @param settingData 声音设置
     * @param callback
     */
    void setScaleSoundSetting(ICDevice scale, ICScaleSoundSettingData settingData, ICSettingCallback callback);



    /**
     * 设置其他参数
     * @param scale  设备
     * @param type     参数类型
     * @param data     参数数据
     * @param callback
     */
    void setOtherParams(ICDevice scale, int type, Object data, ICSettingCallback callback);




    /**
     * 设置跳绳的音量
     * @param device  设备
     * @param volume  音量大小
     * @param callback
     */
    void setVolume(ICDevice device, int volume, ICSettingCallback callback);


    /**
     * 启动跳绳模式(数据接受Skip回调)
     * @param device  设备
     * @param mode 跳绳模式
     * @param value 模式参数
     * @param callback
     */
    void startSkipMode(ICDevice device, ICConstant.ICSkipMode mode, Integer value, ICSettingCallback callback);


    /**
     * 启动跳绳(接受SkipData回调)
     * @param device  设备
     * @param param 跳绳时的数据参数
     * @param callback
     */
    void startSkipExt(ICDevice device, ICSkipParam param, ICSettingCallback callback);


    /**
     * 恢复跳绳
     * @param device  设备
     * @param callback
     */
    void resumeSkip(ICDevice device, ICSettingCallback callback);


    /**
     * 暂停跳绳
     * @param device  设备
     * @param callback
     */
    void pauseSkip(ICDevice device, ICSettingCallback callback);


    /**
     * 停止跳绳
     * @param device  设备
     * @param callback
     */
    void stopSkip(ICDevice device, ICSettingCallback callback);


    /**
     * 锁定ST跳绳
     * @param device  设备
     * @param callback
     */
    void lockStSkip(ICDevice device, ICSettingCallback callback);


    /**
     * 锁定ST跳绳（带参数）
     * @param device  设备
     * @param param
     * @param callback
     */
    void lockStSkipEx(ICDevice device, ICSkipParam param, ICSettingCallback callback);


    /**
     * 设置跳绳的灯
     * @param device  设备
     * @param settingDataList  灯段
     * @param mode 模式
     * @param callback
     */
    void setSkipLightSetting(ICDevice device, List<ICSkipLightSettingData> settingDataList, ICConstant.ICSkipLightMode mode, ICSettingCallback callback);


    /**
     * 设置跳绳播报频率
     * @param device  设备
     * @param num  频率
     * @param callback
     */
    void setSkipPlayFreq(ICDevice device, int num, ICSettingCallback callback);


    /**
     * 设置声音设置
     * @param device  设备
     * @param settingData  声音设置
     * @param callback
     */
    void setSkipSoundSetting(ICDevice device, ICSkipSoundSettingData settingData, ICSettingCallback callback);

    /**************************************************卷尺*****************************************************/

    /**
     *  设置根节点id
     *
     * @param rulerDevice     卷尺
     * @param rootNodeId     根节点id
     * @param callback
     */
    void setRootNodeId(ICDevice rulerDevice, int rootNodeId, ICSettingCallback callback);


    /**
     *  设置卷尺单位
     *
     * @param rulerDevice     卷尺
     * @param unit     单位
     * @param callback
     */
    void setRulerUnit(ICDevice rulerDevice, ICConstant.ICRulerUnit unit, ICSettingCallback callback);


    /**
     *  设置卷尺测量模式
     *
     * @param rulerDevice     卷尺
     * @param measureMode     测量模式
     * @param callback
     */
    void setRulerMeasureMode(ICDevice rulerDevice, ICConstant.ICRulerMeasureMode measureMode , ICSettingCallback callback);


    /**
     *  设置客户端节点id
     *
     * @param rulerDevice     卷尺
     * @param callback
     */
    void setClientNodeId(ICDevice rulerDevice, ICSettingCallback callback);


    /**
     *  设置部位类型
     *
     * @param rulerDevice     卷尺
     * @param type            部位类型
     * @param callback
     */
    void setRulerBodyPartsType(ICDevice rulerDevice, ICConstant.ICRulerBodyPartsType type, ICSettingCallback callback);

    /**************************************************网络设备*****************************************************/

    /**
     * 设置秤的key
     *
     * @param scale       秤
     * @param key           key
     * @param callback
     */
    void setDeviceKey(ICDevice scale, String key, ICSettingCallback callback);


    /**
     * 配网
     *
     * @param scale       秤
     * @param mode   模式
     * @param ssid   账号
     * @param password  密码
     * @param callback
     */
    void configWifi(ICDevice scale, ICConstant.ICConfigWifiMode mode, String ssid, String password, ICSettingCallback callback);


    /**
     * 退出配网
     *
     * @param scale       秤
     * @param callback
     */
    void exitNetwork(ICDevice scale, ICSettingCallback callback);


    /**
     * 绑定心率设备
     *
     * @param wifiDevice       多功能设备
     * @param hrNodeId   心率nodeId
     * @param hrMac   心率mac地址
     * @param callback
     */
    void bindHRDevice(ICDevice wifiDevice, int hrNodeId, String hrMac, ICSettingCallback callback);


    /**
     * 删除子节点列表
     *
     * @param wifiDevice       多功能设备
     * @param nodeIds   子设备nodeIds
     * @param callback
     */
    void removeNodeIds(ICDevice wifiDevice, List<Integer> nodeIds, ICSettingCallback callback);


    /**
     * 设置最大心率
     *
     * @param hrDevice       心率设备
     * @param hrMax   最大心率
     * @param callback
     */
    void setHRMax(ICDevice hrDevice, int hrMax, ICSettingCallback callback);


    /**
     * 设置心率
     *
     * @param hrDevice       心率设备
     * @param hr   当前心率
     * @param callback
     */
    void setHR(ICDevice hrDevice, int hr, ICSettingCallback callback);


    /**
     * 设置血压值
     *
     * @param bpDevice       血压
     * @param type   血压类型
     * @param pressure   血压值
     * @param callback
     */
    void setBPM(ICDevice bpDevice, ICConstant.ICBPMType type, int pressure, ICSettingCallback callback);


    /**
     * 查询ST所有子设备
     *
     * @param wifiDevice       多功能设备
     * @param callback
     */
    void queryStAllNode(ICDevice wifiDevice, ICSettingCallback callback);


    /**
     * 修改ST设备名称
     *
     * @param wifiDevice       多功能设备
     * @param name   修改的名称
     * @param callback
     */
    void changeStName(ICDevice wifiDevice, String name, ICSettingCallback callback);


    /**
     * 修改ST编号
     *
     * @param wifiDevice       多功能设备
     * @param oldType   旧的类型
     * @param newType   新的类型
     * @param callback
     */
    void changeStNo(ICDevice wifiDevice, int oldType, int newType, ICSettingCallback callback);


    /**
     * 关闭厨房秤
     *
     * @param wifiDevice       厨房秤
     * @param callback
     */
    void powerOffKitchenScale(ICDevice wifiDevice, ICSettingCallback callback);


    public static interface ICSettingCallback {

        void onCallBack(ICConstant.ICSettingCallBackCode code);
    }
}
