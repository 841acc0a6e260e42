/*
 * Drives ICDeviceManager end to end against a scriptable scale. Each test sets scale fields such
 * as electrodes, algType or stored records, calls connect() from ScaleTestBase, makes the scale
 * act, then calls idle(). It then reads the delegate calls recorded by callback name through
 * calls() and last(). Each recorded call is a list that starts with the callback name, so tests
 * take arguments by index.
 */
package cn.galvilio.icdevicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICScaleDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.standin.StandInScale;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** One test a job, through ICDeviceManager and the delegate, against the stand-in scale. */
public class ICDeviceManagerTest extends ScaleTestBase {

    /**
     * Collects the element at index 2 of each onReceiveMeasureStepData call, in arrival order, and
     * gives an empty list when none came.
     */
    private List<Object> steps() {
        List<Object> steps = new ArrayList<>();
        for (List<Object> call : calls("onReceiveMeasureStepData")) {
            steps.add(call.get(2));
        }
        return steps;
    }

    @Test
    public void initFinishesAndReportsBluetoothState() {
        // Set first, so the init callback is recorded as calls.get(0) with true.
        manager().setDelegate(delegate);
        manager().initMgr(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("onInitFinish", true), calls.get(0));
        assertEquals(ICConstant.ICBleState.ICBleStatePoweredOn, last("onBleState"));
    }

    @Test
    public void addDeviceConnectsAndReportsDeviceInfoAndBattery() {
        connect();
        assertEquals(ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected, last("onDeviceConnectionChanged"));
        ICScaleDeviceInfo info = (ICScaleDeviceInfo) last("onReceiveDeviceInfo");
        assertEquals("IC-S3", info.model);
        assertEquals("SN20261212", info.sn);
        assertEquals("1.0.3", info.firmwareVer);
        // the last 180A characteristic is read too
        assertEquals("Stand-in Scales", info.manufactureName);
        assertEquals(0x04, info.pole);
        assertTrue(info.isSupportUserInfo);
        // Index 2 of the first battery call is the level, 80.
        assertEquals(80, calls("onReceiveBattery").get(0).get(2));
    }

    @Test
    public void steppingOnGivesLiveWeightsThenStableBodyComposition() {
        connect();
        scale.stepOn(70.5, 480);
        idle();
        // Two live weight reports, then impedance (ADC), heart rate and the end of measurement, in
        // that order.
        assertEquals(Arrays.asList(ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData, ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData,
                ICConstant.ICMeasureStep.ICMeasureStepAdcStart, ICConstant.ICMeasureStep.ICMeasureStepHrStart,
                ICConstant.ICMeasureStep.ICMeasureStepMeasureOver), steps());
        List<List<Object>> weights = calls("onReceiveWeightData");
        ICWeightData live = (ICWeightData) weights.get(0).get(2);
        assertFalse(live.isStabilized);
        // The first live report, 35.25 kg, is half the 70.5 kg stepped on and is not yet stable.
        assertEquals(35.25, live.weight_kg, 1e-9);
        ICWeightData stable = (ICWeightData) weights.get(weights.size() - 1).get(2);
        assertTrue(stable.isStabilized);
        assertEquals(70.5, stable.weight_kg, 1e-9);
        // 70.5 kg at about 2.2046 lb per kg is 155.43, held to one decimal as 155.4.
        assertEquals(155.4, stable.weight_lb, 1e-9);
        // 480 is the impedance passed to stepOn; no heart rate is passed, so the 72 comes from the
        // scale object.
        assertEquals(480, stable.imp, 1e-9);
        assertEquals(72, stable.hr);
        assertEquals(ICConstant.ICBFAType.ICBFAType08, stable.bfa_type);
        // Only a plausible range is checked, so the test survives changes to the body-fat formula.
        assertTrue(stable.bodyFatPercent > 5 && stable.bodyFatPercent < 40);
        assertEquals(23.8, stable.bmi, 1e-9);
    }

    @Test
    public void aResentStableWeightIsReportedOnce() {
        connect();
        // weight only: no impedance or heart-rate step before the stable weight
        scale.stepOn(70.5);
        scale.resend();
        idle();
        // After resend(), the steps still hold a single MeasureOver, so the repeat adds no report.
        assertEquals(Arrays.asList(ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData, ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData,
                ICConstant.ICMeasureStep.ICMeasureStepMeasureOver), steps());
    }

    @Test
    public void eightElectrodesConvertSixImpedancesToSegments() {
        scale.electrodes = 8;
        connect();
        // arm-arm, the four hand-foot paths, foot-foot over right/left arm 300/310, trunk 25, right/left leg 240/250
        scale.stepOn(60, 610, 565, 575, 575, 585, 490);
        idle();
        ICWeightData data = (ICWeightData) last("onReceiveWeightData");
        assertEquals(8, data.electrode);
        assertEquals(ICConstant.ICBFAType.ICBFAType0A, data.bfa_type);
        // The inputs fit segments in series: 300+310 = 610 arm to arm, 300+25+240 = 565,
        // 300+25+250 = 575, 310+25+240 = 575, 310+25+250 = 585, and 240+250 = 490 foot to foot.
        // The list comes back as trunk, right arm, left arm, right leg, left leg.
        assertEquals(Arrays.asList(25.0, 300.0, 310.0, 240.0, 250.0), data.impendences);
        // imp takes the first segment, the trunk's 25, and imp5 takes the fifth, 250.
        assertEquals(25, data.imp, 1e-9);
        assertEquals(250, data.imp5, 1e-9);
        assertNotNull(data.extData);
        // With segments present the extra data is filled in, and a leg shows more muscle than an
        // arm.
        assertTrue(data.extData.left_leg_muscle_kg > data.extData.left_arm_muscle_kg);
    }

