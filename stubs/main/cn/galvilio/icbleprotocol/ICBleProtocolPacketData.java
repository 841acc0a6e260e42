/*
 * Stand-in for the scale packet codec library's reassembly result, which can't be had here.
 */
package cn.galvilio.icbleprotocol;

public class ICBleProtocolPacketData {
    public ICBlePacketStatus status;
    /** the whole frame, when status is Perfect */
    public byte[] data;

    public enum ICBlePacketStatus {
        ICBlePacketStatusPerfect,
        ICBlePacketStatusIncomplete,
        ICBlePacketStatusVerifyError,
        ICBlePacketStatusError
    }
}
