/*
 * Produces the JSON array text for a list. Whether type is parameterized decides both how items
 * are written and what prefix is used: the parameterized form is a bare [..], while the other
 * carries "name": when a field is given, or a lone leading colon when it is not. In the
 * field-by-field branch, each field gets a writer from TypeAdapterFactory by its type name, and
 * this adapter's serializeNulls flag is copied onto it.
 */
package com.elrotec.share;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import cn.landenia.core.json.utils.TypeAdapterFactory;

/**
 * Writes a list in one of two ways. With a parameterized item type, such as List<Bar>, each item
 * is written by the adapter of that type. Otherwise each item becomes an object built from its
 * declared fields. Either way the items are joined by commas inside brackets.
 */
public class ListAdapter<T> extends GenericTypeAdapter {

    private Map<Boolean, Field> typeFieldDic = new HashMap<>();
    private Stack<List> typeStack = new Stack<>();
    private Stack<List> nameStack = new Stack<>();

    public ListAdapter(Type type, Type valueType) {
        super(type, valueType);
    }

    @Override
    public String formatField(Field field, Object obj) {
        // builder holds the finished fragment; sb collects the comma-joined items.
        StringBuilder builder = new StringBuilder();
        StringBuilder sb = new StringBuilder();

        if (obj != null) {
            List<T> list = (List<T>) obj;
            int len = list.size();
            // Checked once per call. For example, List<Bar> is a ParameterizedType, while a raw
            // List is only a Class.
            boolean isParameterizedType = type instanceof ParameterizedType;
            for (int i = 0; i < len; i++) {
                Object item = list.get(i);
                StringBuilder itemBuilder = new StringBuilder();
                if (isParameterizedType) {
                    Type[] types = ((ParameterizedType) type).getActualTypeArguments();
                    // With two type arguments the second is taken, otherwise the first:
                    // Map<String, Foo> gives Foo and List<Bar> gives Bar.
                    Type valueType = types.length > 1 ? types[1] : types[0];
                    // A new writer is made for each item from the raw type and the item type. It
                    // gets no field, so its text carries no name.
                    JsonAdapter writer = TypeAdapterFactory.createAdapter(
                            ((Class) ((ParameterizedType) type).getRawType()).getName(),
                            ((ParameterizedType) type).getRawType(),
                            valueType);
                    // The item's own leading ':' is dropped, since it stands inside this list.
                    String ret = writer.formatField(null, item);
                    itemBuilder.append(ret != null && ret.startsWith(":") ? ret.substring(1) : ret);
                } else {
                    itemBuilder.append("{");
                    Class src = item.getClass();
                    // Only fields declared on the item's own class are written; getDeclaredFields
                    // leaves out inherited ones.
                    Field[] fields = src.getDeclaredFields();
                    int fieldCount = fields.length;
                    for (int j = 0; j < fieldCount; j++) {
                        Field itemField = fields[j];
                        JsonAdapter writer = TypeAdapterFactory.createAdapter(itemField.getType().getName(), src, null);
                        // Copying the flag makes nested writers treat nulls the same way this list
                        // does.
                        writer.setSerializeNulls(isSerializeNulls());
                        // Scalar writers get the owning item and read the field themselves. Object
                        // and list writers need the field's value, which is read here.
                        Object value = item;
                        if (writer instanceof ObjectAdapter || writer instanceof ListAdapter) {
                            try {
                                itemField.setAccessible(true);
                                value = itemField.get(item);
                                itemField.setAccessible(false);
                            } catch (IllegalAccessException e) {
                                // If the read fails, value stays the item itself.
                                e.printStackTrace();
                            }
                        }
                        // Static and synthetic fields are skipped, as in ReflectJsonWriter.
                        boolean skipped = Modifier.isStatic(itemField.getModifiers()) || itemField.isSynthetic();
                        String ret = skipped ? null : writer.formatField(itemField, value);
                        // An empty result adds nothing. A comma follows each non-empty result
                        // except the one for the last field.
                        if (!TextUtils.isEmpty(ret)) {
                            itemBuilder.append(ret);
                            if (j < fieldCount - 1)
                                itemBuilder.append(",");
                        } else if (j == fieldCount - 1) {
                            int idx = itemBuilder.lastIndexOf(",");
                            if (idx >= 0 && idx == itemBuilder.length() - 1)
                                itemBuilder.deleteCharAt(idx);
                        }
                    }
                    itemBuilder.append("}");
                }
                sb.append(itemBuilder);
                // Items are joined by commas, so an empty list ends up as [] after wrapping.
                if (i < len - 1)
                    sb.append(",");
            }

            // Example: field tags with items x and y gives "tags":[x,y]. Without a field it gives
            // :[x,y], which a map writer places straight after its key.
            if (!isParameterizedType) {
                if (field != null) {
                    builder.append("\"")
                            .append(field.getName())
                            .append("\"")
                            .append(":")
                            .append("[")
                            .append(sb.toString())
                            .append("]");
                } else {
                    builder.append(":")
                            .append("[")
                            .append(sb.toString())
                            .append("]");
                }
            } else {
                // This form never carries a field name, even when a field is given.
                builder.append("[").append(sb.toString()).append("]");
            }
        } else {
            // A null list writes "name":null, or :null without a field, only when nulls are
            // serialized. Otherwise the result is empty, and the writers here skip empty results.
            if (isSerializeNulls()) {
                if (field != null) {
                    builder.append("\"")
                            .append(field.getName())
                            .append("\"")
                            .append(":")
                            .append("null");
                } else {
                    builder.append(":")
                            .append("null");
                }
            }
        }
        return builder.toString();
    }

}
