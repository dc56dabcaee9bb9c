/*
 * Shows a summary of the current travel and lets the user stop it. onCreateView copies distance,
 * speeds and times from the current travel into fields. onResume then writes each non-null field
 * into its label or timer, so the display shows the travel as it was when the view was created.
 * The stop button stops the travel through the facade and passes the travel read just before to
 * the registered listener, if there is one.
 */
package br.com.daltafen.copiloto.mobile.Activities.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Strings;
import br.com.daltafen.copiloto.mobile.Widgets.Timer;

public class TravelSummaryFragment extends Fragment {

	private final static String TAG = "TravelSummaryFragment";

	private View rootView;
	private TextView txtDistance;
	private TextView txtMaximumSpeed;
	private TextView txtAverageSpeed;
	private Button btnStopTravel;
	private Timer timerStoppedTime;
	private Timer timerTravelTime;
	private Timer timerTotalTimer;

	/**
	 * Values copied from the travel by loadData; they are null until a travel is found and are
	 * kept with the retained instance.
	 */
	private Double averageSpeed;
	private Float totalDistance;
	private Float maximumSpeed;
	private Long totalTime;
	private Long totalStoppedTime;
	private Long totalTravelTime;

	private OnTravelFinishedListener onTravelFinishedListener;

	private TravelFacade travelFacade;

	public TravelSummaryFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_travel_summary,
				container, false);

		// Retaining the instance keeps the copied values across activity recreation, and
		// onCreateView reloads them whenever a current travel exists.
		setRetainInstance(true);

		setupWidgets();
		setupEvents();

		// The facade and the data load need the activity; without one both stay null, the stop
		// button does nothing and onResume leaves the views as inflated.
		if (this.getActivity() != null) {

			travelFacade = TravelFacade.getInstance(getActivity());
			loadData();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each view is written only when its value was loaded, so views whose fields are still
		// null keep the layout's text.
		if(averageSpeed!=null)
			txtAverageSpeed.setText(Strings.formatSpeedAsString(getActivity(), this.averageSpeed));

		if(totalDistance!=null)
			txtDistance.setText(Strings.formatDistanceAsString(getActivity(), totalDistance));

		if(maximumSpeed!=null)
			txtMaximumSpeed.setText(Strings.formatSpeedAsString(getActivity(), maximumSpeed));

		if(totalStoppedTime!=null)
			timerStoppedTime.setValue(totalStoppedTime);

		if(totalTravelTime!=null)
			timerTravelTime.setValue(totalTravelTime);

		if(totalTime!=null)
			timerTotalTimer.setValue(totalTime);

	}

	private void setupWidgets() {

		txtDistance = rootView.findViewById(R.id.txtDistance);
		txtMaximumSpeed = rootView.findViewById(R.id.txtMaximumSpeed);
		txtAverageSpeed = rootView.findViewById(R.id.txtAverageSpeed);
		btnStopTravel = rootView.findViewById(R.id.btnStopTravel);

		timerStoppedTime = rootView.findViewById(R.id.timerStoppedTime);
		timerTravelTime = rootView.findViewById(R.id.timerTravelTime);
		timerTotalTimer = rootView.findViewById(R.id.timerTotalTime);

	}

	private void setupEvents() {

		btnStopTravel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Pressing the button without a current travel does nothing.
				if (travelFacade != null && travelFacade.getCurrentTravel() != null) {

					// stopTravel clears the current travel, so the listener gets the one kept here.
					Travel travel = travelFacade.getCurrentTravel();
					travelFacade.stopTravel();

					if(onTravelFinishedListener!=null)
						onTravelFinishedListener.onTravelFinished(travel);
				}

			}
		});

	}

	private void loadData() {

		if (travelFacade == null) return;

		Travel travel = travelFacade.getCurrentTravel();

		// Without a current travel the fields keep what they held before, which is null on the
		// first load.
		if(travel!=null) {

			averageSpeed = travel.averageSpeed;
			totalDistance = travel.travelDistance;
			maximumSpeed = travel.maximumSpeed;

			totalTime = travel.totalTime;
			totalStoppedTime = travel.stoppedTime;
			totalTravelTime = travel.travelTime;

		}

	}

	/**
	 * Implemented by the host to learn which travel has just ended.
	 */
	public interface OnTravelFinishedListener {
		public void onTravelFinished(Travel travel);
	}

	public OnTravelFinishedListener getOnTravelFinishedListener() {
		return onTravelFinishedListener;
	}

	public void setOnTravelFinishedListener(OnTravelFinishedListener onTravelFinishedListener) {
		this.onTravelFinishedListener = onTravelFinishedListener;
	}

}
