package com.xh.starloop.util;

import java.nio.ByteBuffer;

public class DataUtils {
    /** A big-endian int at offset, e.g. a frame's JSON length at offset 1. */
    public static int byteArrayToInt(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 4).getInt();
    }
}
