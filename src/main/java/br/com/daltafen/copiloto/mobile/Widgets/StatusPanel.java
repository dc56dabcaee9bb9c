/*
 * Shows the state of the current travel in one compound view: a GPS LED, a status text, a
 * start/pause button, a stop button and a Timer. The constructor inflates the layout, finds the
 * child views, wires the buttons, registers receivers for GPS-status and travel-changed
 * broadcasts, gets the facades and telephony objects, then paints the initial state. The
 * start/pause button steps the travel through TravelFacade and refreshes the icon, status and
 * SMS/call listening. The stop button opens a context menu whose items stop the travel and then
 * save or delete it. Detaching from the window unregisters the receivers and stops call-state
 * listening.
 */
package br.com.daltafen.copiloto.mobile.Widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.TravelDAO;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.GpsStatusFacade;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;
import br.com.daltafen.copiloto.mobile.Listeners.TelephoneListener;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Receivers.SMSReceiver;
import br.com.daltafen.copiloto.mobile.Utils.Android;
import br.com.daltafen.copiloto.mobile.Utils.CheckBoxActive;
import br.com.daltafen.copiloto.mobile.Utils.Strings;

public class StatusPanel extends LinearLayout {
	/**
	 * Receives the travel state a start/pause click moved to; see btnStartPauseClick for how that
	 * state is chosen.
	 */
	public interface OnBtnStartPauseClick {
		public void onClick(int travelState);
	}
	
	public interface OnBtnStopClick {
		public void onClick();
	}

	private static final String TAG = "StatusPanel";

	private View root;
	private Context context;
	private GpsStatusFacade gpsStatusFacade;
	private TravelFacade travelFacade;
	private ImageView imgLed;
	private TextView txtStatus;

	private GpsStatusChangeReceiver gpsStatusChangeReceiver;
	private CurrentTravelChangeReceiver currentTravelChangeReceiver;

