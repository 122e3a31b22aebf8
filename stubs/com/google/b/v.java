/*
 * Stand-in for a missing part of an obfuscated JSON library: the syntax exception, wrapping
 * its cause.
 */
package com.google.b;

public final class v extends RuntimeException {
    public v(Throwable cause) {
        super(cause);
    }
}
