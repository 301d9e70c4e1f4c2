/*
 * Wraps android.util.Base64: encode writes a single line with no breaks, and decode with DEFAULT
 * also accepts line breaks in its input.
 */
package cym.iming.util.filelock.symmetry.util;

/**
 * Base64 编码(加密结果转文本)
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * 解码，忽略换行
     */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
