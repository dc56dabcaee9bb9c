package br.com.daltafen.copiloto.mobile.Facades;

import android.content.Context;

import br.com.daltafen.copiloto.mobile.DataAccessObjects.MeasureDAO;
import br.com.daltafen.copiloto.mobile.Entities.Measure;
import br.com.daltafen.copiloto.mobile.Entities.Travel;

import java.util.Date;
import java.util.List;

/**
 * Measure the information of a travel, like average speed.
 */

public class MeasureFacade {

	private static MeasureFacade instance = null;
	private Context context = null;

	/**
	 * Singleton
	 * 
	 * @param context
	 * @return {@link MeasureFacade}
	 */
	public static MeasureFacade getInstance(final Context context) {
		if (instance == null) {
			instance = new MeasureFacade(context);
		}
		return instance;
	}

	/**
	 * Private Constructor. The objects of this class will be acessed by {@link #getInstance} method.
	 * 
	 * @param context
	 */
	private MeasureFacade(Context context) {
		this.context = context;
	}

	/**
	 * Save in the database the information about an average speed measured in a travel.
	 * 
	 * @param travel
	 * @param averageSpeed
	 */
	public synchronized void insertAverageSpeed(final Travel travel, final Double averageSpeed) {
		Measure averageSpeedMeasure = new Measure();
		averageSpeedMeasure.value = averageSpeed;
		averageSpeedMeasure.type = Measure.AVERAGE_SPEED;
		averageSpeedMeasure.travel = travel;
		// The timestamp is the time of insertion, not the time of any position in the travel.
		long now = new Date().getTime();
		averageSpeedMeasure.timestamp = now;
		MeasureDAO.getInstance().insert(averageSpeedMeasure);
	}

	/**
	 * List all the measures of one travel.
	 * 
	 * @param travel
	 *            The travel to look for measures.
	 * 
	 * @return A List of measures object.
	 */
	public List<Measure> listByTravel(final Travel travel) {
		// Returns only average speed measures, whatever other types exist for the travel.
		return MeasureDAO.getInstance().listAverageSpeedByTravel(travel);
	}

}
