/*
 * Writes a Map as a JSON object with one member per entry. The value type is worked out once in
 * the constructor; its raw class name picks the adapter that is made fresh for every entry. A
 * parameterized value type such as List<Foo> also passes Foo as the element type. Each entry's
 * fragment has its key put in front, and the whole is wrapped in braces, with "name": ahead of it
 * when a field is given.
 */
package com.elrotec.share;

import android.text.TextUtils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import cn.landenia.core.json.utils.TypeAdapterFactory;

/**
 * 对象必须以Map<String, XXX> 为基类才可支持
 */
public class MapAdapter<T> extends GenericTypeAdapter {

    private Type valueType = Object.class;

    private Map<Boolean, Type> typeFieldDic = new HashMap<>();
    private Stack<List> typeStack = new Stack<>();
    private Stack<List> nameStack = new Stack<>();

    /**
     * type must be a Class. valueType is set only when its generic superclass has at least two
     * type arguments, as for a class extending HashMap<String, Foo>. Otherwise it stays Object, and
     * each value is written from its own class's fields.
     */
    public MapAdapter(Type type) {
        super(type);
        // 值类型取自泛型基类的第二个类型参数
        Type objectType = ((Class) type).getGenericSuperclass();
        // This is the class of the Type object itself, so the test asks whether the superclass
        // Type is a ParameterizedType. It is true for HashMap<String, Foo> and false for a plain
        // HashMap.
        Class clazz = objectType.getClass();
        if (ParameterizedType.class.isAssignableFrom(clazz)) {
            Type[] types = ((ParameterizedType) objectType).getActualTypeArguments();
            if (types.length >= 2)
                valueType = types[1];
        }
    }

    @Override
    public String formatField(Field field, Object value) {
        StringBuilder builder = new StringBuilder();
        // A null value, like a non-Map value below, yields null, which callers read as nothing to
        // write.
        if (value == null)
            return null;

        Class src = value.getClass();
        if (Map.class.isAssignableFrom(src)) {
            // Keys are cast to String and written as quoted, escaped JSON strings.
            Map<String, T> map = (Map<String, T>) value;
            Iterator<Map.Entry<String, T>> it = map.entrySet().iterator();
            Map.Entry<String, T> entry = null;
            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                entry = it.next();
                String key = entry.getKey();
                T val = entry.getValue();
                Type elementType = null;
                Type rawType = valueType;
                // For List<Foo>, elementType becomes Foo and rawType becomes List. A plain Class
                // value type is used as it is, with no element type.
                if (valueType instanceof ParameterizedType) {
                    elementType = ((ParameterizedType) valueType).getActualTypeArguments()[0];
                    rawType = ((ParameterizedType) valueType).getRawType();
                }
                JsonAdapter writer = TypeAdapterFactory.createAdapter(
                        ((Class) rawType).getName(),
                        rawType,
                        elementType);
                // The flag is copied so nested values treat nulls the same way this map does.
                writer.setSerializeNulls(isSerializeNulls());
                // No field is passed, so the fragment carries no name of its own.
                String ret = writer.formatField(null, val);
                if (!TextUtils.isEmpty(ret)) {
                    // The key and fragment are joined by exactly one colon. A fragment that
                    // already begins with a colon, as a list writer gives without a field, is used
                    // as it is. For example, key a with {"x":1} gives "a":{"x":1}.
                    sb.append(JSONObject.quote(key))
                            .append(ret.startsWith(":") ? "" : ":")
                            .append(ret);

                    if (it.hasNext())
                        sb.append(",");
                } else if (!it.hasNext()){
                    int idx = sb.lastIndexOf(",");
                    if (idx >= 0 && idx == sb.length() - 1)
                        sb.deleteCharAt(idx);
                }
            }

            // With field m, an empty map writes "m":{}.
            if (field != null)
                builder.append("\"")
                        .append(field.getName())
                        .append("\":");

            builder.append("{").append(sb.toString()).append("}");
            return builder.toString();
        }

        return null;
    }

}
