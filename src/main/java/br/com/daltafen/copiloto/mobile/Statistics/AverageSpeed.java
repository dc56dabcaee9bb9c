package br.com.daltafen.copiloto.mobile.Statistics;

import android.content.Context;
import android.util.Log;

import br.com.daltafen.copiloto.mobile.DataAccessObjects.PositionDAO;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.TravelDAO;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;

import java.util.List;

public class AverageSpeed {
    private static final String TAG = AverageSpeed.class.getSimpleName();

    /**
     * Mean of the accumulated speed per sample for one travel. In moving mode only positions with
     * speed are counted as samples; otherwise every position of the travel counts. The position
     * being added is not stored yet, so it is counted here.
     */
    public static Double calculate(Context context, Travel travel, Position position) {
        int samples;
        ConfigurationFacade config = ConfigurationFacade.getInstance(context);
        PositionDAO positionDao = PositionDAO.getInstance();

        if (config.getAverageSpeed() == ConfigurationFacade.AVERAGE_SPEED_MOVING) {
            samples = positionDao.getPositionCountOfTravelWithSpeed(travel) + (position.speed > 0 ? 1 : 0);
        } else {
            samples = positionDao.getPositionsCountOfTravel(travel) + 1;
        }

        Log.d(TAG, "Total samples: " + samples);

        // If either value is zero this returns 0 instead of dividing. For example, accSpeed 300
        // over 5 samples gives 60.
        if ((travel.accSpeed == 0) || (samples == 0)) {
            return 0d;
        } else {
            return travel.accSpeed / samples;
        }
    }

    /**
     * Time-weighted mean over all travels. Each average is weighted by moving time or total time,
     * following the same setting. For example, 60 over 100 and 30 over 200 gives (6000 + 6000) /
     * 300 = 40.
     */
    public static Double calculate(Context context) {
        Double totalSpeed = 0d;
        Double totalTime = 0d;
        int totalTravels = TravelDAO.getInstance().count();

        // With no travels this returns 0 before any list is read.
        if (totalTravels <= 0) {
            return totalSpeed;
        }
        TravelFacade travelFacade = TravelFacade.getInstance(context);
        ConfigurationFacade configurationFacade = ConfigurationFacade.getInstance(context);

        List<Travel> travelList = travelFacade.listAllTravels();
        for (Travel travel : travelList) {
            Long travelTime;

            if (configurationFacade.getAverageSpeed() == ConfigurationFacade.AVERAGE_SPEED_MOVING) {
                travelTime = travel.travelTime;
            } else {
                travelTime = travel.totalTime;
            }
            totalSpeed += travel.averageSpeed * travelTime;
            totalTime += travelTime;
        }

        // Travels with no time yet, such as one just started, give 0.
        return totalTime > 0 ? totalSpeed / totalTime : 0d;
    }
}
