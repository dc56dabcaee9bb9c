/*
 * Main screen: three fragments (speedometer, map, current travel) in a ViewPager kept in step with
 * action bar tabs, plus device setup. That setup requests permissions, registers a receiver for
 * timer tick broadcasts, starts a Timer and subscribes one LocationChangeListener to each enabled
 * location provider. Location updates start at once if fine location is already granted, or later
 * from onRequestPermissionsResult. onDestroy stops the timer, unregisters the receiver and removes
 * the location updates.
 */
package br.com.daltafen.copiloto.mobile.Activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.legacy.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import br.com.daltafen.copiloto.mobile.Activities.Fragments.CurrentTravelFragment;
import br.com.daltafen.copiloto.mobile.Activities.Fragments.MapFragment;
import br.com.daltafen.copiloto.mobile.Activities.Fragments.SpeedometerFragment;
import br.com.daltafen.copiloto.mobile.Adapters.SectionsPagerAdapter;
import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;
import br.com.daltafen.copiloto.mobile.Listeners.LocationChangeListener;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Receivers.TimerTickReceiver;
import br.com.daltafen.copiloto.mobile.Timer.Timer;
import br.com.daltafen.copiloto.mobile.Utils.Android;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements ActionBar.TabListener {

    /**
     * Request codes that tell the two permission requests apart in onRequestPermissionsResult.
     */
    private static final int ALL_PERMISSION_REQUEST = 1205;
    private static final int LOCATION_PERMISSION_REQUEST = 1812;
    private TravelFacade travelFacade;
    private TimerTickReceiver timerTickReceiver;
    private LocationManager locationManager;
    private ViewPager viewPager;
    private LocationChangeListener locationChangeListener;
    private AudioManager audioManager = null;
    private Timer timer;
    private SpeedometerFragment speedometerFragment;
    private CurrentTravelFragment currentTravelFragment;
    private MapFragment mapFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The fragments must exist before setupTabs puts them into the adapter, and onBackPressed
        // relies on speedometerFragment being set.
        this.speedometerFragment = new SpeedometerFragment();
        this.currentTravelFragment = new CurrentTravelFragment();
        this.mapFragment = new MapFragment();

        setupWidgets();
        setupTabs();
        setupEvents();
        setupDevice();

        this.travelFacade = TravelFacade.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void setupWidgets() {
        super.setupWidgets();
    }

    private void setupDevice() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
        } else {
            setupLocationManager();
        }

        // Each permission is checked on its own and only the denied ones are requested, in one
        // batch. onRequestPermissionsResult acts only on LOCATION_PERMISSION_REQUEST, so this
        // request leads to no further setup.
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};

        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), ALL_PERMISSION_REQUEST);
        }


        // The null guards create the receiver and timer at most once per activity instance;
        // onDestroy unregisters and stops them.
        if (this.timerTickReceiver == null) {
            this.timerTickReceiver = new TimerTickReceiver();
            registerReceiver(this.timerTickReceiver, new IntentFilter(Constants.TIMER_TICK_ACTION));
        }

        if (this.timer == null) {
            this.timer = new Timer(this);
            this.timer.startTimer();
        }
    }

    private void setupTabs() {
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(this.speedometerFragment);
        fragments.add(this.mapFragment);
        fragments.add(this.currentTravelFragment);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(fragments, getFragmentManager(), this);

        this.viewPager = findViewById(R.id.pager);
        this.viewPager.setAdapter(sectionsPagerAdapter);

        // Keeps the two views in step: swiping a page selects its tab, and selecting a tab moves
        // the pager through onTabSelected.
        this.viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Tabs are added in adapter order, so a tab's position equals its page index; for example,
        // the second tab is the map.
        for (int i = 0; i < sectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(sectionsPagerAdapter.getPageTitle(i))
                            .setTabListener(this));
        }
    }

    private void setupEvents() {
    }

    /**
     * Reached from setupDevice when fine location is already granted, or from
     * onRequestPermissionsResult after the grant. Each enabled provider reports to the same
     * listener at most every 1000 ms and after at least 1 m of movement.
     */
    private void setupLocationManager() {
        this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        this.locationChangeListener = new LocationChangeListener(this);

        if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this.locationChangeListener);
        }
        if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this.locationChangeListener);
        }
        if (this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            this.locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 1, this.locationChangeListener);
        }

        // getLastKnownLocation returns null when GPS has no stored fix, and that null is passed on
        // as is.
        Android.injectLocation(this, this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.audioManager != null) {
            this.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        if (this.timer != null) {
            this.timer.stopTimer();
        }
        // Balances the registration made in setupDevice.
        if (this.timerTickReceiver != null) {
            unregisterReceiver(this.timerTickReceiver);
        }
        // Stops the location updates started in setupLocationManager.
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this.locationChangeListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings and travel list items each open their activity; any other item goes to the
        // default handling.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_list) {
            Intent intent = new Intent(this, TravelListActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the speedometer popup if it is open, and only otherwise leaves the
        // activity.
        if (this.speedometerFragment.isPopupShown()) {
            this.speedometerFragment.closePopup();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty if the request was cancelled. Denial leaves location updates off
        // until the activity is created again.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupLocationManager();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Works because tab positions and pager pages share the same order.
        this.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
