/*
 * Loads typefaces from the app's assets once and caches them in static fields.
 */
package br.com.daltafen.copiloto.mobile.Utils;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {
    private static Typeface labelFont, textBoxFont, speedometerFont;

    /**
     * Synchronized so that only one Typeface is created per font, and the first caller's context
     * supplies the assets. The label and text box fonts load the same asset but are cached
     * separately.
     */
    synchronized public static Typeface getLabelFont(Context context) {
        if (labelFont == null) {
            labelFont = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeue-Light.otf");
        }
        return labelFont;
    }

    synchronized public static Typeface getTextBoxFont(Context context) {
        if (textBoxFont == null) {
            textBoxFont = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeue-Light.otf");
        }
        return textBoxFont;
    }

    synchronized public static Typeface getSpeedometerFont(Context context) {
        if (speedometerFont == null) {
            speedometerFont = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeue-Thin.otf");
        }
        return speedometerFont;
    }
}
