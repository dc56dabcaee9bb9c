/*
 * Shows the live state of the current travel (distance, maximum and average speed, three timers,
 * current speed, altitude, compass bearing and location) and keeps it current from broadcasts.
 * Travel-change broadcasts redraw the totals from TravelFacade. Position broadcasts carry a
 * Position extra that drives speed, altitude, compass and location. Configuration broadcasts
 * redraw the totals and resolve the location again from the last travel position. Receivers
 * registered without a handler run on the main thread, so none can fire before onCreateView
 * returns and both facades are set.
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
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Fonts;
import br.com.daltafen.copiloto.mobile.Utils.Geocoding;
import br.com.daltafen.copiloto.mobile.Utils.Strings;
import br.com.daltafen.copiloto.mobile.Widgets.Compass;
import br.com.daltafen.copiloto.mobile.Widgets.Timer;

public class CurrentTravelFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number in the fragment arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private View rootView;
    private Timer timerStoppedTime;
    private Timer timerTravelTime;
    private Timer timerTotalTime;
    private TextView txtDistance;
    private TextView txtMaximumSpeed;

    private TextView txtAverageSpeed;

    private TextView txtCurrentSpeed;
    private TextView txtLocation;
    private TextView txtAltitude;
    private TextView labelAverageSpeed;
    private TextView labelMaximumSpeed;
    private TextView labelCurrentSpeed;
    private TextView labelLocation;
    private TextView labelAltitude;
    private TextView labelTotalDistance;
    private TextView labelTotalTime;
    private TextView labelStoppedTime;
    private TextView labelTravelTime;
    private Compass compass;
    /**
     * The receivers are kept in fields so that onDestroyView unregisters the same instances that
     * onCreateView registered.
     */
    private NewPostionReceiver newPostionReceiver;
    private TravelChangeReceiver travelChangeReceiver;
    /**
     * Facades are fetched once and then kept, because the retained instance outlives the activity
     * and its view.
     */
    private TravelFacade travelFacade;
    private ConfigurationChangeReceiver configurationChangeReceiver;
    private ConfigurationFacade configurationFacade;

    /**
     * Passing the number through setArguments rather than a field lets it survive when the
     * framework recreates the fragment.
     */
    public static CurrentTravelFragment newInstance(int sectionNumber) {
        CurrentTravelFragment fragment = new CurrentTravelFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_current_travel, container, false);

        // The instance is kept across activity recreation, but onCreateView still runs again for
        // each new activity, so widgets are looked up and receivers registered again each time.
        setRetainInstance(true);

        setupWidgets();
        setupEvents();

        travelChangeReceiver = new TravelChangeReceiver();
        newPostionReceiver = new NewPostionReceiver();
        configurationChangeReceiver = new ConfigurationChangeReceiver();



        //Registrando receivers

        getActivity().registerReceiver(travelChangeReceiver,
                new IntentFilter(Constants.TRAVEL_CHANGED_BROADCAST_ACTION));

        // Both the new-position and the position-changed actions go to the same receiver, so
        // either kind of update ends in updatePositionData.
        getActivity().registerReceiver(newPostionReceiver,
                new IntentFilter(Constants.NEW_POSITION_ADDED_BROADCAST_ACTION));

        getActivity().registerReceiver(newPostionReceiver,
                new IntentFilter(Constants.POSITION_CHANGED_BROADCAST_ACTION));

        getActivity().registerReceiver(configurationChangeReceiver,
                new IntentFilter(Constants.CONFIGURATION_CHANGED_BROADCAST_ACTION));


        // On a retained instance the facade is already set from an earlier view, so it is fetched
        // only on the first creation.
        if(travelFacade == null)
        {
            travelFacade = TravelFacade.getInstance(getActivity());
        }

        if(configurationFacade == null)
        {
            configurationFacade = ConfigurationFacade.getInstance(getActivity());
        }


        return rootView;
    }

    /**
     * Must run before any update method, since they all write to these fields. Only the numeric
     * value fields get the text-box typeface; txtLocation keeps the layout's font.
     */
    private void setupWidgets()
    {
         txtDistance  = rootView.findViewById(R.id.txtDistance);
         txtMaximumSpeed  = rootView.findViewById(R.id.txtMaximumSpeed);
         txtAverageSpeed  = rootView.findViewById(R.id.txtAverageSpeed);
         txtCurrentSpeed = rootView.findViewById(R.id.txtCurrentSpeed);
         txtLocation = rootView.findViewById(R.id.txtLocation);
         txtAltitude = rootView.findViewById(R.id.txtAltitude);

         timerTravelTime = rootView.findViewById(R.id.timerTravelTime);
         timerStoppedTime = rootView.findViewById(R.id.timerStoppedTime);
         timerTotalTime = rootView.findViewById(R.id.timerTotalTime);

         txtDistance.setTypeface(Fonts.getTextBoxFont(getActivity()));
         txtMaximumSpeed.setTypeface(Fonts.getTextBoxFont(getActivity()));
         txtAverageSpeed.setTypeface(Fonts.getTextBoxFont(getActivity()));
         txtCurrentSpeed.setTypeface(Fonts.getTextBoxFont(getActivity()));
         txtAltitude.setTypeface(Fonts.getTextBoxFont(getActivity()));

         labelAltitude = rootView.findViewById(R.id.labelAltitude);
         labelAverageSpeed = rootView.findViewById(R.id.labelAverageSpeed);
         labelCurrentSpeed = rootView.findViewById(R.id.labelCurrentSpeed);
         labelLocation = rootView.findViewById(R.id.labelLocation);
         labelMaximumSpeed = rootView.findViewById(R.id.labelMaximumSpeed);
         labelStoppedTime = rootView.findViewById(R.id.labelStoppedTime);
         labelTravelTime = rootView.findViewById(R.id.labelTravelTime);
         labelTotalDistance = rootView.findViewById(R.id.labelTotalDistance);
         labelTotalTime = rootView.findViewById(R.id.labelTotalTime);

         compass = rootView.findViewById(R.id.compass);
    }

    private void setupEvents()
    {

    }

    /**
     * Used when there is no current travel: the three text totals show the defaultText string and
     * the timers go to 0. Current speed, altitude and location are left as they are.
     */
    private void resetValues()
    {
        String dash = getString(R.string.defaultText);
        txtDistance.setText(dash);
        txtMaximumSpeed.setText(dash);
        txtAverageSpeed.setText(dash);
        timerTotalTime.setValue(0l);
        timerStoppedTime.setValue(0l);
        timerTravelTime.setValue(0l);
    }
    /**
     * Reads the current travel from the facade on every call instead of caching it, so each
     * broadcast shows the latest totals. A null travel means nothing is in progress and the fields
     * are reset.
     */
    private void updateTravelData()
    {
        Travel currentTravel = travelFacade.getCurrentTravel();
        if(currentTravel != null)
        {
            txtDistance.setText(Strings.formatDistanceAsString(getActivity(), currentTravel.travelDistance));
            txtMaximumSpeed.setText(Strings.formatSpeedAsString(getActivity(), currentTravel.maximumSpeed));
            txtAverageSpeed.setText(Strings.formatSpeedAsString(getActivity(), currentTravel.averageSpeed));
            timerTotalTime.setValue(currentTravel.totalTime);
            timerStoppedTime.setValue(currentTravel.stoppedTime);
            timerTravelTime.setValue(currentTravel.travelTime);
        }else {
            resetValues();
        }

    }

    /**
     * Ignores the intent's contents and redraws everything from the facade.
     */
    private class TravelChangeReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateTravelData();
        }
    }

    /**
     * A broadcast without POSITION_EXTRA gives null from getParcelableExtra, which
     * updatePositionData skips.
     */
    private class NewPostionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Position lastKnownPosition =
                    intent.getParcelableExtra(Constants.POSITION_EXTRA);

            updatePositionData(lastKnownPosition);


        }
    }

    /**
     * Picks the location format from the configuration. The coordinates setting shows the position
     * as a DMS string at once. Any other setting starts an asynchronous geocoding lookup, whose
     * callback shows the resolved name or, on failure, the defaultText string.
     */
    private void updateCurrentLocation(Position position)
    {
        if(configurationFacade.getLocationString() == ConfigurationFacade.LOCATION_COORDINATES)
        {
            txtLocation.setText(position.toDmsString());
        }else {
            Geocoding.getLocation(getActivity(), position, new Geocoding.OnLocationListener() {
                @Override
                public void onLocation(Boolean success, String location) {
                    if(success)
                    {
                        txtLocation.setText(location);
                    }else {
                        txtLocation.setText(getString(R.string.defaultText));
                    }
                }
            });
        }
    }

    /**
     * A null position changes nothing on screen. Altitude is converted to float for the distance
     * formatter, so it is shown in the same unit as distances.
     */
    private void updatePositionData (Position position)
    {
        if(position != null)
        {
            txtAltitude.setText(Strings.formatDistanceAsString(getActivity(), position.altitude.floatValue()));
            txtCurrentSpeed.setText(Strings.formatSpeedAsString(getActivity(), position.speed));
            compass.setAngle(position.bearing);
            updateCurrentLocation(position);
        }
    }

    /**
     * After a configuration change the totals are formatted again, and the location is resolved
     * again only when the facade has a last position. Speed and altitude keep their old formatting
     * until the next position broadcast arrives.
     */
    private class ConfigurationChangeReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateTravelData();
            Position lastPosition = travelFacade.getLastTravelPosition();
            if(lastPosition != null)
            {
                updateCurrentLocation(lastPosition);
            }
        }
    }

    /**
     * The receivers were registered on the hosting activity in onCreateView, so they are removed
     * from it with the view, also when the retained fragment outlives the activity. The null
     * checks cover a fragment whose view was never made.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(travelChangeReceiver != null)
        {
            getActivity().unregisterReceiver(travelChangeReceiver);
        }
        if(newPostionReceiver != null)
        {
            getActivity().unregisterReceiver(newPostionReceiver);
        }
        if(configurationChangeReceiver != null)
        {
            getActivity().unregisterReceiver(configurationChangeReceiver);
        }
    }
}
