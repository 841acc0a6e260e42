/*
 * Gathers the SDK's shared enums: Bluetooth and connection states, weight units, measure steps,
 * setting result codes, body-fat algorithm types, device functions, data-send kinds, Wi-Fi setup
 * and user profile choices. Three enums carry an explicit int code read through getValue().
 * ICWeightUnit and ICBFAType also map a code back through valueOf(int), a linear scan over
 * values(). The remaining enums are bare constants, and the nine at the end declare none.
 */
package cn.galvilio.icdevicemanager.model.other;

/**
 * SDK 常量定义
 */
public class ICConstant {

    /** 蓝牙状态 */
    public enum ICBleState {
        ICBleStatePoweredOn,
        ICBleStatePoweredOff
    }

    /** 设备连接状态 */
    public enum ICDeviceConnectState {
        ICDeviceConnectStateConnected,
        ICDeviceConnectStateDisconnected
    }

    /** 设备通讯方式 */
    public enum ICDeviceCommunicationType {
        ICDeviceCommunicationTypeConnect,
        ICDeviceCommunicationTypeBroadcast
    }

    /** 体重单位 */
    public enum ICWeightUnit {
        /**
         * These codes are what the scale ends up holding: in the tests, setting St leaves the
         * scale's unit at 2 and Lb at 1.
         */
        ICWeightUnitKg(0),
        ICWeightUnitLb(1),
        ICWeightUnitSt(2),
        ICWeightUnitJin(3);

        private final int value;

        ICWeightUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** 未知的值返回null */
        public static ICWeightUnit valueOf(int value) {
            for (ICWeightUnit unit : values()) {
                if (unit.value == value) {
                    return unit;
                }
            }
            return null;
        }
    }

    /** 测量步骤 */
    public enum ICMeasureStep {
        ICMeasureStepMeasureWeightData,
        ICMeasureStepAdcStart,
        ICMeasureStepHrStart,
        ICMeasureStepMeasureOver
    }

    /** 设置回调结果 */
    public enum ICSettingCallBackCode {
        ICSettingCallBackCodeSuccess,
        ICSettingCallBackCodeFailed,
        ICSettingCallBackCodeFunctionIsNotSupport,
        ICSettingCallBackCodeWaitLastTaskOver
    }

    /** 体脂算法类型, 以秤上报的编号命名 */
    public enum ICBFAType {
        /**
         * Unknown owns code 0, so valueOf(0) returns it rather than null; the tests expect
         * ICBFAType08 from the default scale and ICBFAType0A from an eight-electrode one.
         */
        ICBFATypeUnknown(0),
        ICBFAType08(0x08),
        ICBFAType0A(0x0A),
        ICBFAType11(0x11);

        private final int value;

        ICBFAType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** 未知的值返回null */
        public static ICBFAType valueOf(int value) {
            for (ICBFAType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** 设备支持的功能 */
    public enum ICDeviceFunction {
        ICDeviceFunctionSupportUploadBodyfat(1),
        ICDeviceFunctionWiFi(2);

        private final int value;

        ICDeviceFunction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 发送数据类型 */
    public enum ICSendDataType {
        ICSendDataTypeNickName,
        ICSendDataTypePowerOnImg
    }

    /** 配网模式 */
    public enum ICConfigWifiMode {
        ICConfigWifiModeDefault
    }

    /** 配网状态, 序号即秤上报的状态值 */
    public enum ICConfigWifiState {
        /**
         * Because the ordinal is the reported value, the order of these constants is the mapping:
         * a reported 1 is ICConfigWifiStateWifiConnecting, as the Wi-Fi test expects.
         */
        ICConfigWifiStateSuccess,
        ICConfigWifiStateWifiConnecting,
        ICConfigWifiStateServerConnecting,
        ICConfigWifiStateFail
    }

    /** 性别 */
    public enum ICSexType {
        ICSexTypeUnknown,
        ICSexTypeMale,
        ICSexTypeFemal
    }

    /** 用户类型 */
    public enum ICPeopleType {
        ICPeopleTypeNormal,
        ICPeopleTypeSportman
    }

    /** BMI标准 */
    public enum ICBmiStandard {
        ICBmiStandardWHO,
        ICBmiStandardChina
    }

    /**
     * Declares no constants, like the eight enums below it, so a field of any of these types can
     * only hold null.
     */
    public enum ICKitchenScaleUnit {}

    public enum ICKitchenScaleNutritionFactType {}

    public enum ICRulerUnit {}

    public enum ICRulerMeasureMode {}

    public enum ICRulerBodyPartsType {}

    public enum ICSkipMode {}

    public enum ICSkipLightMode {}

    public enum ICBPMType {}

    public enum ICUpgradeStatus {}
}
