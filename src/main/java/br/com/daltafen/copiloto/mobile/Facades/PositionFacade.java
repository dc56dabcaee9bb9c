package br.com.daltafen.copiloto.mobile.Facades;

import android.content.Context;
import android.util.Log;

import br.com.daltafen.copiloto.mobile.DataAccessObjects.PositionDAO;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Statistics.TravelDistance;

import java.util.Date;
import java.util.List;

/**
 * Filter the positions to insert into the database.
 */
public class PositionFacade {

	private static final String TAG = "PositionFacade";

	public static final Integer MAX_ACCURACY_THRESHOLD = 29;
	public static final Float MAX_ACCELERATION_THRESHOLD = 5.4f;
	/**
	 * 1000 * 15 = 15,000 ms, so positions more than 15 s older than now are rejected.
	 */
	public static final Integer MAX_POSITION_AGE = 1000 * 15;

	// State variables
	private Position lastPostion = null;

	// Context
	private Context context = null;

	// Singleton variable
	private static PositionFacade instance = null;

	private PositionFacade(final Context context) {
		this.context = context;
	}

	public static synchronized PositionFacade getInstance(final Context context) {
		if (instance == null) {
			instance = new PositionFacade(context);
		}
		return instance;
	}

	/**
	 * @param position
	 *            the position to insert
	 */
	public synchronized void insertPosition(final Position position) {
		PositionDAO.getInstance().insert(position);
		Log.d(TAG, "Position added: " + position);
	}

	/**
	 * @param lastPostion
	 *            the lastPostion to set
	 */
	public synchronized void setLastPostion(final Position lastPostion) {
		this.lastPostion = lastPostion;
	}

	/**
	 * @return the lastPosition
	 */
	public Position getLastPostion() {
		return lastPostion;
	}

	/**
	 * Returns true to accept. With filters turned off every position passes. Otherwise rejection
	 * goes in order: negative accuracy, accuracy above 29, low non-zero speed before any last
	 * position, then age.
	 */
	public Boolean filterPosition(final Position position) {

		// Should apply filters according the configuration option
		final Boolean shouldApply = ConfigurationFacade.getInstance(context).getShouldApplyFilters();
		if (shouldApply == false) {
			return true;
		}

		final TravelFacade travelFacade = TravelFacade.getInstance(context);
		final Travel lastTravel = travelFacade.getCurrentTravel();

		// Accuracy < 0
		if (position.accuracy < 0) {
			return false;
		}

		// Accuracy > THRESHOLD
		if (position.accuracy > MAX_ACCURACY_THRESHOLD) {
			return false;
		}

		// (Speed < MPS) that means low speed
		if (position.speed < 1.9f && position.speed != 0) {
			// We do not have any previous position
			if (lastPostion == null) {
				return false;
			}
		}

		// Check if the position is old
		final Long now = new Date().getTime();
		if (now - position.timestamp > MAX_POSITION_AGE) {
			Log.d(TAG, "position is too old: " + (now - position.timestamp));
			return false;
		}

		final Position lastPosition = travelFacade.getLastTravelPosition();
		if (lastPosition != null) {

			// Check if the position its older than the last
			if (position.timestamp < lastPosition.timestamp) {
				Log.d(TAG, "position older than the last one");
			}

			// Check if the travel distance up to this position is below its accuracy
			if (TravelDistance.calculate(context, lastTravel, position) < position.accuracy) {
				Log.d(TAG, "distance < accuracy");
			}
		}

		return true;
	}

	public Float getAcceletarionAtPosition(final Position position, Travel travel) {

		Float acceleration = 0f;

		final List<Position> positionList = PositionDAO.getInstance().getPositionsBefore(position, travel, 5);
		if (positionList.size() != 0) {

			positionList.add(position);

			final Position firstPosition = positionList.get(0);
			final Position lastPosition = positionList.get(positionList.size() - 1);
			// Timestamps are in ms, divided to fractional seconds: 4,900 ms gives 4.9. Positions
			// with the same timestamp give a zero divisor, and the float result is Infinity or NaN.
			acceleration = (lastPosition.speed - firstPosition.speed) / ((lastPosition.timestamp - firstPosition.timestamp) / 1000f);
			acceleration = Math.abs(acceleration.floatValue());

		} else {
			// With no earlier positions, the speed itself is returned in place of an acceleration.
			acceleration = position.speed;
		}

		return acceleration;
	}
}
