/*
 * Converts between hex strings and byte arrays and produces MD5 digests as hex text; the two hex
 * output methods differ in case, with uppercase from toHexString and lowercase from md5Decode.
 */
package cn.ixlalor.wallet.utils;

import java.security.MessageDigest;

public class ByteHelperUtil {

    /**
     * Two hex characters make one byte; odd length drops the last character, fewer than two
     * characters gives null, and non-hex input throws NumberFormatException. Example: "0AFF" gives
     * 0x0A, then Integer.valueOf("FF",16)=255 narrows to the byte -1.
     */
    public static byte[] hexStringToByteArray(String hexString) {
        if (hexString == null) {
            return null;
        }
        if (hexString.length() < 2) {
            return null;
        }
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int length = bytes.length;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF keeps negative bytes in 0..255, and single digits are zero-padded,
            // so (byte)0x0A becomes "0a" and finally "0A".
            if ((0xFF & bytes[i]) < 16) {
                buffer.append("0" + Integer.toHexString(0xFF & bytes[i]));
            } else {
                buffer.append(Integer.toHexString(0xFF & bytes[i]));
            }
        }
        LogUtils.INSTANCE.d("testtest 2: " + buffer.toString().toUpperCase());
        return buffer.toString().toUpperCase();
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters; any exception, including
     * the one a null msg raises inside the try, makes it return "".
     */
    public static String md5Decode(String msg) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(msg.getBytes("UTF-8"));
        } catch (Exception e) {

            return "";
        }

        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte temp : digest) {
            int firstDecode = temp & 0xFF;
            if (firstDecode < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(firstDecode));
        }
        return sb.toString();
    }
}
