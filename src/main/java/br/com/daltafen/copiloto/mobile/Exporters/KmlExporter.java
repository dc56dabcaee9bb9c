/*
 * Turns a travel and its ordered positions into a KML document on the given writer. The document
 * holds the travel's name, a start point, the whole route as one tessellated line and an end
 * point. exportData writes all of these in sequence, and the point and line parts share
 * writePlacemark and coordinates.
 */
package br.com.daltafen.copiloto.mobile.Exporters;

import android.content.Context;

import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Utils.Strings;

import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Writes a KML 2.2 document: the travel name, start placemark, the route as one LineString, end
 * placemark.
 */
public class KmlExporter extends Exporter {

	public KmlExporter(final Context context) {
		super(context);
	}

	/**
	 * Writes one point placemark. The name goes through stringAsCData, so a name containing ]]>
	 * still parses.
	 */
	private static void writePlacemark(final Position position, final String name, final PrintWriter writer) {
		writer.println("<Placemark>");
		writer.println("<name>" + Strings.stringAsCData(name) + "</name>");
		writer.println("<Point><coordinates>" + coordinates(position) + "</coordinates></Point>");
		writer.println("</Placemark>");
	}

	private static String coordinates(final Position position) {
		// KML orders each tuple longitude, latitude, altitude
		return position.longitude + "," + position.latitude + "," + position.altitude;
	}

	@Override
	void exportData(final Travel travel, final List<Position> positions, final PrintWriter writer) {

		// The XML declaration names the platform's default charset rather than a fixed one.
		writer.format("<?xml version=\"1.0\" encoding=\"%s\"?>\n", Charset.defaultCharset().name());
		writer.println("<kml xmlns=\"http://www.opengis.net/kml/2.2\">");
		writer.println("<Document>");
		writer.println("<name>" + Strings.stringAsCData(travel.name) + "</name>");

		// With no positions, only the document and its name are written.
		if (positions.size() > 0) {
			// The first position is the start. With a single position, the start and end
			// placemarks share one point.
			writePlacemark(positions.get(0), "(start) " + travel.name, writer);

			writer.println("<Placemark>");
			writer.println("<name>" + Strings.stringAsCData(travel.name) + "</name>");
			writer.println("<LineString><tessellate>1</tessellate><coordinates>");
			// Writes one tuple per line, because KML separates tuples by whitespace.
			for (Position position : positions) {
				writer.println(coordinates(position));
			}
			writer.println("</coordinates></LineString>");
			writer.println("</Placemark>");

			writePlacemark(positions.get(positions.size() - 1), "(end) " + travel.name, writer);
		}

		writer.println("</Document>");
		writer.println("</kml>");
	}

	@Override
	String getFileFormat() {
		return FILE_FORMAT_KML;
	}
}
