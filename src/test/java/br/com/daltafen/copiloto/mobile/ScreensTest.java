/*
 * Drives MainActivity and its fragments under Robolectric by clicking views, delivering locations
 * and running idle and tick from AppTestBase. It then reads back drawables, texts, animations and
 * the map. Speedometer, compass and odometer readings are checked against the delivered locations,
 * and again after units, scale or arrow settings change while the screen pauses and resumes. The
 * GPS status popup, the map tab, the current-travel tab and a TravelSummaryFragment hosted in a
 * bare Activity are each checked the same way. Several tests compare the number of registered
 * receivers before and after a pause, resume or recreate, so a screen that registers again must
 * also drop its old receivers.
 */
package br.com.daltafen.copiloto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import br.com.daltafen.copiloto.mobile.Activities.Fragments.SpeedometerFragment;
import br.com.daltafen.copiloto.mobile.Activities.Fragments.TravelSummaryFragment;
import br.com.daltafen.copiloto.mobile.Activities.MainActivity;
import br.com.daltafen.copiloto.mobile.Activities.SettingsActivity;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;
import br.com.daltafen.copiloto.mobile.Map.CopilotoCustomMapView;
import br.com.daltafen.copiloto.mobile.Utils.Speedometer;
import br.com.daltafen.copiloto.mobile.Widgets.GpsStatus;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The speedometer, GPS status, map and current-travel screens.
 */
public class ScreensTest extends AppTestBase {

    /**
     * Set by each test from startMain; the helpers below read their views from it.
     */
    private MainActivity activity;

    private void startTravel() {
        // Each test that checks travel figures starts the travel this way before delivering its
        // first location.
        activity.findViewById(R.id.btnStartPause).performClick();
        idle();
    }

    private void fixAt(double latitude, float speed, float bearing) {
        // Longitude stays at -46.6. The fourth argument is the accuracy, which the popup test
        // shows as "4.0 m" when 4 is given.
        Location location = fix(latitude, -46.6, speed, 5, new Date().getTime());
        location.setBearing(bearing);
        deliverFix(location);
    }

