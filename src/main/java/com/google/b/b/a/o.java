package com.google.b.b.a;

import com.google.b.aa;
import com.google.b.v;
import com.google.b.z;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Handles exactly java.sql.Time through a 12-hour pattern in the default locale.
 */
public final class o extends z {
    public static final aa a;
    private final DateFormat b;

    static {
        a = new aa() {
            @Override
            public z a(com.google.b.f owner, com.google.b.c.a_2 type) {
                // The == test matches only Time itself; any other type gets null.
                return type.a() == Time.class ? new o() : null;
            }
        };
    }

    public o() {
        // For example "02:30:00 PM": hh is 01 to 12 and a is the AM/PM marker. The methods that
        // use this formatter are synchronized.
        this.b = new SimpleDateFormat("hh:mm:ss a");
    }

    public synchronized Time a(com.google.b.d.a_2 reader) throws IOException {
        Time time;
        if (reader.f() == com.google.b.d.b_2.NULL) {
            reader.j();
            time = null;
        } else {
            try {
                time = new Time(this.b.parse(reader.h()).getTime());
            } catch (ParseException e) {
                // Text that does not fit the pattern is rethrown wrapped in v.
                throw new v(e);
            }
        }
        return time;
    }

    @Override
    public void a(com.google.b.d.c writer, Object obj) throws IOException {
        a(writer, (Time) obj);
    }

    public synchronized void a(com.google.b.d.c writer, Time time) throws IOException {
        // A null time is passed on as a null string.
        writer.b(time == null ? null : this.b.format(time));
    }

    @Override
    public Object b(com.google.b.d.a_2 reader) throws IOException {
        return a(reader);
    }
}
