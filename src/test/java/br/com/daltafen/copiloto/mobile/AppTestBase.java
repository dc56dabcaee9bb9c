package br.com.daltafen.copiloto.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import br.com.daltafen.copiloto.mobile.Activities.MainActivity;
import br.com.daltafen.copiloto.mobile.Activities.TravelDetails;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Timer.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * Starts the app as Android does and plays Android's part: delivers location fixes to the
 * registered listeners and runs the intent services the app started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void setUpAndroid() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs at once, so each step is done when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The app keeps its facades in static singletons: a new process starts without them.
     */
    @After
    public void endProcess() throws Exception {
        if (mainController != null) {
            Timer timer = ReflectionHelpers.getField(mainController.get(), "timer");
            timer.stopTimer();
        }
        for (String name : new String[]{"Facades.TravelFacade", "Facades.PositionFacade", "Facades.GpsStatusFacade",
                "Facades.ConfigurationFacade", "Facades.MeasureFacade", "Facades.WatchdogFacade",
                "Communication.ConnectionUDP", "Utils.Android", "IntentServices.ProcessLocationService"}) {
            for (Field field : Class.forName("br.com.daltafen.copiloto.mobile." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
    }

    /**
     * The launcher activity with the location permission granted and the GPS on. Its one-second
     * timer is stopped so that the test sends the ticks.
     */
    protected MainActivity startMain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Fixes come from the GPS alone, so each reaches the app once.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        Timer timer = ReflectionHelpers.getField(mainController.get(), "timer");
        timer.stopTimer();
        idle();
        return mainController.get();
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    protected static Location fix(double latitude, double longitude, float speed, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setAltitude(800);
        location.setBearing(90);
        location.setTime(time);
        return location;
    }

    /**
     * A GPS fix as the system delivers it, then the services it started.
     */
    protected void deliverFix(Location location) {
        // Updates were asked for at most once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        runStartedServices();
    }

    /**
     * Runs each intent service that the app started, as the system would.
     */
    @SuppressWarnings("unchecked")
    protected void runStartedServices() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> type =
                        (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
                IntentService service = Robolectric.buildIntentService(type, intent).create().get();
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    protected void tick() {
        Intent intent = new Intent(Constants.TIMER_TICK_ACTION);
        intent.putExtra(Constants.TIMESTAMP_EXTRA, System.currentTimeMillis());
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * The activity that the given one started last, created as Android does.
     */
    protected <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /**
     * A travel's details screen as the list opens it, with the phone permission already granted.
     */
    protected TravelDetails openDetails(Travel travel) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(app, TravelDetails.class);
        intent.putExtra(Constants.TRAVEL_ID_EXTRA, travel.getId());
        TravelDetails details = Robolectric.buildActivity(TravelDetails.class, intent).setup().get();
        idle();
        return details;
    }

    /**
     * Taps the export button and picks the given entry of its menu.
     */
    protected void pickExport(TravelDetails details, int itemId) {
        details.findViewById(R.id.btnExport).performClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no export item " + itemId);
    }

    /**
     * How many registrations of receivers of the given type the app holds now.
     */
    protected int registered(Class<?> receiverType) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (receiverType.isInstance(wrapper.getBroadcastReceiver())) {
                count++;
            }
        }
        return count;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