    private int imageOf(View root, int id) {
        // Robolectric's shadow records the resource id each drawable was created from, and that id
        // is how the tests tell digit and LED images apart.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }


    private static float toDegrees(Animation animation) {
        // The private field is looked up by name, so the view's animation must be a rotation that
        // declares mToDegrees.
        return ReflectionHelpers.getField(animation, "mToDegrees");
    }

    private void assertArrowAt(float metersPerSecond, View arrow) {
        // The expected x and y come from getSpeedArrowPosition for the given speed in m/s. The
        // arrow's translate animation must end at both within 0.01.
        List<Float> position = Speedometer.getSpeedArrowPosition(app, metersPerSecond);
        float x = ReflectionHelpers.getField(arrow.getAnimation(), "mToXValue");
        float y = ReflectionHelpers.getField(arrow.getAnimation(), "mToYValue");
        assertEquals(position.get(0), x, 0.01);
        assertEquals(position.get(1), y, 0.01);
    }

    private GoogleMap mapOf(CopilotoCustomMapView mapView) {
        // A one-element array lets the callback hand the map out of the lambda. idle runs the
        // callback; without it, null would be returned.
        final GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    @Test
    public void speedometerFollowsPositionsTravelAndSettings() {
        activity = startMain();
        View speedometer = activity.findViewById(R.id.speedometerContainer).getRootView();
        // The default scale of 180 is split into nine labels 20 apart, from 20 to 180.
        assertEquals("20", text(speedometer, R.id.txtScale1));
        assertEquals("180", text(speedometer, R.id.txtScale9));

        startTravel();
        // Two locations at 25 m/s heading 90 degrees. 25 m/s × 3.6 is 90 km/h, and 0.01 degree of
        // latitude between them is roughly 1.1 km.
        fixAt(-23.5, 25, 90);
        fixAt(-23.51, 25, 90);

        // 25 m/s is 90 km/h: 135 degrees on the 0-180 scale
        assertEquals(135f, toDegrees(activity.findViewById(R.id.pointerContainer).getAnimation()), 0.01);
        assertEquals(R.drawable.spd_number_0, imageOf(speedometer, R.id.imgDigit3));
        assertEquals(R.drawable.spd_number_9, imageOf(speedometer, R.id.imgDigit2));
        assertEquals(R.drawable.spd_number_0, imageOf(speedometer, R.id.imgDigit1));
        assertEquals(R.drawable.spd_number_0, imageOf(speedometer, R.id.imgDigit0));
        // A bearing of 90 shows "E" and turns the compass image by 90 degrees.
        assertEquals("E", text(speedometer, R.id.txtCompass));
        assertEquals(90f, toDegrees(((View) activity.findViewById(R.id.imgCompass)).getAnimation()), 0.01);

        // 1.1 km travelled: 000001.1 with the tenths in orange
        tick();
        assertEquals(R.drawable.spd_number_0, imageOf(speedometer, R.id.imgOdometerDigit5));
        assertEquals(R.drawable.spd_number_1, imageOf(speedometer, R.id.imgOdometerDigit6));
        assertEquals(R.drawable.spd_number_1_orange, imageOf(speedometer, R.id.imgOdometerDigit7));
        // The maximum-speed arrow has an animation once the travel has recorded a speed.
        assertNotNull(activity.findViewById(R.id.maxSpeedContainer).getAnimation());

        // Miles picked in Settings while this screen is paused show on return, before any tick:
        // 1.1 km is 0.7 mi.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Main is paused before SettingsActivity is followed, as happens when one activity opens
        // another, so the new units can only reach it through its resume.
        mainController.pause();
        ActivityController<SettingsActivity> settings = follow(activity, SettingsActivity.class);
        settings.get().findViewById(R.id.unitsMph).performClick();
        settings.pause();
        mainController.resume();
        idle();
        // 1.1 km is a little under 0.7 mi, shown as 0.7 with the tenths digit in orange.
        assertEquals(R.drawable.spd_number_0, imageOf(speedometer, R.id.imgOdometerDigit6));
        assertEquals(R.drawable.spd_number_7_orange, imageOf(speedometer, R.id.imgOdometerDigit7));
        Travel travel = TravelFacade.getInstance(app).getCurrentTravel();
        // Both arrows are checked against the current travel's stored maximum and average speeds,
        // in m/s.
        assertArrowAt(travel.maximumSpeed.floatValue(), activity.findViewById(R.id.maxSpeedContainer));
        assertArrowAt(travel.averageSpeed.floatValue(), activity.findViewById(R.id.avgSpeedContainer));

        // A scale of 90 gives labels 10 apart, from 10 to 90. With the arrows off, both arrow
        // images are GONE after the next resume.
        ConfigurationFacade.getInstance(app).setSpeedScale(90);
        ConfigurationFacade.getInstance(app).setMaxAvgSpeedArrows(ConfigurationFacade.MAX_AVG_SPEED_ARROWS_OFF);
        mainController.pause().resume();
        idle();
        assertEquals("10", text(speedometer, R.id.txtScale1));
        assertEquals("90", text(speedometer, R.id.txtScale9));
        assertEquals(View.GONE, activity.findViewById(R.id.imgMaxSpeed).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgAverageSpeed).getVisibility());
    }

    @Test
    public void compassTapShowsGpsStatusAndBackClosesIt() {
        activity = startMain();
        // The fragment and its popup are private fields; they are read by reflection so the
        // popup's content view can be inspected.
        SpeedometerFragment speedometer = ReflectionHelpers.getField(activity, "speedometerFragment");
        GpsStatus popup = ReflectionHelpers.getField(speedometer, "gpsStatus");
        View content = popup.getContentView();

        activity.findViewById(R.id.compass).performClick();
        idle();
        assertTrue(speedometer.isPopupShown());
        // Before any location arrives, the popup reports the stopped status and shows the default
        // text for accuracy and last acquirement.
        assertEquals(app.getString(R.string.gps_status_stopped), text(content, R.id.txtGpsStatus));
        assertEquals(app.getString(R.string.defaultText), text(content, R.id.txtGpsAccuracy));
        assertEquals(app.getString(R.string.defaultText), text(content, R.id.txtGpsLastAcquirement));
        // The first back press only closes the popup; the activity keeps running.
        activity.onBackPressed();
        assertFalse(speedometer.isPopupShown());
        assertFalse(activity.isFinishing());

        long time = new Date().getTime();
        deliverFix(fix(-23.5, -46.6, 10, 4, time));
        // Tapping the compass letter opens the same popup as tapping the compass.
        activity.findViewById(R.id.compassLetter).performClick();
        idle();
        assertEquals("4.0 m", text(content, R.id.txtGpsAccuracy));
        assertEquals("800.0 m", text(content, R.id.txtGpsAltitude));
        // The expected text is built with the same pattern from the location's own time in
        // milliseconds.
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(time),
                text(content, R.id.txtGpsLastAcquirement));

        activity.onBackPressed();
        // The first press closes the reopened popup; with no popup left, the second press finishes
        // the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mapTabFollowsPositionsCyclesStylesAndRedrawsTheTravelOnResume() {
        activity = startMain();
        CopilotoCustomMapView mapView = activity.findViewById(R.id.mapView);
        GoogleMap map = mapOf(mapView);

        startTravel();
        fixAt(-23.5, 10, 0);
        fixAt(-23.51, 10, 0);
        idle();
        // After two locations the map keeps one marker at the newest one and one line through
        // both, centred on it at zoom 15; 10 m/s shows as 36.0 km/h.
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(-23.51, -46.6), map.getMarkers().get(0).getPosition());
        assertEquals(1, map.getPolylines().size());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(new LatLng(-23.51, -46.6), map.getCameraTarget());
        assertEquals(15f, map.getCameraZoom(), 0.001);
        assertEquals("36.0 km/h", text(activity.findViewById(R.id.mapMainContainer), R.id.txtCurrentSpeed));

