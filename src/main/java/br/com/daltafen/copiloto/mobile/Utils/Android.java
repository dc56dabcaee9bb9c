/*
 * Static Android helpers: screen orientation from the stored setting, view inflation, GPS provider
 * state, delayed runs on a Handler, dp-to-pixel and screen-size queries, and feeding a location
 * into one shared LocationChangeListener as if the system had reported it.
 */
package br.com.daltafen.copiloto.mobile.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.Listeners.LocationChangeListener;

public class Android {
    /**
     * Created on the first injection and reused by every later call.
     */
    private static LocationChangeListener locationChangeListener;

    public static void changeOrientationToPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void changeOrientationToLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * A null activity is ignored, and a change is only requested when the current request differs,
     * so repeated calls leave an already-set activity alone. Any setting other than landscape
     * yields portrait.
     */
    public static void setupScreenOrientation(Activity activity) {
        if (activity != null) {
            ConfigurationFacade configurationFacade = ConfigurationFacade.getInstance(activity);
            if (configurationFacade.getOrientation() == ConfigurationFacade.ORIENTATION_LANDSCAPE) {
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    changeOrientationToLandscape(activity);
                }
            } else {
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    changeOrientationToPortrait(activity);
                }
            }
        }
    }

    /**
     * Because the inflated layout is attached to parent, inflate returns parent itself rather than
     * the new layout's root. Null is returned when the inflater service is unavailable.
     */
    public static View inflateLayout(Context context, ViewGroup parent, int layoutId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            return inflater.inflate(layoutId, parent, true);
        } else {
            Log.e(Android.class.toString(), "Cannot get Layout Inflater Service");
            return null;
        }
    }

    /**
     * Returns AVAILABLE when the GPS provider is enabled, otherwise OUT_OF_SERVICE. Only
     * GPS_PROVIDER is checked.
     */
    public static Integer getGpsStatus(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationProvider.AVAILABLE;
        } else {
            return LocationProvider.OUT_OF_SERVICE;
        }
    }

    public static void delayExecution1s(Runnable action) {
        delayExecution(action, 1000);
    }

    public static void delayExecution500ms(Runnable action) {
        delayExecution(action, 500);
    }

    public static void delayExecution10ms(Runnable action) {
        delayExecution(action, 10);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread; the action later runs on that same thread.
     */
    public static void delayExecution(Runnable action, int millis) {
        Handler handler = new Handler();
        handler.postDelayed(action, millis);
    }

    /**
     * Scales by the display density; e.g. 16 dp at a density of 2.0 gives 32.0 px.
     */
    public static Float dpToPx(Context context, Integer dp) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Pixel height of the default display from getSize; getScreenWidth reads x from the same
     * query.
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.y;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    /**
     * Synchronized so concurrent callers share one listener; a null location only creates the
     * listener and delivers nothing.
     */
    synchronized public static void injectLocation(Context context, Location testLocation) {
        if (locationChangeListener == null) {
            locationChangeListener = new LocationChangeListener(context);
        }
        if (testLocation != null) {
            locationChangeListener.onLocationChanged(testLocation);
        }
    }
}
