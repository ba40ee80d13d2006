/*
 * Maps between JSON text and plain objects by reflection. bindModel creates an instance and hands
 * each top-level key and its string value to ModelReflector.setProperty. bindModelList does the
 * same for each array element, and bindJson goes the other way over declared fields. bindDataToMap
 * reduces a response into "code", "msg" and "data" entries. Failures are logged through
 * LogDebugger and give null instead of an exception.
 */
package com.ff.gamesdk.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON对象映射
 *
 */
public class ObjectMapper {

    /**
     * 绑定模型对象
     */
    public static <T>T bindModel(String source,Class<T> domain){


        try {
            JSONObject json = new JSONObject(source);

            try {
                // domain needs an accessible no-argument constructor; otherwise the error is
                // logged and null is returned.
                T t = domain.newInstance();

                String key = "";

                Iterator iter = json.keys();
                while(iter.hasNext()){
                    key = iter.next().toString();
                    // Every value, numbers and nested objects included, is passed as its toString
                    // text, so the property setter must do any conversion.
                    ModelReflector.setProperty(t,key,json.get(key).toString());
                }
                return t;
            } catch (IllegalAccessException e) {
                LogDebugger.exception(e.getMessage());
            } catch (InstantiationException e) {
                LogDebugger.exception(e.getMessage());
            }
        } catch (Exception e) {
            LogDebugger.exception(e.getMessage());
        }

        return null;
    }


    /**
     * 绑定模型列表对象
     */
    public static <T>List<T> bindModelList(String source,Class<T> domain){
        try {
            JSONArray array = new JSONArray(source);
            List<T> list = new ArrayList<T>();
            for(int i = 0;i<array.length();i++){
                source = array.get(i).toString();
                // Elements that fail to bind are skipped rather than ending the loop, so the list
                // can be shorter than the array. A non-array source gives null, while "[]" gives
                // an empty list.
                T val = bindModel(source,domain);
                if(val != null){

                    list.add(val);
                }
            }
            return list;
        } catch (Exception e) {
            LogDebugger.exception(e.getMessage());
        }

        return null;
    }

    public static <T>String bindJson(T obj){
        JSONObject json = new JSONObject();
        try{
            Class clazz = obj.getClass();
            // Only fields declared on the object's own class are read, not inherited ones. Null
            // fields are left out and the rest are stored as strings, so int 5 becomes "5". A null
            // obj throws into the catch and returns null.
            Field fields[] = clazz.getDeclaredFields();
            if(fields == null)return json.toString();
            for(int i = 0;i<fields.length;i++){
                Field field = clazz.getDeclaredField(fields[i].getName());
                field.setAccessible(true);
                Object value = field.get(obj);
                if(value != null){
                    json.put("" + fields[i].getName(),"" + value.toString());
                }
            }

            return json.toString();

        }catch (Exception e){
            LogDebugger.exception(e.getMessage());
        }

        return null;
    }


    public static Map bindDataToMap(String src){
        Map dataMap = null;
        try {
            JSONObject result = new JSONObject(src);
            dataMap = new HashMap<String, String>();

            // "err" is read first, and "code" only when StringUtils.isNull reports "err" as
            // missing or empty. A missing key throws inside its own try, which leaves the earlier
            // value.
            String code = "";
            try{
                code = result.getString("err");
            }catch (Exception e1){

            }

            if(StringUtils.isNull(code)){
                try{
                    code = result.getString("code");
                }catch (Exception e1){

                }
            }

            dataMap.put("code", "" + code);

            // Reset so that the code value is not carried over into "msg" when neither message key
            // exists.
            code = "";
            try{
                code = result.getString("msg");
            }catch (Exception e1){

            }
            if(StringUtils.isNull(code)){
                try{
                    code = result.getString("message");
                }catch (Exception e1){

                }
            }
            dataMap.put("msg", code);
            // "data" is required: if it is missing, getString throws and the whole method returns
            // null, even when code and msg were found.
            dataMap.put("data", result.getString("data"));
        } catch (Exception e) {
            LogDebugger.exception(e.getMessage());
            return null;
        }
        return dataMap;
    }


}
