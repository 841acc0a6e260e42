package cn.galvilio.icdevicemanager;

import static org.junit.Assert.assertEquals;

import cn.galvilio.icdevicemanager.model.device.ICScaleDeviceInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import org.junit.Test;

public class ConnectTest extends ScaleTestBase {

    @Test
    public void addDeviceConnectsAndReportsDeviceInfo() {
        connect();
        System.out.println(calls);
        assertEquals(ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected, last("onDeviceConnectionChanged"));
        ICScaleDeviceInfo info = (ICScaleDeviceInfo) last("onReceiveDeviceInfo");
        assertEquals("IC-S3", info.model);
        assertEquals("Stand-in Scales", info.manufactureName);
        assertEquals(80, last("onReceiveBattery") instanceof Integer ? 0 : calls("onReceiveBattery").get(0).get(2));
    }
}
