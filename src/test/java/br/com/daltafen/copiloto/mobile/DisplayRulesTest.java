/*
 * Checks the conversion and layout helpers against worked numbers: the speedometer arrow angle and
 * scale labels, the odometer digit images, unit formatting and compass letters. Each test starts
 * from the default configuration and then switches units or scale through ConfigurationFacade,
 * whose static state AppTestBase clears after each test.
 */
package br.com.daltafen.copiloto.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.Utils.Android;
import br.com.daltafen.copiloto.mobile.Utils.Speedometer;
import br.com.daltafen.copiloto.mobile.Utils.Strings;
import br.com.daltafen.copiloto.mobile.Utils.UnitsConvertion;
import br.com.daltafen.copiloto.mobile.Widgets.Odometer;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * The rules the speedometer and the travel screens rest on.
 */
public class DisplayRulesTest extends AppTestBase {

    private List<Float> arrowAt(float metersPerSecond) {
        return Speedometer.getSpeedArrowPosition(app, metersPerSecond);
    }

    /**
     * The arrow tip lies on a circle of the dial radius, with x = -r·cos θ and y = -r·sin θ. In
     * screen coordinates this puts -45° at lower left, 90° straight up and 225° at lower right.
     */
    private static void assertArrow(double degrees, float radius, List<Float> position) {
        assertEquals(-radius * Math.cos(Math.toRadians(degrees)), position.get(0), 0.01);
        assertEquals(-radius * Math.sin(Math.toRadians(degrees)), position.get(1), 0.01);
    }

    @Test
    public void speedArrowFollowsScaleAndUnitsWithinTheDial() {
        float radius = Android.dpToPx(app, 100);
        // The dial spans 270°, from -45° at zero to 225° at full scale, so angle = speed / scale ×
        // 270 − 45.
        assertArrow(-45, radius, arrowAt(0));
        // 25 m/s = 90 km/h, half of the default 180 scale
        assertArrow(90, radius, arrowAt(25));
        // 60 m/s is 216 km/h, past the 180 scale, and the arrow stops at 225°.
        assertArrow(225, radius, arrowAt(60));

        ConfigurationFacade configuration = ConfigurationFacade.getInstance(app);
        configuration.setSpeedScale(90);
        // With a scale of 90, the same 90 km/h is now full scale.
        assertArrow(225, radius, arrowAt(25));
        configuration.setUnits(ConfigurationFacade.UNITS_MPH);
        // The scale is read in the current unit. 10 m/s is about 22.3 mph, and 22.3 / 90 × 270 −
        // 45 = 22.3 × 3 − 45.
        assertArrow(22.3 * 3 - 45, radius, arrowAt(10));
    }

    @Test
    public void speedScaleLabelsAreNineEqualSteps() {
        assertEquals(Arrays.asList("20", "40", "60", "80", "100", "120", "140", "160", "180"),
                Speedometer.buildSpeedScale(180));
        // 100 / 9 is 11.1, but the labels come out as 11 and 99, so a scale not divisible by nine
        // loses its top value.
        assertEquals("11", Speedometer.buildSpeedScale(100).get(0));
        assertEquals("99", Speedometer.buildSpeedScale(100).get(8));
    }

    /**
     * Builds an odometer with the given number of digit views and returns the drawable resource
     * each view shows after setValue, in the order the views were added.
     */
    private int[] odometer(Integer mode, int digits, float value) {
        Odometer odometer = new Odometer(app, mode);
        odometer.setUseOrangeDigit(mode == Odometer.MODE_DISTANCE);
        ImageView[] views = new ImageView[digits];
        for (int i = 0; i < digits; i++) {
            views[i] = new ImageView(app);
            odometer.addDigit(views[i]);
        }
        odometer.setValue(value);
        int[] shown = new int[digits];
        for (int i = 0; i < digits; i++) {
            shown[i] = shadowOf(views[i].getDrawable()).getCreatedFromResId();
        }
        return shown;
    }

