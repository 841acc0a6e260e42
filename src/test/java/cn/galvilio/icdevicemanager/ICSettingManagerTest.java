/*
 * Exercises getSettingManager(): each setting call hands a result code to a callback, setting()
 * from ScaleTestBase returns that code, and tests then check both the code and what the scale now
 * holds. The cases cover supported and unsupported settings and a scale that refuses
 * acknowledgements. They also cover settings sent before the scale is ready or to a broadcast
 * scale, Wi-Fi by sub-type, and user-list sync per sub-type and protocol version. Finally they
 * cover nickname and image transfers, and one transfer at a time with cancel.
 */
package cn.galvilio.icdevicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICScaleSoundSettingData;
import cn.galvilio.icdevicemanager.model.device.ICScaleDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUWriteDataResultModel;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.util.ReflectionHelpers;

/** Settings and data sent through getSettingManager(), each answered on its callback. */
public class ICSettingManagerTest extends ScaleTestBase {
    /**
     * Short names for the three result codes the assertions compare against.
     */
    private static final ICSettingCallBackCode SUCCESS = ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
    private static final ICSettingCallBackCode FAILED = ICSettingCallBackCode.ICSettingCallBackCodeFailed;
    private static final ICSettingCallBackCode NOT_SUPPORTED = ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport;

