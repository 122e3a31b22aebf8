/*
 * Stand-in for a missing part of an obfuscated JSON library: the streaming writer, Gson's
 * JsonWriter under the names the callers use.
 */
package com.google.b.d;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

public class c extends JsonWriter {
    public c(Writer out) {
        super(out);
    }

    public void d() throws IOException {
        beginObject();
    }

    public void e() throws IOException {
        endObject();
    }

    public void f() throws IOException {
        nullValue();
    }

    public void a(String name) throws IOException {
        name(name);
    }

    public void b(String value) throws IOException {
        value(value);
    }
}
