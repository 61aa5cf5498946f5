/*
 * Single-use hand-off store: putPrams files a value under a fresh random UUID key, and getParams
 * returns that value and deletes it, so a second read gets null.
 */
package com.calberio.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ParamsCached {
    private static Map<String ,Object> paramsMap = new HashMap<>();

    public static Object getParams(String key) {
        Object vs = paramsMap.get(key);
        paramsMap.remove(key);
        return vs;
    }

    private static String generateMapKey() {
        return UUID.randomUUID().toString();
    }
    public static String putPrams(Object value) {
        String key;
        // A null value is not stored; reading its empty key back gives null.
        if (value == null) {
            key = "";
        } else {
            key = generateMapKey();
            paramsMap.put(key,value);
        }
        return key;
    }
}
