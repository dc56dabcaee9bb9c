/*
 * Shows statistics over all travels: average and maximum speed, total distance, total, stopped and
 * travel times, and the number of travels. loadData computes each value once per view creation and
 * stores it in fields, and onResume copies those fields into the widgets. Because the instance is
 * retained, the fields persist, but they are recomputed whenever the view is rebuilt. onResume
 * depends on loadData having run first, since it calls toString on travelCount.
 */
package br.com.daltafen.copiloto.mobile.Activities.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.DataAccessObjects.TravelDAO;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Statistics.AverageSpeed;
import br.com.daltafen.copiloto.mobile.Statistics.MaxSpeed;
import br.com.daltafen.copiloto.mobile.Statistics.TotalTime;
import br.com.daltafen.copiloto.mobile.Statistics.TravelDistance;
import br.com.daltafen.copiloto.mobile.Utils.Strings;
import br.com.daltafen.copiloto.mobile.Widgets.Timer;

public class GeneralStatisticsFragment extends Fragment {

    private View rootView;

    private TextView txtDistance;
    private TextView txtMaximumSpeed;
    private TextView txtAverageSpeed;
    private TextView txtTravelCount;
    private Timer timerStoppedTime;
    private Timer timerTravelTime;
    private Timer timerTotalTime;

    /**
     * Results cached by loadData. They are boxed types, and onResume passes them to the formatters
     * and timers as they stand.
     */
    private Double averageSpeed;
    private Float maximumSpeed;
    private Float totalDistance;
    private Long totalTime;
    private Long totalStoppedTime;
    private Long totalTravelTime;
    private Integer travelCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_general_statistics, container, false);

        setupWidgets();
        setupEvents();

        setRetainInstance(true);

        loadData();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Speeds and distance go through the same Strings formatters as the current-travel screen,
        // so all screens show the same units.
        txtAverageSpeed.setText(Strings.formatSpeedAsString(getActivity(), averageSpeed));
        txtDistance.setText(Strings.formatDistanceAsString(getActivity(), totalDistance));
        txtMaximumSpeed.setText(Strings.formatSpeedAsString(getActivity(), maximumSpeed));

        timerTravelTime.setValue(totalTravelTime);
        timerStoppedTime.setValue(totalStoppedTime);
        timerTotalTime.setValue(totalTime);

        txtTravelCount.setText(travelCount.toString());



    }

    private void setupWidgets()
    {
        txtDistance = rootView.findViewById(R.id.txtDistance);
        txtMaximumSpeed = rootView.findViewById(R.id.txtMaximumSpeed);
        txtAverageSpeed = rootView.findViewById(R.id.txtAverageSpeed);
        txtTravelCount = rootView.findViewById(R.id.txtTravelCount);
        timerStoppedTime = rootView.findViewById(R.id.timerStoppedTime);
        timerTravelTime = rootView.findViewById(R.id.timerTravelTime);
        timerTotalTime = rootView.findViewById(R.id.timerTotalTime);
    }

    /**
     * Each statistic comes from its own helper, called with the activity as context. The travel
     * count comes from the TravelDAO singleton.
     */
    private void loadData()
    {
        averageSpeed = AverageSpeed.calculate(getActivity());
        totalDistance = TravelDistance.calculate(getActivity());
        maximumSpeed = MaxSpeed.calculate(getActivity());
        totalTime = TotalTime.calculateTotalTime(getActivity());
        totalStoppedTime = TotalTime.calculateTotalStoppedTime(getActivity());
        totalTravelTime = TotalTime.calculateTotalTravelTime(getActivity());
        travelCount = TravelDAO.getInstance().count();


    }

    private void setupEvents()
    {

    }

}
