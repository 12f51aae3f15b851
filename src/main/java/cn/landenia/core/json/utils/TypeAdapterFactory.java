/*
 * Picks a JSON adapter from a type name. Primitive and boxed numbers and booleans, and String, get
 * field writers. List or ArrayList gets a ListAdapter built from both types, and any other name
 * falls back to an ObjectAdapter over arrayType.
 */
package cn.landenia.core.json.utils;

import com.elrotec.share.BooleanFieldWriter;
import com.elrotec.share.IntFieldWriter;
import com.elrotec.share.LongFieldWriter;
import com.elrotec.share.FloatFieldWriter;
import com.elrotec.share.ListAdapter;
import com.elrotec.share.DoubleFieldWriter;
import com.elrotec.share.ObjectAdapter;
import com.elrotec.share.JsonAdapter;
import com.elrotec.share.ShortFieldWriter;
import com.elrotec.share.StringFieldWriter;

import java.lang.reflect.Type;

public class TypeAdapterFactory {

    /**
     * Matching is on exact names, so a null name throws NullPointerException; primitive and boxed
     * forms share one writer, e.g. "int" and "java.lang.Integer" both yield an IntFieldWriter.
     */
    public static JsonAdapter createAdapter(String name, Type arrayType, Type elementType) {
        if (name.equals("int") || name.equals("java.lang.Integer")) {
            return new IntFieldWriter();
        } else if (name.equals("double") || name.equals("java.lang.Double")) {
            return new DoubleFieldWriter();
        } else if (name.equals("long") || name.equals("java.lang.Long")) {
            return new LongFieldWriter();
        } else if (name.equals("short") || name.equals("java.lang.Short")) {
            return new ShortFieldWriter();
        } else if (name.equals("float") || name.equals("java.lang.Float")) {
            return new FloatFieldWriter();
        } else if (name.equals("boolean") || name.equals("java.lang.Boolean")) {
            return new BooleanFieldWriter();
        } else if (name.equals("java.lang.String")) {
            return new StringFieldWriter();
        } else if (name.equals("java.util.List") || name.equals("java.util.ArrayList")) {
            // This is the only branch that uses elementType; every other branch ignores it.
            return new ListAdapter<>(elementType, arrayType);
        } else {
            // Unmatched names such as "char", "java.lang.Character" or "java.util.LinkedList" all
            // end up here.
            return new ObjectAdapter<>(arrayType);
        }
    }

}
