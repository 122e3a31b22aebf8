/*
 * Stand-in for a missing part of an obfuscated JSON library: the streaming reader as the hook a$1
 * uses it, Gson's JsonReader with the members Gson keeps to itself. i is the pending state the
 * hook reads and sets: 0 not worked out yet, 12 to 14 a name, 8 to 10 that name to be read as a
 * string value; v() and w() are the line and column.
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

    @Override
    public JsonToken peek() throws IOException {
        return nameAsValue() ? JsonToken.STRING : super.peek();
    }

    @Override
    public String nextString() throws IOException {
        if (nameAsValue()) {
            i = 0;
            return nextName();
        }
        return super.nextString();
    }

    @Override
    public void skipValue() throws IOException {
        i = 0;
        super.skipValue();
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
