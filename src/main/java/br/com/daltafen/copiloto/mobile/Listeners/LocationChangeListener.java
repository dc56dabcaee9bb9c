/*
 * Receives Android location-manager callbacks, hands each new position to ProcessLocationService
 * and mirrors the GPS provider's state into a GpsStatusFacade. Status, enable and disable events
 * change the facade only when they come from the GPS provider; enable and disable events from
 * other providers are only logged.
 */
package br.com.daltafen.copiloto.mobile.Listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import br.com.daltafen.copiloto.mobile.Facades.GpsStatusFacade;
import br.com.daltafen.copiloto.mobile.IntentServices.ProcessLocationService;

public class LocationChangeListener implements LocationListener {

    private static final String TAG = "LocationChangeListener";

    private Context context;
    private GpsStatusFacade gpsStatusFacade;

    public LocationChangeListener(Context context) {
        this.context = context;

        // The facade is fetched once here, so all three status callbacks below write to this one
        // instance.
        gpsStatusFacade = GpsStatusFacade.getInstance(this.context);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Acquired position");

        // The position is passed on with the stored context; nothing is processed in this method.
        ProcessLocationService.startActionProcessPosition(context, location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            gpsStatusFacade.setStatus(status);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(TAG, "Provider enabled: " + provider);

        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            // Enable and disable map to the same LocationProvider status constants that
            // onStatusChanged passes through, so the facade holds one kind of value.
            gpsStatusFacade.setStatus(LocationProvider.AVAILABLE);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(TAG, "Provider disabled: " + provider);

        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            gpsStatusFacade.setStatus(LocationProvider.OUT_OF_SERVICE);
        }
    }
}