        // Two positions that arrive before the map has drawn the first of them.
        for (double latitude : new double[]{-23.52, -23.53}) {
            Position position = new Position();
            position.latitude = latitude;
            position.longitude = -46.6;
            // The positions are broadcast straight to the app with the new-position action and
            // extra, bypassing location delivery, and carry only latitude and longitude.
            app.sendBroadcast(new Intent("com.fortytwovivid.copilotomobile.action.NEW_POSITION")
                    .putExtra("com.fortytwovivid.copilotomobile.extra.POSITION", position));
        }
        idle();
        // Both broadcasts are drawn: there is still a single marker, now at the later position,
        // and the same line grows from two points to four.
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(-23.53, -46.6), map.getMarkers().get(0).getPosition());
        assertEquals(1, map.getPolylines().size());
        assertEquals(4, map.getPolylines().get(0).getPoints().size());

        View style = activity.findViewById(R.id.mapStyleToggle);
        // Each tap moves to the next map type: satellite, then hybrid, then back to normal.
        style.performClick();
        idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        style.performClick();
        idle();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        style.performClick();
        idle();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // The count is taken before pause and resume, so a resume that registers again without
        // unregistering would raise it.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        mainController.pause().resume();
        idle();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        // After resume the travel is drawn again with two markers, a two-point newest line and the
        // camera on the first location at -23.5. The two broadcast positions are not part of this
        // redraw.
        assertEquals(2, map.getMarkers().size());
        assertEquals(2, map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size());
        assertEquals(new LatLng(-23.5, -46.6), map.getCameraTarget());
    }

    /**
     * The geocoding service of the device: one street per place.
     */
    @Implements(Geocoder.class)
    public static class GeocodingService {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Robolectric runs this in place of Geocoder's method when a test's @Config names this
            // shadow. Only a latitude exactly equal to -23.51 gets the street line; any other
            // place gets "?".
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, latitude == -23.51 ? "Avenida Paulista, 1000" : "?");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = GeocodingService.class)
    public void currentTravelTabShowsFiguresInTheConfiguredUnitsAndTheAddress() {
        activity = startMain();
        // Tab 2 is the current-travel tab; before the travel starts, its distance shows the
        // default text.
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(2));
        idle();
        View tab = activity.findViewById(R.id.txtLocation).getRootView();
        assertEquals(app.getString(R.string.defaultText), text(tab, R.id.txtDistance));

        startTravel();
        fixAt(-23.5, 10, 0);
        // Speeds of 10 and 20 m/s: the current and maximum speed of 20 m/s show as 72.0 km/h, and
        // the average of 15 m/s shows as 54.0 km/h.
        fixAt(-23.51, 20, 0);
        tick();
        assertEquals("72.0 km/h", text(tab, R.id.txtCurrentSpeed));
        assertEquals("1.1 km", text(tab, R.id.txtDistance));
        assertEquals("72.0 km/h", text(tab, R.id.txtMaximumSpeed));
        assertEquals("54.0 km/h", text(tab, R.id.txtAverageSpeed));
        assertEquals("800.0 m", text(tab, R.id.txtAltitude));
        // The location line is two FORMAT_SECONDS strings, latitude first, joined by two spaces.
        assertEquals(Location.convert(-23.51, Location.FORMAT_SECONDS) + "  "
                + Location.convert(-46.6, Location.FORMAT_SECONDS), text(tab, R.id.txtLocation));
        // tick advances the travel timer to one second.
        assertEquals("01", text(activity.findViewById(R.id.timerTravelTime), R.id.txtSeconds));

        // A turned screen: the tab listens from the new screen alone.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        // recreate destroys and rebuilds the activity. The count afterwards must match, so the old
        // screen's receivers are gone.
        mainController.recreate();
        activity = mainController.get();
        idle();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        tab = activity.findViewById(R.id.txtLocation).getRootView();

        // Units changed through the facade show on the open tab after idle, with no pause or
        // resume.
        ConfigurationFacade.getInstance(app).setUnits(ConfigurationFacade.UNITS_MPH);
        idle();
        assertEquals("44.6 mph", text(tab, R.id.txtMaximumSpeed));
        assertEquals("0.7 mi", text(tab, R.id.txtDistance));

        // With the address setting on, the location line comes from the geocoding shadow, and the
        // last location at -23.51 gets the street line.
        ConfigurationFacade.getInstance(app).setLocationString(ConfigurationFacade.LOCATION_ADDRESS);
        idle();
        assertEquals("Avenida Paulista, 1000", text(tab, R.id.txtLocation));
    }

    @Test
    public void travelSummaryShowsTheCurrentTravelAndItsStopButtonEndsIt() {
        activity = startMain();
        startTravel();
        fixAt(-23.5, 10, 0);
        fixAt(-23.51, 20, 0);
        tick();
        Travel travel = TravelFacade.getInstance(app).getCurrentTravel();

        // A bare Activity hosts the fragment, apart from MainActivity; commitNow adds it at once,
        // so its view exists after idle.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TravelSummaryFragment summary = new TravelSummaryFragment();
        final Travel[] finished = new Travel[1];
        summary.setOnTravelFinishedListener(t -> finished[0] = t);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, summary).commitNow();
        idle();
        View view = summary.getView();
        assertEquals("1.1 km", text(view, R.id.txtDistance));
        assertEquals("72.0 km/h", text(view, R.id.txtMaximumSpeed));
        assertEquals("01", text(view.findViewById(R.id.timerTotalTime), R.id.txtSeconds));

        // The stop button ends the travel. No current travel remains, and the listener receives
        // the same Travel object, now STOPPED.
        view.findViewById(R.id.btnStopTravel).performClick();
        idle();
        assertEquals(null, TravelFacade.getInstance(app).getCurrentTravel());
        assertSame(travel, finished[0]);
        assertEquals(Travel.STOPPED, finished[0].state);
    }
}
