/*
 * Stand-in for a missing part of an obfuscated JSON library: the type adapter base.
 * a(writer, value) writes one value, b(reader) reads one back.
 */
package com.google.b;

import java.io.IOException;

public abstract class z {
    public abstract void a(com.google.b.d.c writer, Object value) throws IOException;

    public abstract Object b(com.google.b.d.a_2 reader) throws IOException;
}
