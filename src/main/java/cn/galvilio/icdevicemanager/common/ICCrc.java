/*
 * Computes a CRC-16 over a byte array one bit at a time, without a lookup table; & 0xFF keeps
 * negative bytes from touching upper bits.
 */
package cn.galvilio.icdevicemanager.common;

public class ICCrc {

    /** CRC-16/MODBUS: 多项式 0xA001 (反射), 初值 0xFFFF */
    public static int crc_modbus(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
