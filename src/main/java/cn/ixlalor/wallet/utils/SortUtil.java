package cn.ixlalor.wallet.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

/**
 * Builds the "key=value&key=value" string used for signing. Pairs are ordered by character code.
 */
public class SortUtil {
    public static String getSortString(JsonObject map) {
        String[] pairs = sortString(map);
        return convertToString(pairs);
    }

    public static String getSortString(Map<String, Object> map) {
        String[] pairs = sortString(map);
        return convertToString(pairs);
    }

    public static String getSortString(String[] str) {
        return convertToString(sortString(str));
    }

    private static String[] sortString(JsonObject jsonObject) {

        String[] str = new String[]{};
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            // Null and JSON-null values are left out, so a missing field and a null field give the
            // same string. Arrays are written as their JSON text. For any other type getAsString
            // is used, and a nested object throws there.
            if (entry.getValue() != null && !entry.getValue().equals("") && !entry.getValue().isJsonNull()) {
                str = Arrays.copyOf(str, str.length + 1);
                if (entry.getValue().isJsonArray()) {
                    str[str.length - 1] = entry.getKey() + "=" + entry.getValue();
                } else {
                    str[str.length - 1] = entry.getKey() + "=" + entry.getValue().getAsString();
                }

            }
        }

        return sortString(str);
    }


    private static String[] sortString(Map<String, Object> map) {
        //先把map变成数组
        String[] str = new String[]{};
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Null and empty-string values are left out of the pairs.
            if (entry.getValue() != null && !entry.getValue().equals("")) {
                str = Arrays.copyOf(str, str.length + 1);
                str[str.length - 1] = entry.getKey() + "=" + entry.getValue();
            }
        }

        return sortString(str);

    }

    /* 冒泡排序 */
    private static String[] sortString(String[] str) {

        // Sorts the array in place by comparing characters up to the shorter length, and returns
        // the same array. When one string is a prefix of the other, the pair stays as it is.
        for (int j = 0; j < str.length; j++) {

            //从小到大
            //从第一个大数开始 向后移动
            for (int i = 0; i < str.length - 1; i++) {
                String res1 = str[i];
                String res2 = str[i + 1];
                int b = res1.length();
                if (res1.length() > res2.length()) {
                    b = res2.length();
                }

                for (int k = 0; k < b; k++) {
                    if (res1.charAt(k) == res2.charAt(k)) {

                    } else if (res1.charAt(k) < res2.charAt(k)) {
                        //res小，提前满足升序要求，换轮次
                        break;

                    } else {
                        //res大，调换
                        // 数值较大
                        str[i] = res2;
                        str[i + 1] = res1;
                    }
                }

            }
        }

        return str;
    }

    /**
     * Joins with "&" between pairs and none after the last. For example ["a=1","b=2"] gives
     * "a=1&b=2", and an empty array gives "".
     */
    private static String convertToString(String[] pairs) {

        StringBuffer dataBufferStr = new StringBuffer();
        for (int i = 0; i < pairs.length; i++) {
            String temp = pairs[i];
            if (i != pairs.length - 1) {
                dataBufferStr.append(temp).append("&");
            } else {
                dataBufferStr.append(temp);
            }
        }
        return dataBufferStr.toString();
    }

}
