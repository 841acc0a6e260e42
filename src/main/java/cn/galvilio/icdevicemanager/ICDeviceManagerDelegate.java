package cn.galvilio.icdevicemanager;

import cn.galvilio.icdevicemanager.model.data.ICCoordData;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.data.ICSkipData;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

public interface ICDeviceManagerDelegate {

    /**
     * 蓝牙状态改变回调
     *
     * @param bleState 蓝牙状态
     */
    void onBleState(ICConstant.ICBleState bleState);


    /**
     * 设备连接状态回调
     *
     * @param device 设备
     * @param status 连接状态
     */
    void onDeviceConnectionChanged(ICDevice device, ICConstant.ICDeviceConnectState status);


    /**
     * 接收到设备信息的回调
     *
     * @param device     设备
     * @param deviceInfo 设备信息
     */
    void onReceiveDeviceInfo(ICDevice device, ICDeviceInfo deviceInfo);


    /**
     * 体重数据回调
     *
     * @param device     设备
     * @param weightData 体重数据
     */
    void onReceiveWeightData(ICDevice device, ICWeightData weightData);


    /***
     * 获取历史记录数据的回调
     *
     * @param device     设备
     * @param historyData  测量结果
     */
    void onReceiveWeightHistoryData(ICDevice device, ICWeightHistoryData historyData);

    /**
     * 实时心率回调
     *
     * @param device       设备
     * @param heartRate    heartRate
     */
    void onReceiveHR(ICDevice device, int heartRate);


    /**
     * 实时RSSI回调
     *
     * @param device  设备
     * @param rssi    rssi
     */
    void onReceiveRSSI(ICDevice device, int rssi);


    /**
     * 用户信息回调
     *
     * @param device   设备
     * @param userInfo 用户信息
     */
    void onReceiveUserInfo(ICDevice device, ICUserInfo userInfo);

    /**
     * 用户列表信息回调
     *
     * @param device   设备
     * @param userInfoList 用户信息
     */
    void onReceiveUserInfoList(ICDevice device, List<ICUserInfo> userInfoList);

    /**
     * 体重单位改变回调
     *
     * @param device     设备
     * @param weightUnit 当前单位
     */
    void onReceiveWeightUnitChanged(ICDevice device, ICConstant.ICWeightUnit weightUnit);


    /**
     * 接收测量步骤回调
     *
     * @param device          设备
     * @param step 测量步骤
     * @param data  测量数据
     */
    void onReceiveMeasureStepData(ICDevice device, ICConstant.ICMeasureStep step, Object data);


    /**
     * 重心数据回调
     *
     * @param device            设备
     * @param centerData        重心数据
     */
    void onReceiveWeightCenterData(ICDevice device, ICWeightCenterData centerData);


    /**
     * 坐标数据回调
     *
     * @param device            设备
     * @param coordData        坐标数据
     */
    void onReceiveCoordData(ICDevice device, ICCoordData coordData);


    /**
     * 跳绳测量回调
     *
     * @param device            设备
     * @param skipData        测量结果
     */
    void onReceiveSkipData(ICDevice device, ICSkipData skipData);


    /**
     * 跳绳历史数据回调
     *
     * @param device            设备
     * @param skipData        测量结果
     */
    void onReceiveHistorySkipData(ICDevice device, ICSkipData skipData);


    /**
     * 接收厨房秤测量数据回调
     *
     * @param device            设备
     * @param kitchenScaleData        测量结果
     */
    void onReceiveKitchenScaleData(ICDevice device, ICKitchenScaleData kitchenScaleData);


    /***
     * 接收厨房秤单位改变回调
     *
     * @param device            设备
     * @param unit        当前单位
     */
    void onReceiveKitchenScaleUnitChanged(ICDevice device, ICConstant.ICKitchenScaleUnit unit);


    /***
     * 电量回调
     *
     * @param device            设备
     * @param bat        当前电量
     * @param data 数据
     */
    void onReceiveBattery(ICDevice device, int bat, Object data);


    /**
     * 调试数据回调
     *
     * @param device            设备
     * @param type        数据类型
     * @param data 数据
     */
    void onReceiveDebugData(ICDevice device, int type, Object data);


    /***
     * 接收卷尺测量数据回调
     *
     * @param device            设备
     * @param rulerData        测量结果
     */
    void onReceiveRulerData(ICDevice device, ICRulerData rulerData);


    /***
     * 接收卷尺历史数据回调
     *
     * @param device            设备
     * @param rulerHistoryData        测量结果
     */
    void onReceiveRulerHistoryData(ICDevice device, ICRulerData rulerHistoryData);


    /***
     * 接收卷尺单位改变回调
     *
     * @param device            设备
     * @param unit        当前单位
     */
    void onReceiveRulerUnitChanged(ICDevice device, ICConstant.ICRulerUnit unit);


    /***
     * 接收卷尺测量模式改变回调
     *
     * @param device            设备
     * @param mode        当前测量模式
     */
    void onReceiveRulerMeasureModeChanged(ICDevice device, ICConstant.ICRulerMeasureMode mode);


    /***
     * 接收配网状态回调
     *
     * @param device          设备
     * @param state 配网状态
     */
    void onReceiveConfigWifiResult(ICDevice device, ICConstant.ICConfigWifiState state);


    /**
     * OTA进度回调
     *
     * @param device            设备
     * @param status        状态
     * @param percent        进度
     */
    void onReceiveUpgradePercent(ICDevice device, ICConstant.ICUpgradeStatus status, int percent);


    /***
     * 接收网络多功能设备子设备连接状态回调
     *
     * @param wifiDevice          网络多功能设备
     * @param nodeId 子设备nodeId
     * @param connectState 子设备连接状态
     */
    void onNodeConnectionChanged(ICDevice wifiDevice, int nodeId,  ICConstant.ICDeviceConnectState connectState);


    /***
     * 初始化回调
     *
     */
    void onInitFinish(boolean success);

}
