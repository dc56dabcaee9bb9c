/*
 * Settings screen that reads stored preferences into radio buttons and check boxes each time it
 * resumes, and writes a new value as soon as a control is clicked, so there is no separate save
 * step. Most options go through the shared ConfigurationFacade, while the two activation check
 * boxes are stored through CheckBoxActive. The speed scale is set either from a context menu or
 * from the value UnitsActivity returns to onActivityResult. Runtime requests for phone state and
 * SMS permissions are matched by request code in onRequestPermissionsResult, which either shows
 * the device identifier or stores the switch as enabled.
 */
package br.com.daltafen.copiloto.mobile.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Android;
import br.com.daltafen.copiloto.mobile.Utils.CheckBoxActive;

public class SettingsActivity extends BaseActivity
{
    /**
     * Request codes that route permission results in onRequestPermissionsResult; the two must stay
     * distinct or one grant would run the other's branch.
     */
    private static final int PHONE_STATE_REQUEST = 21017;
    private static final int SMS_ACCESS_REQUEST = 21018;
    /**
     * Radio buttons come in groups of two or three per preference; loadData checks one per group,
     * and each click stores that button's ConfigurationFacade constant.
     */
    private RadioButton     unitsKmh;
    private RadioButton     unitsMph;
    private RadioButton     unitsKnots;

    private RadioButton     orientationLandscape;
    private RadioButton     orientationPortrait;

    private RadioButton     averageSpeedGlobal;
    private RadioButton     averageSpeedMoving;

    private RadioButton     maxAvgSpeedArrowOn;
    private RadioButton     maxAvgSpeedArrowOff;

    private RadioButton     locationStringCoordinates;
    private RadioButton     locationStringAddress;
    private Button          btnScale;
    private Button          btnStatistics;
    private TextView        txtImei;
    /**
     * chkActivate is the main activation option and chkActivateSwitch depends on it; both are
     * stored through CheckBoxActive, not through the facade.
     */
    private CheckBox        chkActivate;
    private CheckBox        chkActivateSwitch;

    /**
     * Set in onCreate and read by loadData and by the radio button and check box listeners, which
     * skip their facade work while it is null.
     */
    private ConfigurationFacade configurationFacade;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Fetched before the views and listeners are set up, so it is in place before any click or
        // resume can use it.
        configurationFacade = ConfigurationFacade.getInstance(this);

        // Views must be bound before setupEvents, which attaches listeners to these fields and
        // would fail on unbound ones.
        setupWidgets();

        setupEvents();

