/*
 * Drives a row of seven-segment style digit images from a speed or distance reading. The caller
 * supplies the image views in left-to-right order, picks speed or distance mode at construction,
 * and calls setValue. Each call converts the value into the configured unit, pads it to a fixed
 * width, and sets one drawable per digit character on the views in order.
 */
package br.com.daltafen.copiloto.mobile.Widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.UnitsConvertion;

import java.util.ArrayList;
import java.util.List;

public class Odometer {

    private static final String TAG = "Odometer";
    private Context context;
    private Integer mode;
    /**
     * Compared against the constructor argument in setValue; any mode other than MODE_SPEED is
     * handled as distance.
     */
    public static Integer MODE_SPEED = 0;
    public static Integer MODE_DISTANCE = 1;
    /**
     * Views receive digits in list order. setDigits replaces the list and addDigit appends to it.
     */
    private List<ImageView> digits = new ArrayList<>();
    /**
     * When true, the eighth character of the padded distance string, its tenths digit, uses the
     * orange image set. Speed strings have only five characters, so it never applies there.
     */
    private Boolean useOrangeDigit = false;

    public Odometer(Context context, Integer mode) {

        this.context = context;
        this.mode = mode;
    }

    public void setDigits(List<ImageView> digits) {

        this.digits = digits;
    }

    public void addDigit(ImageView digit){

        this.digits.add(digit);
    }

    /**
     * Prepara os cálculos para exibir as imagens corretas dos segmentos do display.
     * @param value Speed (meters/second) or distance (meters), depending on the mode
     */
    public void setValue(Float value) {

        Integer digitCount = 0;
        char[] digits;

        if (mode == MODE_SPEED) {

            // Speed imagem
            String speedStr = String.format("%.1f", UnitsConvertion.getSpeedInCurrentUnit(context, value));
            // Pads with zeros and keeps the last five characters: 36.0 km/h gives 036.0, and a
            // four-digit speed such as 1234.5 keeps only 234.5.
            digits = ("0000" + speedStr).substring(speedStr.length() - 1).toCharArray();
        }
        else {

            // Distance imagem
            String distanceStr = String.format("%.1f", UnitsConvertion.getDistanceInCurrentUnit(context, value));
            // Same scheme at eight characters: 12.345 km formats as 12.3, which becomes 000012.3.
            digits = ("0000000" + distanceStr).substring(distanceStr.length() - 1).toCharArray();
        }

        for (Integer i = 0; i < digits.length; i++) {

            Drawable digitImage;

            if (useOrangeDigit && i == 7) {
                digitImage = getOrangeDigitImage(digits[i]);
            }
            else {
                digitImage = getDigitImage(digits[i]);
            }

            // The decimal separator has no image and is skipped without using a view, so 036.0
            // fills four views with 0, 3, 6, 0. Characters beyond the view count are dropped.
            if (digitImage != null && digitCount < this.digits.size()) {

                this.digits.get(digitCount).setImageDrawable(digitImage);
                digitCount++;
            }
        }
    }

    public Boolean getUseOrangeDigit() {

        return useOrangeDigit;
    }

    public void setUseOrangeDigit(Boolean useOrangeDigit) {

        this.useOrangeDigit = useOrangeDigit;
    }

    private Drawable getOrangeDigitImage(char digit) {

        switch (digit) {

            case '0': return context.getResources().getDrawable(R.drawable.spd_number_0_orange);
            case '1': return context.getResources().getDrawable(R.drawable.spd_number_1_orange);
            case '2': return context.getResources().getDrawable(R.drawable.spd_number_2_orange);
            case '3': return context.getResources().getDrawable(R.drawable.spd_number_3_orange);
            case '4': return context.getResources().getDrawable(R.drawable.spd_number_4_orange);
            case '5': return context.getResources().getDrawable(R.drawable.spd_number_5_orange);
            case '6': return context.getResources().getDrawable(R.drawable.spd_number_6_orange);
            case '7': return context.getResources().getDrawable(R.drawable.spd_number_7_orange);
            case '8': return context.getResources().getDrawable(R.drawable.spd_number_8_orange);
            case '9': return context.getResources().getDrawable(R.drawable.spd_number_9_orange);
            // Null for any non-digit character, which setValue treats as a skip.
            default: return null;
        }
    }

    private Drawable getDigitImage(char digit) {

        switch (digit) {

            case '0': return context.getResources().getDrawable(R.drawable.spd_number_0);
            case '1': return context.getResources().getDrawable(R.drawable.spd_number_1);
            case '2': return context.getResources().getDrawable(R.drawable.spd_number_2);
            case '3': return context.getResources().getDrawable(R.drawable.spd_number_3);
            case '4': return context.getResources().getDrawable(R.drawable.spd_number_4);
            case '5': return context.getResources().getDrawable(R.drawable.spd_number_5);
            case '6': return context.getResources().getDrawable(R.drawable.spd_number_6);
            case '7': return context.getResources().getDrawable(R.drawable.spd_number_7);
            case '8': return context.getResources().getDrawable(R.drawable.spd_number_8);
            case '9': return context.getResources().getDrawable(R.drawable.spd_number_9);
            default: return null;
        }
    }
}
