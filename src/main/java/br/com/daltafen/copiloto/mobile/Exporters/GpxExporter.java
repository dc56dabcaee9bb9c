/*
 * Writes a travel as a GPX 1.1 document. exportData writes the header and then, if there are
 * positions, a start waypoint, one track segment holding every position and an end waypoint. The
 * closing tag follows. writeBeginTrack opens the trk and trkseg elements that writeEndTrack
 * closes, so the two must always be called as a pair.
 */
package br.com.daltafen.copiloto.mobile.Exporters;

import android.content.Context;

import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Utils.Strings;

import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GpxExporter extends Exporter {

	/**
	 * Shared by all instances and used by writeLocation for each point's time element.
	 */
	static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	// The 'Z' suffix marks the time as UTC
	static {
		TIMESTAMP_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public GpxExporter(final Context context) {
		super(context);
	}

	private static void writeHeader(final PrintWriter writer) {
		if (writer != null) {
			// Declares the JVM default charset, which is also the charset Exporter's FileWriter
			// encodes with, so the declaration matches the bytes actually written.
			writer.format("<?xml version=\"1.0\" encoding=\"%s\" standalone=\"yes\"?>\n", Charset.defaultCharset().name());
			writer.println("<?xml-stylesheet type=\"text/xsl\" href=\"details.xsl\"?>");

			writer.println("<gpx");
			writer.println(" version=\"1.1\"");
			writer.println(" creator=\"My Tracks for the G1 running Android\"");

			writer.println(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			writer.println(" xmlns=\"http://www.topografix.com/GPX/1/1\"");

			// This is the first one in the .gpx file that reflects the new
			// private element extension.
			writer.print(" xmlns:topografix=\"http://www.topografix.com/GPX/Private/TopoGrafix/0/1\"");
			writer.print(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 ");
			writer.print("http://www.topografix.com/GPX/1/1/gpx.xsd ");
			writer.print("http://www.topografix.com/GPX/Private/TopoGrafix/0/1 ");
			writer.println("http://www.topografix.com/GPX/Private/TopoGrafix/0/1/topografix.xsd\">");
		}
	}

	private static void writeFooter(final PrintWriter writer) {
		if (writer != null) {
			writer.println("</gpx>");
		}
	}

	private static void writeWayPoint(final Position position, final String name, final PrintWriter writer) {
		if (writer != null) {
			writer.print("<wpt lat=\"");
			// print(double) goes through Double.toString, so coordinates always use '.' whatever
			// the device locale.
			writer.print(position.latitude);
			writer.print("\" lon=\"");
			writer.print(position.longitude);
			writer.println("\" >");
			writer.println("<name>" + Strings.stringAsCData(name) + "</name>");
			writer.println("</wpt>");
		}
	}

	private static void writeBeginTrack(final Position position, final Travel travel, final PrintWriter writer) {
		if (writer != null) {
			// The start waypoint is written before trk opens and the end waypoint after it closes,
			// so both sit at document level beside the track.
			writeWayPoint(position, "(start) " + travel.name, writer);
			writer.println("<trk>");
			writer.println("<name>" + Strings.stringAsCData(travel.name) + "</name>");
			writer.println("<desc>" + Strings.stringAsCData(travel.name) + "</desc>");

			// Number of the track segment within the track
			writer.println("<number>0</number>");
			writer.println("<extensions><topografix:color>c0c0c0</topografix:color></extensions>");
			writer.println("<trkseg>");
		}
	}

	private static void writeEndTrack(final Position position, final Travel travel, final PrintWriter writer) {
		if (writer != null) {
			writer.println("</trkseg>");
			writer.println("</trk>");
			writeWayPoint(position, "(end) " + travel.name, writer);
		}
	}

	private static void writeLocation(final Position position, final PrintWriter writer) {
		if (writer != null) {
			writer.println("<trkpt lat=\"" + position.latitude + "\" lon=\"" + position.longitude + "\">");

			// Timestamps are milliseconds since the epoch and are printed in UTC: 0 gives
			// 1970-01-01T00:00:00Z.
			final Date date = new Date(position.timestamp);
			writer.println("<ele>" + position.altitude + "</ele>");
			writer.println("<time>" + TIMESTAMP_FORMAT.format(date) + "</time>");
			writer.println("</trkpt>");
		}
	}

	@Override
	void exportData(final Travel travel, final List<Position> positions, final PrintWriter writer) {

		writeHeader(writer);

		// With no positions the document holds only the header and footer. With one position, the
		// start and end waypoints share that point.
		if (positions.size() > 0) {
			final Position firstPosition = positions.get(0);
			final Position lastPosition = positions.get(positions.size() - 1);
			writeBeginTrack(firstPosition, travel, writer);

			for (Position position : positions) {
				writeLocation(position, writer);
			}

			writeEndTrack(lastPosition, travel, writer);
		}

		writeFooter(writer);
	}
	@Override
	String getFileFormat() {
		return FILE_FORMAT_GPX;
	}
}
