/*
 * Stand-in for a missing part of an obfuscated JSON library: the annotation giving a field or
 * enum constant its name in JSON, a().
 */
package com.google.b.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface c {
    String a();
}
