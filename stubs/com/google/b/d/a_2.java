/*
 * Stand-in for a missing part of an obfuscated JSON library: the streaming reader, Gson's
 * JsonReader under the names the callers use. i is the pending state the hook a$1 reads and
 * sets: 0 not worked out yet, 12 to 14 a name, 8 to 10 that name to be read as a string value.
 */
package com.google.b.d;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class a_2 extends JsonReader {
    int i;

    public a_2(Reader in) {
        super(in);
    }

    /** Works out the pending state: 13 for a name, -1 for anything else. */
    static int access$2600(a_2 reader) throws IOException {
        return reader.peek() == JsonToken.NAME ? 13 : -1;
    }

    private boolean nameAsValue() {
        return i >= 8 && i <= 10;
    }

    public b_2 f() throws IOException {
        return nameAsValue() ? b_2.STRING : b_2.valueOf(peek().name());
    }

    public void j() throws IOException {
        nextNull();
    }

    public String h() throws IOException {
        if (nameAsValue()) {
            i = 0;
            return nextName();
        }
        return nextString();
    }

    public void c() throws IOException {
        beginObject();
    }

    public void d() throws IOException {
        endObject();
    }

    public boolean e() throws IOException {
        return hasNext();
    }

    public String g() throws IOException {
        return nextName();
    }

    public void n() throws IOException {
        i = 0;
        skipValue();
    }

    public String q() {
        return getPath();
    }

    public int v() {
        return location(1);
    }

    public int w() {
        return location(2);
    }

    // Gson keeps line and column to itself; its toString() tells them.
    private int location(int group) {
        Matcher m = Pattern.compile(" at line (\\d+) column (\\d+)").matcher(toString());
        return m.find() ? Integer.parseInt(m.group(group)) : 0;
    }
}
