/*
 * Lets a reader treat its current name as a value by changing its pending state field i. A reader
 * of type f uses its own promoteNameToValue. For any other reader, a zero state is first computed
 * through access$2600. States 13, 12 and 14 then become 9, 8 and 10. Any other state throws
 * IllegalStateException with the line, column and path.
 */
package com.google.b.d;

import com.google.b.b.a.f;
import com.google.b.b.h;

import java.io.IOException;

final class a$1 extends h {
    a$1() {
    }

    @Override
    public void promoteNameToValue(a_2 reader) throws IOException {
        if (reader instanceof f) {
            ((f) reader).promoteNameToValue();
            return;
        }
        int i = reader.i;
        if (i == 0) {
            i = a_2.access$2600(reader);
        }
        if (i == 13) {
            reader.i = 9;
        } else if (i == 12) {
            reader.i = 8;
        } else if (i == 14) {
            reader.i = 10;
        } else {
            throw new IllegalStateException("Expected a name but was " + reader.peek() + "  at line " + reader.v() + " column " + reader.w() + " path " + reader.getPath());
        }
    }
}
