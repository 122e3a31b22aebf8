/*
 * Maps enum constants to JSON strings and back through two maps filled once in the constructor.
 * Each constant is keyed by its Java name or, when its field carries SerializedName, by that
 * annotation's value.
 */
package com.google.b.b.a;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class EnumTypeAdapter extends TypeAdapter {
    private final Map constantToName;
    private final Map nameToConstant;

    public EnumTypeAdapter(Class enumClass) {
        this.nameToConstant = new HashMap();
        this.constantToName = new HashMap();
        try {
            for (Enum constant : (Enum[]) enumClass.getEnumConstants()) {
                String name = constant.name();
                // The field is looked up by the Java constant name, which is always a public field
                // of the enum, before the annotation may replace the name used in JSON.
                SerializedName annotation = (SerializedName) enumClass.getField(name).getAnnotation(SerializedName.class);
                if (annotation != null) {
                    name = annotation.value();
                }
                // If two constants end up with the same JSON name, the later one wins when
                // reading, while each still writes that shared name.
                this.nameToConstant.put(name, constant);
                this.constantToName.put(constant, name);
            }
        } catch (NoSuchFieldException e) {
            throw new AssertionError();
        }
    }

    public Enum readEnum(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            // A string that matches no key gets null from the map, so an unknown name reads as
            // null rather than failing.
            return (Enum) this.nameToConstant.get(reader.nextString());
        }
        reader.nextNull();
        return null;
    }

    public void write(JsonWriter writer, Enum constant) throws IOException {
        writer.value(constant == null ? null : (String) this.constantToName.get(constant));
    }

    @Override
    public void write(JsonWriter writer, Object obj) throws IOException {
        write(writer, (Enum) obj);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readEnum(reader);
    }
}
