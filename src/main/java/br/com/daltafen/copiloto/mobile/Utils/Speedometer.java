package br.com.daltafen.copiloto.mobile.Utils;

import android.content.Context;

import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;

import java.util.ArrayList;
import java.util.List;

public class Speedometer {

    private static final Integer STEPS_COUNT = 9;
    private static final Integer SPEED_ARROW_RADIUS = 100;

    public static List<String> buildSpeedScale(Integer maxSpeed) {

        List<String> result = new ArrayList<>();
        // Integer division drops the remainder: maxSpeed 100 gives step 11 and labels 11, 22 … 99.
        Integer step = maxSpeed / STEPS_COUNT;

         for (Integer i = 1; i <= STEPS_COUNT; i++) {
             result.add(String.valueOf(step * i));
         }

        return result;
    }

    /**
     * Calculate the correct arrow angle (-45o to 225o) based on current speed and scale
     * @param currentSpeed Current speed in meters/second
     */
    private static Float calculateArrowAngle(Context context, Float currentSpeed) {

        ConfigurationFacade configurationFacade = ConfigurationFacade.getInstance(context);
        currentSpeed = UnitsConvertion.getSpeedInCurrentUnit(context, currentSpeed);

        // Speed is in the display unit here. With a scale of 180, each unit is 1.5 degrees, so 60
        // gives 60 * 1.5 - 45 = 45 degrees.
        Float spdAngle = 270f/configurationFacade.getSpeedScale(); // 270 degrees spread over the configured speed scale
        Float angle = (currentSpeed * spdAngle - 45);

        // Range: -45 to 225 degress
        if (angle < -45f) {
            return -45f;
        }
        else if (angle > 225f) {
            return 225f;
        }

        return angle;
    }

    /**
     * Calculate the correct position of the arrow in the travel panel
     * @param context
     * @param currentSpeed Current speed in meters/second
     * @return x and y offsets of the arrow
     */
    public static List<Float> getSpeedArrowPosition(Context context, Float currentSpeed) {

        List<Float> position = new ArrayList<>();
        Float angle = calculateArrowAngle(context, currentSpeed);

        Float radius = Android.dpToPx(context, SPEED_ARROW_RADIUS);
        // Both offsets are negated, so the arrow is placed relative to the dial centre at the
        // computed angle. At 0 degrees, x is -radius and y is 0.
        Float x = (-1 * radius * Float.valueOf(String.valueOf(Math.cos(Math.toRadians(angle)))));
        Float y = (-1 * radius * Float.valueOf(String.valueOf(Math.sin(Math.toRadians(angle)))));

        position.add(x);
        position.add(y);

        return position;
    }
}
