/*
 * ReflectiveTypeAdapter calls write right after writing name, and calls read with the reader at
 * the value that follows a matching key, passing the object whose field is bound. The fields are
 * final, so the name and both flags are fixed when the object is built.
 */
package com.google.b.b.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * One entry of ReflectiveTypeAdapter's field map. name is the key that the adapter writes and looks
 * up, serialized gates writing and deserialized gates reading.
 */
abstract class BoundField {
    final boolean deserialized;
    final String name;
    final boolean serialized;

    protected BoundField(String name, boolean serialized, boolean deserialized) {
        this.name = name;
        this.serialized = serialized;
        this.deserialized = deserialized;
    }

    abstract void read(JsonReader reader, Object value) throws IOException, IllegalAccessException;

    abstract void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException;
}
