/*
 * Writes a nested object as "name":{...} by walking its class's declared fields, using the same
 * per-field loop as ReflectJsonWriter. Each field gets a writer from TypeAdapterFactory by its
 * type name, and the writer shares this adapter's serializeNulls flag. Object and list writers
 * receive the field's value, while scalar writers receive the owner and read the field themselves.
 * Fragments are joined by commas, and empty ones are skipped.
 */
package com.elrotec.share;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import cn.landenia.core.json.utils.TypeAdapterFactory;

public class ObjectAdapter<T> extends GenericTypeAdapter {

    private Map<Boolean, Field> typeFieldDic = new HashMap<>();
    private Stack<List> typeStack = new Stack<>();
    private Stack<List> nameStack = new Stack<>();

    public ObjectAdapter(Type type) {
        super(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public String formatField(Field field, Object obj) {
        StringBuilder builder = new StringBuilder();
        StringBuilder sb = new StringBuilder();

        if (obj != null) {
            Class src = obj.getClass();
            Field[] fields = src.getDeclaredFields();
            int fieldCount = fields.length;
            for (int j = 0; j < fieldCount; j++) {
                Field childField = fields[j];
                // A new writer is made for each field on every call.
                JsonAdapter writer = TypeAdapterFactory.createAdapter(childField.getType().getName(), src, null);
                writer.setSerializeNulls(isSerializeNulls());
                Object value = obj;
                if (writer instanceof ObjectAdapter || writer instanceof ListAdapter) {
                    try {
                        childField.setAccessible(true);
                        value = childField.get(obj);
                        childField.setAccessible(false);
                    } catch (IllegalAccessException e) {
                        // If the read fails, value stays the owner object.
                        e.printStackTrace();
                    }
                }
                // Static and synthetic fields, such as constants and the outer instance, are not data.
                boolean skipped = Modifier.isStatic(childField.getModifiers()) || childField.isSynthetic();
                String ret = skipped ? null : writer.formatField(childField, value);
                // A comma follows each non-empty fragment except the last field's. If the last
                // field writes nothing, a trailing comma from before is dropped, e.g. a=1 followed
                // by a static b gives {"a":1}.
                if (!TextUtils.isEmpty(ret)) {
                    sb.append(ret);
                    if (j < fieldCount - 1)
                        sb.append(",");
                } else if (j == fieldCount - 1) {
                    int idx = sb.lastIndexOf(",");
                    if (idx >= 0 && idx == sb.length() - 1)
                        sb.deleteCharAt(idx);
                }
            }
        }

        // Without a field no name is written, e.g. {"a":1} instead of "o":{"a":1}.
        if (field != null)
            builder.append("\"")
                    .append(field.getName())
                    .append("\":");

        // A null object writes "name":null when nulls are serialized. Otherwise it returns an
        // empty string, which discards the name already started and drops the field.
        if (obj != null)
            builder.append("{")
                    .append(sb.toString())
                    .append("}");
        else if (isSerializeNulls())
            builder.append("null");
        else
            return "";

        return builder.toString();
    }

}