        android.app.ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.settings_title));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the identifier is read again each time the screen becomes
        // visible. Without the permission, only the request is made; showDeviceId then waits for a
        // grant in onRequestPermissionsResult, and txtImei stays unchanged if it is refused.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_REQUEST);
        else
        showDeviceId();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the controls show what is stored whenever the screen comes back
        // to the foreground, for example after returning from UnitsActivity or the statistics
        // screen.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds no items; returning true still lets the menu be shown.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Fills the context menu with the fixed scale choices that onContextItemSelected turns
        // into values.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.scale_select, menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK reply stores a scale; a cancelled UnitsActivity keeps the old one. If
        // the reply lacks the SELECTED_SCALE extra, 180 is stored. The request code is not
        // checked, since btnScale is the only caller of startActivityForResult here.
        if (resultCode == Activity.RESULT_OK)
        {
            Integer selectedScale = data.getIntExtra(UnitsActivity.SELECTED_SCALE, 180);
            configurationFacade.setSpeedScale(selectedScale);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Each known menu item stores its fixed scale and returns true to mark the event handled;
        // for example menuScale360 stores 360. Any other item is passed on to the superclass.
        switch (item.getItemId())
        {
            case R.id.menuScale90:
                configurationFacade.setSpeedScale(90);
                return true;

            case R.id.menuScale180:
                configurationFacade.setSpeedScale(180);
                return true;

            case R.id.menuScale270:
                configurationFacade.setSpeedScale(270);
                return true;

            case R.id.menuScale360:
                configurationFacade.setSpeedScale(360);
                return true;

            case R.id.menuScale450:
                configurationFacade.setSpeedScale(450);
                return true;

            case R.id.menuScale540:
                configurationFacade.setSpeedScale(540);
                return true;

            case R.id.menuScale630:
                configurationFacade.setSpeedScale(630);
                return true;

            case R.id.menuScale720:
                configurationFacade.setSpeedScale(720);
                return true;

            case R.id.menuScale810:
                configurationFacade.setSpeedScale(810);
                return true;

            case R.id.menuScale9:
                configurationFacade.setSpeedScale(9);
                return true;

            case R.id.menuScale900:
                configurationFacade.setSpeedScale(900);
                return true;

            case R.id.menuScale990:
                configurationFacade.setSpeedScale(990);
                return true;

            case R.id.menuScale1080:
                configurationFacade.setSpeedScale(1080);
                return true;

            case R.id.menuScale1170:
                configurationFacade.setSpeedScale(1170);
                return true;

            case R.id.menuScale1260:
                configurationFacade.setSpeedScale(1260);
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupWidgets()
    {
        super.setupWidgets();

        unitsKmh = findViewById(R.id.unitsKmh);
        unitsMph = findViewById(R.id.unitsMph);
        unitsKnots = findViewById(R.id.unitsKnots);
        orientationLandscape = findViewById(R.id.orientationLandscape);
        orientationPortrait = findViewById(R.id.orientationPortrait);
        averageSpeedGlobal = findViewById(R.id.averageSpeedGlobal);
        averageSpeedMoving = findViewById(R.id.averageSpeedMoving);
        maxAvgSpeedArrowOn = findViewById(R.id.maxAvgSpeedArrowsOn);
        maxAvgSpeedArrowOff = findViewById(R.id.maxAvgSpeedArrowsOff);
        locationStringAddress = findViewById(R.id.locationStringAddress);
        locationStringCoordinates = findViewById(R.id.locationStringCoordinates);
        btnScale = findViewById(R.id.btnScale2);
        btnStatistics = findViewById(R.id.btnStatistics);
        txtImei = findViewById(R.id.txtImei);
        chkActivate = findViewById(R.id.chkActivate);
        chkActivateSwitch = findViewById(R.id.chkActivateSwitch);

        // The switch can only be used while the main activate option is stored as ENABLED.
        // loadData later sets only its checked state, not whether it is enabled.
        Integer active =  CheckBoxActive.getActivate(this);
        chkActivateSwitch.setEnabled(active.equals(CheckBoxActive.ENABLED));
    }

    /**
     * Receives the results of both permission requests made in this screen; the request code picks
     * the follow-up, and unknown codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as a denial.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            // A grant shows the identifier at once instead of waiting for the next onStart.
            case PHONE_STATE_REQUEST:
                if (granted) {
                    showDeviceId();
                }
                break;
            // Only a grant stores the switch as ENABLED; on a denial nothing is written, so the
            // stored value stays what it was before the click.
            case SMS_ACCESS_REQUEST:
                if (granted){
                    CheckBoxActive.setActivateSwitch(this,CheckBoxActive.ENABLED);
                }
                break;
        }
    }

    /**
     * Attaches one listener per control. The radio button and check box listeners store their
     * choice immediately; the two buttons open other screens.
     */
    private void setupEvents()
    {
        // Each radio button writes its own constant for its group on click, so the last button
        // clicked in a group is the one loadData checks next time.
        unitsKmh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (configurationFacade != null)
                    configurationFacade.setUnits(ConfigurationFacade.UNITS_KMH);
            }
        });

        unitsMph.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (configurationFacade != null)
                    configurationFacade.setUnits(ConfigurationFacade.UNITS_MPH);
            }
        });

        unitsKnots.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (configurationFacade != null)
                    configurationFacade.setUnits(ConfigurationFacade.UNITS_KNOTS);
            }
        });

        orientationLandscape.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (configurationFacade != null)
                {
                    // Unlike the other groups, orientation is also applied to this activity
                    // through the Android helper right after it is stored.
                    configurationFacade.setOrientation(ConfigurationFacade.ORIENTATION_LANDSCAPE);

                    Android.changeOrientationToLandscape(SettingsActivity.this);
                }
            }
        });

        orientationPortrait.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (configurationFacade != null)
                {
                    configurationFacade.setOrientation(ConfigurationFacade.ORIENTATION_PORTRAIT);

                    Android.changeOrientationToPortrait(SettingsActivity.this);
                }
            }
        });

        averageSpeedGlobal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (configurationFacade != null)
                    configurationFacade.setAverageSpeed(ConfigurationFacade.AVERAGE_SPEED_GLOBAL);
            }
        });

        averageSpeedMoving.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (configurationFacade != null)
                    configurationFacade.setAverageSpeed(ConfigurationFacade.AVERAGE_SPEED_MOVING);
            }
        });

        maxAvgSpeedArrowOn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (configurationFacade != null)
                    configurationFacade.setMaxAvgSpeedArrows(ConfigurationFacade.MAX_AVG_SPEED_ARROWS_ON);
            }
        });

        maxAvgSpeedArrowOff.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (configurationFacade != null)
                    configurationFacade.setMaxAvgSpeedArrows(ConfigurationFacade.MAX_AVG_SPEED_ARROWS_OFF);
            }
        });

        locationStringCoordinates.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (configurationFacade != null)
                    configurationFacade.setLocationString(ConfigurationFacade.LOCATION_COORDINATES);
            }
        });

        locationStringAddress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (configurationFacade != null)
                    configurationFacade.setLocationString(ConfigurationFacade.LOCATION_ADDRESS);
            }
        });

        btnStatistics.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the statistics screen without waiting for a result.
                startActivity(new Intent(SettingsActivity.this, GeneralStatisticsActivity.class));
            }
        });


        btnScale.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SettingsActivity.this, UnitsActivity.class);

                // Request code 0; the scale UnitsActivity sends back is stored in
                // onActivityResult.
                startActivityForResult(intent, 0);
            }
        });

        chkActivate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggling the main option always unchecks the switch and stores it as DISABLED,
                // whatever it was before, so after re-enabling, the user must turn the switch on
                // again, which checks the SMS permission again. The switch stays clickable only
                // while the main option is checked. The switch is stored before the main option.
                if (configurationFacade != null) {
                    boolean checked = chkActivate.isChecked();
                    chkActivateSwitch.setEnabled(checked);
                    chkActivateSwitch.setChecked(false);
                    CheckBoxActive.setActivateSwitch(SettingsActivity.this, CheckBoxActive.DISABLED);
                    CheckBoxActive.setActivate(SettingsActivity.this, checked ? CheckBoxActive.ENABLED : CheckBoxActive.DISABLED);
                }
            }
        });

        chkActivateSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (configurationFacade != null) {
                    // Turning the switch on needs SEND_SMS: if the permission is already held it
                    // is stored as ENABLED here; otherwise a request is made and storing is left
                    // to onRequestPermissionsResult. Turning it off stores DISABLED without any
                    // check.
                    if (chkActivateSwitch.isChecked()) {
                        int status = ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.SEND_SMS);
                        if (status == PackageManager.PERMISSION_DENIED) {
                            ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.SEND_SMS}, SMS_ACCESS_REQUEST);
                        }else{
                            CheckBoxActive.setActivateSwitch(SettingsActivity.this, CheckBoxActive.ENABLED);
                        }
                    } else {
                        CheckBoxActive.setActivateSwitch(SettingsActivity.this, CheckBoxActive.DISABLED);
                    }
                }
            }
        });


    }

    /**
     * Checks at most one radio button per group from the stored values, comparing Integers with
     * equals; a stored value that matches no constant leaves that group as it was. The two
     * activation boxes are read outside the facade check, so they are updated even when there is
     * no facade.
     */
    private void loadData()
    {
        if (configurationFacade != null)
        {
            Integer units = configurationFacade.getUnits();

            if (units.equals(ConfigurationFacade.UNITS_KMH))
                unitsKmh.setChecked(true);
            else if (units.equals(ConfigurationFacade.UNITS_MPH))
                unitsMph.setChecked(true);
            else if (units.equals(ConfigurationFacade.UNITS_KNOTS))
                unitsKnots.setChecked(true);

            Integer orientation = configurationFacade.getOrientation();

            if (orientation.equals(ConfigurationFacade.ORIENTATION_LANDSCAPE))
                orientationLandscape.setChecked(true);
            else if (orientation.equals(ConfigurationFacade.ORIENTATION_PORTRAIT))
                orientationPortrait.setChecked(true);

            Integer averageSpeed = configurationFacade.getAverageSpeed();

            if (averageSpeed.equals(ConfigurationFacade.AVERAGE_SPEED_GLOBAL))
                averageSpeedGlobal.setChecked(true);
            else if (averageSpeed.equals(ConfigurationFacade.AVERAGE_SPEED_MOVING))
                averageSpeedMoving.setChecked(true);

            Integer maxAvgSpeedArrow = configurationFacade.getMaxAvgSpeedArrows();

            if (maxAvgSpeedArrow.equals(ConfigurationFacade.MAX_AVG_SPEED_ARROWS_ON))
                maxAvgSpeedArrowOn.setChecked(true);
            else if (maxAvgSpeedArrow.equals(ConfigurationFacade.MAX_AVG_SPEED_ARROWS_OFF))
                maxAvgSpeedArrowOff.setChecked(true);

            Integer locationString = configurationFacade.getLocationString();

            if (locationString.equals(ConfigurationFacade.LOCATION_ADDRESS))
                locationStringAddress.setChecked(true);
            else if (locationString.equals(ConfigurationFacade.LOCATION_COORDINATES))
                locationStringCoordinates.setChecked(true);
        }

        Integer active = CheckBoxActive.getActivate(this);
        boolean bActive = active.equals(CheckBoxActive.ENABLED);
        chkActivate.setChecked(bActive);

        Integer activeSwitch = CheckBoxActive.getActivateSwitch(this);
        boolean bActiveSwitch = activeSwitch.equals(CheckBoxActive.ENABLED);
        chkActivateSwitch.setChecked(bActiveSwitch);
    }

    /**
     * Chooses the identifier shown in txtImei: from API level 29 it uses
     * Settings.Secure.ANDROID_ID; on older levels it uses the TelephonyManager device id, falling
     * back to ANDROID_ID when that is null. Within this class it is called only once
     * READ_PHONE_STATE is granted.
     */
    public void showDeviceId() {
        String deviceId;
        if (Build.VERSION.SDK_INT >= 29) {
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            final TelephonyManager mTelephony = (TelephonyManager)
                    getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephony.getDeviceId() != null) {
                deviceId = mTelephony.getDeviceId();
            } else {
                deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        txtImei.setText(deviceId);
    }
}
