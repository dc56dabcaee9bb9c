/*
 * Converts raw readings in meters per second, meters and degrees of bearing into the display unit
 * chosen in the app configuration, and names that unit. Each context-taking method reads the units
 * setting from the ConfigurationFacade singleton on every call, so a changed setting applies to
 * the next call. The fixed-factor converters are plain arithmetic and need no context.
 */
package br.com.daltafen.copiloto.mobile.Utils;

import android.content.Context;

import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.R;

public class UnitsConvertion {

    /**
     * Miles in one meter; 1609 m times this factor gives about 1.0 mile.
     */
    private static final Float MILES_PER_METER = 0.000621371f;

    /**
     * Exact factor 3.6 (3600 s per hour over 1000 m per km): 10 m/s gives 36 km/h. The Float and
     * Double overloads keep the caller's precision.
     */
    public static Float metersPerSecondToKilometersPerHour(Float unit) {
        unit *= 3.6f;
        return unit;
    }

    public static Double metersPerSecondToKilometersPerHour(Double unit) {
        unit *= 3.6;
        return unit;
    }

    /**
     * 2.23 is a rounded factor: 10 m/s gives about 22.3 mph.
     */
    public static Float metersPerSecondToMilesPerHour(Float unit) {
        unit *= 2.23f;
        return unit;
    }

    public static Double metersPerSecondToMilesPerHour(Double unit) {
        unit *= 2.23;
        return unit;
    }

    /**
     * 1.94 is a rounded factor: 10 m/s gives about 19.4 knots.
     */
    public static Float metersPerSecondToKnots(Float unit) {
        unit *= 1.94f;
        return unit;
    }

    public static Double metersPerSecondToKnots(Double unit) {
        unit *= 1.94;
        return unit;
    }

    public static Float metersToMiles(Float unit) {
        unit *= MILES_PER_METER;
        return unit;
    }

    /**
     * Localized label for each of the three named settings, and the literal m/s for any other
     * setting value.
     */
    public static String getCurrentSpeedUnit(Context context) {

        ConfigurationFacade configurationFacade = ConfigurationFacade.getInstance(context);
        Integer units = configurationFacade.getUnits();

        if (units == ConfigurationFacade.UNITS_KMH) {
            return context.getString(R.string.units_kilometersPerHour);
        }
        else if (units == ConfigurationFacade.UNITS_MPH) {
            return context.getString(R.string.units_milesPerHour);
        }
        else if (units == ConfigurationFacade.UNITS_KNOTS) {
            return context.getString(R.string.units_knots);
        }
        else {
            return "m/s";
        }
    }

    /**
     * Miles under mph, and kilometers under both km/h and knots, matching getDistanceInCurrentUnit
     * for those three settings. Any other value gets the literal m.
     */
    public static String getCurrentDistanceUnit(Context context) {

        ConfigurationFacade configurationFacade = ConfigurationFacade.getInstance(context);
        Integer units = configurationFacade.getUnits();

        if (units == ConfigurationFacade.UNITS_KMH) {
            return context.getString(R.string.units_kilometers);
        }
        else if (units == ConfigurationFacade.UNITS_MPH) {
            return context.getString(R.string.units_miles);
        }
        else if (units == ConfigurationFacade.UNITS_KNOTS) {
            // Knots use kilometres for distance, the same as km/h (see getDistanceInCurrentUnit).
            return context.getString(R.string.units_kilometers);
        }
        else {
            return "m";
        }
    }

    public static Float getSpeedInCurrentUnit(Context context, Float currentSpeed) {

        ConfigurationFacade configurationFacade = ConfigurationFacade.getInstance(context);
        Integer units = configurationFacade.getUnits();
        // Starts at 0, so a units value outside the three named settings yields 0 rather than the
        // input speed.
        Float result = 0f;

        if (units == ConfigurationFacade.UNITS_KMH) {
            result = UnitsConvertion.metersPerSecondToKilometersPerHour(currentSpeed);
        }
        else if (units == ConfigurationFacade.UNITS_MPH) {
            result = UnitsConvertion.metersPerSecondToMilesPerHour(currentSpeed);
        }
        else if (units == ConfigurationFacade.UNITS_KNOTS) {
            result = UnitsConvertion.metersPerSecondToKnots(currentSpeed);
        }

        return result;
    }

    public static Float getDistanceInCurrentUnit(Context context, Float distance) {

        ConfigurationFacade configurationFacade = ConfigurationFacade.getInstance(context);
        Integer units = configurationFacade.getUnits();
        Float result = 0f;

        if (units == ConfigurationFacade.UNITS_MPH) {
            result = UnitsConvertion.metersToMiles(distance);
        }
        else {
            // Every setting except mph, knots included, reports kilometers: 2500 m gives 2.5.
            result = distance / 1000;
        }

        return result;
    }

    /**
     * Closed interval: both ends count, so a value on a shared boundary matches whichever caller
     * check comes first. A null argument throws NullPointerException on unboxing.
     */
    private static Boolean belongsToInterval(Float value, Float minValue, Float maxValue) {

        if (value >= minValue && value <= maxValue) {
            return true;
        }

        return false;
    }

    /**
     * Maps a bearing to one of eight 45-degree sectors centred on the compass points. Boundaries
     * go to the earlier branch, so 22.5 reads N and 67.5 reads NE, while 45 reads NE. Values below
     * -22.5 or above 360 match no sector and return an empty string.
     */
    public static String getCardinalDirectionFromBearing(Float direction) {

        // North wraps around 0/360 degrees
        if (belongsToInterval(direction, -22.5f, 22.5f) || belongsToInterval(direction, 337.5f, 360f)) {
            return "N";
        }
        else if (belongsToInterval(direction, 22.5f, 67.5f)) {
            return "NE";
        }
        else if (belongsToInterval(direction, 67.5f, 112.5f)) {
            return "E";
        }
        else if (belongsToInterval(direction, 112.5f, 157.5f)) {
            return "SE";
        }
        else if (belongsToInterval(direction, 157.5f, 202.5f)) {
            return "S";
        }
        else if (belongsToInterval(direction, 202.5f, 247.5f)) {
            return "SW";
        }
        else if (belongsToInterval(direction, 247.5f, 292.5f)) {
            return "W";
        }
        else if (belongsToInterval(direction, 292.5f, 337.5f)) {
            return "NW";
        }

        return "";
    }
}