	private ImageButton btnStartPause;
	private ImageButton btnStop;
	private Timer timer;
	private IntentFilter filterSmsReceiver = null;
	private BroadcastReceiver smsReceiver = null;
	/**
	 * True only while smsReceiver is registered by this panel; it is checked before each
	 * unregister because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean smsReceiverRegistered = false;
	private TelephonyManager telephonyManager = null;
	private TelephoneListener telephoneListener = null;

	private OnBtnStartPauseClick onBtnStartPauseClick;
	private OnBtnStopClick onBtnStopClick;

	public StatusPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		this.context = context;
		root = Android.inflateLayout(context, this, R.layout.widget_status_panel);
		setupWidgets();
		setupEvents();

		gpsStatusChangeReceiver = new GpsStatusChangeReceiver();
		currentTravelChangeReceiver = new CurrentTravelChangeReceiver();
		// Both receivers are registered on the context given to the constructor and are
		// unregistered in onDetachedFromWindow.
		this.context.registerReceiver(gpsStatusChangeReceiver, new IntentFilter(Constants.GPS_STATUS_CHANGED_BROADCAST_ACTION));
		this.context.registerReceiver(currentTravelChangeReceiver, new IntentFilter(Constants.TRAVEL_CHANGED_BROADCAST_ACTION));

		// The facades, the SMS filter and receiver, and the telephony objects must all be set
		// before updateStatus and updateEventCallMessage below, which use them.
		if (this.gpsStatusFacade == null) {
			this.gpsStatusFacade = GpsStatusFacade.getInstance(this.context);
		}

		if (this.travelFacade == null) {
			this.travelFacade = TravelFacade.getInstance(this.context);
		}
		if (filterSmsReceiver == null) {
			this.filterSmsReceiver = new IntentFilter();
			this.filterSmsReceiver.addAction("android.provider.Telephony.SMS_RECEIVED");
		}
		if (smsReceiver == null) {
			this.smsReceiver = new SMSReceiver();
		}
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (telephoneListener == null){
			telephoneListener = new TelephoneListener(context);
		}

		// Fill the status text, LED and stop-button visibility from the current state before the
		// first broadcast arrives. A travel already running is listened for by this new panel.
		updateStatus();
		updateEventCallMessage();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "OnDetachedFromWindow");

		// Each receiver field is nulled after unregistering so that a second detach does not
		// unregister it again.
		if (gpsStatusChangeReceiver != null) {
			context.unregisterReceiver(gpsStatusChangeReceiver);
			gpsStatusChangeReceiver = null;
		}

		if (currentTravelChangeReceiver != null) {
			context.unregisterReceiver(currentTravelChangeReceiver);
			currentTravelChangeReceiver = null;
		}

		if (smsReceiverRegistered) {
			context.unregisterReceiver(smsReceiver);
			smsReceiverRegistered = false;
		}
		// LISTEN_NONE stops call-state callbacks to telephoneListener whatever state the travel is
		// in.
		telephonyManager.listen(telephoneListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		// Requires the panel to be hosted in an Activity; the cast fails otherwise.
		MenuInflater inflater = ((Activity)this.getContext()).getMenuInflater();
		menu.setHeaderTitle("");
		// Clearing drops any items already added to the menu, so only the entries from
		// R.menu.strop_travel remain.
		menu.clear();
		inflater.inflate(R.menu.strop_travel, menu);
		// Captured when the menu is built, so both items act on the travel as it was when the menu
		// opened, even after stopTravel runs.
		final Travel currentTravel = this.travelFacade.getCurrentTravel();
		
		// Item 0 saves the captured travel through TravelDAO and item 1 deletes it, by their
		// position in the inflated menu resource.
		MenuItem saveTravel = menu.getItem(0);
		saveTravel.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				travelFacade.stopTravel();
				if (currentTravel != null) {
					TravelDAO.getInstance().save(currentTravel);
				}
				updateStatus();
				// Returning false leaves the click unconsumed, so normal menu handling still runs.
				return false;
			}
		});

		MenuItem cleanTravel = menu.getItem(1);
		cleanTravel.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				travelFacade.stopTravel();
				TravelDAO.getInstance().delete(currentTravel);
				updateStatus();
				// The deleted travel's time is cleared from the display by setting the timer to
				// zero.
				timer.setValue(0L);
				return false;
			}
		});
	}

	private void setupWidgets() {
		timer = root.findViewById(R.id.timer);
		btnStartPause = root.findViewById(R.id.btnStartPause);
		btnStop = root.findViewById(R.id.btnStop);
		txtStatus = root.findViewById(R.id.txtGpsStatus);
		imgLed = root.findViewById(R.id.imgLed);
	}

	/**
	 * Any active travel is stopped before a new one is started under a name from
	 * Strings.createTravelName.
	 */
	private void startNewTravel() {
		if (travelFacade.hasActiveTravel()) {
			travelFacade.stopTravel();
		}
		travelFacade.startTravel(Strings.createTravelName());
	}

	/**
	 * Maps the current state to the next one. No travel or STOPPED starts a new travel and returns
	 * STARTED, STARTED pauses and returns PAUSED, and PAUSED resumes and returns STARTED. Any
	 * other state changes nothing and returns STOPPED. The icon, status and SMS/call listening are
	 * then refreshed from the facade.
	 */
	private int btnStartPauseClick() {
		Travel currentTravel = travelFacade.getCurrentTravel();
		int travelState = Travel.STOPPED;

		if (currentTravel == null || currentTravel.state == Travel.STOPPED) {
			travelState = Travel.STARTED;
			startNewTravel();
		} else if (currentTravel.state == Travel.STARTED) {
			travelFacade.pauseTravel();
			travelState = Travel.PAUSED;
		} else if (currentTravel.state == Travel.PAUSED) {
			travelState = Travel.STARTED;
			travelFacade.resumeTravel();
		}

		updateButtonText();
		updateStatus();
		updateEventCallMessage();
		return travelState;

	}

	private void updateButtonText() {
		if (travelFacade != null) {
			// The play icon shows whenever no travel is running (none, stopped or paused) and the
			// pause icon only while started; any other state leaves the icon unchanged.
			if (travelFacade.getCurrentTravel() == null || travelFacade.getCurrentTravel().state == Travel.STOPPED || travelFacade.getCurrentTravel().state == Travel.PAUSED) {
				btnStartPause.setImageResource(R.drawable.play);
			} else if (travelFacade.getCurrentTravel().state == Travel.STARTED) {
				btnStartPause.setImageResource(R.drawable.pause);
			}
		}
	}

