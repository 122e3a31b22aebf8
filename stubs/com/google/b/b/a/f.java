/*
 * Stand-in for a missing part of an obfuscated JSON library: the tree reader, here only its
 * promoteNameToValue() that turns the pending name into a value (the hook com.google.b.d.a$1
 * calls it).
 */
package com.google.b.b.a;

import java.io.IOException;

public interface f {
    void promoteNameToValue() throws IOException;
}
