/*
 * Base for Bluetooth result models; it holds no data, only the enum of property flags.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/**
 * 蓝牙层结果的数据
 */
public class ICBleUBaseModel {

    /** 特征属性, 按位组合 */
    public enum ICBleCharacteristicProperty {
        /**
         * Each value is a distinct bit, so test a flag with (property & getValue()) != 0; for
         * example, 10 is Write plus Notify.
         */
        ICBleCharacteristicPropertyWriteWithoutResponse(1),
        ICBleCharacteristicPropertyWrite(2),
        ICBleCharacteristicPropertyRead(4),
        ICBleCharacteristicPropertyNotify(8),
        ICBleCharacteristicPropertyIndicate(16);

        private final int value;

        ICBleCharacteristicProperty(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
