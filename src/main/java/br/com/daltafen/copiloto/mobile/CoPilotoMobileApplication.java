/*
 * Runs once per process, before any activity: it initializes the ActiveAndroid database layer and
 * Google Maps, then sets up the WatchdogFacade instance.
 */
package br.com.daltafen.copiloto.mobile;

import android.app.Application;

import br.com.daltafen.copiloto.mobile.Facades.WatchdogFacade;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.maps.MapsInitializer;

public class CoPilotoMobileApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        MapsInitializer.initialize(this);
        WatchdogFacade watchdogFacade = WatchdogFacade.getInstance(this);
        watchdogFacade.setup();
    }
}
