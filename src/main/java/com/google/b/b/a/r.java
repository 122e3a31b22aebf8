package com.google.b.b.a;

import com.google.b.z;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class r extends z {
    private final Map b;
    private final Map a;

    public r(Class enumClass) {
        this.a = new HashMap();
        this.b = new HashMap();
        try {
            for (Enum constant : (Enum[]) enumClass.getEnumConstants()) {
                String name = constant.name();
                com.google.b.a.c annotation = (com.google.b.a.c) enumClass.getField(name).getAnnotation(com.google.b.a.c.class);
                if (annotation != null) {
                    name = annotation.a();
                }
                this.a.put(name, constant);
                this.b.put(constant, name);
            }
        } catch (NoSuchFieldException e) {
            throw new AssertionError();
        }
    }

    public Enum a(com.google.b.d.a_2 reader) throws IOException {
        if (reader.f() != com.google.b.d.b_2.NULL) {
            return (Enum) this.a.get(reader.h());
        }
        reader.j();
        return null;
    }

    public void a(com.google.b.d.c writer, Enum constant) throws IOException {
        writer.b(constant == null ? null : (String) this.b.get(constant));
    }

    @Override
    public void a(com.google.b.d.c writer, Object obj) throws IOException {
        a(writer, (Enum) obj);
    }

    @Override
    public Object b(com.google.b.d.a_2 reader) throws IOException {
        return a(reader);
    }
}
