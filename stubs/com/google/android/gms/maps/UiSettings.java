/*
 * Stand-in for Google Maps (see GoogleMap): it draws no controls, so there is nothing to switch.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
