/*
 * Turns each location fix into a Position, chooses its speed, updates the walking flag, and either
 * hands accepted fixes to the current travel or only broadcasts them. Intents are handled one at a
 * time on the IntentService worker thread, while travel updates run on an AsyncTask.
 * PositionFacade holds the last accepted position, read before the new fix is built and replaced
 * once it is accepted.
 */
package br.com.daltafen.copiloto.mobile.IntentServices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Facades.PositionFacade;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;

public class ProcessLocationService extends IntentService {

    private static final String ACTION_PROCESS_POSITION = "br.com.daltafen.copilotomobile.IntentServices.action.PROCESS_POSITION";

    private static final String TAG = "ProcessLocationService";

    /**
     * Held for the process: an IntentService stops once its queue is empty, so the count must
     * outlive the service instance that handled the previous fix.
     */
    private static int walkingPositions = 0;

    /**
     * TravelFacade keeps only the first context it is given, so this service becomes that context
     * only if it calls first.
     */
    private TravelFacade travelFacade = TravelFacade.getInstance(this);
    private PositionFacade positionFacade = PositionFacade.getInstance(this);

    private AsyncTask<Position, Void, Void> processPositionTask = new AsyncTask<Position, Void, Void>() {

        @Override
        protected Void doInBackground(Position... params) {

            travelFacade.calculateStatistics(params[0]);
            travelFacade.addPostionToTravel(params[0]);

            return null;
        }
    };

    public static void startActionProcessPosition(Context context, Location location) {
        Intent intent = new Intent(context, ProcessLocationService.class);
        intent.setAction(ACTION_PROCESS_POSITION);
        intent.putExtra(Constants.LOCATION_EXTRA, location);
        context.startService(intent);
    }

    public ProcessLocationService() {
        super("ProcessLocationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PROCESS_POSITION.equals(action)) {
                Location location = intent.getParcelableExtra(Constants.LOCATION_EXTRA);
                handleActionProcessPosition(location);
            }
        }
    }

    private void broadcastPositionChange(Position position) {
        Intent result = new Intent();
        result.setAction(Constants.POSITION_CHANGED_BROADCAST_ACTION);
        result.setPackage(getPackageName());
        result.putExtra(Constants.POSITION_EXTRA, position);

        sendBroadcast(result);
    }

    private void handleActionProcessPosition(Location location) {
        // Read before setLastPostion below, so this is the previously accepted fix.
        Position lastPosition = positionFacade.getLastPostion();

        // Cria posicao com a localizacao informada pela api
        Position position = Position.fromLocation(location);

        position.speed = travelFacade.filterSpeed(position, location, lastPosition);

        // Counted before the accuracy filter, so rejected fixes count too: six fixes under 3 in a
        // row set walking, and one at 4 clears both the count and the flag.
        if (travelFacade.checkIfIsWalkingPosition(position)) {
            walkingPositions++;
        } else {
            // qualquer posicao mais rapida zera a contagem
            walkingPositions = 0;
        }
        travelFacade.setIsWalking(travelFacade.checkIfIsWalking(walkingPositions));

        Log.d(TAG, "Position Received on Timestamp: " + position.timestamp);
        if (positionFacade.filterPosition(position)) {

            // A fix between 0 and 1.9, exclusive, is treated as noise: the previous accepted
            // position is reused with speed 0, so 1.2 becomes a stop at the old place while 0 or
            // 2.5 keep the new fix. With no previous position the slow fix is kept.
            if (position.speed < 1.9f && position.speed != 0) {
                Position fakePosition = positionFacade.getLastPostion();

                if (fakePosition != null) {
                    fakePosition.speed = 0f;
                    position = fakePosition;
                }
            }

            Log.d(TAG, "Position accepted with accuracy "+ position.accuracy);

            positionFacade.setLastPostion(position);

            //TODO Deve serializar a posicao com o estado do watchdog?

            if (travelFacade.hasActiveTravel()) {
                (new AsyncTask<Position, Void, Position>() {

                    @Override
                    protected Position doInBackground(Position... params) {

                        travelFacade.calculateStatistics(params[0]);
                        travelFacade.addPostionToTravel(params[0]);

                        return params[0];
                    }
                }).execute(position);

            } else {
                // Without an active travel, including a paused one, the fix is only broadcast and
                // not stored in a travel.
                broadcastPositionChange(position);
            }

        } else {
            Log.d(TAG, "Position rejected with accuracy "+ position.accuracy);
        }
    }
}
