/*
 * Shows a map that follows new positions, along with current speed and a compass. The fragment
 * forwards its lifecycle to the map view: onCreate in onCreateView, then onResume, onPause,
 * onLowMemory, onSaveInstanceState, and onDestroy in onDestroyView. The position receiver is
 * registered in onResume and removed in onPause, so the map and labels update only while the
 * fragment is resumed. The chosen map type lives in currentMapStyle and is applied through
 * getMapAsync, both when toggled and on each resume.
 */
package br.com.daltafen.copiloto.mobile.Activities.Fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Facades.PositionFacade;
import br.com.daltafen.copiloto.mobile.Map.CopilotoCustomMapView;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Fonts;
import br.com.daltafen.copiloto.mobile.Utils.Strings;
import br.com.daltafen.copiloto.mobile.Widgets.Compass;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class MapFragment extends Fragment {

    private TextView txtCurrentSpeed;
    private CopilotoCustomMapView mapView;
    private ImageButton mapStyleToggle;

    private View rootView;
    private Compass compass;
    private LinearLayout mainContainer;
    private PositionFacade positionFacade;
    /**
     * Holds a GoogleMap.MAP_TYPE constant. setupWidgets sets it to normal each time the view is
     * built, so a rebuilt view starts in normal style.
     */
    private Integer currentMapStyle;
    private NewPositionReceiver newPositionReceiver;
    private RadioButton radioMap;
    private RadioButton radioHybrid;
    private RadioButton radioSatellite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map,container,false);

        setRetainInstance(true);

        setupWidgets();
        setupEvents();

        positionFacade = PositionFacade.getInstance(getActivity());
        Position lastPosition;
        // The saved state is forwarded to the map view's onCreate before it is asked for its map
        // or updated.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.getUiSettings().setZoomControlsEnabled(false);
            }
        });
        // Centers the map on the last stored position, if there is one, so it does not start blank
        // while waiting for a broadcast.
        if((lastPosition = positionFacade.getLastPostion()) != null)
        {
            mapView.updateMap(lastPosition);
        }

        return rootView;
    }

    private void setupWidgets()
    {
        mainContainer = rootView.findViewById(R.id.mapMainContainer);
        mapView = rootView.findViewById(R.id.mapView);
        txtCurrentSpeed = rootView.findViewById(R.id.txtCurrentSpeed);
        mapStyleToggle = rootView.findViewById(R.id.mapStyleToggle);

        currentMapStyle = GoogleMap.MAP_TYPE_NORMAL;


        txtCurrentSpeed.setTypeface(Fonts.getTextBoxFont(getActivity()));

        compass = rootView.findViewById(R.id.compass);
    }

    private void setupEvents()
    {


        // Cycles normal -> satellite -> hybrid -> normal
        mapStyleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Integer field is unboxed for the comparison against the int constants. For
                // example, satellite moves to hybrid and hybrid moves to normal.
                if(currentMapStyle == GoogleMap.MAP_TYPE_NORMAL)
                {
                    currentMapStyle = GoogleMap.MAP_TYPE_SATELLITE;
                }else if(currentMapStyle == GoogleMap.MAP_TYPE_SATELLITE)
                {
                    currentMapStyle = GoogleMap.MAP_TYPE_HYBRID;
                }else {
                    currentMapStyle = GoogleMap.MAP_TYPE_NORMAL;
                }

                // The type is applied inside the callback because the map may not be ready yet.
                // The callback reads the field when it runs.
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.setMapType(currentMapStyle);
                    }
                });

            }
        });





    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    // The map view goes with the fragment's view: a retained fragment is not destroyed when its
    // activity is recreated.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check and the reset to null keep a later onPause from unregistering a receiver
        // that was already removed.
        if(newPositionReceiver != null)
        {
            getActivity().unregisterReceiver(newPositionReceiver);
            newPositionReceiver = null;
        }
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver is registered on each resume. It listens only for newly added
        // positions, not for changed ones.
        newPositionReceiver = new NewPositionReceiver();
        getActivity().registerReceiver(newPositionReceiver,
                new IntentFilter(Constants.NEW_POSITION_ADDED_BROADCAST_ACTION));
        mapView.onResume();
        // The map data is reloaded on each resume, so positions added while paused show up.
        mapView.loadDataIntoMap(true,false);

        // Normal and satellite keep their value, any other non-null value becomes hybrid, and null
        // becomes normal.
        if(currentMapStyle != null)
        {
            if(currentMapStyle == GoogleMap.MAP_TYPE_NORMAL)
            {
                currentMapStyle = GoogleMap.MAP_TYPE_NORMAL;
            }else if(currentMapStyle == GoogleMap.MAP_TYPE_SATELLITE)
            {
                currentMapStyle = GoogleMap.MAP_TYPE_SATELLITE;
            }else {
                currentMapStyle = GoogleMap.MAP_TYPE_HYBRID;
            }
        }else {
            currentMapStyle = GoogleMap.MAP_TYPE_NORMAL;
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMapType(currentMapStyle);
            }
        });

    }

    /**
     * Each new position updates the speed label, the compass and the map.
     */
    private class NewPositionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Position lastKnownPosition =
                    intent.getParcelableExtra(Constants.POSITION_EXTRA);

            updatePositionData(lastKnownPosition);
            mapView.updateMap(lastKnownPosition);

        }
    }

    /**
     * Speed is formatted with the shared Strings helper, and the bearing is passed straight to the
     * compass angle.
     */
    private void updatePositionData (Position position)
    {
        txtCurrentSpeed.setText(Strings.formatSpeedAsString(getActivity(), position.speed));
        compass.setAngle(position.bearing);
    }


}
