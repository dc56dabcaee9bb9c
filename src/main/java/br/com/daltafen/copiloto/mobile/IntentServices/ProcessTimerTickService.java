package br.com.daltafen.copiloto.mobile.IntentServices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ProcessTimerTickService extends IntentService {

    private static final String ACTION_PROCESS_TIMER_TICK = "br.com.daltafen.copilotomobile.IntentServices.action.PROCESS_TIMER_TICK";

    private static final String TAG = "ProcessTimerTickService";

    private TravelFacade travelFacade = TravelFacade.getInstance(this);

    /**
     * Starts this service to process a timer tick with the given timestamp. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionProcessTimerTick(Context context, Long timestamp) {
        Intent intent = new Intent(context, ProcessTimerTickService.class);
        intent.setAction(ACTION_PROCESS_TIMER_TICK);
        intent.putExtra(Constants.TIMESTAMP_EXTRA, timestamp);
        context.startService(intent);
    }

    public ProcessTimerTickService() {
        super("ProcessTimerTickService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PROCESS_TIMER_TICK.equals(action)) {
                // A tick sent without a timestamp arrives as 0.
                Long timestamp = intent.getLongExtra(Constants.TIMESTAMP_EXTRA, 0L);
                handleActionProcessTimerTick(timestamp);
            }
        }
    }

    /**
     * Timers advance only while a travel is started. Paused or absent travels ignore ticks, and
     * each tick counts as one second whatever its timestamp.
     */
    private void handleActionProcessTimerTick(Long timestamp) {
        if (travelFacade.hasActiveTravel()) {
            travelFacade.updateTimers(timestamp);
        }
    }
}
