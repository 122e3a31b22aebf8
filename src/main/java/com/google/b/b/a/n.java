package com.google.b.b.a;

import com.google.b.aa;
import com.google.b.v;
import com.google.b.z;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Handles exactly java.sql.Date through a fixed text pattern in the default locale.
 */
public final class n extends z {
    public static final aa a;
    private final DateFormat b;

    static {
        a = new aa() {
            @Override
            public z a(com.google.b.f owner, com.google.b.c.a_2 type) {
                // The == test matches only Date itself, not subclasses; any other type gets null.
                return type.a() == Date.class ? new n() : null;
            }
        };
    }

    public n() {
        // A pattern such as "Jan 5, 2014" in an English locale. SimpleDateFormat is not
        // thread-safe, so every use below is synchronized.
        this.b = new SimpleDateFormat("MMM d, yyyy");
    }

    public synchronized Date a(com.google.b.d.a_2 reader) throws IOException {
        Date date;
        if (reader.f() == com.google.b.d.b_2.NULL) {
            reader.j();
            date = null;
        } else {
            try {
                // The parsed java.util.Date is copied by its millisecond value into a
                // java.sql.Date.
                date = new Date(this.b.parse(reader.h()).getTime());
            } catch (ParseException e) {
                // Text that does not fit the pattern is rethrown wrapped in v.
                throw new v(e);
            }
        }
        return date;
    }

    @Override
    public void a(com.google.b.d.c writer, Object obj) throws IOException {
        a(writer, (Date) obj);
    }

    public synchronized void a(com.google.b.d.c writer, Date date) throws IOException {
        // A null date is passed on as a null string.
        writer.b(date == null ? null : this.b.format(date));
    }

    @Override
    public Object b(com.google.b.d.a_2 reader) throws IOException {
        return a(reader);
    }
}
