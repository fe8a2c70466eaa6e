package com.dalnovel.self_balancing_xm.protocol;

/**
 * 异或校验：帧的校验字节是它前面所有字节的异或值
 */
public class XORcheck {

    /**
     * The XOR of all the given bytes, which a command frame writes into its check position.
     */
    public static byte getXOR(byte[] bytes) {
        byte xor = 0;
        for (byte b : bytes) {
            xor ^= b;
        }
        return xor;
    }

    /**
     * True when the check byte, the second-last of the frame, equals the XOR of every byte
     * before it.
     */
    public static boolean decryptXOR(byte[] data) {
        byte[] bytes = new byte[data.length - 2];
        System.arraycopy(data, 0, bytes, 0, bytes.length);
        return getXOR(bytes) == data[data.length - 2];
    }
}
