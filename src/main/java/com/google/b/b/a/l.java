package com.google.b.b.a;

import com.google.b.v;
import com.google.b.z;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * Writes a non-null value as the entries of the field map b, and reads them back into a fresh
 * instance made by a; which entries take part depends on each m's flags.
 */
public final class l extends z {
    private final Map b;
    private final com.google.b.b.o a;

    l(com.google.b.b.o constructor, Map fields) {
        this.a = constructor;
        this.b = fields;
    }

    @Override
    public void a(com.google.b.d.c writer, Object value) throws IOException {
        // A null value goes to writer.f() alone. The d()/e() pair and the field loop are skipped.
        if (value == null) {
            writer.f();
            return;
        }
        writer.d();
        try {
            // Output order follows the map's value order. Fields whose h flag is false are left
            // out.
            for (m field : (Collection<m>) this.b.values()) {
                if (field.h) {
                    writer.a(field.g);
                    field.a(writer, value);
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure is treated as impossible here and raised as an error, not an
            // IOException.
            throw new AssertionError();
        }
        writer.e();
    }

    @Override
    public Object b(com.google.b.d.a_2 reader) throws IOException {
        // A NULL token is consumed and yields null without calling the constructor a.
        if (reader.f() == com.google.b.d.b_2.NULL) {
            reader.j();
            return null;
        }
        // The instance exists before any name is read, so absent keys keep whatever value a.a()
        // gave them.
        Object instance = this.a.a();
        try {
            reader.c();
            while (reader.e()) {
                m field = (m) this.b.get(reader.g());
                // Unknown names, and fields whose i flag is false, are skipped through reader.n()
                // and never fail the read.
                if (field == null || !field.i) {
                    reader.n();
                } else {
                    field.a(reader, instance);
                }
            }
        } catch (IllegalStateException e) {
            // Reader state errors are rethrown wrapped in v.
            throw new v(e);
        } catch (IllegalAccessException e2) {
            throw new AssertionError(e2);
        }
        reader.d();
        return instance;
    }
}
