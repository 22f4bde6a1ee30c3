/*
 * Builds flat JSON object strings from a map or a JSONObject, with the keys sorted and every value
 * written as a quoted string, and turns a JSONObject back into a HashMap. The three builders
 * follow one pattern. Each collects the keys, sorts them and appends "key":"value", pairs. It then
 * passes the text to closeObject, which drops the last comma and adds the closing brace.
 */
package com.soldevan.sdk.union.util;

import com.soldevan.sdk.union.common.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class HttpParam {

	/**
	 * map转换为字符串（按key排序）
	 * @param map
	 * @return
	 */
	public static String map2JsonString(HashMap<String, Object> map){
		// TreeSet sorts keys by their case-sensitive natural order, so "B" comes before "a". This
		// differs from ksort, which ignores case.
		SortedSet<String> keys = new TreeSet<String>(map.keySet());  
        String jsonString = "{";  
        for (String key : keys) {  
            // String.valueOf turns a null value into the text "null", so the output holds the
            // quoted string "null" and not JSON null.
            String value = String.valueOf(map.get(key));  
            jsonString += JSONObject.quote(key) + ":" + JSONObject.quote(value) + ",";  
        } 
        jsonString = closeObject(jsonString);  
        return jsonString;  
	}
    public static String map2JsonURLEncodeString(HashMap<String, Object> map){
        SortedSet<String> keys = new TreeSet<String>(map.keySet());
        String jsonString = "{";
        for (String key : keys) {
            String value = String.valueOf(map.get(key));
            try{
                // Only the value is URL-encoded, so "a b" becomes "a+b" while the key stays as it
                // is. If encoding throws, the whole pair is left out.
                jsonString += JSONObject.quote(key) + ":" + JSONObject.quote(URLEncoder.encode(value,"UTF-8")) + ",";
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }
        jsonString = closeObject(jsonString);
        Log.d("HttpParam json result: " + jsonString);
        return jsonString;
    }
	public static String ksort(JSONObject data) {
		// The array is sized from data.length(), and the iterator then fills it in the object's
		// own key order.
		String[] keys = new String[data.length()];
		Iterator<String> iterator = data.keys();
		for (int i = 0; iterator.hasNext(); i++) {
			keys[i] = iterator.next();
		}
		// The sort ignores case, so the keys "b" and "A" come out as "A" then "b".
		Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
		String jsonString = "{";
		for (String key : keys) {
			String value = String.valueOf(data.opt(key));
			jsonString += JSONObject.quote(key) + ":" + JSONObject.quote(value) + ",";
		}
		jsonString = closeObject(jsonString);
		return jsonString;
	}
	/** Drops the trailing comma left by a builder's loop, if any, and closes the object. */
	private static String closeObject(String jsonString) {
		// An empty input leaves just "{" with no comma, so the result is "{}".
		return (jsonString.endsWith(",") ? jsonString.substring(0, jsonString.length() - 1) : jsonString) + "}";
	}
	public static HashMap<String, Object> jsonToMap(JSONObject data) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<?> it = data.keys(); it.hasNext();) {
			String key = (String) it.next();
			// opt returns each value as the JSONObject stores it, so a nested object or array goes
			// into the map as a JSON object or array, not as a string.
			Object value = data.opt(key);
			map.put(key, value);
		}
		Log.i("HttpParam json : " + data);
		Log.i("HttpParam map : " + map);
		return map;
	}

}
