/*
 * Stores the app's display settings in a private shared-preferences file and announces changes.
 * Each preference setter commits its value and then broadcasts
 * CONFIGURATION_CHANGED_BROADCAST_ACTION, so receivers can reread through the getters. The getters
 * read the file on every call and fall back to the defaults below. shouldApplyFilters lives in
 * memory only. One instance serves the process and keeps the first context given to getInstance.
 */
package br.com.daltafen.copiloto.mobile.Facades;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.daltafen.copiloto.mobile.Constants;

public class ConfigurationFacade {
	private static ConfigurationFacade instance = null;
	/**
	 * Storage keys. Renaming one leaves values saved under the old key unreachable, and its getter
	 * then returns the default.
	 */
	private static final String UNITS_KEY = "settings.units";
	private static final String ORIENTATION_KEY = "settings.screenOrientation";
	private static final String AVERAGE_SPEED_KEY = "settings.averageSpeed";
	private static final String MAX_AVG_SPEED_ARROWS_KEY = "settings.maxAvgSpeedArrows";
	private static final String SPEED_SCALE = "settings.speedScale";
	private static final String LOCATION_STRING_KEY = "settings.locationString";

	// Units values for shared preferences
	public static final Integer UNITS_MPH = 1;
	/**
	 * Stored as plain ints; the setters accept any Integer, so callers must keep to these codes.
	 */
	public static final Integer UNITS_KNOTS = 2;
	public static final Integer UNITS_KMH = 3;

	// Orientations values for shared preferences
	public static final Integer ORIENTATION_PORTRAIT = 1;
	public static final Integer ORIENTATION_LANDSCAPE = 2;

	// Average speed values for shared preferences
	public static final Integer AVERAGE_SPEED_MOVING = 1;
	public static final Integer AVERAGE_SPEED_GLOBAL = 2;

	// Maximum average speed arrows values for shared preferences
	public static final Integer MAX_AVG_SPEED_ARROWS_ON = 1;
	public static final Integer MAX_AVG_SPEED_ARROWS_OFF = 2;

	// Location string values for share preferences
	public static final Integer LOCATION_COORDINATES = 1;
	public static final Integer LOCATION_ADDRESS = 2;

	// Default values for shares preferences
	private static final Integer DEFAULT_LOCATION_STRING = LOCATION_COORDINATES;
	/**
	 * Returned by getSpeedScale until a speed scale has been stored.
	 */
	private static final Integer DEFAULT_SPEED_SCALE = 180;
	/**
	 * A fresh install reads 3 (km/h) from getUnits until setUnits is called.
	 */
	private static final Integer DEFAULT_UNITS_VALUE = UNITS_KMH;
	private static final Integer DEFAULT_ORIENTATION_VALUE = ORIENTATION_PORTRAIT;
	private static final Integer DEFAULT_AVERAGE_SPEED_VALUE = AVERAGE_SPEED_MOVING;
	private static final Integer DEFAULT_MAX_AVG_SPEED_ARROWS = MAX_AVG_SPEED_ARROWS_ON;

	// State
	private Boolean shouldApplyFilters = true;

	// Context
	private Context context = null;

	private ConfigurationFacade(final Context context) {
		this.context = context;
	}

	/**
	 * Once the instance exists, later context arguments are ignored.
	 */
	public static ConfigurationFacade getInstance(final Context context) {
		// Singleton
		if (instance == null) {
			instance = new ConfigurationFacade(context);
		}
		return instance;
	}

