/*
 * Base of every writer: formatField turns a field or value into a JSON fragment, and
 * serializeNulls, false until set, chooses how nulls are written.
 */
package com.elrotec.share;

import java.lang.reflect.Field;

public abstract class JsonAdapter<T> {

    private boolean serializeNulls;

    abstract String formatField(Field field, Object obj);

    /**
     * 设置序列化是否输出空字段
     */
    public void setSerializeNulls(boolean serializeNulls) {
        this.serializeNulls = serializeNulls;
    }

    /**
     * 是否序列化空字段
     */
    public boolean isSerializeNulls() {
        return serializeNulls;
    }

}
