package com.elrotec.share;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class StringFieldWriter extends JsonAdapter {

    @Override
    public String formatField(Field field, Object obj) {
        StringBuilder builder = new StringBuilder();
        Object val = null;
        try {
            //为了使javabean中的所有属性都可以进行访问（设置为true），否则只可以取得public的属性值
            field.setAccessible(true);
            //get(obj)取得Field对象field在obj对象中的值，如果field是一个基本类型的字段，则会自动打包到一个封装类中
            val = field.get(obj);
            field.setAccessible(false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // String.valueOf(val) is written as a quoted, escaped JSON string. A null
        // writes "name":null when nulls are serialized, otherwise an empty string, so the field is
        // dropped.
        if (isSerializeNulls()) {
            builder.append("\"")
                    .append(field.getName())
                    .append("\"")
                    .append(":")
                    .append(val == null ? null : JSONObject.quote(String.valueOf(val)));
        } else if (val != null) {
            builder.append("\"")
                    .append(field.getName())
                    .append("\"")
                    .append(":")
                    .append(JSONObject.quote(String.valueOf(val)));
        }
        return builder.toString();
    }

}
