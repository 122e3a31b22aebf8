/*
 * Stand-in for the crash-reporting kit the app starts (obfuscated com.a.a.a_2); it holds
 * nothing.
 */
package com.a.a;

public class a_2 {
}