    /**
     * Gives each test a scratch folder for the PNG, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ICDeviceManagerSettingManager settings() {
        return manager().getSettingManager();
    }

    @Test
    public void scaleSettingsAreAnswered() {
        connect();
        assertEquals(SUCCESS, setting(cb -> settings().setScaleUnit(device, ICConstant.ICWeightUnit.ICWeightUnitLb, cb)));
        // Lb carries code 1, which is now the scale's unit.
        assertEquals(1, scale.unit);
        assertEquals(SUCCESS, setting(cb -> settings().setScaleSoundSetting(device, new ICScaleSoundSettingData(), cb)));
        assertEquals(SUCCESS, setting(cb -> settings().setScaleUIItems(device, Arrays.asList(1, 2, 3), cb)));
        // setOtherParams takes a command number and an untyped value: command 3 with an int and
        // command 7 with a string both succeed.
        assertEquals(SUCCESS, setting(cb -> settings().setOtherParams(device, 3, 1, cb)));
        assertEquals(SUCCESS, setting(cb -> settings().setOtherParams(device, 7, "x", cb)));
        ICUserInfo user = new ICUserInfo();
        user.age = 40;
        assertEquals(SUCCESS, setting(cb -> settings().setUserInfo(device, user, cb)));
        assertEquals(SUCCESS, setting(cb -> settings().setUserList(device, Collections.singletonList(user), cb)));
        // The scale answers a weight setting as not supported rather than failed.
        assertEquals(NOT_SUPPORTED, setting(cb -> settings().setWeight(device, 60, cb)));
    }

    @Test
    public void refusedAckFailsTheSettingAndCommandSevenWaitsForIt() {
        connect();
        // With refuse set, the scale turns down acknowledgements, so settings that wait for one
        // fail.
        scale.refuse = true;
        assertEquals(FAILED, setting(cb -> settings().setScaleUnit(device, ICConstant.ICWeightUnit.ICWeightUnitSt, cb)));
        assertEquals(FAILED, setting(cb -> settings().setOtherParams(device, 7, null, cb)));
        // Command 5 still succeeds, so its result does not hang on the refused acknowledgement.
        assertEquals(SUCCESS, setting(cb -> settings().setOtherParams(device, 5, null, cb)));
    }

    @Test
    public void settingBeforeTheScaleIsReadyFails() {
        manager().setDelegate(delegate);
        manager().initMgr(org.robolectric.RuntimeEnvironment.getApplication());
        scale.advertise();
        manager().addDevice(device);
        // only the advertisement is handled: the worker exists and is connecting
        shadowOf(Looper.getMainLooper()).runOneTask();
        // While the scale is still connecting, the answer is FAILED rather than not supported.
        assertEquals(FAILED, setting(cb -> settings().setScaleUnit(device, ICConstant.ICWeightUnit.ICWeightUnitKg, cb)));
    }

    @Test
    public void broadcastScaleSupportsNoSetting() {
        scale.broadcast = true;
        connect();
        // With broadcast set, even the unit setting comes back as not supported.
        assertEquals(NOT_SUPPORTED, setting(cb -> settings().setScaleUnit(device, ICConstant.ICWeightUnit.ICWeightUnitLb, cb)));
    }

    @Test
    public void wifiIsConfiguredOnSubTypeElevenOnly() {
        scale.subType = 11;
        scale.wifiState = 1;
        connect();
        assertEquals(SUCCESS, setting(cb -> settings().configWifi(device, ICConstant.ICConfigWifiMode.ICConfigWifiModeDefault, "home", "secret", cb)));
        // wifiState 1 is reported as ordinal 1, ICConfigWifiStateWifiConnecting.
        assertEquals(ICConstant.ICConfigWifiState.ICConfigWifiStateWifiConnecting, last("onReceiveConfigWifiResult"));
    }

    @Test
    public void wifiOnAnotherSubTypeIsNotSupported() {
        connect();
        assertEquals(NOT_SUPPORTED, setting(cb -> settings().configWifi(device, ICConstant.ICConfigWifiMode.ICConfigWifiModeDefault, "home", "secret", cb)));
        // An unsupported request brings no Wi-Fi result callback at all.
        assertTrue(calls("onReceiveConfigWifiResult").isEmpty());
    }

    @Test
    public void subTypeElevenSyncsWithB8AndB4() {
        syncsUsersAndStaysConnected(11, 0);
    }

    @Test
    public void subTypeTwelveSyncsWithBEAndBF() {
        syncsUsersAndStaysConnected(12, 0);
        // the worker keeps the MTU it asked for: 512 less the 3-byte ATT header
        assertEquals(509, ((Map<String, ICBaseWorker>) ReflectionHelpers.getField(manager(), "workers")).get(MAC).mtu);
    }

    @Test
    public void subTypeEightOnTheNewProtocolSyncsWithBAAndBB() {
        syncsUsersAndStaysConnected(8, 1);
    }

    /** Device info (A1) and the user list (A8) answer the scale type's own sync, so the 3 s timer keeps the connection. */
    private void syncsUsersAndStaysConnected(int subType, int protocolVersion) {
        scale.subType = subType;
        scale.protocolVersion = protocolVersion;
        connect();
        // Device info is already there after connect(), for every sub-type tested.
        assertEquals(0x04, ((ICScaleDeviceInfo) last("onReceiveDeviceInfo")).pole);
        ICUserInfo user = new ICUserInfo();
        user.userId = 3;
        manager().setUserList(Collections.singletonList(user));
        idle();
        // The scale answered the list; its first user is the one sent, id 3.
        assertEquals(3, ((List<ICUserInfo>) last("onReceiveUserInfoList")).get(0).userId);
        // Five seconds outlast the 3 s timer, so the last connection state must still be
        // Connected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected, last("onDeviceConnectionChanged"));
    }

    @Test
    public void nicknameIsRenderedAndSent() {
        connect();
        ICUserInfo user = new ICUserInfo();
        user.nickName = "Ana";
        assertEquals(SUCCESS, setting(cb -> settings().sendData(device, ICConstant.ICSendDataType.ICSendDataTypeNickName, 7, user, cb)));
        byte[] font = scale.receivedFile;
        // The font starts with width and height as little-endian 16-bit values.
        int width = (font[0] & 0xFF) | (font[1] & 0xFF) << 8;
        int height = (font[2] & 0xFF) | (font[3] & 0xFF) << 8;
        assertTrue(width > 10 && height > 10);
        // Each row packs 8 pixels per byte, rounded up: a 30-pixel width needs (30+7)/8 = 4 bytes,
        // so the length is 4 + 4 × height.
        assertEquals(4 + (width + 7) / 8 * height, font.length);
        int dark = 0;
        for (int i = 4; i < font.length; i++) {
            // Counts set bits, one per drawn pixel.
            dark += Integer.bitCount(font[i] & 0xFF);
        }
        // The bounds rule out a blank or filled image: some text is drawn, covering under half the
        // area.
        assertTrue("text pixels drawn", dark > 20 && dark < width * height / 2);
    }

