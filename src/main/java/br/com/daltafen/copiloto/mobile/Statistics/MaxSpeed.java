/*
 * Tracks top speed: one overload folds a new position into a travel's running maximum, and the
 * other scans every listed travel for the highest stored maximum.
 */
package br.com.daltafen.copiloto.mobile.Statistics;

import android.content.Context;

import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;

import java.util.List;

public class MaxSpeed {
    private static final String TAG = MaxSpeed.class.getSimpleName();

    /**
     * For example, a travel maximum of 72.5 and a position speed of 80 return 80, while an equal
     * or lower speed returns 72.5.
     */
    public static Float calculate(Travel travel, Position position) {
        if (position.speed > travel.maximumSpeed) {
            return position.speed;
        } else {
            return travel.maximumSpeed;
        }
    }

    /**
     * Starts at 0, so with no travels, or only non-positive maxima, the result is 0.
     */
    public static Float calculate(Context context) {
        Float maximumSpeed = 0f;
        TravelFacade travelFacade = TravelFacade.getInstance(context);
        List<Travel> travelList = travelFacade.listAllTravels();

        for (Travel travel : travelList) {
            if (travel.maximumSpeed > maximumSpeed) {
                maximumSpeed = travel.maximumSpeed;
            }
        }

        return maximumSpeed;
    }
}
