/*
 * Drives one ICDeviceManager session end to end under Robolectric and prints what comes back.
 * run() prepares StandInScale and registers this object as the delegate of the shared manager. It
 * then alternates actions on the scale with calls from the app, from adding the device to removing
 * it. Before each action, step() drains the main looper so that callbacks queued by the previous
 * action print above the next label. Each delegate method only formats its arguments through
 * print, so the console output is the record of what the manager reported.
 */
package cn.galvilio.icdevicemanager.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.ICDeviceManagerDelegate;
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
import cn.galvilio.icdevicemanager.standin.StandInScale;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part, run under Robolectric against the stand-in scale:
 * mvn -q test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp implements ICDeviceManagerDelegate {

    @Test
    public void run() {
        StandInScale.setBluetooth(true);
        StandInScale scale = new StandInScale("C8:47:8C:00:12:34");
        scale.storeRecord(1765500000L, 68.2, 500);
        scale.advertise();

        ICDeviceManager manager = ICDeviceManager.shared();
        // Must come before initMgr, because initMgr calls delegate.onInitFinish and onBleState
        // right away without a null check; an unset delegate would throw NullPointerException.
        manager.setDelegate(this);
        // Only the first call builds the ICBleManager and subscribes to BLE and worker events; a
        // later call skips that but still reports init and BLE state again.
        manager.initMgr(RuntimeEnvironment.getApplication());
        ICDevice device = new ICDevice();
        // Only the MAC is filled in; addDevice upper-cases getMacAddr() for its key, so letter
        // case in the address does not matter there.
        device.macAddr = scale.mac;
        step("add the scale");
        // Returns after queuing the device and posting a start-scan event. The worker is created
        // only when a scan result with this MAC reaches the manager, so connection callbacks show
        // up during a later looper drain.
        manager.addDevice(device);
        step("step on the scale");
        scale.stepOn(70.5, 480);
        step("set the unit to lb from the app");
        // Returns at once; the lambda runs only when an ICSettingFeedbackEvent carrying this
        // request's event id arrives, and then prints the returned code.
        manager.getSettingManager().setScaleUnit(device, ICConstant.ICWeightUnit.ICWeightUnitLb, code -> print("setScaleUnit", code));
        step("press the unit key on the scale");
        scale.pressUnitKey();
        step("send a nickname");
        ICUserInfo user = new ICUserInfo();
        user.nickName = "Ana";
        // The 1 becomes the "userId" entry of the posted map, the enum goes under "type" and user
        // goes under "obj".
        manager.getSettingManager().sendData(device, ICConstant.ICSendDataType.ICSendDataTypeNickName, 1, user, code -> print("sendData", code));
        step("wait 5 s for RSSI");
        // idleFor moves the Robolectric clock 5 s ahead and runs the tasks that fall due; 5 s
        // equals the default rssiRefreshSpeed of 5000 ms in ICConfigManager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        step("remove the scale");
        // Drops the MAC from the waiting devices and stops its worker if one exists; the worker
        // leaves the manager's map only when a worker-over event is handled.
        manager.removeDevice(device);
        // A last drain so whatever the removal queued on the main looper runs before the test
        // ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains first and prints second, so output caused by the previous action appears above this
     * label rather than below it.
     */
    private static void step(String what) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- " + what);
    }

    private static void print(String callback, Object... values) {
        // The three-space indent sets callback lines under the "-- " step labels; append(Object)
        // prints a null value as "null".
        StringBuilder line = new StringBuilder("   ").append(callback);
        for (Object value : values) {
            line.append(' ').append(value);
        }
        System.out.println(line);
    }

    @Override
    public void onInitFinish(boolean success) {
        print("onInitFinish", success);
    }

    @Override
    public void onBleState(ICConstant.ICBleState bleState) {
        print("onBleState", bleState);
    }

    @Override
    public void onDeviceConnectionChanged(ICDevice device, ICConstant.ICDeviceConnectState status) {
        print("onDeviceConnectionChanged", device.macAddr, status);
    }

    @Override
    public void onReceiveDeviceInfo(ICDevice device, ICDeviceInfo info) {
        print("onReceiveDeviceInfo", "model=" + info.model, "sn=" + info.sn, "firmware=" + info.firmwareVer, "manufacturer=" + info.manufactureName);
    }

    @Override
    public void onReceiveWeightData(ICDevice device, ICWeightData data) {
        print("onReceiveWeightData", data.weight_kg + " kg", "stabilized=" + data.isStabilized, "bmi=" + data.bmi,
                "bodyFat=" + data.bodyFatPercent + "%", "water=" + data.moisturePercent + "%", "bmr=" + data.bmr);
    }

    @Override
    public void onReceiveWeightHistoryData(ICDevice device, ICWeightHistoryData data) {
        print("onReceiveWeightHistoryData", data.weight_kg + " kg", "time=" + data.time);
    }

    @Override
    public void onReceiveHR(ICDevice device, int heartRate) {
        print("onReceiveHR", heartRate);
    }

    @Override
    public void onReceiveRSSI(ICDevice device, int rssi) {
        print("onReceiveRSSI", rssi);
    }

    @Override
    public void onReceiveUserInfo(ICDevice device, ICUserInfo userInfo) {
        print("onReceiveUserInfo", userInfo);
    }

    @Override
    public void onReceiveUserInfoList(ICDevice device, List<ICUserInfo> userInfoList) {
        print("onReceiveUserInfoList", userInfoList.size() + " users");
    }

    @Override
    public void onReceiveWeightUnitChanged(ICDevice device, ICConstant.ICWeightUnit weightUnit) {
        print("onReceiveWeightUnitChanged", weightUnit);
    }

    @Override
    public void onReceiveMeasureStepData(ICDevice device, ICConstant.ICMeasureStep step, Object data) {
        // The step payload is not printed here; for weight-data and measure-over steps the manager
        // follows this call with onReceiveWeightData for the same object.
        print("onReceiveMeasureStepData", step);
    }

    @Override
    public void onReceiveWeightCenterData(ICDevice device, ICWeightCenterData centerData) {
        print("onReceiveWeightCenterData");
    }

    @Override
    public void onReceiveCoordData(ICDevice device, ICCoordData coordData) {
        print("onReceiveCoordData");
    }

    @Override
    public void onReceiveSkipData(ICDevice device, ICSkipData skipData) {
        print("onReceiveSkipData");
    }

    @Override
    public void onReceiveHistorySkipData(ICDevice device, ICSkipData skipData) {
        print("onReceiveHistorySkipData");
    }

    @Override
    public void onReceiveKitchenScaleData(ICDevice device, ICKitchenScaleData kitchenScaleData) {
        print("onReceiveKitchenScaleData");
    }

    @Override
    public void onReceiveKitchenScaleUnitChanged(ICDevice device, ICConstant.ICKitchenScaleUnit unit) {
        print("onReceiveKitchenScaleUnitChanged", unit);
    }

    @Override
    public void onReceiveBattery(ICDevice device, int bat, Object data) {
        // The data argument is ignored; ICDeviceManager passes null for it in every call it makes.
        print("onReceiveBattery", bat + "%");
    }

    @Override
    public void onReceiveDebugData(ICDevice device, int type, Object data) {
        print("onReceiveDebugData", type, data);
    }

    @Override
    public void onReceiveRulerData(ICDevice device, ICRulerData rulerData) {
        print("onReceiveRulerData");
    }

    @Override
    public void onReceiveRulerHistoryData(ICDevice device, ICRulerData rulerHistoryData) {
        print("onReceiveRulerHistoryData");
    }

    @Override
    public void onReceiveRulerUnitChanged(ICDevice device, ICConstant.ICRulerUnit unit) {
        print("onReceiveRulerUnitChanged", unit);
    }

    @Override
    public void onReceiveRulerMeasureModeChanged(ICDevice device, ICConstant.ICRulerMeasureMode mode) {
        print("onReceiveRulerMeasureModeChanged", mode);
    }

    @Override
    public void onReceiveConfigWifiResult(ICDevice device, ICConstant.ICConfigWifiState state) {
        print("onReceiveConfigWifiResult", state);
    }

    @Override
    public void onReceiveUpgradePercent(ICDevice device, ICConstant.ICUpgradeStatus status, int percent) {
        print("onReceiveUpgradePercent", status, percent);
    }

    @Override
    public void onNodeConnectionChanged(ICDevice wifiDevice, int nodeId, ICConstant.ICDeviceConnectState connectState) {
        print("onNodeConnectionChanged", nodeId, connectState);
    }
}
