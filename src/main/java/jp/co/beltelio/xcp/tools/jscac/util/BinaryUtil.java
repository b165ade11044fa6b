/*
 * Converts between bytes and space-separated two-digit lowercase hex text, such as the bytes 10
 * and -1 and the text "0a ff".
 */
package jp.co.beltelio.xcp.tools.jscac.util;

/**
 * バイナリデータユーティリティー.
 * 
 */
public class BinaryUtil {

    /**
     * toHexString sees the sign-extended int, so -1 becomes "ffffffff"; padding with "00" and
     * keeping the last two characters gives "ff", while 10 gives "00a" and then "0a".
     */
    public static String btos(byte aByte) {
        String hexString = "00" + Integer.toHexString(aByte);
        int length = hexString.length();
        return hexString.substring(length - 2);
    }

    public static String btos(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        if (bytes.length == 1) {
            return btos(bytes[0]);
        }
        StringBuffer sb = new StringBuffer();
        sb.append(btos(bytes[0]));
        for (int i = 1; i < bytes.length; i++) {
            sb.append(" ").append(btos(bytes[i]));
        }
        return sb.toString();
    }

    public static byte[] stob(String str) {
        String[] hexStrings = str.split(" ");

        byte[] bytes = new byte[hexStrings.length];
        for (int i = 0; i < hexStrings.length; i++) {
            // Each token is parsed as an int and then narrowed, so "ff" gives 255 and then the
            // byte -1; tokens must be separated by exactly one space, as btos writes them.
            bytes[i] = (byte) Integer.parseInt(hexStrings[i], 16);
        }
        return bytes;
    }
}
