/*
 * Static helpers used across the SDK: one-decimal rounding up, hex dumps, MAC comparison, list
 * printing and mapping scale algorithm numbers to ICBFAType.
 */
package cn.galvilio.icdevicemanager.common;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

public class ICCommon {

    /** 向上取整到一位小数 */
    public static double ceil(double value) {
        // Subtracting 1e-9 stops float noise from rounding up a value already on a tenth. For
        // example, 0.1+0.2 gives 3.0000000000000004 after ×10, so plain ceil would return 0.4,
        // while this returns 0.3.
        return Math.ceil(value * 10 - 1e-9) / 10;
    }

    /** 字节转十六进制, 字节间以空格分隔 */
    public static String byte2hex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // The & 0xFF avoids sign extension, so byte -1 prints as FF, not FFFFFFFF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static boolean isEqualMac(String mac1, String mac2) {
        // A null on either side gives false.
        return mac1 != null && mac1.equalsIgnoreCase(mac2);
    }

    public static String convertArrayToString(List<?> list) {
        return String.valueOf(list);
    }

    /** 秤上报的算法编号, 未知的为Unknown */
    public static ICConstant.ICBFAType getBFAType(int value) {
        ICConstant.ICBFAType type = ICConstant.ICBFAType.valueOf(value);
        return type == null ? ICConstant.ICBFAType.ICBFATypeUnknown : type;
    }
}
