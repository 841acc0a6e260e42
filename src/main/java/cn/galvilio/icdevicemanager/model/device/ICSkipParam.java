package cn.galvilio.icdevicemanager.model.device;

/** 跳绳参数 */
public class ICSkipParam {
}
