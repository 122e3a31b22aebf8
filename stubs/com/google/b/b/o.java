/*
 * Stand-in for a missing part of an obfuscated JSON library: the object constructor, a() makes
 * a fresh instance.
 */
package com.google.b.b;

public interface o {
    Object a();
}
