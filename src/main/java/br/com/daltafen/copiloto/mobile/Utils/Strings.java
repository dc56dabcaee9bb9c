package br.com.daltafen.copiloto.mobile.Utils;

import android.content.Context;

import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Strings {

    private static SimpleDateFormat TRAVEL_NAME_FORMAT = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");

    /**
     * A <![CDATA[ statement MUST NOT contain the ]]> sequence! So it is neccessary
     * to escape all ]]> sequences so it can be used with XML files parser
     * @param text Current string
     * @return The XML string with CDATA wrapper and escaped characters
     */
    public static String stringAsCData(String text) {

        // CDATA wrapper
        StringBuilder builder = new StringBuilder();
        // text must not be null; the replaceAll call on it would throw.
        builder.append("<![CDATA[");

        // Escaped characters
        String escaped = text.replaceAll("]]>", "]]]]><![CDATA[>");
        // Each ]]> is split into two sections: the first ends after "]]" and the next starts with
        // ">". A parser joins them back into ]]>, e.g. a]]>b gives <![CDATA[a]]]]><![CDATA[>b]]>.
        builder.append(escaped);

        // CDATA wrapper (close)
        builder.append("]]>");

        return builder.toString();
    }

    /**
     * Method to format a speed value in the correct units
     * @param context Activity or Fragment context
     * @param currentSpeed current speed
     * @return Return the current speed as a formatted text use in the user interface
     */
    public static String formatSpeedAsString(Context context, Float currentSpeed) {

        if (context == null || currentSpeed == null) {
            return "";
        }

        // Going through toString keeps the decimal digits as shown, so 0.1f becomes 0.1 rather
        // than 0.10000000149.
        return formatSpeedAsString(context, Double.valueOf(currentSpeed.toString()));
    }

    /**
     * Method to format a speed value in the correct units
     * @param context Activity or Fragment context
     * @param currentSpeed current speed
     * @return Return the current speed as a formatted text use in the user interface
     */
    public static String formatSpeedAsString(Context context, Double currentSpeed) {

        if (context == null || currentSpeed == null) {
            return "";
        }

        // Speed units (convert from meters/second)
        StringBuilder builder = new StringBuilder();
        Integer units = ConfigurationFacade.getInstance(context).getUnits();
        String unitNames = UnitsConvertion.getCurrentSpeedUnit(context);

        // For any other units setting, the value stays in m/s, matching the "m/s" label from
        // getCurrentSpeedUnit.
        if (units == ConfigurationFacade.UNITS_KMH) {
            currentSpeed = UnitsConvertion.metersPerSecondToKilometersPerHour(currentSpeed);
        }
        else if (units == ConfigurationFacade.UNITS_MPH) {
            currentSpeed = UnitsConvertion.metersPerSecondToMilesPerHour(currentSpeed);
        }
        else if (units == ConfigurationFacade.UNITS_KNOTS) {
            currentSpeed = UnitsConvertion.metersPerSecondToKnots(currentSpeed);
        }

        // Rounds to one decimal using the default locale, e.g. 13.889 m/s in km/h gives "50.0
        // km/h".
        builder.append(String.format("%.1f %s", currentSpeed, unitNames));

        return builder.toString();
    }

    /**
     * Returns the formatted hours:minutes:seconds based on travelTime (in milliseconds) value
     * @param travelTime Total travel time in milliseconds
     * @return travelTime formatted as a string (hh:mm:ss)
     */
    public static String formatTimeAsString(Long travelTime) {

        if (travelTime == null) {
            return "";
        }

        long seconds;
        long minutes;
        String hms;

        // Conversion to human format (hours:minutes:seconds)
        seconds = (travelTime / 1000) % 60;
        // Hours wrap at 24: 90,061,000 ms (25 h 1 min 1 s) gives "01:01:01".
        minutes = (travelTime / (1000 * 60)) % 60;
        hms =  String.format("%02d:%02d:%02d",
                (travelTime / (1000 * 60 * 60)) % 24, minutes, seconds);

        return hms;
    }


    /**
     * Method used to display the travel distance to the user
     * @param context
     * @param distance (In meters)
     * @return Distance formatted with its unit
     */
    public static String formatDistanceAsString(Context context, Float distance) {

        if (distance == null) {
            return "";
        }

        ConfigurationFacade configurationFacade = ConfigurationFacade.getInstance(context);
        String text = "";

        // Convert to miles when needed
        if (configurationFacade.getUnits() == ConfigurationFacade.UNITS_MPH) {

            Float miles = UnitsConvertion.metersToMiles(distance);
            // With miles selected, every distance is shown in miles, however short.
            text = String.format("%.1f " + context.getString(R.string.units_miles), miles);
        }
        else {

            // Exactly 1000 m is still shown in meters ("1000.0 m"); 1500 m gives "1.5 km".
            if (distance > 1000) {

                distance /= 1000;
                text = String.format("%.1f " + context.getString(R.string.units_kilometers), distance);
            }
            else {
                text = String.format("%.1f " + context.getString(R.string.units_meters), distance);
            }
        }

        return text;
    }

    /**
     * This method is used to create the travelName field based on the system date/time
     * @return current system date/time formatted as a string
     */
    public static String createTravelName() {
        // Uses the device clock and time zone at the moment of the call.
        return TRAVEL_NAME_FORMAT.format(new Date());
    }

    public static String formatPositionAsString(Position position) {

        return "";
    }
}
