/*
 * Writes one short field as a "name":value fragment, read by reflection from the owning object the
 * caller passes. The field must be non-null.
 */
package com.elrotec.share;

import java.lang.reflect.Field;

public class ShortFieldWriter extends JsonAdapter {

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
        // A null value, including one left by a failed read, writes "name":null.
        if (isSerializeNulls()) {
            builder.append("\"")
                    .append(field.getName())
                    .append("\"")
                    .append(":")
                    .append(val == null ? null : String.valueOf(val));
        } else {
            // Here a null Short writes 0 instead, e.g. "n":0.
            builder.append("\"")
                    .append(field.getName())
                    .append("\"")
                    .append(":")
                    .append(val == null ? 0 : String.valueOf(val));
        }
        return builder.toString();
    }

}
