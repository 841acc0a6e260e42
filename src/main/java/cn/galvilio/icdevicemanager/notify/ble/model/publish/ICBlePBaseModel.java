package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/**
 * 蓝牙请求的参数
 */
public class ICBlePBaseModel {
}
