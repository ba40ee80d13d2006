/*
 * Converts JSON text into model objects, lists or a result map by turning the input into a string
 * and handing it to ObjectMapper. It also reads a single top-level value by a key matched without
 * regard to case.
 */
package com.ff.gamesdk.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON转换对象
 *
 */
public class JsonUtils {

    /**
     * 根据资源转换对象
     */
    public static <T>T bindData(Object obj, Class<T> domain){
        // A null source returns null before toString could throw. Any other object is passed on as
        // its toString text.
        if(obj == null) return null;
        return ObjectMapper.bindModel(obj.toString(),domain);
    }

    /**
     * 根据资源转换对象列表
     */
    public static <T>List<T> bindDataList(Object obj, Class<T> domain){
        if(obj == null) return null;
        return ObjectMapper.bindModelList(obj.toString(),domain);
    }

    public static Map bindDataToModel(String src){
        return ObjectMapper.bindDataToMap(src);
    }

    /**
     * Parses only when the text starts with "{" and ends with "}". Otherwise, or on a parse
     * failure, it returns null. The first key in iteration order that matches ignoring case wins,
     * so key "Code" finds "code". Nested objects come back as their JSON text.
     */
    public static String getValue(String json, String key) {
        String v = null;
        if (json != null && key != null && json.startsWith("{") && json.endsWith("}")) {
            try {
                JSONObject object = new JSONObject(json);
                Iterator iter = object.keys();
                while (iter.hasNext()) {
                    String name = iter.next().toString();
                    if (name.equalsIgnoreCase(key)) {
                        v = object.get(name).toString();
                        break;
                    }
                }
            } catch (JSONException e) {
                LogDebugger.exception(e.getMessage());
            }
        }

        return v;
    }

}
