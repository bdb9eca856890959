/*
 * Converts between bytes and standard Base64 text with '+', '/' and '=' padding, using two static
 * tables. alphabet maps a 6-bit value to a character, with index 64 as the pad, and codes maps any
 * byte back to its 6-bit value or -1. encode packs each 3-byte group into 24 bits and emits four
 * characters. decode shifts 6 bits per valid character into an accumulator and writes a byte
 * whenever 8 bits are available.
 */
package com.evvinia.test;

/**
 * A class to do base 64 Encoding
 */
public class Base64 {


    // Mapping table from 6-bit nibbles to Base64 characters.
    private static char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
                    .toCharArray();

    // Mapping table from Base64 characters to 6-bit nibbles.
    private static byte[] codes = new byte[256];

    static {
        for (int i = 0; i < 256; i++) {
            // Every byte starts as -1, so decode skips anything outside the alphabet, including
            // '=' and line breaks.
            codes[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            codes[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            codes[i] = (byte) (26 + i - 'a');
        }
        for (int i = '0'; i <= '9'; i++) {
            codes[i] = (byte) (52 + i - '0');
        }
        codes['+'] = 62;
        codes['/'] = 63;
    }

    /**
     * Turns an array of bytes into a string representing each of those bytes in
     * Base64. Unless the length of your input is divisible by 3, there will be
     * padding on the final triplet of Base64 characters.
     *
     * @param data array of bytes to convert to Base64
     * @return A character array representing the base64 string
     */
    public static char[] encode(byte[] data) {
        // Four characters per started 3-byte group; for example, 4 input bytes give 2 groups and 8
        // characters.
        char[] out = new char[((data.length + 2) / 3) * 4];

        // 3 bytes encode to 4 chars. Output always comes in multiples of four.
        for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
            boolean quad = false;
            boolean trip = false;

            int val = (0xFF & data[i]);
            val <<= 8;
            if ((i + 1) < data.length) {
                val |= (0xFF & data[i + 1]);
                trip = true;
            }
            val <<= 8;
            if ((i + 2) < data.length) {
                val |= (0xFF & data[i + 2]);
                quad = true;
            }
            // A missing second or third byte is written as '=' through index 64. For the single
            // byte 0x4D the first two groups are 19 and 16, so the output is TQ==.
            out[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = alphabet[val & 0x3F];
            val >>= 6;
            out[index + 0] = alphabet[val & 0x3F];
        }
        return out;
    }

    /**
     * Decodes a string of Base64 characters back to the bytes of data that they
     * represent.
     *
     * @param data A byte array containing Base64 data
     * @return An array containing the decoded data bytes
     */
    public static byte[] decode(byte[] data) {
        // Each '=' at the end removes one byte from the size estimate: TQ== gives 3, then 2, then
        // 1.
        byte[] out = new byte[((data.length + 3) / 4) * 3];
        // Trailing '=' padding shortens the output.
        if (data.length > 0 && data[data.length - 1] == '=') {
            out = new byte[out.length - 1];
        }
        if (data.length > 1 && data[data.length - 2] == '=') {
            out = new byte[out.length - 1];
        }

        int val = 0;
        for (int oindex = 0, iindex = 0, bits = 0; iindex < data.length; iindex++) {
            byte bval = codes[0xFF & data[iindex]];
            if (bval >= 0) {
                val <<= 6;
                bits += 6;
                val |= bval;
                //4组6bit得到3个8bit，8bit为一个字节
                while (bits >= 8) {
                    bits -= 8;
                    // With TQ==, T adds 19 in 6 bits, and Q makes 19<<6|16 = 1232 in 12 bits. One
                    // byte, 1232>>4 = 77 (0x4D), is written, and 4 low bits remain unused.
                    out[oindex++] = (byte) ((val >> bits) & 0xFF);
                }
            }
        }
        return out;
    }
}
