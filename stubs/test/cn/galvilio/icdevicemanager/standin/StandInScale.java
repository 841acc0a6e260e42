/*
 * Stand-in for an FFB0 body scale (a device, not rebuilt here), for tests and the example under
 * Robolectric. It advertises through ShadowBluetoothLeScanner, serves 180A (model, SN, firmware,
 * hardware, software, manufacturer) and FFB0 (FFB1 write, FFB2 notify, FFB3 indicate, FFB4 write
 * without response) through ShadowStandInGatt, and answers with the codec stand-in as a scale
 * would: device info (A1) and its stored history (A4) once the app has synced time and user (B1, B8,
 * BA or BE), an A0 ack carrying each command's package index, its users (A8) after a user list (B2,
 * B4, BB or BF), the wifi result (A6) after a wifi setting, and the BC / AD / FFB4 file transfer.
 * A person's part: step on, store a record, press the unit key, turn the phone's Bluetooth on or off;
 * and a scale's slip: resending its last packet.
 */
package cn.galvilio.icdevicemanager.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

public class StandInScale {
    private static final Map<String, StandInScale> SCALES = new HashMap<>();
    private static final String BASE_UUID = "-0000-1000-8000-00805F9B34FB";
    private static final UUID CLIENT_CONFIG = uuid("2902");
    private static final int FRAMES_PER_BATCH = 8;
    private static final int MAX_FRAME_LENGTH = 20;

    public final String mac;
    public String model = "IC-S3";
    public String sn = "SN20261212";
    public String firmware = "1.0.3";
    public String hardware = "H1.0";
    public String software = "S2.1";
    public String manufacturer = "Stand-in Scales";
    /** advertised device sub type; 11 takes wifi settings, 12 uses the V2 codec */
    public int subType = 1;
    /** advertised protocol version, reported in A1 as protocol_ver2; 1 is the new protocol of sub type 8 */
    public int protocolVersion;
    /** advertised as a broadcast scale */
    public boolean broadcast;
    /** 4 or 8 */
    public int electrodes = 4;
    /** body-composition algorithm named in A1 (0 none); unset: 0x0A with 8 electrodes, else 0x08 */
    public Integer algType;
    public int battery = 80;
    public int rssi = -58;
    /** A6 state sent after a wifi setting */
    public int wifiState;
    /** acks every command with a refusal (state 1) */
    public boolean refuse;
    /** current unit (0 kg, 1 lb, 2 st) */
    public int unit;
    /** the last file received whole */
    public byte[] receivedFile;

    private final List<Map<String, Object>> history = new ArrayList<>();
    private final Set<UUID> notifying = new HashSet<>();
    private final Map<UUID, byte[]> deviceInfo = new HashMap<>();
    private ICBleProtocol protocol;
    private ShadowStandInGatt gatt;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean synced;
    private int packageIndex;
    private List<byte[]> lastPacket = new ArrayList<>();
    private ByteArrayOutputStream file;
    private int fileSize, fileSum, frames;

