/*
 * Converts between bytes and little-endian 32-bit words and runs XXTEA decryption over them. An
 * optional trailing word records the true byte length, so the padding can be removed afterwards.
 */
package com.king.uranus.daemon;

/** XXTEA helpers for DefaultReportProvider: little-endian word packing and decryption. */
public final class CryptoUtil {

    public static byte[] cachedKey;

    private CryptoUtil() {
    }

    public static int[] toIntArray(byte[] data, boolean includeLength) {
        // Rounds up to whole words: 5 bytes give 2 words, and the second holds byte 4 in its low 8
        // bits with zero padding above.
        int n = (data.length + 3) >>> 2;
        int[] result = new int[includeLength ? n + 1 : n];
        if (includeLength) {
            result[n] = data.length;
        }
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    public static byte[] toByteArray(int[] data, boolean includeLength) {
        int n = data.length << 2;
        if (includeLength) {
            int m = data[data.length - 1];
            n -= 4;
            // The stored length must fit in the words before it: with 3 words n is 8, so m must be
            // 5 to 8, or the result is null.
            if (m < 0 || m < n - 3 || m > n) {
                return null;
            }
            n = m;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }

    /** The inverse of DefaultReportProvider.encrypt; null when the decrypted length is not valid. */
    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        int[] v = toIntArray(data, false);
        int[] k = new int[4];
        int[] keyWords = toIntArray(key, false);
        // A shorter key leaves the missing words zero, and a longer key is cut to 16 bytes.
        System.arraycopy(keyWords, 0, k, 0, Math.min(keyWords.length, 4));
        int n = v.length - 1;
        if (n > 0) {
            int y = v[0];
            // Sum starts at the round count times the XXTEA delta, and the count is 6 + 52/words
            // (32 for 2 words). Each round steps sum back toward zero, and int overflow wraps the
            // way the cipher expects.
            int sum = (52 / (n + 1) + 6) * -1640531527;
            while (sum != 0) {
                int e = sum >>> 2 & 3;
                int p;
                for (p = n; p > 0; p--) {
                    int z = v[p - 1];
                    y = v[p] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
                }
                int z = v[n];
                y = v[0] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
                sum += 1640531527;
            }
        }
        // The last decrypted word is the byte length, and toByteArray checks it.
        return toByteArray(v, true);
    }
}
