/*
 * Shows a travel's route on CopilotoCustomMapFragment, in visualization mode or in share mode, as
 * chosen by intent extras. In share mode it waits until the map has loaded, then saves a snapshot.
 * It shares that snapshot together with the screenshot left by openForShare in a static field, and
 * then goes back. Route data is loaded into the fragment on each global layout of its view. A
 * toggle button cycles the map type.
 */
package br.com.daltafen.copiloto.mobile.Activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.TravelDAO;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Map.CopilotoCustomMapFragment;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Email;
import br.com.daltafen.copiloto.mobile.Utils.FileSystem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.File;

public class TravelMap extends BaseActivity {
    private CopilotoCustomMapFragment mapFragment;

    public static final String TRAVEL = "br.com.daltafen.copilotomobile.Activities" +
            ".TravelMap.TRAVEL";

    private Travel travel;
    private Boolean share_map;

    private ImageButton mapStyleToggle;

    private Integer currentMapStyle;

    private ProgressDialog progressDialog;

    /**
     * A static handoff slot: openForShare writes it before starting the activity and shareMap
     * reads it, so only one pending screenshot can be held.
     */
    public static File screenShotToShare;

    public static void openForVisualization(Travel travel, Context context) {
        Intent intent = new Intent(context, TravelMap.class);
        intent.putExtra(Constants.TRAVEL_ID_EXTRA, travel.getId());
        intent.putExtra(Constants.SHARE_MAP_EXTRA, false);

        context.startActivity(intent);
    }

    public static void openForShare(Travel travel, File screenShot, Context context) {
        Intent intent = new Intent(context, TravelMap.class);
        intent.putExtra(Constants.TRAVEL_ID_EXTRA, travel.getId());
        intent.putExtra(Constants.SHARE_MAP_EXTRA, true);
        intent.putExtra(Constants.SHARE_TRAVEL_DETAILS, true);

        // The screenshot is stored before startActivity so it is already set when the new activity
        // reaches shareMap.
        screenShotToShare = screenShot;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel_map);
        mapFragment = (CopilotoCustomMapFragment) getFragmentManager().findFragmentById(R.id.mapFragment);

        if (savedInstanceState != null && savedInstanceState.containsKey(TRAVEL)) {
            travel = savedInstanceState.getParcelable(TRAVEL);
        } else {
            loadData(getIntent());

            // share_map is read from the intent in loadData, which runs only on this branch; the
            // share begins only once the map is ready and its tiles have loaded, so the snapshot
            // shows the drawn route.
            if (share_map) {

                progressDialog =
                        ProgressDialog.show(this, "",
                                getString(R.string.travelDetails_share_drawing, true));

                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                shareMap();
                            }
                        });
                    }
                });
            }
        }

        // Global layout fires on every layout pass of the fragment's view, so displayMapData can
        // load the travel into the map more than once.
        mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                displayMapData();
            }
        });


        if (travel != null && travel.name != null)
            getActionBar().setTitle(travel.name);

        setupWidgets();
        setupEvents();

    }

    @Override
    protected void setupWidgets() {
        super.setupWidgets();

        // The map starts in normal style, which the toggle's cycle begins from.
        currentMapStyle = GoogleMap.MAP_TYPE_NORMAL;
        mapStyleToggle = findViewById(R.id.mapStyleToggle);
    }

    private void setupEvents() {
        mapStyleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles normal to satellite to hybrid and back to normal; any other value also
                // resets to normal.
                if (currentMapStyle == GoogleMap.MAP_TYPE_NORMAL) {
                    currentMapStyle = GoogleMap.MAP_TYPE_SATELLITE;
                } else if (currentMapStyle == GoogleMap.MAP_TYPE_SATELLITE) {
                    currentMapStyle = GoogleMap.MAP_TYPE_HYBRID;
                } else {
                    currentMapStyle = GoogleMap.MAP_TYPE_NORMAL;
                }

                // The new type is applied through getMapAsync, which supplies the GoogleMap
                // instance.
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.setMapType(currentMapStyle);
                    }
                });
            }
        });
    }


    private void shareMap() {

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        // The snapshot is saved under the "map" name, and both files are converted
                        // to content URIs before being passed to Email.shareImage.
                        File mapFile = FileSystem.saveBitmap(travel, bitmap, "map");
                        Email.shareImage(TravelMap.this, getImageContentUri(mapFile),
                                getImageContentUri(screenShotToShare));
                        // Closing the map returns to TravelDetails once the share has been handed
                        // off, with the drawing dialog closed first.
                        progressDialog.dismiss();
                        onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * Looks up the image in MediaStore by its file path and builds a content URI from the row's
     * _ID. If no row matches and the file exists, it inserts a row with that path and returns the
     * new URI. If the file does not exist it returns null. The cursor is closed in the finally
     * block on every path.
     */
    private Uri getImageContentUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    return getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void loadData(Intent intent) {
        Long travelId = intent.getLongExtra(Constants.TRAVEL_ID_EXTRA, 0);
        travel = TravelDAO.getInstance().get(travelId);

        // A missing extra means visualization mode.
        share_map = intent.getBooleanExtra(Constants.SHARE_MAP_EXTRA, false);
    }

    private void displayMapData() {
        // Skips loading when the DAO returned no travel.
        if (travel != null) {
            mapFragment.loadDataIntoMap(travel);
        }
    }

}
