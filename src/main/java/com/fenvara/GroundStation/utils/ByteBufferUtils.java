/*
 * Static helpers that read or write one field at a ByteBuffer's current position and advance it
 * past that field: integers, fixed-point decimals, floats, hex and UTF-8 strings. Most formats are
 * little-endian, and the two methods ending in BE handle big-endian shorts. The unsigned helpers
 * build or split the bytes by hand and leave the buffer's byte order alone. The signed and float
 * readers and putSignedInt switch the buffer to little-endian for the call and then set it to
 * big-endian, whatever its order was before. A packed record is decoded by calling these in field
 * order.
 */
package com.fenvara.GroundStation.utils;

import com.google.common.primitives.SignedBytes;
import com.google.common.primitives.UnsignedBytes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class ByteBufferUtils {

    // Private constructor to avoid this class being instantiated
    private ByteBufferUtils() { }

    // Reads 4 bytes as a little-endian unsigned int
    public static long getUnsignedInt(ByteBuffer buffer) {
        // Throws BufferUnderflowException if fewer than 4 bytes remain. The result is a long, so
        // high values stay positive: bytes 01 00 00 80 give 0x80000001 = 2147483649.
        byte[] b = new byte[4];
        buffer.get(b);
        long result = 0;
        result += UnsignedBytes.toInt(b[3])*256L*256L*256L;
        result += UnsignedBytes.toInt(b[2])*256L*256L;
        result += UnsignedBytes.toInt(b[1])*256L;
        result += UnsignedBytes.toInt(b[0]);
        return result;
    }

    // Writes the low 4 bytes of the value in little-endian order
    public static void putUnsignedInt(ByteBuffer buffer, long value) {
        // Each byte is masked to 0..255 before checkedCast, so the cast never throws, and bits
        // above 32 are dropped: 0x100000002 writes 02 00 00 00.
        buffer.put(UnsignedBytes.checkedCast(value & 0xFFL));
        buffer.put(UnsignedBytes.checkedCast((value & 0xFF00L) >> 8));
        buffer.put(UnsignedBytes.checkedCast((value & 0xFF0000L) >> 16));
        buffer.put(UnsignedBytes.checkedCast((value & 0xFF000000L) >> 24));
    }

    public static void putSignedInt(ByteBuffer buffer, long value) {
        // The (int) cast keeps the low 32 bits, and the buffer is left big-endian afterwards even
        // if it was little-endian before.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt((int) value);
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    public static long getSignedInt(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // getInt sign-extends, so FF FF FF FF reads as -1, where getUnsignedInt would return
        // 4294967295.
        long value = buffer.getInt();
        buffer.order(ByteOrder.BIG_ENDIAN);
        return value;
    }


    // Reads 2 bytes as a little-endian unsigned short
    public static int getUnsignedShort(ByteBuffer buffer) {
        byte[] b = new byte[2];
        buffer.get(b);

        int result = 0;
        // The second byte is the high byte: bytes 34 12 give 0x1234 = 4660.
        result += UnsignedBytes.toInt(b[1])*256;
        result += UnsignedBytes.toInt(b[0]);
        return result;
    }

    // Writes the low 2 bytes of the value in little-endian order
    public static void putUnsignedShort(ByteBuffer buffer, int value) {
        // Masking keeps both values within 0..255, so checkedCast cannot throw, and bits above 16
        // are dropped.
        buffer.put(UnsignedBytes.checkedCast(value & 0xFF));
        buffer.put(UnsignedBytes.checkedCast((value & 0xFF00) >> 8));
    }

    public static int getSignedShort(ByteBuffer buffer){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The result is sign-extended, so FF FF reads as -1.
        int value = buffer.getShort();
        buffer.order(ByteOrder.BIG_ENDIAN);
        return value;
    }

    public static void putSignedShort(ByteBuffer buffer, int value) {
        // Writes the same bytes as putUnsignedShort but with plain casts, so negative values are
        // accepted: -1 writes FF FF.
        buffer.put((byte) (value & 0xFF));
        buffer.put((byte) ((value & 0xFF00) >> 8));
    }

    public static int getUnsignedShortBE(ByteBuffer buffer) {
        byte[] b = new byte[2];
        buffer.get(b);

        int result = 0;
        // The first byte is the high byte here: bytes 12 34 give 4660.
        result += UnsignedBytes.toInt(b[0])*256;
        result += UnsignedBytes.toInt(b[1]);
        return result;
    }

    public static void putUnsignedShortBE(ByteBuffer buffer, int value) {
        // putShort follows the buffer's current order, so this writes big-endian only while the
        // buffer is big-endian, which is how the other helpers leave it.
        buffer.putShort((short) (value & 0xFFFF));
    }

    public static int getSignedByte(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Byte order has no effect on a single byte, and the value is sign-extended to -128..127.
        int value = buffer.get();
        buffer.order(ByteOrder.BIG_ENDIAN);
        return value;
    }

    // Uses Guava UnsignedBytes to read the byte as unsigned
    public static int getUnsignedByte(ByteBuffer buffer) {
        byte b = buffer.get();
        return UnsignedBytes.toInt(b);
    }

    public static void putUnsignedByte(ByteBuffer buffer, int value) {
        // Guava checkedCast throws IllegalArgumentException for values outside 0..255.
        buffer.put(UnsignedBytes.checkedCast(value));
    }

    public static void putSignedByte(ByteBuffer buffer, int value) {
        // Throws IllegalArgumentException for values outside -128..127.
        buffer.put(SignedBytes.checkedCast(value));
    }

    public static float getUnsignedShortFixedPointDecimal(ByteBuffer buffer, int dp) {
        // Divides the raw value by 10 dp times: raw 1234 with dp 2 gives about 12.34. A dp of zero
        // or below returns the raw value.
        float value = getUnsignedShort(buffer);
        for (; dp > 0; dp--) {
            value /= 10.0F;
        }
        return value;
    }

    public static float getFloat(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        float value = buffer.getFloat();
        buffer.order(ByteOrder.BIG_ENDIAN);
        return value;
    }

    public static void putUnsignedShortFixedPointDecimal(ByteBuffer buffer, float value, int dp) {
        // Scales up by 10 dp times and then truncates toward zero: 12.345 with dp 2 becomes 1234.5
        // and then 1234. Results above 65535 keep only their low 16 bits.
        for (; dp > 0; dp--) {
            value *= 10.0F;
        }

        ByteBufferUtils.putUnsignedShort(buffer, (int) value);
    }

    public static float getUnsignedByteFloatingPointDecimal(ByteBuffer buffer, int dp) {
        // Same scaling as the short variant but on one byte: raw 250 with dp 1 gives 25.0.
        float value = ByteBufferUtils.getUnsignedByte(buffer);
        for (; dp > 0; dp--) {
            value /= 10.0F;
        }
        return value;
    }

    public static String getHexString(ByteBuffer buffer, int length) {
        byte[] contents = new byte[length];
        // Consumes exactly length bytes, and throws if fewer remain.
        for (int i = 0; i < length; i++) {
            contents[i] = buffer.get();
        }
        return DisplayUtils.bytesToHex(contents);
    }

    public static String getString(ByteBuffer buffer, int maxLength) {
        // Clamps the read to the remaining bytes so it cannot underflow. Zero padding bytes inside
        // the field stay in the returned String as NUL characters.
        if (buffer.limit() - buffer.position() < maxLength)
            maxLength = buffer.limit() - buffer.position();

        byte[] stringByteArray = new byte[maxLength];
        for (int i = 0 ; i < maxLength ; i++) {
            stringByteArray[i] = buffer.get();
        }
        return new String(stringByteArray, Charset.forName("UTF-8"));
    }

    public static void putStringWithZeroPadding(ByteBuffer buffer, String str, int fieldSize) {
        // Writes exactly fieldSize bytes, truncating or zero-padding the UTF-8 bytes: "abc" with
        // fieldSize 5 writes 61 62 63 00 00.
        byte[] strBytes = str.getBytes(Charset.forName("UTF-8"));
        int copySize = strBytes.length;
        if(copySize > fieldSize) {
            copySize = fieldSize;
        }
        buffer.put(strBytes, 0, copySize);
        for(int i = copySize; i < fieldSize; i++){
            buffer.put((byte) 0);
        }
    }
}
