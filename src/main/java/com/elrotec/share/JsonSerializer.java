/*
 * Entry point that holds the null-writing flag, fixed at construction, and hands each object to
 * ReflectJsonWriter. Builder only switches that flag on; it is off by default.
 */
package com.elrotec.share;

public class JsonSerializer {

    private final boolean serializeNulls;

    public JsonSerializer() {
        this(false);
    }

    public JsonSerializer(boolean serializeNulls) {
        this.serializeNulls = serializeNulls;
    }

    /**
     * Uses the runtime class, so obj must be non-null here because getClass is called on it.
     */
    public String toJson(Object obj) {
        return toJson(obj, obj.getClass());
    }

    public String toJson(Object obj, Class src) {
        return ReflectJsonWriter.serialize(obj, src, serializeNulls);
    }

    public static class Builder {

        private boolean serializeNulls;

        public Builder enableSerializeNulls() {
            serializeNulls = true;
            return this;
        }

        public JsonSerializer build() {
            return new JsonSerializer(serializeNulls);
        }
    }

}
