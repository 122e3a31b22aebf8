/*
 * Stand-in for a missing part of an obfuscated JSON library: the adapter factory, giving the
 * adapter for a type or null when it does not handle that type.
 */
package com.google.b;

public interface aa {
    z a(f owner, com.google.b.c.a_2 type);
}
