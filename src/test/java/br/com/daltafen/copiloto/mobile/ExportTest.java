/*
 * Exercises the three exporters and the share path, both through TravelDetails' buttons as a user
 * reaches them and directly on exporter instances. Files are read back from the CopilotoMobile
 * folder on external storage. XML formats are parsed with the JDK DOM parser so the checks look at
 * structure, and sent intents are read from the activity shadows. Travels come from
 * TravelListTest.storedTravel, and MediaProvider answers the media-store lookups that sharing
 * makes.
 */
package br.com.daltafen.copiloto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import br.com.daltafen.copiloto.mobile.Activities.TravelDetails;
import br.com.daltafen.copiloto.mobile.Activities.TravelMap;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Exporters.CsvExporter;
import br.com.daltafen.copiloto.mobile.Exporters.GpxExporter;
import br.com.daltafen.copiloto.mobile.Exporters.KmlExporter;
import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.Utils.FileSystem;
import br.com.daltafen.copiloto.mobile.Utils.Strings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Export and share a travel from its details screen.
 */
public class ExportTest extends AppTestBase {

    /**
     * Reads exports as UTF-8 text.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Parsing throws on malformed XML, so each export checked here must be well-formed, CDATA
     * sections included.
     */
    private static Document xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The device's media provider: it has indexed every image file on the external storage.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // The first selection argument is read as a file path, and a row comes back only when
            // that file exists on disk.
            File file = new File(selectionArgs[0]);
            if (file.exists()) {
                // The id is the absolute value of the file name's hashCode mod 1000, so a test can
                // compute the content URI it expects.
                cursor.addRow(new Object[]{Math.abs(file.getName().hashCode() % 1000)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Any insert fails here, so the share test passes only if the images are found by
            // querying.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }



    @Test
    public void exportMenuWritesCsvGpxAndKmlFilesAndMailsThem() throws Exception {
        // The name holds a slash, a colon and spaces to check how file names are cleaned.
        Travel travel = TravelListTest.storedTravel("Ida 1/2: praia", 1000000L, 10f, 20f);
        TravelDetails details = openDetails(travel);
        File folder = new File(Environment.getExternalStorageDirectory(), "CopilotoMobile");

        pickExport(details, R.id.csvFormatDocument);
        // Each space, slash and colon becomes an underscore, so ': ' gives two underscores.
        File csv = new File(folder, "Ida_1_2__praia.csv");
        String[] lines = read(csv).split("\n");
        // A header line plus one line per stored position.
        assertEquals(3, lines.length);
        // 20 m/s is 72.00 km/h, written with two decimals ahead of latitude, longitude, accuracy
        // and altitude.
        assertTrue(lines[2].contains(",72.00,-23.501000,-46.600000,5.000000,761.000000"));

        pickExport(details, R.id.gpxFormatDocument);
        Document gpx = xml(read(new File(folder, "Ida_1_2__praia.gpx")));
        assertEquals(2, gpx.getElementsByTagName("trkpt").getLength());

        pickExport(details, R.id.kmlFormatDocument);
        Document kml = xml(read(new File(folder, "Ida_1_2__praia.kml")));
        assertEquals("Ida 1/2: praia", kml.getElementsByTagName("name").item(0).getTextContent());
        // Saving to a document starts no activity.
        assertNull(shadowOf(details).getNextStartedActivity());

        // The email entries export the file and then open a chooser around an ACTION_SEND with the
        // file name as its subject.
        pickExport(details, R.id.kmlFormatEmail);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Ida_1_2__praia.kml", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(attached.toString().endsWith("Ida_1_2__praia.kml"));

        pickExport(details, R.id.csvFormatEmail);
        send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".csv"));
        pickExport(details, R.id.gpxFormatEmail);
        send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".gpx"));
    }

    @Test
    public void shareSendsTheDetailsScreenshotAndTheMapSnapshotTogether() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered under the media authority, so the app's image lookups reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Travel travel = TravelListTest.storedTravel("Ida", 1000000L, 10f, 20f);
        TravelDetails details = openDetails(travel);

        // Share first saves the details screenshot and then opens the map with SHARE_MAP_EXTRA,
        // leaving the rest to the map screen.
        details.findViewById(R.id.btnShare).performClick();
        File screenshot = new File(new File(Environment.getExternalStorageDirectory(), "CopilotoMobile"), "travelDetailsIda.png");
        assertTrue(screenshot.exists());
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(TravelMap.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(Constants.SHARE_MAP_EXTRA, false));

        // Once set up, the map saves its own snapshot, sends both images and finishes.
        TravelMap map = Robolectric.buildActivity(TravelMap.class, opened).setup().get();
        idle();
        assertTrue(new File(screenshot.getParentFile(), "mapIda.png").exists());
        Intent send = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> images = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, images.size());
        // Each URI is the media path plus MediaProvider's id for that file name, with the map
        // first and the details second.
        assertEquals(Uri.parse("content://media/external/images/media/" + Math.abs("mapIda.png".hashCode() % 1000)), images.get(0));
        assertEquals(Uri.parse("content://media/external/images/media/" + Math.abs("travelDetailsIda.png".hashCode() % 1000)), images.get(1));
        assertTrue(map.isFinishing());
    }

    @Test
    public void exportFormatsHoldTheRouteFromStartToEnd() throws Exception {
        // The ]]> in the name checks that CDATA wrapping still yields parseable XML. Three
        // positions give the route a middle point.
        Travel travel = TravelListTest.storedTravel("a]]>b", 1000000L, 10f, 20f, 15f);

        Document gpx = xml(read(new GpxExporter(app).exportTravel(travel)));
        // Two waypoints, start and end, and one track point per position.
        assertEquals(2, gpx.getElementsByTagName("wpt").getLength());
        assertEquals("(start) a]]>b", gpx.getElementsByTagName("wpt").item(0).getTextContent().trim());
        // The end waypoint is the last position, at latitude -23.502.
        assertEquals("-23.502", ((Element) gpx.getElementsByTagName("wpt").item(1)).getAttribute("lat"));
        assertEquals(3, gpx.getElementsByTagName("trkpt").getLength());
        assertEquals("trkseg", gpx.getElementsByTagName("trkpt").item(0).getParentNode().getNodeName());
        // The first time element is 1000000 ms after the epoch, which is 1000 s, or 16 min 40 s,
        // written in UTC.
        assertEquals("1970-01-01T00:16:40Z", gpx.getElementsByTagName("time").item(0).getTextContent());

        Document kml = xml(read(new KmlExporter(app).exportTravel(travel)));
        // Three placemarks: the start, the route and the end.
        assertEquals(3, kml.getElementsByTagName("Placemark").getLength());
        assertEquals("(start) a]]>b",
                ((Element) kml.getElementsByTagName("Placemark").item(0)).getElementsByTagName("name").item(0).getTextContent());
        // Coordinates are written longitude first (-46.6 before -23.5), with altitude last.
        assertEquals("-46.6,-23.5,760.0", kml.getElementsByTagName("coordinates").item(0).getTextContent());
        // The route's tuples are split on whitespace, one per position.
        String[] route = kml.getElementsByTagName("coordinates").item(1).getTextContent().trim().split("\\s+");
        assertEquals(3, route.length);
        assertEquals("-46.6,-23.502,762.0", route[2]);
        // The end point repeats the route's last tuple.
        assertEquals("-46.6,-23.502,762.0", kml.getElementsByTagName("coordinates").item(2).getTextContent());

        // ]]> cannot appear inside CDATA, so it is split: ]] closes one section and > opens the
        // next.
        assertEquals("<![CDATA[a]]]]><![CDATA[>b]]>", Strings.stringAsCData("a]]>b"));
    }

    @Test
    public void csvHeaderAndSpeedsFollowTheUnitAndAnEmptyTravelHasNoPoints() throws Exception {
        // In mph the CSV header names mph for the speed, while accuracy and altitude stay in
        // metres.
        ConfigurationFacade.getInstance(app).setUnits(ConfigurationFacade.UNITS_MPH);
        Travel travel = TravelListTest.storedTravel("t", 1000000L, 10f);
        String[] csv = read(new CsvExporter(app).exportTravel(travel)).split("\n");
        assertEquals(app.getString(R.string.csv_dateTime) + "," + app.getString(R.string.csv_speed) + " (mph),"
                + app.getString(R.string.csv_latitude) + "," + app.getString(R.string.csv_longitude) + ","
                + app.getString(R.string.csv_accuracy) + " (m)," + app.getString(R.string.csv_altitude) + " (m)", csv[0]);
        // The same 22.3 mph the display shows, written with the CSV's two decimals.
        assertTrue(csv[1].contains(",22.30,"));

        Travel empty = TravelListTest.storedTravel("vazia", 2000000L);
        // An empty travel still gets its header line, and the XML formats stay valid with no
        // points or placemarks.
        assertEquals(1, read(new CsvExporter(app).exportTravel(empty)).split("\n").length);
        Document gpx = xml(read(new GpxExporter(app).exportTravel(empty)));
        assertEquals(0, gpx.getElementsByTagName("trkpt").getLength());
        Document kml = xml(read(new KmlExporter(app).exportTravel(empty)));
        assertEquals(0, kml.getElementsByTagName("Placemark").getLength());

        // The prefix and name are joined, and each space, slash and colon becomes an underscore:
        // 'map ' + 'Trip 1/2 10:30' gives map_Trip_1_2_10_30.
        assertEquals("map_Trip_1_2_10_30.png",
                FileSystem.getFileToExport(newTravel("Trip 1/2 10:30"), "map ", "png").getName());
        // A null travel and a null prefix must not put the text null into the name.
        assertFalse(FileSystem.getFileToExport(null, null, "kml").getName().contains("null"));
    }

    /**
     * A Travel that is built but not stored here, holding only a name.
     */
    private static Travel newTravel(String name) {
        Travel travel = new Travel();
        travel.name = name;
        return travel;
    }
}
