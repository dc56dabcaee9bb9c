/*
 * Sums one time field across every travel the facade lists, with separate methods for overall,
 * moving and stopped time. Each call fetches the full travel list anew, and each returns 0 when
 * there are no travels.
 */
package br.com.daltafen.copiloto.mobile.Statistics;

import android.content.Context;

import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;

import java.util.List;

public class TotalTime {
    public static Long calculateTotalTime(Context context) {
        Long totalTime = 0l;

        TravelFacade travelFacade = TravelFacade.getInstance(context);
        List<Travel> travelList = travelFacade.listAllTravels();
        for (Travel travel : travelList) {
            totalTime += travel.totalTime;
        }

        return totalTime;
    }

    public static Long calculateTotalTravelTime(Context context) {
        Long totalTime = 0l;

        TravelFacade travelFacade = TravelFacade.getInstance(context);
        List<Travel> travelList = travelFacade.listAllTravels();
        for (Travel travel : travelList) {
            // Sums travelTime, the same field the moving-mode average speed uses as a travel's
            // duration.
            totalTime += travel.travelTime;
        }

        return totalTime;
    }

    public static Long calculateTotalStoppedTime(Context context) {
        Long totalTime = 0l;

        TravelFacade travelFacade = TravelFacade.getInstance(context);
        List<Travel> travelList = travelFacade.listAllTravels();
        for (Travel travel : travelList) {
            totalTime += travel.stoppedTime;
        }

        return totalTime;
    }
}
