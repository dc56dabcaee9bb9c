/*
 * Opens SettingsActivity from MainActivity's menu and checks that each choice is stored in
 * ConfigurationFacade, broadcast, shown again on resume and applied to MainActivity. Some settings
 * are also set straight through the facade, so the radio buttons, speedometer labels and arrow
 * images are checked against stored values, not only against clicks. The SMS switch is checked
 * through its permission request with both a denied and a granted result. The scale list is
 * checked through the result it hands back. Statistics come from travels saved directly with
 * TravelDAO and are read both on the screen and from the statistics classes, including the empty
 * and zero-time cases.
 */
package br.com.daltafen.copiloto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.Activities.GeneralStatisticsActivity;
import br.com.daltafen.copiloto.mobile.Activities.MainActivity;
import br.com.daltafen.copiloto.mobile.Activities.SettingsActivity;
import br.com.daltafen.copiloto.mobile.Activities.UnitsActivity;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.TravelDAO;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.Statistics.AverageSpeed;
import br.com.daltafen.copiloto.mobile.Statistics.MaxSpeed;
import br.com.daltafen.copiloto.mobile.Statistics.TotalTime;
import br.com.daltafen.copiloto.mobile.Statistics.TravelDistance;
import br.com.daltafen.copiloto.mobile.Utils.CheckBoxActive;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Settings, speed scale and general statistics, from MainActivity's menu.
 */
public class SettingsTest extends AppTestBase {

    /**
     * Set by openSettings; tests come back to it after Settings to see what was applied.
     */
    private MainActivity main;


    private ActivityController<SettingsActivity> openSettings() {
        main = startMain();
        // The menu click starts SettingsActivity, and follow drives the activity just started from
        // main.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return follow(main, SettingsActivity.class);
    }

    private boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    private int configurationBroadcasts() {
        int count = 0;
        // Counts every such broadcast sent so far, not only new ones, so tests compare a count
        // taken before their clicks with one taken after.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Constants.CONFIGURATION_CHANGED_BROADCAST_ACTION.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private static Travel travel(float distance, float maximumSpeed, double averageSpeed, long total, long moving) {
        Travel travel = new Travel();
        travel.name = "t";
        travel.travelDistance = distance;
        travel.maximumSpeed = maximumSpeed;
        travel.averageSpeed = averageSpeed;
        travel.totalTime = total;
        travel.travelTime = moving;
        // Stopped time is total minus moving; for example, 200000 and 100000 ms give 100000 ms
        // stopped.
        travel.stoppedTime = total - moving;
        TravelDAO.getInstance().save(travel);
        return travel;
    }

    @Test
    public void settingsAreStoredShownAgainBroadcastAndApplied() {
        // The value stored as ANDROID_ID is the text the settings screen shows in txtImei.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "358240051111110");
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity settings = controller.get();
        // Each radio group starts on its default: km/h, portrait, moving average, arrows on and
        // coordinates.
        assertTrue(checked(settings, R.id.unitsKmh));
        assertTrue(checked(settings, R.id.orientationPortrait));
        assertTrue(checked(settings, R.id.averageSpeedMoving));
        assertTrue(checked(settings, R.id.maxAvgSpeedArrowsOn));
        assertTrue(checked(settings, R.id.locationStringCoordinates));
        assertEquals("358240051111110", ((TextView) settings.findViewById(R.id.txtImei)).getText().toString());

        int before = configurationBroadcasts();
        for (int id : new int[]{R.id.unitsMph, R.id.orientationLandscape, R.id.averageSpeedGlobal,
                R.id.maxAvgSpeedArrowsOff, R.id.locationStringAddress}) {
            settings.findViewById(id).performClick();
        }
        // Each of the five clicks stores one setting and sends exactly one configuration
        // broadcast.
        assertEquals(before + 5, configurationBroadcasts());
        ConfigurationFacade configuration = ConfigurationFacade.getInstance(app);
        assertEquals(ConfigurationFacade.UNITS_MPH, configuration.getUnits());
        assertEquals(ConfigurationFacade.ORIENTATION_LANDSCAPE, configuration.getOrientation());
        assertEquals(ConfigurationFacade.AVERAGE_SPEED_GLOBAL, configuration.getAverageSpeed());
        assertEquals(ConfigurationFacade.MAX_AVG_SPEED_ARROWS_OFF, configuration.getMaxAvgSpeedArrows());
        assertEquals(ConfigurationFacade.LOCATION_ADDRESS, configuration.getLocationString());
        // The landscape choice applies to the settings screen itself at once.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());

        // A value set outside the screen shows on its radio button after pause and resume, and the
        // address choice made earlier stays checked.
        configuration.setUnits(ConfigurationFacade.UNITS_KNOTS);
        controller.pause().resume();
        assertTrue(checked(settings, R.id.unitsKnots));
        assertTrue(checked(settings, R.id.locationStringAddress));

        mainController.pause().resume();
        // MainActivity takes the landscape orientation on resume; after idle its maximum-speed
        // arrow is GONE because the arrows were turned off.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.imgMaxSpeed).getVisibility());
    }