    @Test
    public void powerOnImageFromAPngIsConvertedAndSent() throws Exception {
        // A 30 × 20 image filled with red, saved as PNG and passed by path.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File png = folder.newFile("logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        connect();
        assertEquals(SUCCESS, setting(cb -> settings().sendData(device, ICConstant.ICSendDataType.ICSendDataTypePowerOnImg, 1, png.getPath(), cb)));
        byte[] image = scale.receivedFile;
        // 4 header bytes plus 2 bytes for each of 600 pixels: 1204.
        assertEquals(4 + 30 * 20 * 2, image.length);
        // The header is a little-endian 32-bit word.
        int header = (image[0] & 0xFF) | (image[1] & 0xFF) << 8 | (image[2] & 0xFF) << 16 | (image[3] & 0xFF) << 24;
        // Bits 0-4 hold 4, bits 10-20 the width and bits 21-31 the height: 4 | 30 << 10 | 20 <<
        // 21.
        assertEquals(4, header & 0x1F);
        assertEquals(30, (header >> 10) & 0x7FF);
        assertEquals(20, (header >> 21) & 0x7FF);
        // The first pixel, little-endian, is 0xF800 for the red fill.
        assertEquals(0xF800, (image[4] & 0xFF) | (image[5] & 0xFF) << 8);
    }

    @Test
    public void secondSendWaitsAndCancelWithNothingFails() {
        connect();
        // Cancelling with no transfer running fails.
        assertEquals(FAILED, setting(cb -> settings().cancelSendData(device, cb)));
        ICSettingCallBackCode[] first = new ICSettingCallBackCode[1];
        // This call is not waited on; its code is stored when the transfer ends.
        settings().sendData(device, ICConstant.ICSendDataType.ICSendDataTypePowerOnImg, 1, new byte[100], code -> first[0] = code);
        // A second send during the first is turned away with WaitLastTaskOver.
        assertEquals(ICSettingCallBackCode.ICSettingCallBackCodeWaitLastTaskOver,
                setting(cb -> settings().sendData(device, ICConstant.ICSendDataType.ICSendDataTypePowerOnImg, 1, new byte[10], cb)));
        // By the time setting() returns, the first transfer has finished with success.
        assertEquals(SUCCESS, first[0]);
        // The scale holds all 100 bytes of the first send and none of the second's 10.
        assertEquals(100, scale.receivedFile.length);
    }

    @Test
    public void cancelDuringATransferStopsItAndLaterSettingsGoOut() {
        ICSettingCallBackCode[] cancel = new ICSettingCallBackCode[1];
        ICSettingCallBackCode[] unit = new ICSettingCallBackCode[1];
        // Stage 0 waits for the first file write, stage 1 for the scale's next read data, and
        // stage 2 means both actions are done; each action fires once.
        int[] stage = new int[1];
        // seen before the SDK sees it: cancel at the first file frame written, set the unit as the scale's answer comes in
        ICNotificationCenter.subscribe(ICBleUploadEvent.class, event -> {
            ICBleUploadEvent upload = (ICBleUploadEvent) event;
            if (stage[0] == 0 && upload.type == ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData
                    && ((ICBleUWriteDataResultModel) upload.model).characteristic.characteristic.toUpperCase().contains("FFB4")) {
                stage[0] = 1;
                settings().cancelSendData(device, code -> cancel[0] = code);
            } else if (stage[0] == 1 && upload.type == ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData) {
                stage[0] = 2;
                settings().setScaleUnit(device, ICConstant.ICWeightUnit.ICWeightUnitLb, code -> unit[0] = code);
            }
        });
        connect();
        // Its own callback is ignored; the outcome shows through cancel, unit and the scale's
        // state.
        settings().sendData(device, ICConstant.ICSendDataType.ICSendDataTypePowerOnImg, 1, new byte[400], code -> { });
        idle();
        assertEquals(SUCCESS, cancel[0]);
        // Cancelled mid-transfer, the scale never completes a file.
        assertNull(scale.receivedFile);
        assertEquals(SUCCESS, unit[0]);
        // The unit set after the cancel still reaches the scale, as code 1 for Lb.
        assertEquals(1, scale.unit);
    }
}
