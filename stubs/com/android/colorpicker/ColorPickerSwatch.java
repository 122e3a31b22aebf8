package com.android.colorpicker;

/**
 * Stand-in for the colour picker library's ColorPickerSwatch: only the listener the settings
 * screen implements; the app shows its own colour dialog.
 */
public class ColorPickerSwatch {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
