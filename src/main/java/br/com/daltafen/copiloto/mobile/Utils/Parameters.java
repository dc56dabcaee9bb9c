/*
 * Returns a fixed Google Maps key string; nothing is read or computed.
 */
package br.com.daltafen.copiloto.mobile.Utils;

public class Parameters {
    public static String getGoogleMapsKey() {
        return "YOUR_GOOGLE_MAPS_KEY";
    }
}
