package cn.ixlalor.wallet.utils;

/**
 * Hex helpers of the ese package; the work is done by ByteHelperUtil.
 */
public class ByteUtil {

    public static byte[] hexToByteArray(String hex) {
        return ByteHelperUtil.hexStringToByteArray(hex);
    }

    public static String byteArrayToHex(byte[] bytes) {
        return ByteHelperUtil.toHexString(bytes);
    }
}
