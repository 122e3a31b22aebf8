package com.google.b.b.a;

import com.google.b.z;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class p extends z {
    private final z b;
    private final com.google.b.f a;
    private final Type c;

    p(com.google.b.f owner, z delegate, Type type) {
        this.a = owner;
        this.b = delegate;
        this.c = type;
    }

    // Prefers the value's runtime class when the declared type is too general
    private Type a(Type type, Object obj) {
        // A non-null value switches to its runtime class when the declared type is Object, a type
        // variable or any Class. For example, a declared Number that holds an Integer resolves to
        // Integer.
        return (obj == null || !(type == Object.class || (type instanceof TypeVariable) || (type instanceof Class))) ? type : obj.getClass();
    }

    @Override
    public void a(com.google.b.d.c writer, Object obj) throws IOException {
        z adapter = this.b;
        Type resolveType = a(this.c, obj);
        if (resolveType != this.c) {
            adapter = this.a.a(com.google.b.c.a_2.a(resolveType));
            // If the runtime lookup only finds the field-map adapter l while the declared adapter
            // is something else, the declared one is kept.
            if ((adapter instanceof l) && !(this.b instanceof l)) {
                adapter = this.b;
            }
        }
        adapter.a(writer, obj);
    }

    @Override
    public Object b(com.google.b.d.a_2 reader) throws IOException {
        // Reading has no value to inspect, so the declared adapter is always used.
        return this.b.b(reader);
    }
}
