/*
 * A final name and value, used for query or form fields and for headers.
 */
package cn.landenia.core.network;

/**
 * A name and its value: a query or form field, or a request header.
 */
public class KVPair<T> {
    public final String name;
    public final T value;

    public KVPair(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
