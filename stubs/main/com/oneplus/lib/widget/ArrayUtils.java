// Stand-in for the OEM library class com.oneplus.lib.widget.ArrayUtils, which no registry serves.
// Only contains(), the one member the app calls.
package com.oneplus.lib.widget;

import java.util.Objects;

public class ArrayUtils {

    /**
     * True when value equals an element of array.
     */
    public static <T> boolean contains(T[] array, T value) {
        for (T element : array) {
            if (Objects.equals(element, value)) {
                return true;
            }
        }
        return false;
    }
}
