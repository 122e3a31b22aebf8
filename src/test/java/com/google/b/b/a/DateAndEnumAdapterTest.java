/*
 * Round-trips a java.sql.Date and two enum constants through one JSON array, using the
 * SqlDateTypeAdapter factory and an EnumTypeAdapter. It checks the exact text written and the
 * values read back, including a null date. The default locale is forced to US for the run because
 * the expected date text depends on it.
 */
package com.google.b.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Date;
import java.util.Locale;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.junit.Test;

/** Writes values through the first commit's adapters and reads them back. */
public class DateAndEnumAdapterTest {
    enum Turn {
        LEFT,
        /**
         * Written under its annotation's name, while LEFT keeps its constant name.
         */
        @SerializedName("right-turn") RIGHT
    }

    @Test
    public void sqlDateAndEnumRoundTrip() throws Exception {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            TypeAdapter date = new GsonBuilder().registerTypeAdapterFactory(SqlDateTypeAdapter.FACTORY).create().getAdapter(Date.class);
            TypeAdapter turn = new EnumTypeAdapter(Turn.class);
            StringWriter out = new StringWriter();
            JsonWriter writer = new JsonWriter(out);
            writer.beginArray();
            date.write(writer, Date.valueOf("2014-01-05"));
            date.write(writer, null);
            turn.write(writer, Turn.RIGHT);
            turn.write(writer, Turn.LEFT);
            writer.endArray();
            // The date is written as "Jan 5, 2014", the null as JSON null, RIGHT under its
            // annotated name and LEFT under its constant name.
            assertEquals("[\"Jan 5, 2014\",null,\"right-turn\",\"LEFT\"]", out.toString());

            JsonReader reader = new JsonReader(new StringReader(out.toString()));
            reader.beginArray();
            assertEquals(Date.valueOf("2014-01-05"), date.read(reader));
            assertNull(date.read(reader));
            assertEquals(Turn.RIGHT, turn.read(reader));
            assertEquals(Turn.LEFT, turn.read(reader));
            reader.endArray();
        } finally {
            // Restored in finally, so a failed assertion doesn't leave the US locale set for later
            // tests.
            Locale.setDefault(saved);
        }
    }
}
