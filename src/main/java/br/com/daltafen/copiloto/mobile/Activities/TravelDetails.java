/*
 * Shows the statistics of one stored travel and offers actions on it: chart, map, export, share,
 * rename and remove. The travel comes from saved state or, on first creation, from TravelDAO by
 * the id passed in the intent. Exports run an Exporter on an AsyncTask behind a progress dialog
 * and can email the result. Sharing needs write-storage permission; it saves a bitmap of the
 * fields container and hands it to TravelMap.openForShare, which adds a map snapshot. A device id
 * read on start, which needs phone-state permission, is passed to the FrotalogExporter.
 */
package br.com.daltafen.copiloto.mobile.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.TravelDAO;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Exporters.CsvExporter;
import br.com.daltafen.copiloto.mobile.Exporters.Exporter;
import br.com.daltafen.copiloto.mobile.Exporters.FrotalogExporter;
import br.com.daltafen.copiloto.mobile.Exporters.GpxExporter;
import br.com.daltafen.copiloto.mobile.Exporters.KmlExporter;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Email;
import br.com.daltafen.copiloto.mobile.Utils.FileSystem;
import br.com.daltafen.copiloto.mobile.Utils.Strings;
import br.com.daltafen.copiloto.mobile.Widgets.Timer;

import java.io.File;

public class TravelDetails extends BaseActivity {
    /**
     * Bundle key under which the current travel is saved in onSaveInstanceState and restored in
     * onCreate.
     */
    public static final String TRAVEL = "br.com.daltafen.copiloto.Activities.TravelDetails.TRAVEL";

    private Button btnChart;
    private Button btnExport;
    private Button btnShare;
    private Button btnMap;
    private Button btnRename;
    private Button btnRemove;
    private TextView txtDistance;
    private TextView txtAverageSpeed;
    private TextView txtMaxSpeed;
    private Timer timerTotalTime;
    private Timer timerTravelTime;
    private Timer timerStoppedTime;
    private ViewGroup buttonsContainer;

