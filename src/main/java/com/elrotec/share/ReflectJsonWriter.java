/*
 * Top-level walk behind JsonSerializer. A Map goes wholly to MapAdapter, and any other object
 * becomes a brace-wrapped list of fragments for its class's declared fields. Each field's writer
 * comes from TypeAdapterFactory by the field's type name and is given the caller's null flag.
 */
package com.elrotec.share;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import cn.landenia.core.json.utils.TypeAdapterFactory;

/**
 * Serializes an object to JSON by reading the declared fields of its class
 * through reflection.
 */
public class ReflectJsonWriter {

    @SuppressWarnings("unchecked")
    public static String serialize(Object obj, final Class src, boolean serializeNulls) {
        // A null object gives a Java null, not the text null.
        if (obj == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // src decides the path, not obj's runtime class. If MapAdapter returns null or an empty
        // result, an empty string is written.
        if (Map.class.isAssignableFrom(src)) {
            MapAdapter adapter = new MapAdapter(src);
            adapter.setSerializeNulls(serializeNulls);
            String ret = adapter.formatField(null, obj);
            if (!TextUtils.isEmpty(ret)) {
                builder.append(ret);
            }
        } else {
            Field[] fields = src.getDeclaredFields();
            builder.append("{");
            int len = fields.length;
            for (int i = 0; i < len; i++) {
                Field field = fields[i];
                JsonAdapter writer = TypeAdapterFactory.createAdapter(field.getType().getName(), src, null);
                writer.setSerializeNulls(serializeNulls);
                // Scalar writers read the field from the owner themselves. Only object and list
                // writers are handed the field's value, or the owner again if the read fails.
                Object value = obj;
                if (writer instanceof ObjectAdapter || writer instanceof ListAdapter) {
                    try {
                        field.setAccessible(true);
                        value = field.get(obj);
                        field.setAccessible(false);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                // Static and synthetic fields, such as constants and the outer instance, are not data.
                boolean skipped = Modifier.isStatic(field.getModifiers()) || field.isSynthetic();
                String ret = skipped ? null : writer.formatField(field, value);
                // A comma follows each non-empty fragment except the last field's. If that last
                // field writes nothing, a comma left before it is removed, so a=1 followed by an
                // empty b gives {"a":1}.
                if (!TextUtils.isEmpty(ret)) {
                    builder.append(ret);
                    if (i < len - 1) {
                        builder.append(",");
                    }
                } else if (i == len - 1) {
                    int pos = builder.lastIndexOf(",");
                    if (pos >= 0 && pos == builder.length() - 1) {
                        builder.deleteCharAt(pos);
                    }
                }
            }
            builder.append("}");
        }

        return builder.toString();
    }

}
