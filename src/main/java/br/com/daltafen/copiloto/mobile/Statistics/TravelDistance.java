/*
 * Keeps distance totals: one overload extends a travel's distance by the straight-line gap from
 * the last stored position to a new one, and the other adds up the stored distance of every
 * travel.
 */
package br.com.daltafen.copiloto.mobile.Statistics;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;

import java.util.List;

public class TravelDistance {
    private static final String TAG = TravelDistance.class.getSimpleName();

    public static Float calculate(Context context, Travel travel, Position position) {
        Float newDistance = 0f;
        TravelFacade travelFacade = TravelFacade.getInstance(context);
        // The previous point comes from the facade's last travel position, not from the travel
        // argument.
        Position lastPosition = travelFacade.getLastTravelPosition();

        // With no previous position, as on a travel's first point, the stored total is returned
        // unchanged.
        if (lastPosition != null) {
            Location pointA = Position.toLocation(lastPosition);
            Location pointB = Position.toLocation(position);

            // distanceTo gives meters; e.g. a gap of 120.5 on a travel already at 1000 returns
            // 1120.5.
            newDistance = pointA.distanceTo(pointB);
            Log.d(TAG, "Calculated Distance: " + newDistance + " Point timestamp: " + lastPosition.timestamp);
        }

        return newDistance + travel.travelDistance;
    }

    public static Float calculate(Context context) {
        Float totalDistance = 0f;

        TravelFacade travelFacade = TravelFacade.getInstance(context);
        List<Travel> travelList = travelFacade.listAllTravels();
        for (Travel travel : travelList) {
            totalDistance += travel.travelDistance;
        }

        return totalDistance;
    }
}
