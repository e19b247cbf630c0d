/*
 * Null-safe emptiness checks for ArrayList, where null counts as empty.
 */
package com.igaworks.displayad.common.util;

import java.util.ArrayList;

public class ListUtils {
    public static boolean isNotEmpty( ArrayList list) {
        if (list == null) return false;

        return list.size() > 0;
    }

    public static boolean isEmpty( ArrayList list) {
        return !isNotEmpty(list);
    }
}
