package com.dalnovel.self_balancing_xm.util;

public class HexUtil {

    /**
     * 字节数组转 int（大端，高位在前）
     */
    public static int bytes2IntBig(byte[] bytes) {
        // Each byte is read unsigned, so 01 2C gives 300 and FF FF gives 65535.
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
