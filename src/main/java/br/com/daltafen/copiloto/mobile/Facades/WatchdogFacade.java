/*
 * Counts timer-tick broadcasts since the last added position and, once the count passes the
 * allowed gap, has TravelFacade add a zero-speed position so a silent GPS reads as a stop.
 * TravelFacade.addPostionToTravel calls adjustSpeedScale and reset for every position, so the
 * count only grows while no positions arrive. setup must run before any tick is counted.
 */
package br.com.daltafen.copiloto.mobile.Facades;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.Entities.Position;

public class WatchdogFacade {

    private static final String TAG = "WatchdogFacade";
    private static WatchdogFacade instance;

    public static final Integer SPEED_CLASS_HIGH = 5;
    public static final Integer SPEED_CLASS_LOW = 8;

    public static final Float HIGHT_SPEED_THRESHOLD = 5.6f;

    private Context context;

    private Integer tickCount = 0;
    private Integer speedScale = SPEED_CLASS_LOW;

    private TimerTickReceiver receiver;

    private WatchdogFacade(Context context) {
        this.context = context;
    }

    public static synchronized WatchdogFacade getInstance(Context context) {
        if (instance == null) {
            instance = new WatchdogFacade(context);
        }

        return instance;
    }

    /**
     * Each call registers another receiver without unregistering the previous one, and every
     * registered receiver counts each tick.
     */
    public synchronized void setup() {
        receiver = new TimerTickReceiver();
        context.registerReceiver(receiver, new IntentFilter(Constants.TIMER_TICK_ACTION));
    }

    public synchronized void reset() {
        Log.d(TAG, "Reseting watchdog");
        tickCount = 0;
    }

    /**
     * Does nothing without an active travel or a stored position; a last speed of 5.6 or more
     * picks SPEED_CLASS_HIGH, so 6.0 gives 5 and 4.0 gives 8.
     */
    public synchronized void adjustSpeedScale() {
        Log.d(TAG, "adjusting watchdogLowSpeed value");

        TravelFacade travelFacade = TravelFacade.getInstance(context);
        Position lastPosition = travelFacade.getLastTravelPosition();

        if (!travelFacade.hasActiveTravel()) {
            // Se nao ha viagem, nao faz nada
            return;
        }

        if (lastPosition == null) {
            return;
        }

        Integer speedClass;

        if (lastPosition.speed >= HIGHT_SPEED_THRESHOLD) {
            speedClass = SPEED_CLASS_HIGH;
        } else {
            speedClass = SPEED_CLASS_LOW;
        }

        if (!speedClass.equals(speedScale)) {
            speedScale = speedClass;

            Log.i(TAG, "Speed scale changed to " + speedScale);
        }
    }

    private void expire() {
        Log.d(TAG, "Watchdog expired");

        // A paused travel passes this check but not hasActiveTravel, so it gets no stop position.
        TravelFacade travelFacade = TravelFacade.getInstance(context);
        if (travelFacade.getCurrentTravel() == null) {
        	return;	
        }
        
        // Se ha uma viagem, e sinal espurio, insere uma posicao com velocidade 0
        if (travelFacade.hasActiveTravel()) {
            travelFacade.setSubjectStopped();
        }
    }

    /**
     * With the car gap of 8, the ninth tick without a reset expires. Holding this lock while
     * expire adds a position works because reset and adjustSpeedScale re-enter the same monitor,
     * and the reset afterwards makes the next expiry wait a full gap again.
     */
    private synchronized void tick() {
        tickCount++;

        TravelFacade travelFacade = TravelFacade.getInstance(context);
        Long maxTimeBetweenPositions = travelFacade.getMaxTimeBetweenPositions();

        if (tickCount > maxTimeBetweenPositions) {
            expire();
            reset();
        }
    }

    private class TimerTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WatchdogFacade.this.tick();
        }
    }
}
