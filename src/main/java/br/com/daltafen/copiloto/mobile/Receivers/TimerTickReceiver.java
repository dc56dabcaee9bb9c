/*
 * Handles the periodic tick broadcasts: each tick's timestamp is handed to the travel facade so it
 * can advance its timers, but only while a travel is active. The facades are fetched lazily from
 * the first context received and kept on this receiver instance.
 */
package br.com.daltafen.copiloto.mobile.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.Facades.PositionFacade;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;

public class TimerTickReceiver extends BroadcastReceiver {
    private static final String TAG = TimerTickReceiver.class.getSimpleName();
    private TravelFacade travelFacade;
    private PositionFacade positionFacade;

    public void onReceive(Context context, Intent intent) {
        if (travelFacade == null) {
            travelFacade = TravelFacade.getInstance(context);
        }
        if (positionFacade == null) {
            positionFacade = PositionFacade.getInstance(context);
        }

        // A tick sent without this extra yields a timestamp of 0.
        Long timestamp = intent.getLongExtra(Constants.TIMESTAMP_EXTRA, 0);

        if (travelFacade.hasActiveTravel()) {
            travelFacade.updateTimers(timestamp);
        }
    }

}
