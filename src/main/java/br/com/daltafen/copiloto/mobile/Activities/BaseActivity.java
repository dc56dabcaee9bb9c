/*
 * Prompts for GPS, checks Play Services and keeps the screen on when an activity is created, and
 * refreshes the sliding panel and screen orientation on resume. Subclasses call setupWidgets after
 * setContentView; until then the panel field is null, and the null checks in setupWidgets and
 * onResume skip the panel.
 */
package br.com.daltafen.copiloto.mobile.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.WindowManager;

import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Android;
import br.com.daltafen.copiloto.mobile.Widgets.CopilotoSlidingPanel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class BaseActivity extends Activity {
    private CopilotoSlidingPanel slidingPanel;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Looks the panel up in the current content view, so it must run after setContentView; a
     * layout without sliding_layout leaves the field null.
     */
    protected void setupWidgets() {
        slidingPanel = findViewById(R.id.sliding_layout);
        if (slidingPanel != null) {
            slidingPanel.updateState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; the GPS prompt is only a dialog, so creation carries on
        // whether or not the user enables GPS.
        checkLocationIsEnabled();

        // On anything but SUCCESS, the Play Services error dialog, if the error has one, is shown
        // with request code 10, and onCreate still continues.
        int googlePlayServicesAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if (googlePlayServicesAvailability != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesAvailability, this, 10);
            if (errorDialog != null)
                errorDialog.show();
        }

        super.onCreate(savedInstanceState);
        // The flag stays on this window for as long as the activity lives, so the display does not
        // sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        // The field is set only once setupWidgets has run, so onResume refreshes the panel only
        // after a subclass has done so.
        if (slidingPanel != null) {
            slidingPanel.updateState(true);
        }
        super.onResume();
        Android.setupScreenOrientation(this);
    }

    /**
     * Only the GPS provider is checked; a device with just network location enabled still gets the
     * prompt.
     */
    private void checkLocationIsEnabled() {
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    /**
     * The dialog cannot be dismissed with back; the positive button opens the system location
     * settings, and the negative one just closes the dialog. GPS is not checked again when the
     * user returns.
     */
    private void buildAlertMessageNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Por favor, habilite seu GPS.")
                .setCancelable(false)
                .setPositiveButton("Ajustes do GPS", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
