/*
 * Stand-in for a missing part of an obfuscated JSON library: the token kinds the reader peeks,
 * named as Gson's JsonToken.
 */
package com.google.b.d;

public enum b_2 {
    BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
}
