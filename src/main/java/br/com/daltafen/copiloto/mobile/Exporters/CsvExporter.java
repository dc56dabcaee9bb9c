/*
 * Writes a travel's positions as comma-separated text. Exporter opens the file and calls
 * exportData, which emits one header row of localized column titles and then one row for each
 * position, in list order.
 */
package br.com.daltafen.copiloto.mobile.Exporters;

import android.content.Context;
import android.util.Log;

import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.UnitsConvertion;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CsvExporter extends Exporter {

	private static final String TAG = "CsvExporter";

	/**
	 * Uses the device's default time zone and locale, so the same timestamp can read differently
	 * on two devices; GpxExporter writes UTC instead.
	 */
	private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	public CsvExporter(final Context context) {
		super(context);
	}

	@Override
	protected void exportData(final Travel travel, final List<Position> positions, final PrintWriter writer) {

		Log.d(TAG, "Iniciando exportação no formato CSV");

		writer.printf("%s,%s,%s,%s,%s,%s\n", context.getString(R.string.csv_dateTime), context.getString(R.string.csv_speed) + " (" + UnitsConvertion.getCurrentSpeedUnit(context) + ")", context.getString(R.string.csv_latitude), context.getString(R.string.csv_longitude), context.getString(R.string.csv_accuracy) + " (m)",
				context.getString(R.string.csv_altitude) + " (m)");

		Log.d(TAG, "Cabeçalho CSV terminada");

		for (final Position position : positions) {
			// Locale.US forces '.' as the decimal separator, so numbers never add stray commas to
			// a row. Speed is rounded to two places (12.346 becomes 12.35) and the other values to
			// six.
			writer.printf(Locale.US, "%s,%.2f,%f,%f,%f,%f\n", DATE_TIME_FORMAT.format(position.timestamp), UnitsConvertion.getSpeedInCurrentUnit(context, position.speed), position.latitude, position.longitude, position.accuracy, position.altitude);
		}
	}

	@Override
	String getFileFormat() {
		return FILE_FORMAT_CSV;
	}

}
