/*
 * Converts java.sql.Date to and from a date-only string. FACTORY creates a new adapter, with its
 * own formatter, on each matching create call. Reading and writing share that one formatter and
 * lock on the adapter.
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
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Handles exactly java.sql.Date through a fixed text pattern in the default locale.
 */
public final class SqlDateTypeAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY;
    private final DateFormat format;

    static {
        FACTORY = new TypeAdapterFactory() {
            @Override
            public TypeAdapter create(Gson owner, TypeToken type) {
                // The == test matches only Date itself, not subclasses; any other type gets null.
                return type.getRawType() == Date.class ? new SqlDateTypeAdapter() : null;
            }
        };
    }

    public SqlDateTypeAdapter() {
        // A pattern such as "Jan 5, 2014" in an English locale. SimpleDateFormat is not
        // thread-safe, so every use below is synchronized.
        this.format = new SimpleDateFormat("MMM d, yyyy");
    }

    public synchronized Date readDate(JsonReader reader) throws IOException {
        Date date;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            date = null;
        } else {
            // Month abbreviations come from the default locale, so text written under one locale
            // may fail to parse under another.
            try {
                // The parsed java.util.Date is copied by its millisecond value into a
                // java.sql.Date.
                date = new Date(this.format.parse(reader.nextString()).getTime());
            } catch (ParseException e) {
                // Text that does not fit the pattern is rethrown wrapped in JsonSyntaxException.
                throw new JsonSyntaxException(e);
            }
        }
        return date;
    }

    @Override
    public void write(JsonWriter writer, Object obj) throws IOException {
        // The cast throws ClassCastException for any other type, so only java.sql.Date values may
        // reach this adapter.
        write(writer, (Date) obj);
    }

    /**
     * Only the calendar day is written, so a value at 15:40 loses its time of day and reads back
     * as midnight of that day in the default time zone.
     */
    public synchronized void write(JsonWriter writer, Date date) throws IOException {
        // A null date is passed on as a null string.
        writer.value(date == null ? null : this.format.format(date));
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readDate(reader);
    }
}
