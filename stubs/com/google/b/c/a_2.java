/*
 * Stand-in for a missing part of an obfuscated JSON library: the type token, delegating to
 * Gson's TypeToken. a() gives the raw class, a(Type) makes a token.
 */
package com.google.b.c;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class a_2 {
    private final TypeToken<?> b;

    private a_2(Type type) {
        this.b = TypeToken.get(type);
    }

    public static a_2 a(Type type) {
        return new a_2(type);
    }

    public Class a() {
        return b.getRawType();
    }
}
