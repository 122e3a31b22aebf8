package com.google.b.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Date;
import java.util.Locale;

import org.junit.Test;

/** Writes values through the first commit's adapters and reads them back. */
public class DateAndEnumAdapterTest {
    enum Turn {
        LEFT,
        @com.google.b.a.c(a = "right-turn") RIGHT
    }

    @Test
    public void sqlDateAndEnumRoundTrip() throws Exception {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            com.google.b.z date = new com.google.b.f(n.a).a(com.google.b.c.a_2.a(Date.class));
            com.google.b.z turn = new r(Turn.class);
            StringWriter out = new StringWriter();
            com.google.b.d.c writer = new com.google.b.d.c(out);
            writer.beginArray();
            date.a(writer, Date.valueOf("2014-01-05"));
            date.a(writer, null);
            turn.a(writer, Turn.RIGHT);
            turn.a(writer, Turn.LEFT);
            writer.endArray();
            assertEquals("[\"Jan 5, 2014\",null,\"right-turn\",\"LEFT\"]", out.toString());

            com.google.b.d.a_2 reader = new com.google.b.d.a_2(new StringReader(out.toString()));
            reader.beginArray();
            assertEquals(Date.valueOf("2014-01-05"), date.b(reader));
            assertNull(date.b(reader));
            assertEquals(Turn.RIGHT, turn.b(reader));
            assertEquals(Turn.LEFT, turn.b(reader));
            reader.endArray();
        } finally {
            Locale.setDefault(saved);
        }
    }
}