    public StandInScale(String mac) {
        this.mac = mac;
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + BASE_UUID);
    }

    static StandInScale find(String mac) {
        return SCALES.get(mac);
    }

    private static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The person turns the phone's Bluetooth on or off. */
    public static void setBluetooth(boolean on) {
        shadowOf(adapter()).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** Starts advertising: FFB0 service data [communication type, sub type, protocol version]. */
    public void advertise() {
        SCALES.put(mac, this);
        byte[] adv = {2, 0x01, 0x06, 6, 0x16, (byte) 0xB0, (byte) 0xFF, (byte) (broadcast ? 1 : 0), (byte) subType, (byte) protocolVersion};
        ScanResult result = new ScanResult(adapter().getRemoteDevice(mac), ScanRecord.parseFromBytes(adv), rssi, 0);
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(result);
    }

    /**
     * The person steps on: live weights (A2: weighing, then impedance and heart rate when impedances
     * are given), then the stable result (A3).
     */
    public void stepOn(double kg, double... impedances) {
        int grams = (int) Math.round(kg * 1000);
        int[][] steps = {{grams / 2, 1}, {grams, 1}, {grams, 2}, {grams, 4}};
        for (int i = 0; i < (impedances.length > 0 ? 4 : 2); i++) {
            send(0xA2, fields("precision_kg", 2, "precision_lb", 1, "weight_g", steps[i][0], "state", steps[i][1]));
        }
        send(0xA3, measurement(grams, impedances));
    }

    /** The scale sends its last packet again, with the same package index, as when it missed the app's ack. */
    public void resend() {
        for (byte[] chunk : lastPacket) {
            gatt.changed(notifyCharacteristic, chunk);
        }
    }

    /** A record the scale stored while the app was away (A4); sent at once when synced. */
    public void storeRecord(long time, double kg, double... impedances) {
        Map<String, Object> record = measurement((int) Math.round(kg * 1000), impedances);
        record.put("time", (int) time);
        history.add(record);
        if (synced) {
            send(0xA4, record);
        }
    }

    /** The person presses the unit key: kg, lb, st in turn; the next packet carries the new unit. */
    public void pressUnitKey() {
        unit = (unit + 1) % 3;
        send(0xA6, fields("data_type", 0));
    }

    private Map<String, Object> measurement(int grams, double... impedances) {
        List<Double> imps = new ArrayList<>();
        for (double imp : impedances) {
            imps.add(imp);
        }
        return fields("precision_kg", 2, "precision_lb", 1, "weight_g", grams, "hr", 72, "imps", imps);
    }

    private static Map<String, Object> fields(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    List<BluetoothGattService> services() {
        BluetoothGattService info = new BluetoothGattService(uuid("180A"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        String[] values = {model, sn, firmware, hardware, software, manufacturer};
        for (int i = 0; i < values.length; i++) {
            UUID id = uuid("2A2" + (4 + i));
            deviceInfo.put(id, values[i].getBytes(StandardCharsets.UTF_8));
            info.addCharacteristic(new BluetoothGattCharacteristic(id, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        }
        BluetoothGattService scale = new BluetoothGattService(uuid("FFB0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int[][] characteristics = {
                {0xFFB1, BluetoothGattCharacteristic.PROPERTY_WRITE},
                {0xFFB2, BluetoothGattCharacteristic.PROPERTY_NOTIFY},
                {0xFFB3, BluetoothGattCharacteristic.PROPERTY_INDICATE},
                {0xFFB4, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE}};
        for (int[] c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(Integer.toHexString(c[0]).toUpperCase()), c[1],
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (c[0] == 0xFFB2 || c[0] == 0xFFB3) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            if (c[0] == 0xFFB2) {
                notifyCharacteristic = characteristic;
            }
            scale.addCharacteristic(characteristic);
        }
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(info);
        services.add(scale);
        return services;
    }

    void connected(ShadowStandInGatt gatt) {
        this.gatt = gatt;
        protocol = ICBleProtocol.create(subType == 12 ? ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerWeightGeneralV2
                : ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerWeightGeneral);
    }

    void disconnected() {
        gatt = null;
        synced = false;
        notifying.clear();
        file = null;
    }

    void setNotifying(UUID characteristic, boolean enable) {
        if (enable) {
            notifying.add(characteristic);
        } else {
            notifying.remove(characteristic);
        }
    }

    byte[] read(UUID characteristic) {
        return deviceInfo.get(characteristic);
    }

    /** What the app wrote: FFB4 file frames, or FFB1 commands. */
    void received(UUID characteristic, byte[] value) {
        if (characteristic.equals(uuid("FFB4"))) {
            fileFrame(value);
            return;
        }
        ICBleProtocolPacketData packet = protocol.addData(value);
        if (packet.status != ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            return;
        }
        Map<String, Object> command = protocol.decodeData(packet.data, 0, null).get(0);
        int cmd = (int) command.get("cmd");
        int index = (int) command.get("package_index");
        if (cmd == 0xB0) {
            return;
        } else if (cmd == 0xBC) {
            fileInfo(command);
            return;
        }
        // time and user: B1, or B8 / BA / BE by scale type
        boolean userInfo = cmd == 0xB1 || cmd == 0xB8 || cmd == 0xBA || cmd == 0xBE;
        if (userInfo) {
            unit = (int) command.get("unit");
        }
        send(0xA0, fields("reply_package_index", index, "state", refuse ? 1 : 0));
        if (userInfo && !synced) {
            synced = true;
            send(0xA1, deviceInfoFields());
            for (Map<String, Object> record : history) {
                send(0xA4, record);
            }
        } else if (cmd == 0xB2 || cmd == 0xB4 || cmd == 0xBB || cmd == 0xBF) {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> user : (List<Map<String, Object>>) command.get("users")) {
                users.add(fields("userId", user.get("userId"), "headSeq", user.get("headSeq"),
                        "headIndex", user.get("headIndex"), "nickNameCS", user.get("nickNameCS")));
            }
            send(0xA8, fields("type", 0, "userlist", users));
        } else if (cmd == 0xB5 || cmd == 0xB9) {
            send(0xA6, fields("data_type", 1, "state", wifiState));
        }
    }

    private Map<String, Object> deviceInfoFields() {
        boolean eight = electrodes == 8;
        List<Integer> functions = new ArrayList<>();
        functions.add(1);
        if (subType == 11) {
            functions.add(2);
        }
        return fields("kg_division", 1, "lb_division", 2, "supportHr", 1, "supportUserInfo", 1, "userCount_max", 8,
                "unit_support_kg", 1, "unit_support_lb", 1, "unit_support_st", 1, "pole", eight ? 1 : 0, "freq_count", 1,
                "fun_open_imp", 1, "batter_type", 1, "alg_type", algType != null ? algType : eight ? 0x0A : 0x08, "imp_precision", 1,
                "imp_count", eight ? 6 : 1, "battery", battery, "protocol_ver2", protocolVersion, "sound_volume", 5, "support_funs", functions);
    }

    private void fileInfo(Map<String, Object> info) {
        int fileType = (int) info.get("fileType");
        if (fileType == 0xFF) {
            file = null;
            send(0xAD, fields("status", 0, "fileType", 0xFF));
            return;
        }
        file = new ByteArrayOutputStream();
        fileSize = (int) info.get("fileSize");
        fileSum = (int) info.get("cs");
        frames = 0;
        send(0xAD, fields("status", 0, "fileType", fileType,
                "data", fields("totalFrame", FRAMES_PER_BATCH, "maxFrameLength", MAX_FRAME_LENGTH)));
    }

    /** A frame is its index byte, then data; a batch is answered with status 1, the whole file with status 4. */
    private void fileFrame(byte[] frame) {
        if (file == null) {
            return;
        }
        file.write(frame, 1, frame.length - 1);
        frames++;
        if (file.size() >= fileSize) {
            receivedFile = file.toByteArray();
            file = null;
            int sum = 0;
            for (byte b : receivedFile) {
                sum += b & 0xFF;
            }
            int sendStatus = (sum & 0xFFFF) == fileSum ? 0 : 1;
            send(0xAD, fields("status", 4, "fileType", 0, "data", fields("sendStatus", sendStatus, "percent", 100)));
        } else if (frames % FRAMES_PER_BATCH == 0) {
            send(0xAD, fields("status", 1, "fileType", 0, "data", fields("sendStatus", 0, "percent", 100 * file.size() / fileSize)));
        }
    }

    /** Sends a packet on FFB2, split by the codec, when the app has enabled it. */
    private void send(int cmd, Map<String, Object> fields) {
        if (gatt == null || !notifying.contains(notifyCharacteristic.getUuid())) {
            return;
        }
        fields.put("package_index", packageIndex);
        fields.put("unit", unit);
        packageIndex = (packageIndex + 1) & 0xFF;
        lastPacket = protocol.encodeData(fields, cmd);
        resend();
    }
}
