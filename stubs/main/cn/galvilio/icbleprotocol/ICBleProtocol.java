/*
 * Stand-in for the scale packet codec library, which can't be had here. It frames a command
 * and its fields, splits the frame by mtu, reassembles received chunks and decodes a frame to
 * the field map the workers read.
 *
 * Frame: header (0xAC, or 0xAD for V2), cmd, payload length (2 bytes, little endian),
 * payload = package_index, unit, the command's fields; then the low byte of the sum of all
 * bytes before it. Field types: b u8, h u16, i int32, d hundredths in an int32, s u8 length +
 * UTF-8, v a tagged string (0) or int32 (1), n u8 count + u8 values, I u8 count + impedances in
 * tenths as u16, w weight in grams as int32 (decoding adds weight_kg, weight_lb, weight_st,
 * weight_st_lb), [..] u8 count + maps, {..} a nested map. All multi-byte values are little endian;
 * a number field given an enum takes its ordinal.
 * Command 0xFFA0 is a file frame for FFB4: frame index byte + data, with no framing.
 */
package cn.galvilio.icbleprotocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICBleProtocol {
    public static final int FILE_FRAME_CMD = 0xFFA0;
    private static final String MEASURE = "precision_kg:b precision_lb:b bfaType:b weight_g:w hr:b imps:I";
    private static final String USER = "user_index:b userId:i height:h weight:d nickname:s nickNameCS:h headIndex:b headSeq:b"
            + " peopleType:b target_weight:d start_weight:d sex:b age:b fun_open_imp:b fun_open_banlance:b fun_open_hr:b fun_open_gravity:b";
    private static final String USERS = "protocol_ver:b users:[" + USER + "]";
    private static final Map<Integer, List<Field>> SCHEMAS = new HashMap<>();

    static {
        schema("reply_package_index:b state:b", 0xA0, 0xB0);
        schema("kg_division:b lb_division:b supportHr:b supportGravity:b supportBanlance:b supportOTA:b supportOffline:b"
                + " calc_type:b supportUserInfo:b userCount_max:b unit_support_kg:b unit_support_lb:b unit_support_st:b"
                + " unit_support_jin:b pole:b freq_count:b fun_open_imp:b fun_open_banlance:b fun_open_hr:b fun_open_gravity:b"
                + " batter_type:b alg_type:b imp_property:b imp_precision:b imp_count:b alg_type2:b pole_support:b battery:b"
                + " protocol_ver2:b wifi_test_state:b sound_language_code:b sound_volume:b sound_broadcast_enable:b"
                + " sound_effects_enable:b sound_support_sound_language_list:n support_funs:n", 0xA1, 0xAA);
        schema("precision_kg:b precision_lb:b weight_g:w state:b hr:b", 0xA2);
        schema(MEASURE, 0xA3);
        schema(MEASURE + " time:i", 0xA4);
        schema(MEASURE + " time:i userId:i", 0xA5);
        schema("data_type:b state:b", 0xA6);
        schema(MEASURE + " userId:i", 0xA7);
        schema("type:b userlist:[userId:i headSeq:b headIndex:b nickNameCS:h]", 0xA8);
        schema("status:b fileType:b data:{totalFrame:h maxFrameLength:h sendStatus:b percent:b}", 0xAD);
        schema("time:i utc_offset:i lang:b " + USER, 0xB1, 0xB8, 0xBA, 0xBE);
        schema(USERS, 0xB2, 0xB4, 0xBB, 0xBF);
        schema("device_type:b ssid:s password:s mode:b url:s", 0xB5);
        schema("device_type:b items:n", 0xB6);
        schema("device_type:b language_code:b volume:b broadcast_enable:b effects_enable:b url:s", 0xB7);
        schema("device_type:b ssid:s password:s mode:b", 0xB9);
        schema("device_type:b fileType:b fileDataType:b fileSize:i originFileSize:i cs:h userId:i nickNameCS:h", 0xBC);
        schema("device_type:b cmd:b param:v", 0xBD);
    }

    public int mtu = 20;
    private final int header;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private ICBleProtocol(int header) {
        this.header = header;
    }

    public static ICBleProtocol create(ICBleProtocolVer ver) {
        return new ICBleProtocol(ver == ICBleProtocolVer.ICBleProtocolVerWeightGeneralV2 ? 0xAD : 0xAC);
    }

    /** Encodes one command; the frame comes back split into chunks of at most mtu bytes. Null for an unknown command. */
    public List<byte[]> encodeData(Map<String, Object> data, int cmd) {
        if (cmd == FILE_FRAME_CMD) {
            byte[] bytes = hexToBytes((String) data.get("data"));
            byte[] frame = new byte[bytes.length + 1];
            frame[0] = (byte) intOf(data.get("frame_index"));
            System.arraycopy(bytes, 0, frame, 1, bytes.length);
            return Collections.singletonList(frame);
        }
        List<Field> fields = SCHEMAS.get(cmd);
        if (fields == null) {
            return null;
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(intOf(data.get("package_index")));
        payload.write(intOf(data.get("unit")));
        writeFields(payload, fields, data);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(header);
        frame.write(cmd);
        writeInt(frame, payload.size(), 2);
        frame.write(payload.toByteArray(), 0, payload.size());
        frame.write(sum(frame.toByteArray(), frame.size()));
        byte[] bytes = frame.toByteArray();
        List<byte[]> chunks = new ArrayList<>();
        for (int i = 0; i < bytes.length; i += mtu) {
            byte[] chunk = new byte[Math.min(mtu, bytes.length - i)];
            System.arraycopy(bytes, i, chunk, 0, chunk.length);
            chunks.add(chunk);
        }
        return chunks;
    }

    /** Adds a received chunk; Perfect once a whole frame with a good checksum has arrived. */
    public ICBleProtocolPacketData addData(byte[] data) {
        ICBleProtocolPacketData packet = new ICBleProtocolPacketData();
        packet.status = ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusIncomplete;
        if (data == null || (buffer.size() == 0 && (data.length == 0 || (data[0] & 0xFF) != header))) {
            packet.status = ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError;
            return packet;
        }
        buffer.write(data, 0, data.length);
        byte[] bytes = buffer.toByteArray();
        if (bytes.length < 4) {
            return packet;
        }
        int total = 5 + ((bytes[2] & 0xFF) | (bytes[3] & 0xFF) << 8);
        if (bytes.length < total) {
            return packet;
        }
        buffer.reset();
        if (bytes.length > total) {
            packet.status = ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError;
        } else if (sum(bytes, total - 1) != (bytes[total - 1] & 0xFF)) {
            packet.status = ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError;
        } else {
            packet.status = ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect;
            packet.data = bytes;
        }
        return packet;
    }

    /**
     * Decodes the frame at offset to its field map (with cmd, package_index and unit); a field
     * named like one of those is stored as sub_ + its name. Null when the frame isn't ours.
     */
    public List<Map<String, Object>> decodeData(byte[] data, int offset, Map deviceInfo) {
        if (data == null || data.length < offset + 6 || (data[offset] & 0xFF) != header) {
            return null;
        }
        List<Field> fields = SCHEMAS.get(data[offset + 1] & 0xFF);
        if (fields == null) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(data, offset + 4, data.length - offset - 4).order(ByteOrder.LITTLE_ENDIAN);
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", data[offset + 1] & 0xFF);
        map.put("package_index", in.get() & 0xFF);
        map.put("unit", in.get() & 0xFF);
        readFields(in, fields, map);
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(map);
        return list;
    }

    private static void writeFields(ByteArrayOutputStream out, List<Field> fields, Map<String, Object> data) {
        for (Field field : fields) {
            Object value = data == null ? null : data.get(field.key);
            switch (field.type) {
                case 'b':
                    out.write(intOf(value));
                    break;
                case 'h':
                    writeInt(out, intOf(value), 2);
                    break;
                case 'i':
                case 'w':
                    writeInt(out, intOf(value), 4);
                    break;
                case 'd':
                    writeInt(out, (int) Math.round(value == null ? 0 : ((Number) value).doubleValue() * 100), 4);
                    break;
                case 's':
                    writeString(out, value);
                    break;
                case 'v':
                    out.write(value instanceof Number ? 1 : 0);
                    if (value instanceof Number) {
                        writeInt(out, intOf(value), 4);
                    } else {
                        writeString(out, value);
                    }
                    break;
                case '{':
                    writeFields(out, field.fields, (Map<String, Object>) value);
                    break;
                default: {
                    List<?> list = value == null ? Collections.emptyList() : (List<?>) value;
                    out.write(list.size());
                    for (Object item : list) {
                        if (field.type == 'n') {
                            out.write(intOf(item));
                        } else if (field.type == 'I') {
                            writeInt(out, (int) Math.round(((Number) item).doubleValue() * 10), 2);
                        } else {
                            writeFields(out, field.fields, (Map<String, Object>) item);
                        }
                    }
                }
            }
        }
    }

    private static void readFields(ByteBuffer in, List<Field> fields, Map<String, Object> map) {
        for (Field field : fields) {
            Object value;
            switch (field.type) {
                case 'b':
                    value = in.get() & 0xFF;
                    break;
                case 'h':
                    value = in.getShort() & 0xFFFF;
                    break;
                case 'i':
                case 'w':
                    value = in.getInt();
                    break;
                case 'd':
                    value = in.getInt() / 100.0;
                    break;
                case 's':
                    value = readString(in);
                    break;
                case 'v':
                    value = in.get() == 1 ? (Object) in.getInt() : readString(in);
                    break;
                case '{': {
                    Map<String, Object> sub = new HashMap<>();
                    readFields(in, field.fields, sub);
                    value = sub;
                    break;
                }
                default: {
                    int count = in.get() & 0xFF;
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        if (field.type == 'n') {
                            list.add(in.get() & 0xFF);
                        } else if (field.type == 'I') {
                            list.add((in.getShort() & 0xFFFF) / 10.0);
                        } else {
                            Map<String, Object> item = new HashMap<>();
                            readFields(in, field.fields, item);
                            list.add(item);
                        }
                    }
                    value = list;
                }
            }
            map.put(map.containsKey(field.key) ? "sub_" + field.key : field.key, value);
            if (field.type == 'w') {
                int grams = (Integer) value;
                double lb = round(grams / 453.59237, (Integer) map.get("precision_lb"));
                int st = (int) (lb / 14);
                map.put("weight_kg", round(grams / 1000.0, (Integer) map.get("precision_kg")));
                map.put("weight_lb", lb);
                map.put("weight_st", st);
                map.put("weight_st_lb", round(lb - st * 14, (Integer) map.get("precision_lb")));
            }
        }
    }

    private static double round(double value, int precision) {
        double scale = Math.pow(10, precision);
        return Math.round(value * scale) / scale;
    }

    private static int intOf(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).ordinal();
        }
        return value == null ? 0 : ((Number) value).intValue();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            out.write(value >>> (8 * i));
        }
    }

    private static void writeString(ByteArrayOutputStream out, Object value) {
        byte[] bytes = value == null ? new byte[0] : value.toString().getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static String readString(ByteBuffer in) {
        byte[] bytes = new byte[in.get() & 0xFF];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static int sum(byte[] bytes, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static void schema(String text, int... cmds) {
        List<Field> fields = parse(text, new int[]{0});
        for (int cmd : cmds) {
            SCHEMAS.put(cmd, fields);
        }
    }

    /** Parses "key:type ..." with key:[..] and key:{..} holding their own fields. */
    private static List<Field> parse(String text, int[] pos) {
        List<Field> fields = new ArrayList<>();
        while (pos[0] < text.length()) {
            char c = text.charAt(pos[0]);
            if (c == ' ') {
                pos[0]++;
                continue;
            }
            if (c == ']' || c == '}') {
                pos[0]++;
                break;
            }
            int colon = text.indexOf(':', pos[0]);
            Field field = new Field();
            field.key = text.substring(pos[0], colon);
            field.type = text.charAt(colon + 1);
            pos[0] = colon + 2;
            if (field.type == '[' || field.type == '{') {
                field.fields = parse(text, pos);
            }
            fields.add(field);
        }
        return fields;
    }

    private static class Field {
        String key;
        char type;
        List<Field> fields;
    }

    public enum ICBleProtocolVer {
        ICBleProtocolVerWeightGeneral,
        ICBleProtocolVerWeightGeneralV2
    }
}