    private Travel travel;
    private ProgressDialog progressDialog;
    /**
     * Set only by setDeviceId and stays null until that runs, so the Frotalog export gets null if
     * phone-state permission was never granted.
     */
    private String deviceId;
    /**
     * Request codes that onRequestPermissionsResult uses to tell the phone-state request from the
     * storage request made by the share button.
     */
    private static final int REQUEST_TELEPHONY_SERVICE = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    private static final String TAG = "TravelDetails";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_details);

        setupWidgets();
        setupEvents();

        // A restored Parcelable travel avoids a second DAO lookup; the views must already be found
        // by setupWidgets before displayData writes to them.
        if (savedInstanceState != null && savedInstanceState.containsKey(TRAVEL)) {
            travel = savedInstanceState.getParcelable(TRAVEL);
        } else {
            loadData(getIntent());
        }
        displayData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With the permission already granted the id is read at once; otherwise it is read later,
        // in onRequestPermissionsResult, once the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            setDeviceId();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_TELEPHONY_SERVICE);
        }

        // When permission is being requested, this logs before setDeviceId has run, so the value
        // shown can be null.
        Log.i("IMEI", "IMEI: " + deviceId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_TELEPHONY_SERVICE) {
            // La solicitud de permisos fue cancelada, por lo que el array esta vacio.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setDeviceId();
            } else { // Volver a pedir permisos o mostrar algún mensaje al usuario.
                // The dialog cannot be dismissed by tapping outside, so the user must pick an
                // option; the negative button has no listener and only closes it.
                new AlertDialog.Builder(this).setCancelable(false).setNegativeButton(R.string.permission_not_ok, null).setPositiveButton(R
                        .string.permission_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Volver a pedir permisos.
                        ActivityCompat.requestPermissions(TravelDetails.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                                REQUEST_TELEPHONY_SERVICE);
                    }
                }).setMessage(R.string.permission_telephony).create().show();
            }
        } else if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // A grant from the share button's request continues straight into the share, so the
            // user does not tap again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doShare();
            } else {
                new AlertDialog.Builder(this).setCancelable(false).setNegativeButton(R.string.permission_not_ok, null).setPositiveButton(R
                        .string.permission_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Volver a pedir permisos.
                        ActivityCompat.requestPermissions(TravelDetails.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                }).setMessage(R.string.permission_write_storage).create().show();

            }
        }
    }

    /**
     * From Android Q on, ANDROID_ID is used. Before Q, the telephony device id is used, falling
     * back to ANDROID_ID when it is null.
     */
    public void setDeviceId() {

        // Si la versión del SDK es Q, el IMEI ya no es accesible
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            // Para correr en versiones anteriores a Android Q
            TelephonyManager telephonyManager = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager.getDeviceId() != null) {
                this.deviceId = telephonyManager.getDeviceId();
            } else {
                this.deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps any rename made in this session across recreation, since onCreate prefers the
        // saved travel over reloading by id.
        outState.putParcelable(TRAVEL, travel);
    }

    @Override
    protected void setupWidgets() {
        super.setupWidgets();

        btnChart = findViewById(R.id.btnChart);
        btnExport = findViewById(R.id.btnExport);
        btnShare = findViewById(R.id.btnShare);
        btnMap = findViewById(R.id.btnMap);
        btnRename = findViewById(R.id.btnRename);
        btnRemove = findViewById(R.id.btnRemove);
        txtDistance = findViewById(R.id.txtDistance);
        txtAverageSpeed = findViewById(R.id.txtAverageSpeed);
        txtMaxSpeed = findViewById(R.id.txtMaximumSpeed);
        timerStoppedTime = findViewById(R.id.timerStoppedTime);
        timerTravelTime = findViewById(R.id.timerTravelTime);
        timerTotalTime = findViewById(R.id.timerTotalTime);
        buttonsContainer = findViewById(R.id.buttonsContainer);
    }

    private void loadData(Intent intent) {
        // A missing extra yields id 0, which is passed to the DAO as is.
        Long travelId = intent.getLongExtra(Constants.TRAVEL_ID_EXTRA, 0);
        travel = TravelDAO.getInstance().get(travelId);
    }

    /**
     * Fills every view from the travel's fields; it is also called after a rename so the action
     * bar title shows the new name.
     */
    private void displayData() {
        getActionBar().setTitle(travel.name);
        txtAverageSpeed.setText(Strings.formatSpeedAsString(this, travel.averageSpeed));
        txtDistance.setText(Strings.formatDistanceAsString(this, travel.travelDistance));
        txtMaxSpeed.setText(Strings.formatSpeedAsString(this, travel.maximumSpeed));
        timerStoppedTime.setValue(travel.stoppedTime);
        timerTotalTime.setValue(travel.totalTime);
        timerTravelTime.setValue(travel.travelTime);
    }

    private void remove() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.travelDetails_remove_message)).
                setPositiveButton(getString(R.string.travelDetails_remove_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After deletion the activity goes back; TravelListActivity rebuilds its
                        // list in onResume, so the removed travel no longer appears.
                        TravelDAO.getInstance().delete(travel);
                        onBackPressed();
                    }
                }).
                setNegativeButton(getString(R.string.travelDetails_remove_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    private void rename() {
        final EditText input = new EditText(this);

        // The length filter makes the dialog's field accept at most 20 characters.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(20); // specifying maximum no. of characters user can enter as input
        input.setFilters(filterArray);

        new AlertDialog.Builder(this).setTitle(getString(R.string.travelDetails_rename_title)).setMessage(getString(R.string
                .travelDetails_rename_message)).setView(input).setPositiveButton(getString(R.string.travelDetails_rename_ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable value = input.getText();
                        // Renaming changes the in-memory travel, saves it through the DAO, then
                        // refreshes the screen.
                        travel.name = value.toString();
                        TravelDAO.getInstance().save(travel);
                        displayData();
                    }
                }).setNegativeButton(getString(R.string.travelDetails_rename_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // This menu is opened by the export button, whose listener registers the view and opens
        // the menu on each click.
        menu.setHeaderTitle(getResources().getString(R.string.exportMenuTitle));
        getMenuInflater().inflate(R.menu.export_travel, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.travel_details, menu);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The email items set this flag and then fall through into the matching document case. For
        // example, kmlFormatEmail builds a KmlExporter with shouldSend true, while
        // kmlFormatDocument builds it with false.
        Boolean shouldSend = false;

        switch (item.getItemId()) {
            case R.id.kmlFormatEmail:
                shouldSend = true;
            case R.id.kmlFormatDocument: {
                Log.i(TAG, "Exporting in KML format");
                Exporter exporter = new KmlExporter(this);
                export(exporter, shouldSend);

                return true;
            }
            case R.id.gpxFormatEmail:
                shouldSend = true;
            case R.id.gpxFormatDocument: {
                Log.i(TAG, "Exporting in GPX format");
                Exporter exporter = new GpxExporter(this);
                export(exporter, shouldSend);

                return true;
            }

            case R.id.csvFormatEmail:
                shouldSend = true;
            case R.id.csvFormatDocument: {
                Log.i(TAG, "Exporting in CSV format");
                Exporter exporter = new CsvExporter(this);
                export(exporter, shouldSend);

                return true;
            }
            // Unlike the other formats, this export runs directly on the UI thread with the
            // current deviceId and returns false.
            case R.id.formatFrotalog: {
                Log.i(TAG, "Exporting to Frotalog");
                FrotalogExporter frotalogExporter = new FrotalogExporter();
                frotalogExporter.exportTravel(travel, this, deviceId);
                return false;
            }
        }

        return false;
    }

    /**
     * Runs on the AsyncTask's background thread; the exporter writes the travel to a file, which
     * is emailed only when shouldSend is true.
     */
    private void doExport(Exporter exporter, Boolean shouldSend) {
        File file = exporter.exportTravel(travel);

        Log.d(TAG, "File exported: " + file.getAbsolutePath());

        if (shouldSend) {
            Email.sendEmail(this, file);
        }
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground runs the export, and
     * onPostExecute dismisses the dialog once the export returns.
     */
    private void export(final Exporter exporter, final Boolean shouldSend) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // The dialog is kept in a field so onPostExecute can dismiss it. A later export or
                // share overwrites the same field.
                progressDialog = ProgressDialog.show(TravelDetails.this, getString(R.string.exportDialogTitle), getString(R
                        .string.exportDialogMessage), true);
            }

            @Override
            protected void onPostExecute(Void result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                doExport(exporter, shouldSend);
                return null;
            }
        }.execute();
    }

    private void setupEvents() {
        btnChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TravelDetails.this, TravelChart.class);
                intent.putExtra(Constants.TRAVEL_ID_EXTRA, travel.getId());
                TravelDetails.this.startActivity(intent);
            }
        });
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registering on every click is needed so openContextMenu has a menu to show for
                // this view.
                TravelDetails.this.registerForContextMenu(v);
                TravelDetails.this.openContextMenu(v);
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Storage permission is checked because the share saves image files; if it is
                // missing, doShare runs from onRequestPermissionsResult after a grant.
                if (ActivityCompat.checkSelfPermission(TravelDetails.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    doShare();
                } else {
                    ActivityCompat.requestPermissions(TravelDetails.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_EXTERNAL_STORAGE);
                }

            }          
        });
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TravelMap.openForVisualization(TravelDetails.this.travel, TravelDetails.this);
            }
        });
        btnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rename();
            }
        });
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
    }


    /**
     * Everything here runs on the UI thread in one call, so the progress dialog is shown and
     * dismissed within the same pass.
     */
    private void doShare() {
        progressDialog = ProgressDialog.show(TravelDetails.this, "Aguarde",
                "Dados para exportação sendo gerados.", true);

        LinearLayout fieldsContainer = findViewById(R.id.fieldsContainer);
        // Enabling and building the drawing cache makes getDrawingCache return the container as it
        // is currently drawn.
        fieldsContainer.setDrawingCacheEnabled(true);
        fieldsContainer.buildDrawingCache();
        Bitmap bm = fieldsContainer.getDrawingCache();

        // The bitmap is saved under the "travelDetails" name, and the returned File is later given
        // to TravelMap to be shared with the map image.
        File screeshotFile = FileSystem.saveBitmap(travel, bm, "travelDetails");
        Log.d(TAG, "Screenshot partition size: " + screeshotFile.getTotalSpace());
        // TravelMap stores the screenshot in its static field and starts itself in share mode,
        // which snapshots the map and shares both images.
        TravelMap.openForShare(TravelDetails.this.travel, screeshotFile, TravelDetails.this);

        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