	private SharedPreferences getSharedPreferences() {
		// Every call opens the same file named "settings"; MODE_PRIVATE limits access to this app.
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * @return the shouldApplyFilters
	 */
	public Boolean getShouldApplyFilters() {
		// True at each process start, because the flag is never written to preferences.
		return shouldApplyFilters;
	}

	/**
	 * @param shouldApplyFilters
	 *            the shouldApplyFilters to set
	 */
	public synchronized void setShouldApplyFilters(final Boolean shouldApplyFilters) {
		// Sends no broadcast, unlike the preference setters.
		this.shouldApplyFilters = shouldApplyFilters;
	}

	/**
	 * @param units
	 *            {@link #UNITS_MPH}, {@link #UNITS_KMH}, {@link #UNITS_KNOTS}
	 */
	public synchronized void setUnits(final Integer units) {

		final SharedPreferences prefs = getSharedPreferences();
		// commit finishes the write before returning, so receivers of the broadcast read the new
		// value. A null argument fails on unboxing before anything is stored.
		prefs.edit().putInt(UNITS_KEY, units).commit();
		broadcastConfigurationChange();

	}

	/**
	 * @return {@link #UNITS_MPH}, {@link #UNITS_KMH}, {@link #UNITS_KNOTS}
	 */
	public Integer getUnits() {
		// Returns UNITS_KMH when nothing has been stored.
		return getSharedPreferences().getInt(UNITS_KEY, DEFAULT_UNITS_VALUE);
	}

	public synchronized void setOrientation(final Integer orientation) {

		final SharedPreferences prefs = getSharedPreferences();
		// Same commit-then-broadcast order as setUnits.
		prefs.edit().putInt(ORIENTATION_KEY, orientation).commit();
		broadcastConfigurationChange();
	}

	/**
	 * @return {@link #ORIENTATION_PORTRAIT}, {@link #ORIENTATION_LANDSCAPE}
	 */
	public Integer getOrientation() {
		return getSharedPreferences().getInt(ORIENTATION_KEY, DEFAULT_ORIENTATION_VALUE);
	}

	public synchronized void setAverageSpeed(final Integer averageSpeed) {

		final SharedPreferences prefs = getSharedPreferences();
		prefs.edit().putInt(AVERAGE_SPEED_KEY, averageSpeed).commit();
		broadcastConfigurationChange();

	}

	/**
	 * @return {@link #AVERAGE_SPEED_MOVING}, {@link #AVERAGE_SPEED_GLOBAL}
	 */
	public Integer getAverageSpeed() {
		return getSharedPreferences().getInt(AVERAGE_SPEED_KEY, DEFAULT_AVERAGE_SPEED_VALUE);
	}

	public synchronized void setMaxAvgSpeedArrows(final Integer maxAvgSpeedArrows) {

		final SharedPreferences prefs = getSharedPreferences();
		prefs.edit().putInt(MAX_AVG_SPEED_ARROWS_KEY, maxAvgSpeedArrows).commit();
		broadcastConfigurationChange();

	}

	/**
	 * @return {@link #MAX_AVG_SPEED_ARROWS_ON}, {@link #MAX_AVG_SPEED_ARROWS_OFF}
	 */
	public Integer getMaxAvgSpeedArrows() {
		return getSharedPreferences().getInt(MAX_AVG_SPEED_ARROWS_KEY, DEFAULT_MAX_AVG_SPEED_ARROWS);
	}

	public synchronized void setSpeedScale(final Integer speedScale) {

		final SharedPreferences prefs = getSharedPreferences();
		prefs.edit().putInt(SPEED_SCALE, speedScale).commit();
		broadcastConfigurationChange();

	}

	/**
	 * @return the speed scale
	 */
	public Integer getSpeedScale() {
		// Returns 180 when no scale has been stored.
		return getSharedPreferences().getInt(SPEED_SCALE, DEFAULT_SPEED_SCALE);
	}

	/**
	 * @param locationString
	 *            {@link #LOCATION_COORDINATES}, {@link #LOCATION_ADDRESS}
	 */
	public synchronized void setLocationString(final Integer locationString) {

		final SharedPreferences prefs = getSharedPreferences();
		prefs.edit().putInt(LOCATION_STRING_KEY, locationString).commit();
		broadcastConfigurationChange();

	}

	/**
	 * @return {@link #LOCATION_COORDINATES}, {@link #LOCATION_ADDRESS}
	 */
	public Integer getLocationString() {
		return getSharedPreferences().getInt(LOCATION_STRING_KEY, DEFAULT_LOCATION_STRING);
	}

	/**
	 * Broadcast a message to inform that the configuration has been changed
	 */
	private void broadcastConfigurationChange() {
		// The intent carries only an action and no extras, so receivers learn that something
		// changed but not which setting.
		Intent intent = new Intent();
		intent.setAction(Constants.CONFIGURATION_CHANGED_BROADCAST_ACTION);
		// Sent through the context kept from the first getInstance call.
		context.sendBroadcast(intent);
	}
}
