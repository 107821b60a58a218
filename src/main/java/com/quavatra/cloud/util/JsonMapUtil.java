/*
 * Converts a JSON array of objects into a map keyed by each element's index as a string, whose
 * values are one-level maps of that object's keys and values; nested objects and arrays stay as
 * org.json values.
 */
package com.quavatra.cloud.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapUtil {

    public static Map<String, Object> jsonToMap(String json) {
        // 创建Map集合
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // 创建一个jsonArray的数组对象
            JSONArray jsonArray = new JSONArray(json);
            // 遍历数组
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    // 转换为Map集合
                    Map<String, Object> mapJson = new HashMap<String, Object>();
                    // 获得jsonObject中所有key键
                    Iterator<String> iterator = jsonObject.keys();
                    // 创建key
                    String key;
                    Object value;
                    // 遍历
                    while (iterator.hasNext()) {
                        // 获得key
                        key = iterator.next();
                        // 根据key获得value
                        value = jsonObject.get(key);
                        // 把key和value存入map集合
                        mapJson.put(key, value);
                    }

                    // Keys are "0", "1" and so on, so [{"a":1},{"b":2}] becomes
                    // {"0":{a=1},"1":{b=2}}.
                    map.put("" + i, mapJson);
                }
            }
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            // Malformed input or any element that is not an object aborts the whole conversion
            // with null rather than a partial map.
            return null;
        }
        // 返回map集合
        return map;
    }
}
