/*
 * Stand-in for a missing part of an obfuscated JSON library: the reader hook (Gson's
 * JsonReaderInternalAccess, here over the stand-in reader a_2), promoteNameToValue(reader) turns
 * the pending name into a value to be read next.
 */
package com.google.b.b;

import java.io.IOException;

public abstract class h {
    public abstract void promoteNameToValue(com.google.b.d.a_2 reader) throws IOException;
}