    @Test
    public void eightElectrodesWithNoImpedanceStillGiveTheWeight() {
        scale.electrodes = 8;
        scale.algType = 0;
        // shoes on: no impedance measured
        scale.storeRecord(1765500000L, 61);
        connect();
        scale.stepOn(60);
        idle();
        // The stored 61 kg record arrives as history on connecting; its weight tells it apart from
        // the live 60 kg.
        assertEquals(61, ((ICWeightHistoryData) last("onReceiveWeightHistoryData")).weight_kg, 1e-9);
        ICWeightData data = (ICWeightData) last("onReceiveWeightData");
        assertEquals(60, data.weight_kg, 1e-9);
        // With no impedance the list is empty, not null, and the weight is still delivered.
        assertTrue(data.impendences.isEmpty());
    }

    @Test
    public void eightElectrodesUnderAlgorithmEightKeepTheirImpedances() {
        scale.electrodes = 8;
        scale.algType = 0x08;
        scale.storeRecord(1765500000L, 61);
        // The second stored record carries the same six impedances as the live step.
        scale.storeRecord(1765586400L, 62, 610, 565, 575, 575, 585, 490);
        connect();
        scale.stepOn(60, 610, 565, 575, 575, 585, 490);
        idle();
        List<Double> raw = Arrays.asList(610.0, 565.0, 575.0, 575.0, 585.0, 490.0);
        ICWeightData data = (ICWeightData) last("onReceiveWeightData");
        assertEquals(ICConstant.ICBFAType.ICBFAType0A, data.bfa_type);
        assertEquals(8, data.electrode);
        // Unlike the test above, the six raw values pass through unconverted, even though the type
        // reported is still 0A.
        assertEquals(raw, data.impendences);
        List<List<Object>> history = calls("onReceiveWeightHistoryData");
        assertEquals(61, ((ICWeightHistoryData) history.get(0).get(2)).weight_kg, 1e-9);
        // History records keep their raw impedances too.
        assertEquals(raw, ((ICWeightHistoryData) history.get(1).get(2)).impendences);
    }

    @Test
    public void storedRecordsArriveAsHistoryAndARepeatIsReportedOnce() {
        scale.storeRecord(1765500000L, 68.2, 500);
        // An exact repeat: the same time, weight and impedance.
        scale.storeRecord(1765500000L, 68.2, 500);
        scale.storeRecord(1765586400L, 67.9, 505);
        connect();
        List<List<Object>> history = calls("onReceiveWeightHistoryData");
        // Three records, two of them identical, give two history reports in stored order.
        assertEquals(2, history.size());
        ICWeightHistoryData first = (ICWeightHistoryData) history.get(0).get(2);
        assertEquals(68.2, first.weight_kg, 1e-9);
        // time comes back exactly as stored.
        assertEquals(1765500000L, first.time);
        assertEquals(67.9, ((ICWeightHistoryData) history.get(1).get(2)).weight_kg, 1e-9);
    }

    @Test
    public void unitKeyOnTheScaleReportsTheNewUnit() {
        connect();
        scale.pressUnitKey();
        idle();
        assertEquals(ICConstant.ICWeightUnit.ICWeightUnitLb, last("onReceiveWeightUnitChanged"));
        // One key press gives exactly one change report.
        assertEquals(1, calls("onReceiveWeightUnitChanged").size());
    }

    @Test
    public void rssiIsReadWhileConnected() {
        connect();
        assertTrue(calls("onReceiveRSSI").isEmpty());
        // Advances the main looper's clock by 5 s; by then, one read has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(-58, last("onReceiveRSSI"));
    }

    @Test
    public void userInfoAndListAreWrittenToTheScale() {
        connect();
        ICUserInfo user = new ICUserInfo();
        user.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitSt;
        manager().updateUserInfo(user);
        idle();
        // St carries code 2, which is what the scale now holds.
        assertEquals(2, scale.unit);

        ICUserInfo second = new ICUserInfo();
        second.userId = 7;
        second.nickName = "Ana";
        manager().setUserList(Arrays.asList(user, second));
        idle();
        List<ICUserInfo> users = (List<ICUserInfo>) last("onReceiveUserInfoList");
        assertEquals(2, users.size());
        // The list comes back in the order sent, so index 1 is the second user.
        assertEquals(7, users.get(1).userId);
        // CRC-16/MODBUS of "Ana"
        assertEquals(0x5CCC, users.get(1).nickNameCS);
    }

    @Test
    public void removeDeviceDisconnects() {
        connect();
        manager().removeDevice(device);
        idle();
        assertEquals(ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected, last("onDeviceConnectionChanged"));
    }

    @Test
    public void bluetoothOffIsReportedAndEndsTheWorker() {
        connect();
        StandInScale.setBluetooth(false);
        idle();
        assertEquals(ICConstant.ICBleState.ICBleStatePoweredOff, last("onBleState"));
        scale.stepOn(70, 480);
        idle();
        // Turning Bluetooth off ended the worker, so a later step-on yields no weight data.
        assertTrue(calls("onReceiveWeightData").isEmpty());
    }
}
