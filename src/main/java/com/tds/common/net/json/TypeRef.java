/*
 * Lets a generic type reach Gson: an anonymous subclass records its type argument, and the
 * constructor reads it back.
 */
package com.tds.common.net.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type for parsing: new TypeRef&lt;ResponseBean&lt;AccessToken&gt;&gt;() {}.
 */
public abstract class TypeRef<T> {
    private final Type type;

    protected TypeRef() {
        // Works only when a subclass names the type directly, as in the example; a raw subclass
        // has no ParameterizedType superclass, and the cast fails.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
