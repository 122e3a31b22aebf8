package com.google.b.b.a;

import java.io.IOException;

/**
 * One entry of l's field map. g is the key that l writes and looks up, h gates writing and i gates
 * reading.
 */
abstract class m {
    final boolean i;
    final String g;
    final boolean h;

    protected m(String name, boolean serialized, boolean deserialized) {
        this.g = name;
        this.h = serialized;
        this.i = deserialized;
    }

    abstract void a(com.google.b.d.a_2 reader, Object value) throws IOException, IllegalAccessException;

    abstract void a(com.google.b.d.c writer, Object value) throws IOException, IllegalAccessException;
}
