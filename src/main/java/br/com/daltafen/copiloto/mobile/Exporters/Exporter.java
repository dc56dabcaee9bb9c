/*
 * Base for the file exporters. exportTravel asks the subclass for its format and gets the target
 * file, then loads the travel's positions. It hands them, with a writer, to the subclass's
 * exportData and finally flushes and closes the file.
 */
package br.com.daltafen.copiloto.mobile.Exporters;

import android.content.Context;
import android.util.Log;

import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;
import br.com.daltafen.copiloto.mobile.Utils.FileSystem;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public abstract class Exporter {

	public static final String FILE_FORMAT_CSV = "csv";
	public static final String FILE_FORMAT_GPX = "gpx";
	public static final String FILE_FORMAT_KML = "kml";

	private static final String TAG = "Exporter";
	protected Context context = null;

	public Exporter(Context context) {
		this.context = context;
	}

	public File exportTravel(final Travel travel) {
		File file = null;
		FileWriter fileWriter = null;
		try {

			file = FileSystem.getFileToExport(travel, null, getFileFormat());

			// Passing false truncates an earlier export in the same file instead of appending to
			// it.
			fileWriter = new FileWriter(file.getAbsoluteFile(), false);
			PrintWriter writer = new PrintWriter(fileWriter);
			exportData(travel, TravelFacade.getInstance(context).listTravelPositions(travel), writer);

		} catch (Exception e) {
			// Errors are only logged. The method still returns the file, which may be partial or
			// empty, or null if getFileToExport itself threw.
			Log.e(TAG, e.getMessage());
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.flush();
					fileWriter.close();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
		return file;
	}

	/**
	 * The returned format decides which file getFileToExport supplies.
	 */
	abstract String getFileFormat();

	abstract void exportData(final Travel travel, final List<Position> positions, final PrintWriter writer);
}