    @Test
    public void activateEnablesTheSwitchWhichNeedsSendSms() {
        SettingsActivity settings = openSettings().get();
        CheckBox activate = settings.findViewById(R.id.chkActivate);
        CheckBox answer = settings.findViewById(R.id.chkActivateSwitch);
        // Both boxes start unchecked, and the switch stays disabled until activate is checked.
        assertFalse(activate.isChecked());
        assertFalse(answer.isEnabled());

        activate.performClick();
        assertEquals(CheckBoxActive.ENABLED, CheckBoxActive.getActivate(app));
        assertTrue(answer.isEnabled());

        answer.performClick();
        assertEquals(CheckBoxActive.DISABLED, CheckBoxActive.getActivateSwitch(app));
        // Checking the switch requests SEND_SMS and leaves the setting DISABLED until a result
        // arrives.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // The result is passed back with the last request's code: a denial keeps the switch
        // DISABLED, and a grant sets it ENABLED.
        settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(CheckBoxActive.DISABLED, CheckBoxActive.getActivateSwitch(app));
        settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CheckBoxActive.ENABLED, CheckBoxActive.getActivateSwitch(app));

        // Turning activate off clears the switch too
        activate.performClick();
        assertEquals(CheckBoxActive.DISABLED, CheckBoxActive.getActivate(app));
        assertEquals(CheckBoxActive.DISABLED, CheckBoxActive.getActivateSwitch(app));
        assertFalse(answer.isEnabled());
    }

    @Test
    public void scaleListMarksTheCurrentScaleAndThePickIsStoredForTheSpeedometer() {
        SettingsActivity settings = openSettings().get();
        settings.findViewById(R.id.btnScale2).performClick();
        UnitsActivity units = follow(settings, UnitsActivity.class).get();

        ListView list = units.findViewById(R.id.list);
        // The list holds 15 scales. Row 2 is the default of 180 and shows the lit LED; the last
        // row shows the unlit one.
        assertEquals(15, list.getAdapter().getCount());
        View current = list.getAdapter().getView(2, null, list);
        assertEquals("0 - 180 km/h", ((TextView) current.findViewById(R.id.txtUnit)).getText().toString());
        assertEquals(R.drawable.status_panel_led,
                shadowOf(((ImageView) current.findViewById(R.id.imgLed)).getDrawable()).getCreatedFromResId());
        View last = list.getAdapter().getView(14, null, list);
        assertEquals(R.drawable.status_panel_led_off,
                shadowOf(((ImageView) last.findViewById(R.id.imgLed)).getDrawable()).getCreatedFromResId());

        // Picking the last row finishes the list with RESULT_OK. Its result intent is handed back
        // to SettingsActivity, which stores 1260 as the scale.
        list.performItemClick(last, 14, 14);
        assertTrue(units.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(units).getResultCode());
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(units).getResultIntent());
        assertEquals(1260, (int) ConfigurationFacade.getInstance(app).getSpeedScale());

        mainController.pause().resume();
        // 1260 split into nine steps gives labels from 140 to 1260.
        assertEquals("140", ((TextView) main.findViewById(R.id.txtScale1)).getText().toString());
        assertEquals("1260", ((TextView) main.findViewById(R.id.txtScale9)).getText().toString());
    }

    @Test
    public void statisticsButtonShowsTotalsOverAllTravels() {
        // Two travels: 1500 + 500 m makes 2.0 km, and the larger maximum of 30 m/s is 108.0 km/h.
        travel(1500f, 20f, 10.0, 200000, 100000);
        travel(500f, 30f, 25.0, 400000, 300000);
        SettingsActivity settings = openSettings().get();
        settings.findViewById(R.id.btnStatistics).performClick();
        GeneralStatisticsActivity statistics = follow(settings, GeneralStatisticsActivity.class).get();

        assertEquals("2", ((TextView) statistics.findViewById(R.id.txtTravelCount)).getText().toString());
        assertEquals("2.0 km", ((TextView) statistics.findViewById(R.id.txtDistance)).getText().toString());
        assertEquals("108.0 km/h", ((TextView) statistics.findViewById(R.id.txtMaximumSpeed)).getText().toString());
        // moving-time weighted: (10 * 100 + 25 * 300) / 400 = 21.25 m/s
        assertEquals("76.5 km/h", ((TextView) statistics.findViewById(R.id.txtAverageSpeed)).getText().toString());
        // Times are in ms. The total of 600000 is 10 minutes, moving time of 400000 is 6 min 40 s,
        // and stopped time of 200000 is 3 min 20 s; only the minutes are checked.
        assertEquals("10", ((TextView) statistics.findViewById(R.id.timerTotalTime).findViewById(R.id.txtMinutes)).getText().toString());
        assertEquals("06", ((TextView) statistics.findViewById(R.id.timerTravelTime).findViewById(R.id.txtMinutes)).getText().toString());
        assertEquals("03", ((TextView) statistics.findViewById(R.id.timerStoppedTime).findViewById(R.id.txtMinutes)).getText().toString());
    }

    @Test
    public void statisticsOverNoTravelAreZeroAndGlobalModeWeighsByTotalTime() {
        // With no travel saved, every statistic is zero.
        assertEquals(0.0, AverageSpeed.calculate(app), 0.0);
        assertEquals(0f, MaxSpeed.calculate(app), 0.0);
        assertEquals(0f, TravelDistance.calculate(app), 0.0);
        assertEquals(0L, (long) TotalTime.calculateTotalTime(app));
        // A travel just started has no time yet.
        travel(0f, 0f, 0.0, 0, 0);
        // A travel with zero time still gives 0.0, so the average must not divide by a zero total.
        assertEquals(0.0, AverageSpeed.calculate(app), 0.0);

        travel(1500f, 20f, 10.0, 200000, 100000);
        travel(500f, 30f, 25.0, 400000, 300000);
        ConfigurationFacade.getInstance(app).setAverageSpeed(ConfigurationFacade.AVERAGE_SPEED_GLOBAL);
        // (10 * 200 + 25 * 400) / 600 = 20
        assertEquals(20.0, AverageSpeed.calculate(app), 0.001);
        // Summed over all three travels: moving time is 0 + 100000 + 300000 and stopped time is 0
        // + 100000 + 100000.
        assertEquals(400000L, (long) TotalTime.calculateTotalTravelTime(app));
        assertEquals(200000L, (long) TotalTime.calculateTotalStoppedTime(app));
    }

    @Test
    public void everySettingHasItsDefault() {
        ConfigurationFacade configuration = ConfigurationFacade.getInstance(app);
        // With nothing stored, every setting reads its default: a scale of 180, filters applied
        // and both CheckBoxActive values DISABLED.
        assertEquals(ConfigurationFacade.UNITS_KMH, configuration.getUnits());
        assertEquals(ConfigurationFacade.ORIENTATION_PORTRAIT, configuration.getOrientation());
        assertEquals(ConfigurationFacade.AVERAGE_SPEED_MOVING, configuration.getAverageSpeed());
        assertEquals(ConfigurationFacade.MAX_AVG_SPEED_ARROWS_ON, configuration.getMaxAvgSpeedArrows());
        assertEquals(ConfigurationFacade.LOCATION_COORDINATES, configuration.getLocationString());
        assertEquals(180, (int) configuration.getSpeedScale());
        assertTrue(configuration.getShouldApplyFilters());
        assertEquals(CheckBoxActive.DISABLED, CheckBoxActive.getActivate(app));
        assertEquals(CheckBoxActive.DISABLED, CheckBoxActive.getActivateSwitch(app));
    }
}
