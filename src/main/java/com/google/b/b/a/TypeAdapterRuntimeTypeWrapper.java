/*
 * Wraps the adapter chosen for a declared type. On write only, it may swap that adapter for the
 * one for the value's runtime class, looked up through the Gson instance on every write. Reads
 * always go to the declared adapter.
 */
package com.google.b.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class TypeAdapterRuntimeTypeWrapper extends TypeAdapter {
    private final TypeAdapter delegate;
    private final Gson context;
    private final Type type;

    TypeAdapterRuntimeTypeWrapper(Gson owner, TypeAdapter delegate, Type type) {
        this.context = owner;
        this.delegate = delegate;
        this.type = type;
    }

    // Prefers the value's runtime class when the declared type is too general
    private Type getRuntimeTypeIfMoreSpecific(Type type, Object obj) {
        // A non-null value switches to its runtime class when the declared type is Object, a type
        // variable or any Class. For example, a declared Number that holds an Integer resolves to
        // Integer.
        return (obj == null || !(type == Object.class || (type instanceof TypeVariable) || (type instanceof Class))) ? type : obj.getClass();
    }

    @Override
    public void write(JsonWriter writer, Object obj) throws IOException {
        TypeAdapter adapter = this.delegate;
        Type resolveType = getRuntimeTypeIfMoreSpecific(this.type, obj);
        // A reference test: a value whose class is the declared Class itself returns that same
        // Class object, so no lookup happens and delegate writes it.
        if (resolveType != this.type) {
            // For example, a declared Number holding an Integer looks up Integer's adapter and
            // writes with it, unless that adapter is the reflective one and delegate is not.
            adapter = this.context.getAdapter(TypeToken.get(resolveType));
            // If the runtime lookup only finds the field-map adapter ReflectiveTypeAdapter while
            // the declared adapter is something else, the declared one is kept.
            if ((adapter instanceof ReflectiveTypeAdapter) && !(this.delegate instanceof ReflectiveTypeAdapter)) {
                adapter = this.delegate;
            }
        }
        // A null obj keeps the declared type, so delegate writes the null.
        adapter.write(writer, obj);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        // Reading has no value to inspect, so the declared adapter is always used.
        return this.delegate.read(reader);
    }
}