    @Test
    public void odometersShowTheLastDigitsInTheConfiguredUnit() {
        // 12.5 m/s is 45 km/h, shown as 045.0: three whole digits and one decimal.
        int[] speed = odometer(Odometer.MODE_SPEED, 4, 12.5f);
        assertEquals(R.drawable.spd_number_0, speed[0]);
        assertEquals(R.drawable.spd_number_4, speed[1]);
        assertEquals(R.drawable.spd_number_5, speed[2]);
        assertEquals(R.drawable.spd_number_0, speed[3]);

        // 1800 km/h keeps only its last three whole digits
        speed = odometer(Odometer.MODE_SPEED, 4, 500f);
        assertEquals(R.drawable.spd_number_8, speed[0]);
        assertEquals(R.drawable.spd_number_0, speed[3]);

        // 123456 m is 123.456 km, shown as 000123.5: six whole digits, with the decimal rounded
        // and drawn in orange.
        int[] distance = odometer(Odometer.MODE_DISTANCE, 7, 123456f);
        assertEquals(R.drawable.spd_number_1, distance[3]);
        assertEquals(R.drawable.spd_number_3, distance[5]);
        assertEquals(R.drawable.spd_number_5_orange, distance[6]);

        ConfigurationFacade.getInstance(app).setUnits(ConfigurationFacade.UNITS_MPH);
        // 1609.35 m is about one mile, so the last whole digit is 1 and the orange decimal is 0.
        distance = odometer(Odometer.MODE_DISTANCE, 7, 1609.35f);
        assertEquals(R.drawable.spd_number_1, distance[5]);
        assertEquals(R.drawable.spd_number_0_orange, distance[6]);
    }

    @Test
    public void speedsDistancesAndTimesAreFormattedInTheConfiguredUnit() {
        ConfigurationFacade configuration = ConfigurationFacade.getInstance(app);
        assertEquals("36.0 km/h", Strings.formatSpeedAsString(app, 10f));
        // 1000 m is still shown in metres, while 1500 m switches to km.
        assertEquals("1000.0 m", Strings.formatDistanceAsString(app, 1000f));
        assertEquals("1.5 km", Strings.formatDistanceAsString(app, 1500f));
        assertEquals("", Strings.formatSpeedAsString(app, (Float) null));

        // Knots change only the speed unit; distances stay in km.
        configuration.setUnits(ConfigurationFacade.UNITS_KNOTS);
        assertEquals("19.4 " + app.getString(R.string.units_knots), Strings.formatSpeedAsString(app, 10.0));
        assertEquals("1.5 km", Strings.formatDistanceAsString(app, 1500f));
        assertEquals(1.5f, UnitsConvertion.getDistanceInCurrentUnit(app, 1500f), 0.001);

        configuration.setUnits(ConfigurationFacade.UNITS_MPH);
        assertEquals("22.3 mph", Strings.formatSpeedAsString(app, 10f));
        // 100 m is 0.062 mi, rounded to one decimal.
        assertEquals("0.1 mi", Strings.formatDistanceAsString(app, 100f));
        assertEquals("mi", UnitsConvertion.getCurrentDistanceUnit(app));

        // 90061000 ms is 25 h 1 min 1 s. The whole day is dropped and only 01:01:01 remains.
        assertEquals("01:01:01", Strings.formatTimeAsString(90061000L));
        assertEquals("", Strings.formatTimeAsString(null));
    }

    @Test
    public void bearingsGiveCardinalLetters() {
        assertEquals("N", UnitsConvertion.getCardinalDirectionFromBearing(0f));
        // A sector edge belongs to the lower sector: 22.5° is still N and 67.5° is still NE.
        assertEquals("N", UnitsConvertion.getCardinalDirectionFromBearing(22.5f));
        assertEquals("NE", UnitsConvertion.getCardinalDirectionFromBearing(67.5f));
        assertEquals("SE", UnitsConvertion.getCardinalDirectionFromBearing(135f));
        assertEquals("S", UnitsConvertion.getCardinalDirectionFromBearing(180f));
        assertEquals("SW", UnitsConvertion.getCardinalDirectionFromBearing(225f));
        assertEquals("W", UnitsConvertion.getCardinalDirectionFromBearing(270f));
        assertEquals("NW", UnitsConvertion.getCardinalDirectionFromBearing(300f));
        assertEquals("N", UnitsConvertion.getCardinalDirectionFromBearing(350f));
        assertEquals("", UnitsConvertion.getCardinalDirectionFromBearing(-30f));
    }
}
