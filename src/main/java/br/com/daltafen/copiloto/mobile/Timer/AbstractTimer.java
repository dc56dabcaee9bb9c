/*
 * Base for periodic broadcasters: startTimer builds a fresh timer and task and runs the task at a
 * fixed rate with no initial delay. Each run broadcasts the subclass's action with the current
 * wall-clock time in milliseconds. Subclasses choose the interval and the action.
 */
package br.com.daltafen.copiloto.mobile.Timer;

import android.content.Context;
import android.content.Intent;

import br.com.daltafen.copiloto.mobile.Constants;

import java.util.Date;
import java.util.TimerTask;

abstract public class AbstractTimer {
    private static final String TAG = AbstractTimer.class.getSimpleName();

    protected java.util.Timer timer;
    protected TickTask timerTask;
    protected Context context;

    public AbstractTimer(Context context) {
        this.context = context;
    }

    private void setupTimer() {
        timerTask = new TickTask();
        // A cancelled java.util.Timer cannot be scheduled again, so each start makes a new one.
        timer = new java.util.Timer();
    }

    protected void scheduleTimer() {
        timer.scheduleAtFixedRate(timerTask, 0, getInterval());
    }

    /**
     * The fields are replaced without cancelling the old timer, so stop a running timer first, as
     * resetTimer does.
     */
    public void startTimer() {
        setupTimer();
        scheduleTimer();
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void resetTimer() {
        stopTimer();
        startTimer();
    }

    protected abstract Long getInterval();

    protected abstract String getBroadcastAction();

    private class TickTask extends TimerTask {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction(getBroadcastAction());
            intent.putExtra(Constants.TIMESTAMP_EXTRA, new Date().getTime());
            context.sendBroadcast(intent);
        }
    }
}
