/*
 * Stand-in for the colour picker library's ColorPickerSwatch: only the listener the settings
 * screen implements; the app shows its own colour dialog.
 */
package com.android.colorpicker;

public class ColorPickerSwatch {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
