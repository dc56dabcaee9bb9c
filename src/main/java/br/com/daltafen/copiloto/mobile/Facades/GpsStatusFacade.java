package br.com.daltafen.copiloto.mobile.Facades;

import android.content.Context;
import android.content.Intent;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.PositionDAO;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Utils.Android;

/**
 * Singleton holding the GPS status in memory and reading fields of the most recent position.
 */
public class GpsStatusFacade {

	private static GpsStatusFacade instance;
	private Context context;
	private PositionFacade positionFacade;

	// State variables
	private Integer status = -1;

	/**
	 * Private constructor - Singleton
	 * 
	 * @param context
	 */
	private GpsStatusFacade(final Context context) {
		this.context = context;

		// Shares the same PositionFacade singleton, so its in-memory last position is visible
		// here.
		this.positionFacade = PositionFacade.getInstance(context);

		// Initial status as reported by the device
		this.status = Android.getGpsStatus(context);
	}

	/**
	 * Singleton
	 * 
	 * @param context
	 * @return {@link GpsStatusFacade}
	 */
	public static GpsStatusFacade getInstance(final Context context) {
		if (null == instance) {
			instance = new GpsStatusFacade(context);
		}
		return instance;
	}

	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * @param status
	 */
	public synchronized void setStatus(final Integer status) {
		this.status = status;
		// Broadcasts on every call, even when the value is unchanged.
		broadcastStatusChange();
	}

	/**
	 * Get last position information
	 * 
	 * @return the lastPosition
	 */
	private Position getLastPosition() {

		Position position = null;

		// The in-memory last position wins. The database is read only when none has been set, for
		// example in a new process.
		if (positionFacade != null && positionFacade.getLastPostion() != null) {
			position = positionFacade.getLastPostion();
		} else {
			position = PositionDAO.getInstance().getLastPosition();
		}

		return position;
	}

	/**
	 * Broadcast a message to inform that the status has changed.
	 */
	private void broadcastStatusChange() {
		Intent intent = new Intent();
		intent.setAction(Constants.GPS_STATUS_CHANGED_BROADCAST_ACTION);
		context.sendBroadcast(intent);
	}

	/**
	 * Get the last position accuracy
	 * 
	 * @return float or null
	 */
	public Float getLastAccuracy() {
		// Each getter looks the position up again, so separate calls may read different positions.
		// They return null when no position exists anywhere.
		Position position = getLastPosition();
		if (position != null) {
			return position.accuracy;
		}
		return null;
	}

	/**
	 * Get the last position altitude
	 * 
	 * @return double or null
	 */
	public Double getLastAltitude() {
		Position position = getLastPosition();
		if (position != null) {
			return position.altitude;
		}
		return null;
	}

	/**
	 * Get the last position latitude
	 * 
	 * @return double or null
	 */
	public Double getLastLatitude() {
		Position position = getLastPosition();
		if (position != null) {
			return position.latitude;
		}
		return null;
	}

	/**
	 * Get the last position longitude
	 * 
	 * @return double or null
	 */
	public Double getLastLongitude() {
		Position position = getLastPosition();
		if (position != null) {
			return position.longitude;
		}
		return null;
	}

	/**
	 * Get the last position timestamp
	 * 
	 * @return long or null
	 */
	public Long getLastTimestamp() {
		Position position = getLastPosition();
		if (position != null) {
			return position.timestamp;
		}
		return null;
	}
}
