/*
 * Stand-in for Google Maps' UiSettings: a(on) and b(on) switch two of the map's own on-screen
 * controls. No controls are drawn, so the switches are only kept.
 */
package com.google.android.gms.maps;

public class UiSettings {
    boolean a = true;
    boolean b = true;

    public void a(boolean on) {
        a = on;
    }

    public void b(boolean on) {
        b = on;
    }
}
