/*
 * Stand-in for a missing part of an obfuscated JSON library: the owner that looks up the adapter
 * for a type by asking its factories in order.
 */
package com.google.b;

import java.util.Arrays;
import java.util.List;

public final class f {
    private final List<aa> a;

    public f(aa... factories) {
        this.a = Arrays.asList(factories);
    }

    public z a(com.google.b.c.a_2 type) {
        for (aa factory : a) {
            z adapter = factory.a(this, type);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("No adapter for " + type.a());
    }
}
