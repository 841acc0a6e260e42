/*
 * Writes SDK log lines to Android Log under one fixed tag, each prefixed with the device MAC in
 * brackets.
 */
package cn.galvilio.icdevicemanager.common;

import android.util.Log;

/**
 * 日志, 以设备MAC为标签
 */
public class ICLoggerHandler {
    private static final String TAG = "ICDeviceManager";

    public static void logInfo(String mac, String format, Object... args) {
        Log.i(TAG, message(mac, format, args));
    }

    public static void logWarn(String mac, String format, Object... args) {
        Log.w(TAG, message(mac, format, args));
    }

    public static void logError(String mac, String format, Object... args) {
        Log.e(TAG, message(mac, format, args));
    }

    private static String message(String mac, String format, Object... args) {
        // With no args the format string is used as is, so a literal % in a plain message cannot
        // make String.format throw.
        return "[" + mac + "] " + (args.length == 0 ? format : String.format(format, args));
    }
}
