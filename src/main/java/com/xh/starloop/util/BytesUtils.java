package com.xh.starloop.util;

import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Byte helpers of the UDP protocol. Integers are big-endian, as ByteBuffer writes them; the sound profile
 * is an int array sent as 4 bytes per int.
 */
public class BytesUtils {
    /** The phone model for the frame header's 20-byte system model field. */
    public static byte[] getSystemModel() {
        return Build.MODEL.getBytes();
    }

    public static int bytesToInt2(byte[] src, int offset) {
        return ByteBuffer.wrap(src, offset, 4).getInt();
    }

    public static int[] btoi(byte[] src) {
        IntBuffer buffer = ByteBuffer.wrap(src).asIntBuffer();
        int[] ints = new int[buffer.remaining()];
        buffer.get(ints);
        return ints;
    }

    public static byte[] itob(int[] src) {
        ByteBuffer buffer = ByteBuffer.allocate(src.length * 4);
        buffer.asIntBuffer().put(src);
        return buffer.array();
    }
}
