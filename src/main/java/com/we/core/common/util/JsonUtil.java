/*
 * Thin wrappers over Nutz Json: objects are written in compact form, which CacheUtil uses in its
 * keys, and text is read back into a given class.
 */
package com.we.core.common.util;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;

/**
 * JSON工具, 由Nutz的Json实现
 */
public class JsonUtil {

    public static String toJson(Object obj) {
        return Json.toJson(obj, JsonFormat.compact());
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return Json.fromJson(type, json);
    }
}
