/*
 * Listener notified when the font, orientation or contrast reading setting changes.
 */
package com.obroria.fanfiction.presentation.interfaces;

public interface ReadingSettingsInterface {
    void onFontChange ();
    void onOrientationChange ();
    void onContrastChange ();
}
