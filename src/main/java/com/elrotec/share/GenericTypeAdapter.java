/*
 * Base for adapters that remember the declared Type they serve in the public field type.
 */
package com.elrotec.share;

import java.lang.reflect.Type;

public abstract class GenericTypeAdapter<T> extends JsonAdapter {

    public Type type;

    public GenericTypeAdapter(Type type) {
        this(type, null);
    }

    public GenericTypeAdapter(Type type, Type valueType) {
        this.type = type;
    }

}
