/*
 * Concrete timer that broadcasts TIMER_TICK_ACTION every 1000 ms, with the first tick sent as soon
 * as it starts.
 */
package br.com.daltafen.copiloto.mobile.Timer;

import android.content.Context;

import br.com.daltafen.copiloto.mobile.Constants;

public class Timer extends AbstractTimer {
    private static final String TAG = Timer.class.getSimpleName();

    public Timer(Context context) {
        super(context);
    }

    @Override
    protected Long getInterval() {
        return 1000L;
    }

    @Override
    protected String getBroadcastAction() {
        return Constants.TIMER_TICK_ACTION;
    }
}
