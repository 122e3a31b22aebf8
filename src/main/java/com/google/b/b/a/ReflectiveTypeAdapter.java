/*
 * Serializes an object as a JSON object by walking the bound-field map. It deserializes by
 * building an instance first and then filling it key by key. The map's keys must be the JSON
 * names, because reading looks fields up with the name just read, while writing takes the name
 * from each BoundField. Each BoundField does the value work itself, so this class only handles the
 * object framing, null and the two flags.
 */
package com.google.b.b.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * Writes a non-null value as the entries of the field map boundFields, and reads them back into a
 * fresh instance made by constructor; which entries take part depends on each BoundField's flags.
 */
public final class ReflectiveTypeAdapter extends TypeAdapter {
    private final Map boundFields;
    private final ObjectConstructor constructor;

    /**
     * The map is stored as given, so its value order is the order fields are written.
     */
    ReflectiveTypeAdapter(ObjectConstructor constructor, Map fields) {
        this.constructor = constructor;
        this.boundFields = fields;
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        // A null value goes to writer.nullValue() alone. The beginObject()/endObject() pair and the
        // field loop are skipped.
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        try {
            // Output order follows the map's value order. Fields whose serialized flag is false are
            // left out.
            for (BoundField field : (Collection<BoundField>) this.boundFields.values()) {
                if (field.serialized) {
                    writer.name(field.name);
                    field.write(writer, value);
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure is treated as impossible here and raised as an error, not an
            // IOException.
            throw new AssertionError();
        }
        // Reached only after every serialized field was written; an access failure leaves through
        // the AssertionError without closing the object.
        writer.endObject();
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        // A NULL token is consumed and yields null without calling the constructor.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // The instance exists before any name is read, so absent keys keep whatever value
        // constructor.construct() gave them.
        Object instance = this.constructor.construct();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                BoundField field = (BoundField) this.boundFields.get(reader.nextName());
                // Unknown names, and fields whose deserialized flag is false, are skipped through
                // reader.skipValue() and never fail the read.
                if (field == null || !field.deserialized) {
                    reader.skipValue();
                } else {
                    field.read(reader, instance);
                }
            }
        } catch (IllegalStateException e) {
            // Reader state errors are rethrown wrapped in JsonSyntaxException.
            throw new JsonSyntaxException(e);
        } catch (IllegalAccessException e2) {
            throw new AssertionError(e2);
        }
        // Runs once hasNext() is false, consuming the closing brace before the filled instance is
        // returned.
        reader.endObject();
        return instance;
    }
}
