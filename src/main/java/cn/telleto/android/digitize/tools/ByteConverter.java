/*
 * Unpacks a byte array as consecutive 4-byte big-endian unsigned integers, either one group at a
 * given index or all groups as decimal strings. Bytes past the last full group of four are
 * ignored, and a null array gives -1 for a single read and an empty list for the whole array.
 */
package cn.telleto.android.digitize.tools;

import java.util.ArrayList;
import java.util.List;

public class ByteConverter {
    // Reads the index-th 4-byte big-endian value, or -1 when the index is out of range
    public static long readBigEndianUnsigned(byte[] bytes, int index) {
        long value;
        // index counts groups of four: index 1 reads bytes 4 to 7, and an array of 7 bytes allows
        // only index 0.
        if(bytes != null && index < bytes.length / 4) {
            short shift24 = 24;
            short shift16 = 16;
            short shift8 = 8;
            byte noBits = 0;
            // Each byte is shifted into place and masked so that sign extension of negative bytes
            // cannot spill into higher bits, and the final & 0xFFFFFFFFL keeps the sum unsigned.
            // Example: bytes 0x00 0x00 0x01 0x02 give 258, and four 0xFF bytes give 4294967295
            // rather than -1.
            value = (long)(((bytes[index * 4] << shift24 & -16777216) + (bytes[index * 4 + 1] << shift16 & 16711680) + (bytes[index * 4 + 2] << shift8 & '\uff00') + (bytes[index * 4 + 3] & 255)) & ~noBits) & 0xFFFFFFFFL;
        } else {
            value = -1L;
        }

        return value;
    }

    public static List<String> toStringList(byte[] bytes) {
        ArrayList values = new ArrayList();
        if(bytes != null) {
            for(int i = 0; i < bytes.length / 4; ++i) {
                long value = readBigEndianUnsigned(bytes, i);
                values.add(String.valueOf(value));
            }
        }

        return values;
    }
}
