/*
 * Checks how the main screen launches under Robolectric: tab navigation over a three-page pager,
 * the stopped status and a set timer field. No location updates start until fine location is
 * granted and reported back, and none remain once the activity is destroyed.
 */
package br.com.daltafen.copiloto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.daltafen.copiloto.mobile.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsTabsAndStatusPanelThenListensOnceLocationIsGranted() {
        // Enabled before the activity is built, so the launch sees an active GPS provider.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Kept in mainController, which the closing pause, stop and destroy calls drive.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = mainController.get();
        idle();

        ActionBar actionBar = activity.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, actionBar.getNavigationMode());
        assertEquals(3, actionBar.getTabCount());
        assertEquals(app.getString(R.string.title_speedometer), actionBar.getTabAt(0).getText());
        assertEquals(app.getString(R.string.title_map), actionBar.getTabAt(1).getText());
        assertEquals(app.getString(R.string.title_current_travel), actionBar.getTabAt(2).getText());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Selecting the third tab must move the pager to index 2, so tabs and pages stay linked.
        actionBar.selectTab(actionBar.getTabAt(2));
        assertEquals(2, pager.getCurrentItem());

        TextView status = activity.findViewById(R.id.txtGpsStatus);
        assertEquals(app.getString(R.string.gps_status_stopped), status.getText().toString());
        // Reads the private field named timer by reflection; it must be set once the activity is
        // up.
        assertNotNull(ReflectionHelpers.getField(activity, "timer"));

        // No location updates until the user grants the permission asked for.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        // The permissions the launch asked for must include READ_PHONE_STATE.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is handed back with request code 1812; only after it does exactly one GPS
        // listener appear.
        activity.onRequestPermissionsResult(1812, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // The screen closed: the GPS is let go.
        mainController.pause().stop().destroy();
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }
}
