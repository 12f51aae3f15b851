/*
 * Converts between JSON text and nested HashMap/ArrayList structures using org.json. fromJson
 * parses into a JSONObject and walks it recursively with jsonObjectToMap and jsonArrayToList;
 * fromHashMap walks the map back with mapToJsonObject and listToJsonArray, turning primitive
 * arrays and String[] into lists on the way. Both public methods swallow every error, returning an
 * empty map or an empty string. The class holds no state, so one instance can be reused.
 */
package cn.landenia.core.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hashon {
    /**
     * Keys whose value is JSONObject.NULL are left out of the map, so {"a":null,"b":1} becomes
     * {b=1}; nested objects and arrays become HashMap and ArrayList. The (T) cast is unchecked, so
     * a wrong type only fails when a caller reads the value.
     */
    private <T> HashMap<String, T> jsonObjectToMap(JSONObject obj) throws Throwable {
        HashMap<String, T> map = new HashMap<String, T>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object val = obj.opt(key);
            if (JSONObject.NULL.equals(val))
                val = null;
            if (val != null) {
                if (val instanceof JSONObject)
                    val = jsonObjectToMap((JSONObject) val);
                else if (val instanceof JSONArray)
                    val = jsonArrayToList((JSONArray) val);
                map.put(key, (T) val);
            }
        }
        return map;
    }

    /**
     * Unlike jsonObjectToMap, elements equal to JSONObject.NULL are kept as that sentinel object,
     * so list positions stay intact.
     */
    private ArrayList<Object> jsonArrayToList(JSONArray array) throws Throwable {
        ArrayList<Object> list = new ArrayList<Object>();
        int l = array.length();
        for (int i = 0; i < l; i++) {
            Object val = array.opt(i);
            if (val instanceof JSONObject)
                val = jsonObjectToMap((JSONObject) val);
            else if (val instanceof JSONArray)
                val = jsonArrayToList((JSONArray) val);
            list.add(val);
        }
        return list;
    }

    /**
     * Only HashMap, ArrayList and the arrays isPrimitiveArray accepts are converted; any other
     * value, other Map or List types included, goes to JSONObject.put unchanged, and a null value
     * leaves its key out because put with null removes the key.
     */
    private <T> JSONObject mapToJsonObject(HashMap<String, T> map) throws Throwable {
        JSONObject jo = new JSONObject();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            Object val = entry.getValue();
            if (val instanceof HashMap)
                val = mapToJsonObject((HashMap<String, T>) entry.getValue());
            else if (val instanceof ArrayList)
                val = listToJsonArray((ArrayList<Object>) entry.getValue());
            else if (isPrimitiveArray(val)) // arrays are converted to lists first
                val = listToJsonArray(primitiveArrayToList(val));
            jo.put(entry.getKey(), val);
        }
        return jo;
    }

    /**
     * Only HashMap and ArrayList elements are converted; an array inside a list is handed to
     * JSONArray.put as is.
     */
    private JSONArray listToJsonArray(ArrayList<Object> list) throws Throwable {
        JSONArray ja = new JSONArray();
        for (Object val : list) {
            if (val instanceof HashMap)
                val = mapToJsonObject((HashMap) val);
            else if (val instanceof ArrayList)
                val = listToJsonArray((ArrayList) val);
            ja.put(val);
        }
        return ja;
    }

    /**
     * Boxes each element into a new list, so int[]{1, 2} becomes [1, 2] of Integer; String[] is
     * copied into a new ArrayList, and any other type yields null.
     */
    private ArrayList<Object> primitiveArrayToList(Object obj) {
        ArrayList<Object> list = null;
        if (obj instanceof byte[]) {
            list = new ArrayList<Object>();
            byte[] array = (byte[]) obj;
            for (byte b : array)
                list.add(b);
        } else if (obj instanceof short[]) {
            list = new ArrayList<Object>();
            short[] array = (short[]) obj;
            for (short s : array)
                list.add(s);
        } else if (obj instanceof int[]) {
            list = new ArrayList<Object>();
            int[] array = (int[]) obj;
            for (int i : array)
                list.add(i);
        } else if (obj instanceof long[]) {
            list = new ArrayList<Object>();
            long[] array = (long[]) obj;
            for (long l : array)
                list.add(l);
        } else if (obj instanceof float[]) {
            list = new ArrayList<Object>();
            float[] array = (float[]) obj;
            for (float f : array)
                list.add(f);
        } else if (obj instanceof double[]) {
            list = new ArrayList<Object>();
            double[] array = (double[]) obj;
            for (double d : array)
                list.add(d);
        } else if (obj instanceof char[]) {
            list = new ArrayList<Object>();
            char[] array = (char[]) obj;
            for (char c : array)
                list.add(c);
        } else if (obj instanceof boolean[]) {
            list = new ArrayList<Object>();
            boolean[] array = (boolean[]) obj;
            for (boolean z : array)
                list.add(z);
        } else if (obj instanceof String[]) {
            String[] array = (String[]) obj;
            list = new ArrayList<Object>(Arrays.asList(array));
        }
        return list;
    }

    /**
     * Also matches String[], so those reach the last branch of primitiveArrayToList; the type
     * lists of the two methods must stay in step, since a type accepted here but missing there
     * hands a null list to listToJsonArray.
     */
    private boolean isPrimitiveArray(Object obj) {
        return obj instanceof byte[] ||
                obj instanceof short[] ||
                obj instanceof int[] ||
                obj instanceof long[] ||
                obj instanceof float[] ||
                obj instanceof double[] ||
                obj instanceof char[] ||
                obj instanceof boolean[] ||
                obj instanceof String[];
    }

    /**
     * Converts an JSON string to HashMap<String, Object>.
     */
    public <T> HashMap<String, T> fromJson(String json) {
        // Null or empty input returns a new empty map without parsing.
        if (TextUtils.isEmpty(json))
            return new HashMap<String, T>();
        HashMap<String, T> map;
        try {
            // Wrap a top-level array so it can be parsed as an object
            if (json.startsWith("[") && json.endsWith("]"))
                json = String.format("{\"fakelist\":%s}", json);
            map = jsonObjectToMap(new JSONObject(json));
        } catch (Throwable e) {
            // Invalid JSON gives an empty map, the same result as "{}".
            map = new HashMap<String, T>();
        }
        return map;
    }

    /**
     * Converts an HashMap<String, Object> to JSON string.
     */
    public <T> String fromHashMap(HashMap<String, T> map) {
        String json;
        try {
            // A null map, or a value JSONObject.put rejects such as a NaN double, lands in the
            // catch and gives "".
            JSONObject object = mapToJsonObject(map);
            if (null != object)
                json = object.toString();
            else
                json = "";
        } catch (Throwable e) {
            json = "";
        }
        return json;
    }
}