	private void setupEvents() {
		btnStartPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The panel's own handling runs first, so the external callback sees the already
				// updated travel.
				int travelState = btnStartPauseClick();
				if (onBtnStartPauseClick != null) {
					onBtnStartPauseClick.onClick(travelState);
				}
			}
		});

		btnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Activity act = (Activity)getContext();
				// Opening the context menu on the button reaches this panel's onCreateContextMenu
				// through the view's parent chain. The stop callback then fires as the menu opens,
				// before either item is chosen.
				act.registerForContextMenu(v);
				act.openContextMenu(v);
				if (onBtnStopClick != null) {
					onBtnStopClick.onClick();	
				}
			}
		});
	}

	public void setOnBtnStartPauseClick(OnBtnStartPauseClick evento) {
		this.onBtnStartPauseClick = evento;

	}

	public void setOnBtnStopClick(OnBtnStopClick evento) {
		this.onBtnStopClick = evento;
	}

	public Timer getTimer() {
		return timer;
	}

	private Drawable getLedDrawable() {
		// Only LocationProvider.AVAILABLE lights the LED; out-of-service and
		// temporarily-unavailable both show it off.
		if (gpsStatusFacade.getStatus().intValue() == LocationProvider.AVAILABLE) {
			return (context.getResources().getDrawable(R.drawable.top_location_led_on));
		}
		return (context.getResources().getDrawable(R.drawable.top_location_led_off));
	}

	private void updateStatus() {
		txtStatus.setText(travelFacade.getStatusString());
		imgLed.setImageDrawable(getLedDrawable());
		Travel currentTravel = travelFacade.getCurrentTravel();
		// The stop button is shown only while the travel is paused, so a running travel must be
		// paused before it can be stopped.
		if (currentTravel != null && currentTravel.state == Travel.PAUSED) {
			btnStop.setVisibility(View.VISIBLE);
		} else {
			btnStop.setVisibility(View.GONE);
		}
	}

	/**
	 * The timer shows the current travel's totalTime, or zeros when there is no travel.
	 */
	private void updateTimer() {
		if (travelFacade == null) {
			return;
		}

		Travel currentTravel = travelFacade.getCurrentTravel();
		if (currentTravel != null) {
			getTimer().setValue(currentTravel.totalTime);
		} else {
			getTimer().setValue(0L);
		}
	}

	// Listens for SMS and calls only while a travel is running
	private void updateEventCallMessage() {
		// When the setting reads DISABLED, listening is left as it is.
		if (travelFacade == null || CheckBoxActive.getActivate(context) == CheckBoxActive.DISABLED) {
			return;
		} else if (travelFacade.getCurrentTravel() == null || travelFacade.getCurrentTravel().state == Travel.STOPPED || travelFacade.getCurrentTravel().state == Travel.PAUSED) {
			// Only a receiver this panel registered is unregistered.
			if (smsReceiverRegistered) {
				context.unregisterReceiver(smsReceiver);
				smsReceiverRegistered = false;
			}
			telephonyManager.listen(telephoneListener,PhoneStateListener.LISTEN_NONE);

		} else if (travelFacade.getCurrentTravel().state == Travel.STARTED) {
			// Listens for SMS_RECEIVED broadcasts through SMSReceiver and for call-state changes
			// through telephoneListener.
			context.registerReceiver(smsReceiver, filterSmsReceiver);
			smsReceiverRegistered = true;
			telephonyManager.listen(telephoneListener,PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * A GPS status broadcast refreshes the status text, the LED and the stop-button visibility.
	 */
	private class GpsStatusChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateStatus();
		}
	}

	/**
	 * A travel-changed broadcast refreshes the timer digits and the start/pause icon, but not the
	 * status text.
	 */
	private class CurrentTravelChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTimer();
			updateButtonText();
		}
	}
}
