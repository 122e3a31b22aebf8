/*
 * Converts java.sql.Time to and from a 12-hour clock string. FACTORY makes a new adapter for
 * java.sql.Time only, and each adapter's synchronized methods share its one formatter.
 */
package com.google.b.b.a;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Handles exactly java.sql.Time through a 12-hour pattern in the default locale.
 */
public final class TimeTypeAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY;
    private final DateFormat format;

    static {
        FACTORY = new TypeAdapterFactory() {
            @Override
            public TypeAdapter create(Gson owner, TypeToken type) {
                // The == test matches only Time itself; any other type gets null.
                return type.getRawType() == Time.class ? new TimeTypeAdapter() : null;
            }
        };
    }

    public TimeTypeAdapter() {
        // For example "02:30:00 PM": hh is 01 to 12 and a is the AM/PM marker. The methods that
        // use this formatter are synchronized.
        this.format = new SimpleDateFormat("hh:mm:ss a");
    }

    public synchronized Time readTime(JsonReader reader) throws IOException {
        Time time;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            time = null;
        } else {
            try {
                // Parsing a bare time gives that time on the epoch's first day in the default time
                // zone, so the date part and milliseconds of a written value do not come back. For
                // example, 14:30:00.250 writes as "02:30:00 PM" and reads back as 14:30:00.000.
                time = new Time(this.format.parse(reader.nextString()).getTime());
            } catch (ParseException e) {
                // Text that does not fit the pattern is rethrown wrapped in JsonSyntaxException.
                throw new JsonSyntaxException(e);
            }
        }
        return time;
    }

    @Override
    public void write(JsonWriter writer, Object obj) throws IOException {
        // The cast throws ClassCastException for any other type, and the AM/PM text comes from the
        // default locale.
        write(writer, (Time) obj);
    }

    public synchronized void write(JsonWriter writer, Time time) throws IOException {
        // A null time is passed on as a null string.
        writer.value(time == null ? null : this.format.format(time));
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readTime(reader);
    }
}
